/*
 * Collects links in a text field. On the positive button it splits them and hands the list to
 * resultHandler, while the negative button only closes the dialog. resultHandler must be set
 * before OK is pressed, and input exists only after onCreateDialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import callbacks.ResultCallback;

import com.draledor.vkchatmanager.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/** Asks for several users' links, one a line; commas and spaces separate them too. */
public final class LinksDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public ResultCallback resultHandler;
    public EditText input;

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        input = (EditText) getLayoutInflater().inflate(R.layout.dialog_links, null);
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.links_dialog_title)
                .setView(input)
                .setPositiveButton(R.string.ok_button, this)
                .setNegativeButton(R.string.cancel_button, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> links = new ArrayList<>();
        // Example: "a\nb, c" splits into a, b and c. A leading separator yields an empty first
        // piece, which the check below drops.
        for (String link : input.getText().toString().split("[\\s,]+")) {
            if (!link.isEmpty()) {
                links.add(link);
            }
        }
        // An empty field starts no lookup.
        if (!links.isEmpty()) {
            resultHandler.onLinksEntered(links);
        }
    }
}
