package app.zalvavo;

import alert.DialogBuilder;
import alert.DialogParams;

import android.view.View;

import androidx.fragment.app.v_2;

import bars.MessageBar;
import bars.TransientBar;

import java.util.ArrayList;

/**
 * kind 0 shows a details dialog for a ChatsFragment from an ArrayList of strings. Any other kind
 * treats target as a MessageBar and argument as another listener.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                v_2 chatsFragment = (ChatsFragment) target;
                ArrayList allDetails = (ArrayList) argument;
                DialogBuilder builder = new DialogBuilder(chatsFragment.C());
                DialogParams params = (DialogParams) builder.params;
                params.title = "Детали";
                // toArray(new String[0]) throws if the list holds anything other than strings.
                params.items = (CharSequence[]) allDetails.toArray(new String[0]);
                params.itemsListener = null;
                params.positiveText = "OK";
                params.positiveListener = null;
                builder.create().show();
                break;
            default:
                TransientBar bar = (MessageBar) target;
                ((DispatchClickListener) argument).onClick(view);
                bar.dismiss(1);
                break;
        }
    }
}
