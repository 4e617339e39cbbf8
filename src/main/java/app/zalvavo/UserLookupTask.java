/*
 * Resolves VK user links to names across threads. Kind 1 disables the controls and starts a Thread
 * running kind 0. Kind 0 calls users.get and posts kind 2, a sign-out task or an error task back
 * through runOnUiThread. The fields change type by kind: target is the watcher and later the
 * activity, and query is one link, then a list of links, then the JSON users.
 */
package app.zalvavo;

import alert.ResultTask;

import android.text.Editable;

import api.TokenExpiredException;

import com.draledor.vkchatmanager.MainActivity;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks users up by their links. kind 1 runs after the search field's pause and starts kind 0, the
 * lookup, off the main thread; kind 2 takes the found users back on the main thread.
 */
public final class UserLookupTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object query;
    public final Object text;

    public UserLookupTask(Object target, Object query, Object text, int kind) {
        this.kind = kind;
        this.target = target;
        this.query = query;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                MainActivity activity = ((SearchTextWatcher) target).activity;
                activity.setControlsEnabled(false);
                // List.of wraps the single link, so kind 0 always iterates a list.
                new Thread(new UserLookupTask(activity, List.of(query), text, 0)).start();
                break;
            }
            case 0: {
                MainActivity activity = (MainActivity) target;
                StringBuilder ids = new StringBuilder();
                for (Object link : (List) query) {
                    // The normalized ids are joined with commas, the first without one, and sent
                    // in one users.get call.
                    ids.append(ids.length() == 0 ? "" : ",").append(MainActivity.normalizeVkLink((String) link));
                }
                try {
                    JSONArray users = activity.api.callMethod("users.get", "user_ids=" + URLEncoder.encode(ids.toString(), "UTF-8")).getJSONArray("response");
                    activity.runOnUiThread(new UserLookupTask(activity, users, text, 2));
                } catch (TokenExpiredException e) {
                    // A refused token goes to MainActivityTask kind 2 instead of the error toast.
                    activity.runOnUiThread(new MainActivityTask(activity, 2));
                } catch (Exception e) {
                    // An unknown link keeps its text, so the user can correct it.
                    activity.runOnUiThread(new ResultTask(activity, 1, e));
                }
                break;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                JSONArray users = (JSONArray) query;
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.optJSONObject(i);
                    // Entries are keyed by id, so a user found twice keeps one entry with the
                    // latest name.
                    activity.selectedChatNames.put(user.optInt("id"), user.optString("first_name") + " " + user.optString("last_name"));
                }
                // Emptied for the next link; the watcher starts no search for empty text.
                if (text != null) {
                    ((Editable) text).clear();
                }
                // Kind 3 runs here on the main thread, after all names are stored.
                new MainActivityTask(activity, 3).run();
                break;
            }
        }
    }
}
