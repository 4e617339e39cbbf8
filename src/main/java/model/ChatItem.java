/*
 * Pairs a chat's title and local id with a mutable checked flag that the list rows set.
 */
package model;

import java.io.Serializable;

/** A group chat on a tab; serializable because the pages hand their lists on in fragment arguments. */
public final class ChatItem implements Serializable {
    public final String title;
    public final int chatId;
    public boolean checked;

    public ChatItem(String title, int chatId) {
        this.title = title;
        this.chatId = chatId;
    }
}
