/*
 * Kind 0, built by the activity constructor, runs on a worker thread. For every target chat and
 * every selected user, it adds, removes or makes that user a chat admin, collects one result line
 * per pair, and posts progress after each pair. At the end it posts a ResultTask with all the
 * lines. Kind 1 just forwards an id and payload to a PendingDelivery's receiver.
 */
package app.zalvavo;

import alert.ResultTask;

import api.TokenExpiredException;
import api.VkApi;

import com.draledor.vkchatmanager.MainActivity;
import com.draledor.vkchatmanager.R;

import dispatch.PendingDelivery;

import enums.EnumOrdinals;

import java.util.ArrayList;
import java.util.Map;

import model.ChatItem;

import text.Concat;

public final class MemberUpdateTask implements Runnable {
    public final Object target;
    public final int kind;
    public final int chatId;
    public final Object items;

    /**
     * The mode is kept in chatId.
     */
    public MemberUpdateTask(int mode, MainActivity activity, ArrayList items) {
        kind = 0;
        target = activity;
        this.items = items;
        chatId = mode;
    }

    public MemberUpdateTask(PendingDelivery delivery, int id, Object payload) {
        kind = 1;
        target = delivery;
        chatId = id;
        items = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object items = this.items;
        int chatId = this.chatId;
        Object target = this.target;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                ArrayList targetChats = (ArrayList) items;
                int mode = chatId;
                ArrayList msgs = new ArrayList<>();
                int size = targetChats.size();
                int count = 0;
                int position = 0;
                while (position < size) {
                    Object element = targetChats.get(position);
                    position++;
                    ChatItem chat = (ChatItem) element;
                    // Keys are user ids and values are their names.
                    for (Map.Entry entry : activity.selectedChatNames.entrySet()) {
                        int userId = (Integer) entry.getKey();
                        String userName = (String) entry.getValue();
                        String fmt;
                        try {
                            // The ordinal picks add (0), remove (1) or make admin (2). Any other
                            // value throws IncompatibleClassChangeError, an Error that neither
                            // catch below handles.
                            switch (EnumOrdinals.ordinal(mode)) {
                                case 0:
                                    activity.api.addChatUser(chat.chatId, userId);
                                    fmt = activity.getString(R.string.op_success_add_format, userName, chat.title);
                                    break;
                                case 1:
                                    VkApi api = activity.api;
                                    int removeChatId = chat.chatId;
                                    api.callMethod("messages.removeChatUser", Concat.of(removeChatId, userId, "chat_id=", "&member_id="));
                                    fmt = activity.getString(R.string.op_success_remove_format, userName, chat.title);
                                    break;
                                case 2:
                                    activity.api.makeChatAdmin(chat.chatId, userId);
                                    fmt = activity.getString(R.string.op_success_set_admin_format, userName, chat.title);
                                    break;
                                default:
                                    throw new IncompatibleClassChangeError();
                            }

                        } catch (TokenExpiredException e) {
                            activity.runOnUiThread(new MainActivityTask(activity, 2));
                            return;

                        } catch (Exception e2) {
                            // A null or empty exception message falls back to op_unknown_error; a
                            // failed pair still adds a line and counts toward progress.
                            String status = e2.getMessage() != null && !e2.getMessage().isEmpty() ? e2.getMessage()
                                    : activity.getString(R.string.op_unknown_error);
                            fmt = activity.getString(R.string.op_failure_format, userName, chat.title, status);
                        }
                        msgs.add(fmt);
                        // count ends at chats × users: 2 chats and 3 users post progress 1 through
                        // 6, reaching the bar maximum set by ConfirmAddListener.
                        count++;
                        activity.runOnUiThread(new UiRunnable(activity, count, 0));
                    }
                }
                activity.runOnUiThread(new ResultTask(activity, 2, msgs));
                break;
            default:
                ((PendingDelivery) target).receiver.deliver(chatId, items);
                break;
        }
    }
}
