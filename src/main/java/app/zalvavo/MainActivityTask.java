/*
 * Runs MainActivity work chosen by kind. Kind 0 makes the network call for up to 200
 * conversations, sorts group chats into categories, and hands UI work back through runOnUiThread:
 * kind 1 on success, kind 2 on an expired token, or a ResultTask carrying the exception otherwise.
 * Kind 1 restores the controls and refreshes the chat pager, kind 2 handles token expiry, and any
 * other kind reports how many users are selected.
 */
package app.zalvavo;

import adapters.ChatPagerAdapter;

import alert.ResultTask;

import android.view.View;
import android.widget.Toast;

import api.TokenExpiredException;

import com.draledor.vkchatmanager.MainActivity;
import com.draledor.vkchatmanager.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                int i = MainActivity.DEFAULT_INDEX;
                try {
                    Object items = activity.api.callMethod("messages.getConversations", "count=200&filter=all").getJSONObject("response").get("items");
                    // A non-array items value raises JSONException and ends in the generic error
                    // path.
                    if (!(items instanceof JSONArray)) {
                        throw new JSONException("Value " + items + " at items cannot be converted to JSONArray");
                    }
                    JSONArray conversations = (JSONArray) items;

                    // All five lists are emptied before refilling so a reload does not duplicate
                    // chats; an exception partway through the loop leaves them partly filled.
                    activity.officeChats.clear();
                    activity.retailChats.clear();
                    activity.warehouseChats.clear();
                    activity.coffeeChats.clear();
                    activity.otherChats.clear();

                    for (i = 0; i < conversations.length(); i++) {
                        JSONObject conv = conversations.getJSONObject(i).getJSONObject("conversation");
                        JSONObject peer = conv.getJSONObject("peer");
                        // Only peers of type chat are kept, and their local id and title go to
                        // addChatToCategory.
                        if ("chat".equals(peer.getString("type"))) {
                            int localId = peer.getInt("local_id");
                            String title = conv.getJSONObject("chat_settings").getString("title");
                            activity.addChatToCategory(title, localId);
                        }
                    }

                    activity.runOnUiThread(new MainActivityTask(activity, 1));

                } catch (TokenExpiredException apiException) {
                    activity.runOnUiThread(new MainActivityTask(activity, 2));

                } catch (Exception e) {
                    activity.runOnUiThread(new ResultTask(activity, 1, e));
                }
                break;
            case 1:
                activity.setControlsEnabled(true);
                activity.progressBar.setIndeterminate(false);
                activity.progressBar.setVisibility(View.GONE);
                activity.swipeRefresh.setRefreshing(false);
                ChatPagerAdapter pagerAdapter = activity.pagerAdapter;
                // baseId moves up by the current page count before the notify (0 with 5 pages
                // becomes 5), so each refresh gets a new id range.
                pagerAdapter.baseId += pagerAdapter.pages.size();
                pagerAdapter.notifyDataSetChanged();
                Toast.makeText(activity, activity.getString(R.string.chats_updated_message), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                MainActivity.handleTokenExpired(activity);
                break;
            default:
                activity.setControlsEnabled(true);
                Toast.makeText(activity, activity.getString(R.string.users_loaded_message, activity.selectedChatNames.size()), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
