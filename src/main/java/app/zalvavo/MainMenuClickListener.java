/*
 * Handles main-screen button clicks chosen by kind. Kind 0 opens LinksDialog with an
 * ActivityResultHandler as its result handler, and kinds 1 and 2 pass that number to
 * showActionConfirmation. Any other kind lists the selected users in a dialog, or shows a toast
 * when none are selected.
 */
package app.zalvavo;

import android.view.View;
import android.widget.Toast;

import com.draledor.vkchatmanager.MainActivity;
import com.draledor.vkchatmanager.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dialogs.LinksDialog;

import java.util.Iterator;
import java.util.LinkedHashMap;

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
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Shows the links dialog through a fragment transaction.
                ActivityResultHandler activityResultHandler = new ActivityResultHandler(activity);
                LinksDialog dialog = new LinksDialog();
                dialog.resultHandler = activityResultHandler;
                dialog.show(activity.getSupportFragmentManager(), "links");
                break;
            case 1:
                activity.showActionConfirmation(1);
                break;
            case 2:
                activity.showActionConfirmation(2);
                break;
            default:
                // The map holds user ids to names, and LinkedHashMap keeps the order in which
                // users were added.
                LinkedHashMap map = activity.selectedChatNames;
                if (map.isEmpty()) {
                    String counterText = activity.getString(R.string.user_list_empty);
                    Toast.makeText(activity, counterText, Toast.LENGTH_SHORT).show();

                } else {
                    StringBuilder messageBuilder = new StringBuilder();
                    Iterator values = map.values().iterator();
                    while (values.hasNext()) {
                        String userName = (String) values.next();
                        // Each name gets a bullet line, so names A and B become the two lines "•
                        // A" and "• B", each ending in a newline.
                        messageBuilder.append("• ").append(userName).append("\n");
                    }

                    String title = activity.getString(R.string.users_dialog_title);
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);

                    dialogBuilder.setTitle(title);
                    dialogBuilder.setMessage(messageBuilder.toString());
                    // The button has no listener, so it only closes the dialog.
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok_button), null);
                    dialogBuilder.create().show();
                }

                break;
        }
    }
}
