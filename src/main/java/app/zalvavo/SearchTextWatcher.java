/*
 * Debounces the user search. Every text change cancels the pending lookup, and a non-blank result
 * schedules a new UserLookupTask on the main handler. That task is kept in activity.pendingTask so
 * the next edit can cancel it.
 */
package app.zalvavo;

import android.text.Editable;
import android.text.TextWatcher;

import com.draledor.vkchatmanager.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String query = s.toString().trim();
        // A blank query schedules nothing, so clearing the field just cancels the pending search.
        if(query.isEmpty()) {
            return;
        }
        // Run the search one second after the last edit.
        UserLookupTask pending = new UserLookupTask(this, query, s, 1);
        activity.pendingTask = pending;
        activity.mainHandler.postDelayed(pending, 1000);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        MainActivity activity = this.activity;
        // onTextChanged runs before afterTextChanged for the same edit, so the old task is removed
        // before the new one is posted.
        UserLookupTask pending = activity.pendingTask;
        if(pending != null) {
            activity.mainHandler.removeCallbacks(pending);
        }
    }
}
