// Stand-in for the IM SDK, which can't be had here: one message as the server keeps it.
package io.rong.imlib.model;

public class Message {

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private long sentTime = System.currentTimeMillis();
    private MessageContent content;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);

    public Message(int messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId, MessageContent content) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    /** Flags on a received message; 1 is read. */
    public static class ReceivedStatus {

        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public boolean isRead() {
            return (flag & 1) != 0;
        }
    }
}
