package app.zalvavo;

import alert.DialogParams;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.m0_2;
import androidx.fragment.app.x_2;

import com.draledor.vkchatmanager.MainActivity;
import com.draledor.vkchatmanager.R;

import dialogs.LinksDialog;

import java.util.Iterator;
import java.util.LinkedHashMap;

import styled.StyledDialogBuilder;

/**
 * kind 0 shows the links dialog, kinds 1 and 2 open action confirmations, and any other kind lists
 * the selected users.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        int i = MainActivity.DEFAULT_INDEX;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Shows the links dialog through a fragment transaction.
                ActivityResultHandler activityResultHandler = new ActivityResultHandler(activity);
                LinksDialog dialog = new LinksDialog();
                dialog.resultHandler = activityResultHandler;
                m0_2 manager = ((x_2) activity.x_3.g).s;
                dialog.k0 = false;
                dialog.l0 = true;
                androidx.fragment.app.b transaction = new androidx.fragment.app.b(manager);
                transaction.o = true;
                // The dialog is added under the tag "links".
                transaction.e(0, dialog, "links", 1);
                transaction.d(false);
                break;
            case 1:
                activity.showActionConfirmation(1);
                break;
            case 2:
                activity.showActionConfirmation(2);
                break;
            default:
                LinkedHashMap map = activity.selectedChatNames;
                // With no users selected, only a toast is shown.
                if (map.isEmpty()) {
                    String counterText = activity.getString(R.string.user_list_empty);
                    Toast.makeText(activity, counterText, Toast.LENGTH_SHORT).show();

                } else {
                    StringBuilder messageBuilder = new StringBuilder();
                    // LinkedHashMap keeps insertion order, so names appear in the order they were
                    // selected, one "• name" line each.
                    Iterator values = map.values().iterator();
                    while (values.hasNext()) {
                        String userName = (String) values.next();
                        messageBuilder.append("• ").append(userName).append("\n");
                    }

                    String title = activity.getString(R.string.users_dialog_title);
                    StyledDialogBuilder dialogBuilder = new StyledDialogBuilder(activity);
                    DialogParams params = (DialogParams) dialogBuilder.params;

                    params.title = title;
                    params.message = messageBuilder.toString();
                    dialogBuilder.setPositive(activity.getString(R.string.ok_button), null);
                    dialogBuilder.create().show();
                }

                break;
        }
    }
}
