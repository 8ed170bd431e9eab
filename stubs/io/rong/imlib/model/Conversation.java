// Stand-in for the IM SDK, which can't be had here: one conversation of the connected user.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public enum ConversationType {
        PRIVATE,
        SYSTEM,
        CUSTOMER_SERVICE,
        PUSH_SERVICE
    }

    private ConversationType conversationType;
    private String targetId;
    private int unreadMessageCount;

    /** The messages, oldest first; not sent to the page. */
    public final transient List<Message> messages = new ArrayList<Message>();

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
