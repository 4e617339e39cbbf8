/*
 * On the dialog's button click, disables the controls, resets a determinate progress bar, and
 * starts MemberUpdateTask on a new thread with the stored mode and chats.
 */
package app.zalvavo;

import android.content.DialogInterface;
import android.view.View;

import com.draledor.vkchatmanager.MainActivity;

import java.util.ArrayList;

public final class ConfirmAddListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;
    public final ArrayList items;

    public ConfirmAddListener(int mode, MainActivity activity, ArrayList chats) {
        this.activity = activity;
        this.mode = mode;
        items = chats;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        MainActivity activity = this.activity;
        activity.setControlsEnabled(false);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setIndeterminate(false);
        activity.progressBar.setProgress(0, true);
        ArrayList chats = items;
        int size = chats.size();
        // There is one operation per selected user and chat: 3 users and 4 chats give a maximum of
        // 12, matching the count MemberUpdateTask posts after each pair.
        int totalOperations = activity.selectedChatNames.size() * size;
        activity.progressBar.setMax(totalOperations);
        new Thread(new MemberUpdateTask(mode, activity, chats)).start();
    }
}
