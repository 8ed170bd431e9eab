// Stand-in for the IM SDK, which can't be had here: the client, with a small replacement of its
// server kept in memory for the process. Every callback is answered at once, on the calling thread.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.CustomServiceMode;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        NOT_INIT(1),
        NOT_CONNECTED(2),
        PARAMETER_ERROR(3),
        FILE_NOT_FOUND(4),
        NO_CUSTOM_SERVICE(5);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED(0),
            DISCONNECTED(1),
            TOKEN_INCORRECT(2);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    public static abstract class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {

        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {

        public abstract void onError(Integer messageId, ErrorCode errorCode);

        public abstract void onSuccess(Integer messageId);
    }

    public static abstract class SendImageMessageCallback {

        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {

        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static Context context;
    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static OnReceiveMessageListener receiver;
    private static String serviceId;
    private static ICustomServiceListener service;

    // The server: each user's conversations by type and target id, the latest active last.
    private static final Map<String, Map<String, Conversation>> users = new HashMap<String, Map<String, Conversation>>();
    private static int lastMessageId;
    /** The connected user, or null. */
    private static String userId;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** A blank token is incorrect; any other names the user who connects. */
    public static void connect(String token, ConnectCallback callback) {
        // The real SDK checks a token issued by its server over the network; here the token is the
        // user id itself and nothing checks it.
        if (context == null) {
            callback.onError(ErrorCode.NOT_INIT);
            return;
        }
        userId = token.trim().isEmpty() ? null : token.trim();
        if (userId == null) {
            status = ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
            callback.onTokenIncorrect();
            return;
        }
        status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        callback.onSuccess(userId);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiver = listener;
    }

    /** The server's entry: a message from another user, the target id, reaches the connected user unread. */
    public static void deliver(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (userId != null) {
            Message message = store(type, targetId, targetId, content);
            if (receiver != null) {
                receiver.onReceived(message, 0);
            }
        }
    }

    private static Map<String, Conversation> conversations() {
        if (!users.containsKey(userId)) {
            users.put(userId, new LinkedHashMap<String, Conversation>());
        }
        return users.get(userId);
    }

    /** The conversation, made the latest active, created if there is none. */
    private static Conversation open(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations().remove(type + "/" + targetId);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
        }
        conversations().put(type + "/" + targetId, conversation);
        return conversation;
    }

    private static Message store(Conversation.ConversationType type, String targetId, String senderId, MessageContent content) {
        Message message = new Message(++lastMessageId, type, targetId, senderId, content);
        open(type, targetId).messages.add(message);
        return message;
    }

    /** Why a call can't be served: not connected, or an empty target id. */
    private static ErrorCode refusal(String targetId) {
        if (userId == null) {
            return ErrorCode.NOT_CONNECTED;
        }
        return targetId != null && targetId.isEmpty() ? ErrorCode.PARAMETER_ERROR : null;
    }

    private static int unread(Conversation conversation) {
        int count = 0;
        for (Message message : conversation.messages) {
            if (!userId.equals(message.getSenderUserId()) && !message.getReceivedStatus().isRead()) {
                count++;
            }
        }
        return count;
    }

    /** The user's conversations of those types (all when none are given), the latest active first. */
    private static List<Conversation> list(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<Conversation>();
        for (Conversation conversation : conversations().values()) {
            if (types.length == 0 || Arrays.asList(types).contains(conversation.getConversationType())) {
                conversation.setUnreadMessageCount(unread(conversation));
                list.add(0, conversation);
            }
        }
        return list;
    }

    public void logout() {
        userId = null;
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        ICustomServiceListener quit = service;
        service = null;
        if (quit != null) {
            quit.onQuit(serviceId);
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        getUnreadCount(callback);
    }

    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        ErrorCode error = refusal(null);
        if (error != null) {
            callback.onError(error);
            return;
        }
        int count = 0;
        for (Conversation conversation : list(types)) {
            count += unread(conversation);
        }
        callback.onSuccess(count);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        ErrorCode error = refusal(null);
        if (error != null) {
            callback.onError(error);
            return;
        }
        callback.onSuccess(list(types));
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** The count messages older than oldestMessageId (from the newest when it is -1 or 0), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        ErrorCode error = refusal(targetId);
        if (error != null) {
            callback.onError(error);
            return;
        }
        List<Message> result = new ArrayList<Message>();
        Conversation conversation = conversations().get(type + "/" + targetId);
        for (int i = conversation == null ? -1 : conversation.messages.size() - 1; i >= 0 && result.size() < count; i--) {
            Message message = conversation.messages.get(i);
            if (oldestMessageId <= 0 || message.getMessageId() < oldestMessageId) {
                result.add(message);
            }
        }
        callback.onSuccess(result);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, SendMessageCallback callback) {
        ErrorCode error = refusal(targetId);
        if (error != null) {
            callback.onError(null, error);
            return;
        }
        callback.onSuccess(store(type, targetId, userId, content).getMessageId());
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content, String pushContent, String pushData, SendImageMessageCallback callback) {
        ErrorCode error = refusal(targetId);
        // The real SDK uploads the image and reports progress as it goes. Here the only check is
        // that both files exist, and progress goes straight to 100.
        if (error == null && !(new File(content.getThumUri().getPath()).isFile() && new File(content.getLocalUri().getPath()).isFile())) {
            error = ErrorCode.FILE_NOT_FOUND;
        }
        if (error != null) {
            callback.onError(null, error);
            return;
        }
        Message message = store(type, targetId, userId, content);
        callback.onAttached(message);
        callback.onProgress(message, 100);
        callback.onSuccess(message);
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus) {
        if (userId == null) {
            return false;
        }
        for (Conversation conversation : conversations().values()) {
            for (Message message : conversation.messages) {
                if (message.getMessageId() == messageId) {
                    message.setReceivedStatus(receivedStatus);
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the customer-service conversation with that id; the session starts with a robot. */
    public void startCustomService(String kefuId, ICustomServiceListener listener, CSCustomServiceInfo info) {
        ErrorCode error = refusal(kefuId);
        if (error != null) {
            listener.onError(error.getValue(), error.name());
            return;
        }
        open(Conversation.ConversationType.CUSTOMER_SERVICE, kefuId);
        serviceId = kefuId;
        service = listener;
        listener.onSuccess(new CustomServiceConfig());
        listener.onModeChanged(CustomServiceMode.CUSTOM_SERVICE_MODE_ROBOT);
    }

    public void switchToHumanMode(String kefuId) {
        if (service == null) {
            return;
        }
        if (kefuId.equals(serviceId)) {
            service.onModeChanged(CustomServiceMode.CUSTOM_SERVICE_MODE_HUMAN);
        } else {
            service.onError(ErrorCode.NO_CUSTOM_SERVICE.getValue(), ErrorCode.NO_CUSTOM_SERVICE.name());
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        ErrorCode error = refusal(targetId);
        if (error != null) {
            callback.onError(error);
            return;
        }
        Conversation conversation = conversations().get(type + "/" + targetId);
        if (conversation != null) {
            conversation.messages.clear();
        }
        callback.onSuccess(conversation != null);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        ErrorCode error = refusal(targetId);
        if (error != null) {
            callback.onError(error);
            return;
        }
        callback.onSuccess(conversations().remove(type + "/" + targetId) != null);
    }
}
