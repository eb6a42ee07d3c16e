/*
 * Runs the chat screen against a local ChatServer and checks the transfer from robot to human
 * agent and what follows it. This covers queueing, offline, blacklist and failure answers, a
 * reopened session, agent messages, typing, reminder timers, skill groups, ratings and
 * leave-message forms. Each test starts a new server on ChatServer.PORT and stops it afterwards,
 * so tests share no server state. Chats are opened the way the game opens them: callService starts
 * an activity from the game activity, and that started intent is replayed into a SobotChatActivity
 * controller.
 */
package com.sobot.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lk.service.CustomerService;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.utils.PrefsUtils;
import com.sobot.chat.utils.ZhiChiConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ChatServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChatAgentTest {

    private ChatServer server;
    private Activity game;
    /**
     * Holds only the most recently opened chat; each open() replaces it, so destroy, pause and
     * resume in the tests act on the latest chat.
     */
    private ActivityController<SobotChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer();
        server.start(ChatServer.PORT);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // This unread counter is static; resetting it keeps a count left by an earlier test from
        // leaking into this one.
        ZhiChiConfig.noReadCount = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SobotChatActivity open(String uid) {
        // The user id is spliced into the JSON, and each test uses distinct ids so their sessions
        // stay apart on the shared server.
        CustomerService.getInstance().callService(game, "{\"appKey\":\"key-1\",\"userId\":\"" + uid + "\"}");
        // Idling the main looper runs whatever callService posted, so the started intent exists
        // before getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper();
        controller = Robolectric.buildActivity(SobotChatActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        SobotChatActivity chat = controller.get();
        // The chat counts as ready once its content layout is visible; no rows are read before
        // this.
        Ui.waitFor(() -> chat.contentLayout.getVisibility() == View.VISIBLE);
        return chat;
    }

    private static String last(SobotChatActivity chat) {
        // Encodes the newest row as senderType:text, for example 7: followed by a notice text; on
        // an empty list, get(-1) throws instead of returning a row.
        ZhiChiMessageBase row = chat.messageAdapter.messages.get(chat.messageAdapter.getCount() - 1);
        return row.getSenderType() + ":" + row.getAnswer().getMsg();
    }

    /** The reminders follow within a few ticks, so a row may no longer be the last when looked at. */
    private static boolean shows(SobotChatActivity chat, String row) {
        for (ZhiChiMessageBase message : chat.messageAdapter.messages) {
            if (row.equals(message.getSenderType() + ":" + message.getAnswer().getMsg())) {
                return true;
            }
        }
        return false;
    }

    private static void transfer(SobotChatActivity chat) {
        chat.transferButton.performClick();
        // Waits for the transfer request to settle, then idles the looper so the UI updates posted
        // by its callback are applied before anything is asserted.
        Ui.waitFor(() -> !chat.transferring);
        ShadowLooper.idleMainLooper();
    }

    private static void say(SobotChatActivity chat, String text) {
        chat.inputEditText.setText(text);
        // Sends the typed text by clicking the view labelled 发送 somewhere in the window.
        Ui.click(chat.getWindow().getDecorView(), "发送");
    }

    @Test
    public void eachTransferAnswerLeadsWhereTheCallbackSays() throws Exception {
        SobotChatActivity served = open("u-served");
        transfer(served);
        // 302 is the mode these tests treat as connected to an agent; 301, asserted below, is the
        // robot mode.
        assertEquals("connected", 302, served.sendMode);
        assertEquals("客服小美", served.getTitle().toString());
        assertEquals("7:客服 客服小美 为您服务", last(served));

        SobotChatActivity queued = open("u-queued");
        transfer(queued);
        assertEquals("7:排队中,您在队伍中的第1个", last(queued));
        // The button is dimmed while the user waits in the queue; aQueuedUserGetsTheSeatThatFrees
        // shows its alpha back at 1 once seated.
        assertEquals(0.2f, queued.transferButton.getAlpha(), 0.001);

        // Once the first agent is marked offline, the transfer gets the no-agent notice and the
        // button stays usable for another try.
        server.agents.get(0).online = false;
        SobotChatActivity offline = open("u-offline");
        transfer(offline);
        assertEquals("7:暂无客服在线", last(offline));
        assertEquals("robot mode stays", 301, offline.sendMode);
        assertTrue(offline.transferButton.isEnabled());

        // With this server flag set, an offline transfer opens the leave-message screen for a
        // result instead of only posting a notice.
        server.leaveMessageWhenOffline = true;
        SobotChatActivity leave = open("u-leave");
        transfer(leave);
        ShadowActivity.IntentForResult post = shadowOf(leave).getNextStartedActivityForResult();
        assertEquals(SobotPostMsgActivity.class.getName(), post.intent.getComponent().getClassName());

        server.blacklist.add("u-black");
        SobotChatActivity black = open("u-black");
        // Voice input is switched on first, so the test can show that a refused transfer brings
        // back the keyboard input layout.
        Ui.click(black.getWindow().getDecorView(), "语音");
        transfer(black);
        assertEquals("7:暂时无法转接人工客服", last(black));
        assertEquals("back to the keyboard", View.VISIBLE, black.inputLayout.getVisibility());
        assertEquals("refused: robot mode stays", 301, black.sendMode);

        SobotChatActivity failing = open("u-failing");
        // Stopping the server only after the chat has opened makes the transfer request the only
        // call that fails.
        server.stop();
        transfer(failing);
        assertTrue("a failed request gives the button back", failing.transferButton.isEnabled());
        assertEquals("转接人工客服失败，是否重试？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aReopenedChatKeepsTheAgentThatStillServes() throws Exception {
        // The first session leaves the agent serving u-kept. Destroying the chat and opening the
        // same user again must restore agent mode without a new transfer.
        transfer(open("u-kept"));
        controller.destroy();
        SobotChatActivity reopened = open("u-kept");
        // Agent mode is restored asynchronously after the reopened chat appears, so the test waits
        // for it instead of asserting at once.
        Ui.waitFor(() -> reopened.sendMode == 302 && reopened.isCustomerService);
        assertEquals("客服小美", reopened.getTitle().toString());
        server.agentSay("u-kept", "欢迎回来");
        Ui.waitFor(() -> last(reopened).equals("2:欢迎回来"));
    }

    @Test
    public void aQueuedUserGetsTheSeatThatFrees() throws Exception {
        // u-first takes the agent seat, so the later u-next transfer is queued at position 1.
        transfer(open("u-first"));
        SobotChatActivity queued = open("u-next");
        // A short poll interval lets the queued chat notice the freed seat within the wait below.
        queued.pollMillis = 50;
        transfer(queued);
        assertEquals("7:排队中,您在队伍中的第1个", last(queued));
        // Ending u-first's session frees the seat that the polling queued chat then takes.
        server.agentEnd("u-first");
        Ui.waitFor(() -> queued.sendMode == 302 && queued.isCustomerService);
        assertEquals("7:客服 客服小美 为您服务", last(queued));
        assertEquals(1f, queued.transferButton.getAlpha(), 0.001);
    }

    @Test
    public void anAgentChatsTypesAndEndsAndTheTimersRemind() throws Exception {
        server.agents.get(0).capacity = 2;
        SobotChatActivity chat = open("u-chat");
        chat.pollMillis = 50;
        // With 50 ms ticks and short limits, the sequence plays out within the waits. After the
        // user speaks and the agent stays silent, the busy notice appears. After the agent speaks
        // and the user stays silent, the reminder appears and, at 4 s, the session ends.
        chat.timerTickMillis = 50;
        chat.serviceRemindSeconds = 2;
        chat.userRemindSeconds = 2;
        chat.userEndSeconds = 4;
        transfer(chat);
        say(chat, "我的充值没到账");
        Ui.waitFor(() -> server.agentInbox.contains("u-chat: 我的充值没到账"));
        Ui.waitFor(() -> last(chat).equals("7:客服正在忙，请您耐心等待"));

        // The agent's typing state is shown in the chat's title rather than as a row.
        server.agentTyping("u-chat");
        Ui.waitFor(() -> chat.getTitle().toString().equals("客服小美 正在输入..."));
        server.agentSay("u-chat", "您好，请提供订单号");
        // Reminder rows can be appended within a few ticks, so the agent's row is searched for
        // anywhere in the list rather than expected last.
        Ui.waitFor(() -> shows(chat, "2:您好，请提供订单号"));
        Ui.waitFor(() -> shows(chat, "7:您好，请问还有什么可以帮您？"));
        Ui.waitFor(() -> last(chat).equals("7:由于您长时间未回复，本次会话已结束"));
        assertEquals("the user's silence ends the agent mode", 301, chat.sendMode);

        SobotChatActivity again = open("u-end");
        again.pollMillis = 50;
        transfer(again);
        List<Integer> unread = new ArrayList<>();
        // The listener collects unread counts; pausing the chat next makes incoming agent messages
        // count as unread.
        SobotApi.setMessageListener(unread::add);
        controller.pause();
        server.agentStatus("u-end", "会话已转接给客服小美");
        server.agentSay("u-end", "还在吗？");
        Ui.waitFor(() -> unread.contains(1));
        // The agent's message is last, so the status notice that came before it is second to last.
        assertEquals("7:会话已转接给客服小美", again.messageAdapter.messages.get(again.messageAdapter.getCount() - 2).getSenderType()
                + ":" + again.messageAdapter.messages.get(again.messageAdapter.getCount() - 2).getAnswer().getMsg());
        controller.resume();
        ShadowLooper.idleMainLooper();
        // On resume a new-messages marker is placed before the unread message, which moves the
        // marker into the second-to-last slot.
        assertEquals("7:以下为新消息", again.messageAdapter.messages.get(again.messageAdapter.getCount() - 2).getSenderType()
                + ":" + again.messageAdapter.messages.get(again.messageAdapter.getCount() - 2).getAnswer().getMsg());
        server.agentEnd("u-end");
        Ui.waitFor(() -> last(again).equals("7:客服已结束本次会话"));
        assertEquals(301, again.sendMode);
    }

    @Test
    public void aSkillGroupIsPickedBeforeTheTransfer() {
        server.groups.put("g1", "充值问题");
        server.groups.put("g2", "账号问题");
        server.groups.put("g3", "活动咨询");
        SobotChatActivity chat = open("u-group");
        chat.transferButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The group picker is built from the very intent the chat started for a result, so it sees
        // the same extras.
        SobotSkillGroupActivity groups = Robolectric.buildActivity(SobotSkillGroupActivity.class, pick.intent).setup().get();
        Ui.waitFor(() -> groups.gridView.getAdapter() != null);
        assertEquals("three groups and a blank cell", 4, groups.gridView.getAdapter().getCount());
        // Position 1 picks the second cell; the stored g2 and its name asserted below show which
        // group that is.
        groups.gridView.performItemClick(null, 1, 1);
        assertTrue(groups.isFinishing());
        Intent picked = shadowOf(groups).getResultIntent();
        // The result is handed back by hand because the two activities were built separately, so
        // nothing carries the picker's finish to the chat.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Ui.waitFor(() -> chat.sendMode == 302);
        assertEquals("g2", PrefsUtils.getString(chat, "sobot_last_login_group_id", ""));
        assertEquals("账号问题", PrefsUtils.getString(chat, "sobot_last_login_group_name", ""));
    }

    @Test
    public void aRatingIsStoredOnceAndTheTipsGuideBeforeIt() {
        SobotChatActivity chat = open("u-rate");
        // Before the user has asked anything, tapping more only shows a toast and opens no rating
        // screen.
        chat.more.performClick();
        assertEquals("咨询后才能评价机器人", ShadowToast.getTextOfLatestToast());
        say(chat, "礼包怎么兑换");
        Ui.waitFor(() -> chat.canEvaluate);
        chat.more.performClick();
        DCRCActivity rate = Robolectric.buildActivity(DCRCActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // A rating of 3 reveals the comment field and sends nothing yet; the submit click below is
        // what stores it.
        rate.ratingBar.setRating(3);
        assertEquals(View.VISIBLE, rate.commentLayout.getVisibility());
        assertTrue(server.ratings.isEmpty());
        ((EditText) rate.findViewById(com.taltevel.helper.R.id.sobot_suggest)).setText("回答慢");
        Ui.click(rate.getWindow().getDecorView(), "提交");
        Ui.waitFor(rate::isFinishing);
        assertEquals("3.0", server.ratings.get(0).optString("score"));
        assertEquals("回答慢", server.ratings.get(0).optString("suggest"));

        // Pausing and resuming the chat must keep the stored rating, so a second tap gets the
        // already-rated toast rather than a new screen.
        controller.pause().resume();
        chat.more.performClick();
        assertEquals("您已完成评价", ShadowToast.getTextOfLatestToast());

        SobotChatActivity other = open("u-rate-5");
        say(other, "活动奖励怎么领取");
        Ui.waitFor(() -> other.canEvaluate);
        other.more.performClick();
        DCRCActivity five = Robolectric.buildActivity(DCRCActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        // A rating of 5 finishes the screen without a submit click or a comment, and is stored as
        // the second rating.
        five.ratingBar.setRating(5);
        Ui.waitFor(five::isFinishing);
        assertEquals("5.0", server.ratings.get(1).optString("score"));
    }

    @Test
    public void aLeaveMessageNeedsTitleAndContentAndClosesWhenStored() {
        SobotChatActivity chat = open("u-post");
        chat.openLeaveMessage();
        ShadowActivity.IntentForResult post = shadowOf(chat).getNextStartedActivityForResult();
        SobotPostMsgActivity screen = Robolectric.buildActivity(SobotPostMsgActivity.class, post.intent).setup().get();
        View submit = screen.findViewById(com.taltevel.helper.R.id.sobot_post_submit);
        // The submit button stays disabled until both the title and the content have text.
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(com.taltevel.helper.R.id.sobot_post_title)).setText("充值未到账");
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(com.taltevel.helper.R.id.sobot_post_content)).setText("订单号 P1001，请帮忙查询");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Ui.waitFor(screen::isFinishing);
        assertEquals("充值未到账", server.leaveMessages.get(0).optString("title"));
        // The post screen closes with result code 200 once the server has stored the message.
        assertEquals(200, shadowOf(screen).getResultCode());
    }
}
