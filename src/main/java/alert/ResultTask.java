/*
 * Ends a background job on the main thread. For every kind it turns the controls back on and hides
 * the progress bar, then either toasts the failure or shows a Snackbar that offers the batch's
 * messages.
 */
package alert;

import android.view.View;
import android.widget.Toast;

import com.draledor.vkchatmanager.MainActivity;
import com.draledor.vkchatmanager.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.zalvavo.DispatchClickListener;

/**
 * Runs on the main thread. kind 1 reports a failure (value: the exception); any other kind ends a
 * batch (value: the per-pair messages) with a Snackbar whose action shows them.
 */
public final class ResultTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final Object value;

    public ResultTask(MainActivity activity, int kind, Object value) {
        this.activity = activity;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        activity.setControlsEnabled(true);
        activity.progressBar.setVisibility(View.GONE);
        switch (kind) {
            case 1:
                // Only the failure path stops the pull-to-refresh spinner here.
                activity.swipeRefresh.setRefreshing(false);
                // error_message gets the exception's message as its format argument.
                String message = activity.getString(R.string.error_message, ((Exception) value).getMessage());
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
            default:
                ArrayList messages = (ArrayList) value;
                // The Snackbar shows how many messages there are, failures included. Its action
                // hands the same list to a DispatchClickListener of kind 0, bound to the page
                // fragment that is current when this runs.
                Snackbar.make(activity.pager, activity.getString(R.string.ops_done_message, messages.size()), Snackbar.LENGTH_LONG)
                        .setAction(R.string.details_button, new DispatchClickListener(activity.currentPageFragment(), 0, messages))
                        .show();
                break;
        }
    }
}
