/*
 * Bridges JavaScript calls from the app's webviews to RongIMClient messaging and customer service,
 * and pushes incoming events back to every open page. Each public method reads its arguments from
 * the JSONArray: index 0 is the callback id, and where used, index 1 is a conversation type
 * constant name and index 2 the target id. The method starts an asynchronous RongIMClient call and
 * answers through JSUtil.execCallback. initImWithToken must run first: it initializes and connects
 * the client and installs the receive listener that the other methods and events rely on. Received
 * messages and customer-service changes reach pages through triggerEvent, which runs a JS
 * triggerEvent(name, payload) call in every webview.
 */
package com.zalravex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.internal.sdk.SDK;
import io.rong.imlib.CustomServiceConfig;
import io.rong.imlib.ICustomServiceListener;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.CustomServiceMode;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IM extends StandardFeature {

    /**
     * Serializes RongIMClient model objects such as Conversation and Message lists to JSON text,
     * which JSONUtil then parses again before it goes to JS.
     */
    private Gson gson = new Gson();
    /**
     * Static, so one value is shared by all IM instances; the constructor overwrites it, so the
     * initializer value only lasts until the first IM is built. switchToHumanMode and
     * startCustomerService both read it.
     */
    private static String KE_FU_ID = "YOUR_DEFAULT_KEFU_ID";

    /**
     * Event names passed as the first argument of the page-side triggerEvent; refresh events carry
     * an empty payload, mode events carry a conversation object with an added "mode" key.
     */
    private final String onRefreshMessage = "onRefreshMessage";
    private final String onCustomServiceModeType = "onCustomServiceModeType";

    /**
     * Receives customer-service session events for one startCustomerService call; it keeps that
     * call's webview and callback id so a failed lookup in onModeChanged can be answered there.
     * The success, error and evaluation hooks do nothing.
     */
    private class CustomServiceListener implements ICustomServiceListener
    {

        private IWebview pWebView;
        private String CallBackID;
        public CustomServiceListener(IWebview pWebView,String CallBackID)
        {
            this.pWebView = pWebView;
            this.CallBackID = CallBackID;
        }

        @Override
        public void onSuccess(CustomServiceConfig customServiceConfig) {
        }

        @Override
        public void onError(int i, String s) {
        }

        @Override
        public void onModeChanged(CustomServiceMode customServiceMode) {
            Log.d("switchToHumanMode", "--onModeChanged--"+customServiceMode.toString());
            // Captured as a final string so the anonymous callback below can read it after the
            // listener method has returned.
            final String mode = customServiceMode.toString();
            RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                    JSONObject jsonObj = JSONUtil.createJSONObject("");
                    // With no customer-service conversation, the object created above goes out
                    // unchanged, without a "mode" key.
                    if(conversations.size()>0)
                    {
                        // Only the first conversation in the list is reported; gson turns it into
                        // JSON and "mode" is added beside its own fields.
                        Conversation obj = conversations.get(0);
                        jsonObj = JSONUtil.createJSONObject(gson.toJson(obj));
                        try {
                            jsonObj.put("mode",mode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    triggerEvent(onCustomServiceModeType,jsonObj.toString());
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // A failed lookup is reported to the startCustomerService caller's callback,
                    // not as an event.
                    JSUtil.execCallback(pWebView, CallBackID, "", JSUtil.ERROR, false);
                }
            },Conversation.ConversationType.CUSTOMER_SERVICE);
        }

        @Override
        public void onQuit(String s) {
            // Quitting the session only asks pages to reload; no details of the quit are passed
            // on.
            triggerEvent(onRefreshMessage,null);
        }

        @Override
        public void onPullEvaluation(String s) {

        }
    }

    /**
     * Installed by initImWithToken after a successful connect. Customer-service and private
     * messages each send one payload-free refresh event; system messages and all other types are
     * ignored. The message content is never forwarded, so pages must fetch it themselves, for
     * example through getLatestMessages.
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        public boolean onReceived(Message message, int nLeft) {

            switch (message.getConversationType())
            {
                case CUSTOMER_SERVICE:
                {
                    triggerEvent(onRefreshMessage,null);
                    break;
                }
                case PRIVATE:
                {
                    triggerEvent(onRefreshMessage,null);
                    break;
                }
                case SYSTEM:

                    break;
            }
            return false;
        }
    }

    /**
     * Builds one JS statement and evaluates it in every webview. A null jsonstr gives an empty
     * payload, e.g. triggerEvent('onRefreshMessage',''). Otherwise the parsed JSON is wrapped as
     * {"message": ...}. triggerName is inserted unescaped; every call in this class passes one of
     * the two constant names.
     */
    private void triggerEvent(String triggerName,String jsonstr){
        Log.d("triggerEvent", "--start--");
        if (triggerName != null){
            String result = "";
            if (jsonstr != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("message", JSONUtil.createJSONObject(jsonstr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // escape for embedding inside a single-quoted JS string literal
                result = obj.toString().replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'");
            }

            // Every webview receives the event, not only the page that made the original call.
            ArrayList<IWebview> list = SDK.obtainAllIWebview();
            for (int i = 0; i < list.size(); i++) {
                IWebview webview = list.get(i);
                webview.evalJS(String.format("triggerEvent('%s','%s')", triggerName, result));
            }

        }
    }

    public IM(){
        KE_FU_ID = "YOUR_KEFU_ID";
    }

    /**
     * Reads the callback id from index 0 and the token from index 2; index 1 is not read. A
     * rejected token answers with "0" and error status. Other connect errors send the error code's
     * text as the callback payload.
     */
    public void initImWithToken(IWebview pWebView,JSONArray array)
    {
        final String CallBackID = array.optString(0);
        String token = array.optString(2);

        Log.d("initImWithToken", "--initImWithToken--");
        // Must come before connect and before any RongIMClient.getInstance() call made by the
        // other methods.
        RongIMClient.init(mApplicationContext);
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d("initImWithToken", "--onTokenIncorrect-- token出错");
                JSUtil.execCallback(pWebView, CallBackID, "0", JSUtil.ERROR,false);
            }
            @Override
            public void onSuccess(String userid) {
                Log.d("initImWithToken", "--onSuccess--" + userid);
                // The receive listener is installed only after a successful connect, so no refresh
                // events arrive before that.
                RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener());
                // Pages get a refresh event before this caller's own callback fires.
                triggerEvent(onRefreshMessage,null);
                JSUtil.execCallback(pWebView, CallBackID, "success", JSUtil.OK,false);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("initImWithToken", "--onError" + errorCode);
                JSUtil.execCallback(pWebView, CallBackID, errorCode.toString(), JSUtil.OK,false);
            }

        });

    }

    /**
     * Returns true at once, whatever happens during the logout.
     */
    public Boolean logout(IWebview pWebView, JSONArray array)
    {
        RongIMClient.getInstance().logout();
        return true;
    }

    public Boolean log(IWebview pWebView, JSONArray array)
    {
        Log.d("log", array.optString(0));
        return true;
    }


    /**
     * Synchronous; the status enum's numeric value is returned as a decimal string.
     */
    public String getConnectionStatus(IWebview pWebView, JSONArray array){
        Log.d("getConnectionStatus", "enter");
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIMClient.getInstance().getCurrentConnectionStatus();

        return String.format("%d",status.getValue());
    }

    /**
     * Reports the total unread count plus the customer-service unread count, e.g. 5 and 2 give
     * "7". If either lookup fails, an error is sent.
     */
    public void getTotalUnreadCount(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);

        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer totalUnreadCount) {
                // Nested so that both counts are available when the callback fires; the second
                // lookup runs only after the first succeeds and counts customer-service
                // conversations alone.
                RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer customerServiceCount) {
                        Log.d("getTotalUnreadCount", "--onSuccess--"+String.format("%d",totalUnreadCount+customerServiceCount)+" callbackId "+CallBackID);

                        JSUtil.execCallback(pWebView, CallBackID, String.format("%d",totalUnreadCount+customerServiceCount), JSUtil.OK, false);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        JSUtil.execCallback(pWebView, CallBackID, "", JSUtil.ERROR, false);
                    }
                }, Conversation.ConversationType.CUSTOMER_SERVICE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("getTotalUnreadCount", "--onError--"+errorCode);

                JSUtil.execCallback(pWebView, CallBackID, "", JSUtil.ERROR, false);
            }
        });
    }

    public void getConversationList(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);

        // Only these four conversation types are listed; the whole list goes to JS as one JSON
        // array.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                 JSUtil.execCallback(pWebView, CallBackID, JSONUtil.createJSONArray(gson.toJson(conversations)), JSUtil.OK, false);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                 JSUtil.execCallback(pWebView, CallBackID, "" , JSUtil.ERROR, false);
            }
        }, Conversation.ConversationType.CUSTOMER_SERVICE,Conversation.ConversationType.PRIVATE,Conversation.ConversationType.SYSTEM,Conversation.ConversationType.PUSH_SERVICE);
    }


    public void getLatestMessages(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);

        // Index 1 must exactly match a ConversationType constant name such as "PRIVATE"; any other
        // text makes valueOf throw IllegalArgumentException before a request is made or a callback
        // sent. Index 2 is the target id and index 3 the message count.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.valueOf(array.optString(1)), array.optString(2), array.optInt(3), new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                Log.d("getLatestMessages", "--onSuccess--"+gson.toJson(messages));
                JSUtil.execCallback(pWebView, CallBackID, JSONUtil.createJSONArray(gson.toJson(messages)), JSUtil.OK, false);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSUtil.execCallback(pWebView, CallBackID, "" , JSUtil.ERROR, false);
            }
        });
    }

    public void getHistoryMessages(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);

        // Same argument layout as getLatestMessages, with index 3 and then index 4 passed as the
        // library's two integer arguments.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.valueOf(array .optString(1)), array.optString(2),array.optInt(3) , array.optInt(4) ,new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                JSUtil.execCallback(pWebView, CallBackID, JSONUtil.createJSONArray(gson.toJson(messages)), JSUtil.OK, false);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSUtil.execCallback(pWebView, CallBackID, "" , JSUtil.ERROR, false);
            }
        });
    }


    public void sendMessage(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);

        // The text body comes from index 3; the callback reports "true" or "false" as text.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.valueOf(array.optString(1)), array.optString(2), TextMessage.obtain(array.optString(3)), null, null, new RongIMClient.SendMessageCallback()
        {

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode)
            {
                Log.d("sendMessage", "--onError--"+errorCode);
                JSUtil.execCallback(pWebView, CallBackID, "false" , JSUtil.ERROR, false);
            }

            @Override
            public void onSuccess(Integer messageId)
            {
                Log.d("sendMessage", "--onSuccess--发送成功");
                JSUtil.execCallback(pWebView, CallBackID, "true" , JSUtil.OK, false);
            }

        });
    }

    /**
     * Index 3 holds the local image path. The image is re-encoded into two cache files with fixed
     * names, so each call overwrites the previous call's files. Any failure to read or write them
     * answers "false" and sends nothing.
     */
    public void sendImage(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);

        Log.d("sendImage", "--enter--发送图片消息");
        File imageFileSource = new File(pWebView.getContext().getCacheDir(), "source.jpg");
        File imageFileThumb = new File(pWebView.getContext().getCacheDir(), "thumb.jpg");
        FileOutputStream fos;
        try {
            String path = array.optString(3).replace("file:///", "/");
            final File file = new File(path);
            final Bitmap bmpSource = BitmapFactory.decodeFile(path);
            // BitmapFactory.decodeFile returns null when the file is missing or not a decodable
            // image; throwing sends that case to the catch block's "false" answer.
            if (bmpSource == null) {
                throw new IOException("No image in " + path);
            }
            imageFileSource.createNewFile();
            fos = new FileOutputStream(imageFileSource);
            // Full-size copy saved as JPEG at quality 100, even when the source file is already a
            // JPEG.
            bmpSource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            // scale the thumbnail to fit into 160x160
            Matrix m = new Matrix();
            // CENTER keeps the aspect ratio and fits the longer side: an 800x600 image scales by
            // 0.2 to 160x120, and an 80x40 image is enlarged by 2 to 160x80.
            m.setRectToRect(new RectF(0, 0, bmpSource.getWidth(), bmpSource.getHeight()), new RectF(0, 0, 160, 160), Matrix.ScaleToFit.CENTER);
            Bitmap bmpThumb = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), m, true);
            imageFileThumb.createNewFile();
            fos = new FileOutputStream(imageFileThumb);
            // The thumbnail is saved at the lower quality 60.
            bmpThumb.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            JSUtil.execCallback(pWebView, CallBackID, "false" , JSUtil.ERROR, false);
            return;
        }
        // The thumbnail URI is passed first and the full image second.
        ImageMessage  imgMsg = ImageMessage.obtain(Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));

        // Conversation type and target id come from indexes 1 and 2, as in sendMessage; upload
        // progress is only logged and never passed to JS.
        RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.valueOf(array.optString(1)), array.optString(2), imgMsg, null, null, new RongIMClient.SendImageMessageCallback()
        {

            @Override
            public void onAttached(Message message)
            {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode)
            {
                Log.d("sendImage", "--onError--"+errorCode);
                JSUtil.execCallback(pWebView, CallBackID, "false" , JSUtil.ERROR, false);
            }

            @Override
            public void onSuccess(Message message)
            {
                Log.d("sendImage", "--onSuccess--发送成功");
                JSUtil.execCallback(pWebView, CallBackID, "true" , JSUtil.OK, false);
            }

            @Override
            public void onProgress(Message message, int progress)
            {
                Log.d("sendImage", "--progress--"+String.format("%d",progress));
            }

        });
    }

    /**
     * Index 0 is the message id and index 1 the integer flag for Message.ReceivedStatus. Returns
     * true at once and asks all pages to refresh without waiting for the status change.
     */
    public boolean setMessageReceivedStatus(IWebview pWebView, JSONArray array)
    {
        RongIMClient.getInstance().setMessageReceivedStatus(array.optInt(0),new Message.ReceivedStatus(array.optInt(1)));
        triggerEvent(onRefreshMessage,null);
        return true;
    }

    /**
     * Sends no callback; it uses the shared KE_FU_ID.
     */
    public void switchToHumanMode(IWebview pWebView, JSONArray array)
    {
        RongIMClient.getInstance().switchToHumanMode(KE_FU_ID);
    }

    /**
     * Starts a session with an empty CSCustomServiceInfo; later mode changes are broadcast as
     * onCustomServiceModeType events, not passed to this callback.
     */
    public void startCustomerService(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);
        CSCustomServiceInfo info=new CSCustomServiceInfo();
        RongIMClient.getInstance().startCustomService(KE_FU_ID, new CustomServiceListener(pWebView,CallBackID),info);
    }

    public void clearMessages(IWebview pWebView, JSONArray array)
    {

        final String CallBackID = array.optString(0);

        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.valueOf(array .optString(1)), array.optString(2), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The boolean result goes to the caller as text before the refresh event is
                // broadcast.
                JSUtil.execCallback(pWebView, CallBackID, aBoolean.toString(), JSUtil.OK, false);
                triggerEvent(onRefreshMessage,null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSUtil.execCallback(pWebView, CallBackID, "false" , JSUtil.ERROR, false);
            }
        });
    }

    /**
     * Unlike clearMessages, success here fires no refresh event.
     */
    public void removeConversation(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);

        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.valueOf(array .optString(1)), array.optString(2), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                JSUtil.execCallback(pWebView, CallBackID, aBoolean.toString(), JSUtil.OK, false);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSUtil.execCallback(pWebView, CallBackID, "false" , JSUtil.ERROR, false);
            }
        });
    }


    /**
     * Returns false unconditionally.
     */
    public Boolean isDebug(IWebview pWebView, JSONArray array)
    {
        return false;
    }
}
