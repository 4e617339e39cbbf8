/*
 * A click listener whose action and argument types depend on kind, all fixed at construction; the
 * casts fail if target and argument do not match the kind.
 */
package app.zalvavo;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * kind 0 shows a details dialog for a ChatsFragment from an ArrayList of strings. Any other kind
 * treats target as a Snackbar and argument as another listener.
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
                ChatsFragment chatsFragment = (ChatsFragment) target;
                ArrayList allDetails = (ArrayList) argument;
                AlertDialog.Builder builder = new AlertDialog.Builder(chatsFragment.requireContext());
                builder.setTitle("Детали");
                // The details become the dialog's rows. String[0] fits CharSequence[] because
                // String is a CharSequence, and elements that are not strings throw
                // ArrayStoreException. The rows have no click handler.
                builder.setItems((CharSequence[]) allDetails.toArray(new String[0]), null);
                builder.setPositiveButton("OK", null);
                builder.create().show();
                break;
            default:
                Snackbar bar = (Snackbar) target;
                ((DispatchClickListener) argument).onClick(view);
                // The wrapped listener runs before the Snackbar is dismissed.
                bar.dismiss();
                break;
        }
    }
}
