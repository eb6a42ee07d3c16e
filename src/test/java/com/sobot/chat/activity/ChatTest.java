/*
 * Robolectric tests that drive the customer-service chat screen end to end against a local
 * ChatServer, started fresh before each test and stopped after it. Each test opens the chat
 * through CustomerService from a blank host activity, takes the intent that call started, builds
 * SobotChatActivity from it and waits until init has settled. Between opens the tests change the
 * server's public fields (initType, initFailures) to steer its replies, and stopping the server
 * mid-test makes the following requests fail. Message rows are compared as "senderType:text"
 * strings built from the adapter's list.
 */
package com.sobot.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lk.service.CustomerService;
import com.lk.service.MainActivity;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ChatServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A new server per test on the fixed ChatServer.PORT; changes to its fields carry over to
     * every later open within the same test.
     */
    private ChatServer server;
    /**
     * Plain host activity standing in for the game; the chat is started from it, so its shadow
     * holds the intent to build the chat screen from.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer();
        server.start(ChatServer.PORT);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game opens the chat for a user; the chat screen comes up and inits. */
    private SobotChatActivity open(String uid) {
        // The uid is spliced into the JSON as it stands, so it must hold no quote or backslash.
        CustomerService.getInstance().callService(game, "{\"appKey\":\"key-1\",\"userId\":\"" + uid + "\",\"nickname\":\"玩家\"}");
        // Runs what callService posted to the main looper; without it no activity has been started
        // yet and the next line would read null.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each open reads only the one
        // this call started.
        return start(shadowOf(game).getNextStartedActivity());
    }

    private SobotChatActivity start(Intent intent) {
        assertEquals(SobotChatActivity.class.getName(), intent.getComponent().getClassName());
        SobotChatActivity chat = Robolectric.buildActivity(SobotChatActivity.class, intent).setup().get();
        // Waits for any of three end states (init done, the error screen with its back button, or
        // closing after too many retries), so the failure tests get a screen back as well.
        Ui.waitFor(() -> chat.initModel != null || chat.back_img.getVisibility() == View.VISIBLE || chat.isFinishing());
        return chat;
    }

    private static void ready(SobotChatActivity chat) {
        // A visible content layout marks a screen that can take messages, which init alone does
        // not guarantee.
        Ui.waitFor(() -> chat.contentLayout.getVisibility() == View.VISIBLE);
    }

    private static List<String> rows(SobotChatActivity chat) {
        List<String> rows = new ArrayList<>();
        for (ZhiChiMessageBase row : chat.messageAdapter.messages) {
            // A row with no answer gives "senderType:" with empty text; a user question reads like
            // "0:充值多久能到账？" and a system notice like "7:排队中,您在队伍中的第1个".
            rows.add(row.getSenderType() + ":" + (row.getAnswer() == null ? "" : row.getAnswer().getMsg()));
        }
        return rows;
    }

    private static void ask(SobotChatActivity chat, String question) {
        chat.inputEditText.setText(question);
        // Sends by clicking the view that shows the text "发送" under the window's decor view.
        Ui.click(chat.getWindow().getDecorView(), "发送");
    }

    @Test
    public void theChatTakesTheModeOfTheInitReply() {
        SobotChatActivity robotFirst = open("u-robot");
        ready(robotFirst);
        assertEquals("key-1", robotFirst.info.getAppKey());
        assertEquals("小智", robotFirst.getTitle().toString());
        assertEquals(View.VISIBLE, robotFirst.transferButton.getVisibility());
        // The default reply yields send mode 301 with the transfer button shown, and init type 3
        // saved in the "sobot_chat" preferences; the default of 0 makes a missing write fail.
        assertEquals(301, robotFirst.sendMode);
        assertEquals(3, robotFirst.getSharedPreferences("sobot_chat", Context.MODE_PRIVATE).getInt("initType", 0));

        // Only opens after this line see the new init type.
        server.initType = "1";
        SobotChatActivity robotOnly = open("u-robot-only");
        ready(robotOnly);
        assertEquals(View.GONE, robotOnly.transferButton.getVisibility());

        server.initType = "2";
        SobotChatActivity humanOnly = open("u-human");
        Ui.waitFor(() -> humanOnly.sendMode == 302 && humanOnly.isCustomerService);
        assertEquals("客服小美", humanOnly.getTitle().toString());

        server.initType = "4";
        SobotChatActivity humanFirst = open("u-human-first");
        // With init type 4 a queue notice row appears while the send mode stays 301.
        Ui.waitFor(() -> rows(humanFirst).contains("7:排队中,您在队伍中的第1个"));
        assertEquals("the only agent is busy: the robot serves meanwhile", 301, humanFirst.sendMode);
    }

    @Test
    public void aFailingInitRetriesThenClosesAndNoServerShowsTheErrorState() {
        // Two failed inits then a success leave initRetryCount at 2; with three failures the
        // screen finishes instead.
        server.initFailures = 2;
        SobotChatActivity retried = open("u-retry");
        Ui.waitFor(() -> retried.initModel != null);
        assertEquals(2, retried.initRetryCount);

        server.initFailures = 3;
        SobotChatActivity closed = open("u-closed");
        Ui.waitFor(closed::isFinishing);

        // With no server at all the screen shows the "提示" title and back button and hides the
        // bottom panel; tearDown's stop runs on the already stopped server.
        server.stop();
        SobotChatActivity offline = open("u-offline");
        assertEquals("提示", offline.getTitle().toString());
        assertEquals(View.VISIBLE, offline.back_img.getVisibility());
        assertEquals(View.GONE, offline.bottomPanel.getVisibility());
    }

    @Test
    public void unityAndTheDemoOpenTheSameChat() {
        // With no Unity activity set, UnityCallService must throw IllegalStateException whose
        // message mentions "unity".
        UnityPlayer.currentActivity = null;
        try {
            CustomerService.getInstance().UnityCallService("{\"userId\":\"u-unity\"}");
            fail("no Unity activity");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("unity"));
        }
        UnityPlayer.currentActivity = game;
        CustomerService.getInstance().UnityCallService("{\"appKey\":\"key-1\",\"userId\":\"u-unity\"}");
        ShadowLooper.idleMainLooper();
        ready(start(shadowOf(game).getNextStartedActivity()));

        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The demo button opens the chat with its own fixed uid and real name, checked below.
        demo.findViewById(com.lk.service.R.id.btn).performClick();
        ShadowLooper.idleMainLooper();
        SobotChatActivity chat = start(shadowOf(demo).getNextStartedActivity());
        assertEquals("dafdfasfadfa", chat.info.getUid());
        assertEquals("大神F1", chat.info.getRealname());
    }

    @Test
    public void theRobotAnswersFromWhatItKnowsAndAFailedSendShows() {
        SobotChatActivity chat = open("u-ask");
        ready(chat);
        ask(chat, "充值多久能到账？");
        // Waits for at least two rows with the last one from sender type 1, the robot's answer.
        Ui.waitFor(() -> rows(chat).size() >= 2 && rows(chat).get(rows(chat).size() - 1).startsWith("1:"));
        List<String> rows = rows(chat);
        assertEquals("0:充值多久能到账？", rows.get(rows.size() - 2));
        assertTrue(rows.get(rows.size() - 1).contains("5分钟内到账"));
        assertEquals("", chat.inputEditText.getText().toString());
        // Rows are built from the same list in the same order, so index size-2 is the question
        // just sent.
        ZhiChiMessageBase mine = chat.messageAdapter.messages.get(rows.size() - 2);
        Ui.waitFor(() -> mine.getSendStatus() == ZhiChiMessageBase.SENT);

        // Hidden first so that seeing it visible again proves the unanswered question brought it
        // back.
        chat.transferButton.setVisibility(View.GONE);
        ask(chat, "今天天气怎么样");
        Ui.waitFor(() -> rows(chat).get(rows(chat).size() - 1).contains("转人工"));
        assertEquals("no answer: the transfer is offered", View.VISIBLE, chat.transferButton.getVisibility());

        // Stopping the server makes the next send fail: the question still appears as the last
        // row, then its status turns FAILED.
        server.stop();
        ask(chat, "密码忘记了");
        Ui.waitFor(() -> rows(chat).get(rows(chat).size() - 1).equals("0:密码忘记了"));
        // Reads the last row by the adapter's count, which here matches the messages list size.
        ZhiChiMessageBase unsent = chat.messageAdapter.messages.get(chat.messageAdapter.getCount() - 1);
        Ui.waitFor(() -> unsent.getSendStatus() == ZhiChiMessageBase.FAILED);
        assertEquals("0:密码忘记了", rows(chat).get(rows(chat).size() - 1));
    }

    @Test
    public void historyLoadsPageByPageUntilNoMore() throws Exception {
        SobotChatActivity first = open("u-history");
        ready(first);
        // Six questions, each answered, leave 12 messages for this uid; the next screen loads the
        // last page of 10, which starts at "问题2".
        for (int i = 1; i <= 6; i++) {
            first.api.sendText("u-history", first.initModel.getCid(), "q" + i, "问题" + i, 301);
        }
        // Finishing the first screen makes the second open build a new screen that loads history
        // for the same uid.
        first.finish();

        SobotChatActivity chat = open("u-history");
        ready(chat);
        assertEquals("the last page: 10 of 12 messages", 10, chat.messageAdapter.getCount());
        assertEquals("0:问题2", rows(chat).get(0));

        // One pull adds the 2 older messages, making 12 with "问题1" on top; a second pull finds
        // none left, clears hasMoreHistory and puts a "7:已无更多记录" row first.
        pull(chat);
        Ui.waitFor(() -> chat.messageAdapter.getCount() == 12);
        assertEquals("0:问题1", rows(chat).get(0));

        pull(chat);
        Ui.waitFor(() -> !chat.hasMoreHistory);
        assertEquals("7:已无更多记录", rows(chat).get(0));
    }

    /** The user pulls the top of the list down to load older messages. */
    private static void pull(SobotChatActivity chat) {
        // All three events share this down time: a press at y 10, a move to y 150 and a release
        // there, which is a 140 px drag downward.
        long now = SystemClock.uptimeMillis();
        // Scrolls to the top and idles so the list is at its first row before the gesture starts.
        chat.messageListView.setSelection(0);
        ShadowLooper.idleMainLooper();
        chat.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        chat.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        chat.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 150, 0));
    }
}
