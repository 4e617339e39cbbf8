/*
 * Gathers four MainActivity callbacks in one object. An activity result recreates the activity on
 * RESULT_OK and finishes it otherwise, a pull-to-refresh reloads the chats, each tab takes its
 * title from the tab_titles array by position, and links from the links dialog start a user lookup
 * on a new thread.
 */
package app.zalvavo;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.ResultCallback;

import com.draledor.vkchatmanager.MainActivity;
import com.draledor.vkchatmanager.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public final class ActivityResultHandler implements ActivityResultCallback, ResultCallback,
        SwipeRefreshLayout.OnRefreshListener, TabLayoutMediator.TabConfigurationStrategy {
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        // The raw callback receives an ActivityResult; any other type fails the cast.
        ActivityResult activityResult = (ActivityResult) result;
        Activity activity = this.activity;
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            activity.recreate();
            return;
        }
        activity.finish();
    }

    /** A pull on the list reloads the chats. */
    @Override
    public void onRefresh() {
        activity.refreshChats();
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // The position must be below the array's length, or the lookup throws.
        tab.setText(activity.getResources().getStringArray(R.array.tab_titles)[position]);
    }

    /** The links dialog's links are looked up like the search field's one. */
    @Override
    public void onLinksEntered(List<String> links) {
        // Controls are disabled before the background lookup starts.
        activity.setControlsEnabled(false);
        new Thread(new UserLookupTask(activity, links, null, 0)).start();
    }
}
