/*
 * Checks the IM feature end to end against the in-memory RongIMClient, reading every answer from
 * the JavaScript that reaches a Page. Each test starts with a fresh Page as the only webview in
 * the SDK list, and a fresh IM that holds the application context as the runtime would give it.
 * Callbacks arrive as callback("cb",status,message,false) strings and events arrive as
 * triggerEvent calls, so the tests compare those strings or parse the JSON out of them. The
 * client's server state is static and outlives each test, so a test that needs an empty history
 * connects as a user no earlier test has used.
 */
package com.zalravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.dcloud.feature.internal.sdk.SDK;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IMTest {

    /**
     * The tests expect IM to evaluate this event after connecting, after messages arrive or are
     * cleared, after a received status changes and after logout.
     */
    private static final String REFRESH = "triggerEvent('onRefreshMessage','')";
    /**
     * This is static because JUnit makes a new IMTest for each test. The count keeps growing
     * across tests, so connect() never reuses a user id: the first call connects user1, the next
     * user2.
     */
    private static int users;

    private Page page;
    private IM im;

    @Before
    public void setUp() {
        page = new Page();
        // The SDK list is static, so without clearing it the Pages of earlier tests would still be
        // registered and this Page would not be the only webview.
        SDK.obtainAllIWebview().clear();
        SDK.obtainAllIWebview().add(page);
        im = new IM();
        // IM reads its context from this field; the first test sets it to null to get the NOT_INIT
        // answer.
        im.mApplicationContext = RuntimeEnvironment.getApplication();
    }

    /**
     * org.json accepts single-quoted strings, so the arguments can be written inside Java strings
     * without escapes.
     */
    private static JSONArray args(String json) throws Exception {
        return new JSONArray(json);
    }

    /** Connects a user of this test's own and forgets what that put in the webview. */
    private void connect() throws Exception {
        // The arguments are the callback id, an empty second element and the token. The client
        // takes the trimmed token as the user id, so ++users gives a user with no conversations
        // yet. Clearing drops the refresh event and success callback of connecting, so later
        // checks see only what follows.
        im.initImWithToken(page, args("['cb','','user" + ++users + "']"));
        page.evaluated.clear();
    }

    /**
     * Builds the exact text that JSUtil.execCallback evaluates for a string message: callback(1,
     * "success") gives callback("cb",1,"success",false).
     */
    private static String callback(int status, String message) {
        return "callback(\"cb\"," + status + "," + JSONObject.quote(message) + ",false)";
    }

    /** The JSON array that the last callback carried. */
    private JSONArray lastArray() throws Exception {
        String js = page.last();
        // For callback("cb",1,[...],false) the first comma follows "cb" and three characters on is
        // the '[', while the last comma precedes false, so the slice is the array. This relies on
        // a one-digit status and a callback id without a comma.
        return new JSONArray(js.substring(js.indexOf(',') + 3, js.lastIndexOf(',')));
    }

    @Test
    public void initImWithTokenConnectsOrAnswersTheError() throws Exception {
        im.initImWithToken(page, args("['cb','','alice']"));
        // Connecting evaluates the refresh event first, then the success callback.
        assertEquals("[" + REFRESH + ", " + callback(1, "success") + "]", page.evaluated.toString());
        // "0" is CONNECTED's value in the client's ConnectionStatus.
        assertEquals("0", im.getConnectionStatus(page, args("[]")));

        // A token of one space trims to blank, which the client treats as incorrect; the answer is
        // status 2 with the message "0".
        im.initImWithToken(page, args("['cb','',' ']"));
        assertEquals(callback(2, "0"), page.last());

        // With no application context the client reports NOT_INIT, which the test expects under
        // status 1, carrying the error code's name.
        im.mApplicationContext = null;
        im.initImWithToken(page, args("['cb','','alice']"));
        assertEquals(callback(1, "NOT_INIT"), page.last());
    }

    @Test
    public void logoutDisconnectsAndLogWritesTheLog() throws Exception {
        connect();
        assertTrue(im.logout(page, args("[]")));
        // "1" is DISCONNECTED's value.
        assertEquals("1", im.getConnectionStatus(page, args("[]")));

        assertTrue(im.log(page, args("['a line']")));
        // ShadowLog captures Android log output, so the line is expected under the tag "log".
        assertEquals("a line", ShadowLog.getLogsForTag("log").get(0).msg);
        assertFalse(im.isDebug(page, args("[]")));
    }

    @Test
    public void callsBeforeConnectingAnswerTheirError() throws Exception {
        // The connected user is static in the client and may remain from an earlier test. Logging
        // out first makes these calls run unconnected, so the client refuses them with
        // NOT_CONNECTED, which reaches the page as status 2 with an empty message.
        im.logout(page, args("[]"));
        im.getConversationList(page, args("['cb']"));
        assertEquals(callback(2, ""), page.last());
        im.getTotalUnreadCount(page, args("['cb']"));
        assertEquals(callback(2, ""), page.last());
    }

    @Test
    public void sendMessageThenReadTheLatestAndTheHistory() throws Exception {
        connect();
        for (String text : new String[] {"one", "two", "three"}) {
            im.sendMessage(page, args("['cb','PRIVATE','bob','" + text + "']"));
            assertEquals(callback(1, "true"), page.last());
        }
        // An empty target id is refused with PARAMETER_ERROR, and the page gets status 2 with
        // "false".
        im.sendMessage(page, args("['cb','PRIVATE','','nobody']"));
        assertEquals(callback(2, "false"), page.last());

        // Latest messages come newest first, so a count of 2 gives "three" then "two".
        im.getLatestMessages(page, args("['cb','PRIVATE','bob',2]"));
        JSONArray latest = lastArray();
        assertEquals(2, latest.length());
        assertEquals("three", latest.getJSONObject(0).getJSONObject("content").getString("content"));
        assertEquals("two", latest.getJSONObject(1).getJSONObject("content").getString("content"));

        // Passing the id of "two" as the oldest id asks for messages older than it; five are
        // allowed but only "one" exists.
        im.getHistoryMessages(page, args("['cb','PRIVATE','bob'," + latest.getJSONObject(1).getInt("messageId") + ",5]"));
        assertEquals(1, lastArray().length());
        // lastArray parses the same last callback again, since nothing was evaluated in between.
        assertEquals("one", lastArray().getJSONObject(0).getJSONObject("content").getString("content"));
    }

    @Test
    public void sendImageWritesTheSourceAndAThumbThatFitsOrAnswersFalse() throws Exception {
        connect();
        File image = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        im.sendImage(page, args("['cb','PRIVATE','bob','file://" + image.getPath() + "']"));
        assertEquals(callback(1, "true"), page.last());
        // Both files are expected in the cache directory of the webview's context.
        File cache = page.getContext().getCacheDir();
        Bitmap thumb = BitmapFactory.decodeFile(new File(cache, "thumb.jpg").getPath());
        // The thumbnail's 160 by 120 is the 800 by 600 source scaled by one fifth, which keeps its
        // 4:3 shape.
        assertEquals(160, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
        // The source copy keeps the full 800 pixel width.
        assertEquals(800, BitmapFactory.decodeFile(new File(cache, "source.jpg").getPath()).getWidth());

        // Robolectric's ShadowBitmapFactory can otherwise return a bitmap even for data that is
        // not an image. With invalid data disallowed, the missing file decodes to null as on a
        // device, and the send answers status 2 with "false".
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        im.sendImage(page, args("['cb','PRIVATE','bob','file:///missing.jpg']"));
        assertEquals(callback(2, "false"), page.last());
    }

    @Test
    public void conversationsAndUnreadCountsFollowWhatArrives() throws Exception {
        connect();
        im.sendMessage(page, args("['cb','PRIVATE','bob','hi']"));
        RongIMClient.deliver(ConversationType.PRIVATE, "bob", TextMessage.obtain("hello"));
        RongIMClient.deliver(ConversationType.PRIVATE, "bob", TextMessage.obtain("there?"));
        RongIMClient.deliver(ConversationType.CUSTOMER_SERVICE, "kefu", TextMessage.obtain("welcome"));
        RongIMClient.deliver(ConversationType.SYSTEM, "system", TextMessage.obtain("notice"));
        // One send and four deliveries leave the send's success callback followed by three refresh
        // events, not four.
        assertEquals("[" + callback(1, "true") + ", " + REFRESH + ", " + REFRESH + ", " + REFRESH + "]",
                page.evaluated.toString());

        im.getTotalUnreadCount(page, args("['cb']"));
        assertEquals(callback(1, "5"), page.last());

        im.getConversationList(page, args("['cb']"));
        JSONArray list = lastArray();
        // The list is latest active first: system arrived last, then kefu, and bob, opened first
        // by the send, comes last.
        assertEquals(3, list.length());
        assertEquals("system", list.getJSONObject(0).getString("targetId"));
        assertEquals("kefu", list.getJSONObject(1).getString("targetId"));
        // Bob's count is 2 because the client counts only unread messages whose sender is not the
        // connected user, which leaves out the sent "hi".
        assertEquals(2, list.getJSONObject(2).getInt("unreadMessageCount"));

        im.getLatestMessages(page, args("['cb','CUSTOMER_SERVICE','kefu',1]"));
        // Marks the customer-service message with received status 1. The call returns true and
        // evaluates the refresh event, and the total the test then expects drops from 5 to 3.
        assertTrue(im.setMessageReceivedStatus(page, args("[" + lastArray().getJSONObject(0).getInt("messageId") + ",1]")));
        assertEquals(REFRESH, page.last());
        im.getTotalUnreadCount(page, args("['cb']"));
        assertEquals(callback(1, "3"), page.last());
    }

    @Test
    public void clearMessagesAndRemoveConversationAnswerWhetherThereWasOne() throws Exception {
        connect();
        im.sendMessage(page, args("['cb','PRIVATE','bob','hi']"));
        im.clearMessages(page, args("['cb','PRIVATE','bob']"));
        // Index 0 is the send's callback, so index 1 is the answer to clearMessages, and the
        // refresh event follows it.
        assertEquals(callback(1, "true"), page.evaluated.get(1));
        assertEquals(REFRESH, page.last());
        im.getLatestMessages(page, args("['cb','PRIVATE','bob',5]"));
        // The conversation remains but its messages are gone, so a count of 5 gives an empty
        // array.
        assertEquals(0, lastArray().length());

        im.removeConversation(page, args("['cb','PRIVATE','bob']"));
        assertEquals(callback(1, "true"), page.last());
        // The client answers whether a conversation was removed: true the first time, false once
        // it is gone.
        im.removeConversation(page, args("['cb','PRIVATE','bob']"));
        assertEquals(callback(1, "false"), page.last());
    }

    @Test
    public void customerServiceBroadcastsEachModeAndTheQuit() throws Exception {
        connect();
        im.startCustomerService(page, args("['cb']"));
        im.switchToHumanMode(page, args("['other']"));
        // Starting the session reports the robot mode and the switch reports the human mode, each
        // as an onCustomServiceModeType event and not as a callback.
        assertEquals(2, page.evaluated.size());
        for (int i = 0; i < 2; i++) {
            String event = page.evaluated.get(i);
            assertTrue(event, event.startsWith("triggerEvent('onCustomServiceModeType','"));
            // The prefix triggerEvent('onCustomServiceModeType',' is 40 characters long and the
            // closing ') is 2, so the slice is the JSON body of the event.
            JSONObject message = new JSONObject(event.substring(40, event.length() - 2)).getJSONObject("message");
            assertEquals("YOUR_KEFU_ID", message.getString("targetId"));
            assertEquals(i == 0 ? "CUSTOM_SERVICE_MODE_ROBOT" : "CUSTOM_SERVICE_MODE_HUMAN", message.getString("mode"));
        }

        // Removing the conversation leaves the session open in the client; the next switch is
        // expected to give an event with an empty message.
        im.removeConversation(page, args("['cb','CUSTOMER_SERVICE','YOUR_KEFU_ID']"));
        im.switchToHumanMode(page, args("['cb']"));
        assertEquals("triggerEvent('onCustomServiceModeType','{\"message\":{}}')", page.last());

        // An empty token leaves no connected user, after which the switch answers status 2 with an
        // empty message.
        im.initImWithToken(page, args("['connect','','']"));
        im.switchToHumanMode(page, args("['cb']"));
        assertEquals(callback(2, ""), page.last());

        // The client still holds the session from startCustomerService, so logout ends it with
        // onQuit; the last thing evaluated is the refresh event.
        im.logout(page, args("[]"));
        assertEquals(REFRESH, page.last());
    }
}
