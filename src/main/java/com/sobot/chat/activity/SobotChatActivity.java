/*
 * Runs the chat screen: after init the robot answers, and a transfer can hand the session to an
 * agent whose events arrive by polling. requestInit starts the sequence, and InitModelCallback
 * receives its reply. Results from worker threads, timer ticks, the poll and uploads reach the
 * main thread as Message objects with numeric what codes, sent to handler, a
 * SobotChatMessageHandler built with this activity. Many fields and methods are package-visible
 * for that handler and the listener classes given this activity. onDestroy and leaveChat stop
 * every timer and the recorder through stopAll.
 */
package com.sobot.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sobot.chat.SobotApi;
import com.sobot.chat.adapter.ChatAdapter;
import com.sobot.chat.api.ZhiChiApi;
import com.sobot.chat.api.model.ChatJson;
import com.sobot.chat.api.model.CommonModel;
import com.sobot.chat.api.ResultCallback;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.api.model.ZhiChiInitModel;
import com.sobot.chat.api.model.ZhiChiInitModelBase;
import com.sobot.chat.api.model.ZhiChiMessage;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.api.model.ZhiChiReplyAnswer;
import com.sobot.chat.utils.DialogUtils;
import com.sobot.chat.utils.LogUtils;
import com.sobot.chat.utils.PrefsUtils;
import com.sobot.chat.utils.ResourceUtils;
import com.sobot.chat.utils.VoiceHelper;
import com.sobot.chat.utils.ZhiChiConfig;
import com.sobot.chat.widget.PullListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer-service chat: the robot answers first (or only), an agent takes over after a transfer.
 * sendMode and currentClientModel are 301 with the robot, 302 with an agent.
 */
public class SobotChatActivity extends Activity implements ChatAdapter.Host {

    /**
     * Request codes that onActivityResult tells apart: the skill-group choice and the
     * leave-message form.
     */
    static final int REQUEST_SKILL_GROUP = 100;
    static final int REQUEST_LEAVE_MESSAGE = 101;

    ZhiChiInitModel zhiChiInitModel;
    ZhiChiInitModelBase initModel;
    Information info;
    int initType;
    int chatType;
    /**
     * sendMode goes to the server with each text and decides in sendTextMessage whether a robot
     * reply row is built. currentClientModel records who is serving.
     */
    int sendMode = 301;
    int currentClientModel = 301;
    int initRetryCount;
    /**
     * When true, showRobotMode clears it and starts one transfer after loading history, unless
     * robotOnly is set.
     */
    boolean pendingTransfer;

    /**
     * Stops a second transfer from starting while one is in flight; resetTransferState clears it.
     */
    boolean transferring;
    /**
     * The keep-session type is used when the init ustatus is 1 or -2. The default type is used
     * otherwise and for transfers the user asks for.
     */
    int keepSessionTransferType = 1;
    int defaultTransferType = 0;
    String groupId = "";
    String groupName = "";
    int queueCount;
    int queueTimes;
    String agentName;
    String agentFace;
    boolean isCustomerService;
    boolean hasTransferred;
    boolean transferSuccess;
    boolean queueing;
    boolean answerFinished;
    /**
     * Type of the latest transfer request, which retry repeats.
     */
    private int lastTransferType;

    boolean historyFinished;
    boolean hasMoreHistory = true;
    /**
     * Paging cursor sent with every history request except the "first" one, which sends an empty
     * string.
     */
    String firstMessageTime = "";
    String loadFlag;
    boolean needLoadHistory = true;
    boolean showUnread;

    Handler handler;
    ChatAdapter messageAdapter;
    PullListView messageListView;
    boolean isScrolling;
    boolean stickToBottom;
    int firstVisiblePosition;
    int firstItemTop;
    View scrollAnchor;

    boolean isEvaluated;
    boolean canEvaluate;
    boolean evaluateFlag;
    boolean evaluationPaused;

    boolean isTimerRunning;
    int userTimerTime;
    int serviceTimerTime;
    /** Seconds without an answer before the reminders: the user's (800, then 801 ends) and the agent's (802). */
    int userRemindSeconds = 60;
    int userEndSeconds = 120;
    int serviceRemindSeconds = 60;
    /** The timers' tick and the agent-event poll, in ms. */
    long timerTickMillis = 1000;
    long pollMillis = 1000;
    private Timer userTimer;
    private Timer serviceTimer;
    private Timer remindTimer;
    private Timer pollTimer;
    private boolean resumed;

    /**
     * Milliseconds since recording began, advanced by 100 on each record-timer tick.
     */
    int recordTime;
    int maxRecordSeconds = 60;
    int countdownStartSeconds = 50;
    int recordDuration;
    /**
     * When true, a slide no longer updates the record panel, and release neither sends nor shows
     * the too-short tip.
     */
    boolean recordTooLong;
    String voiceTimeString;
    private Timer recordTimer;
    private final VoiceHelper voiceHelper = new VoiceHelper();
    /**
     * A new cache file for each recording, named by its start time.
     */
    private File voiceFile;

    ImageButton transferButton;
    Button pressSayButton;
    TextView pressSayText;
    TextView recordHintText;
    TextView recordTimeText;
    EditText inputEditText;
    ImageView voiceAnimView;
    View net;
    View back_layout;
    View back_img;
    View back_text;
    View more;
    View bottomPanel;
    View bottomLayout;
    View voicePanel;
    View voiceButton;
    View inputLayout;
    View pressSayLayout;
    View keyboardButton;
    View unreadTipView;
    View tooLongView;
    View recordingView;
    View cancelRecordView;
    View recordLayout;
    View contentLayout;
    View progressLayout;
    private TextView titleText;
    PanelHelper panelHelper = new PanelHelper();
    ZhiChiApi api;

    /** Puts the bottom panels back to the text input, once the chat is shown. */
    class PanelHelper {
        void reset() {
            net.setVisibility(View.GONE);
            voicePanel.setVisibility(View.GONE);
            // Keeps press-to-talk mode if it is showing, instead of forcing the text input back.
            if (pressSayLayout.getVisibility() != View.VISIBLE) {
                inputLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resolves the id by name through ResourceUtils. The generic return is cast at the caller's
     * assignment, so a wrong view type fails there.
     */
    private <T extends View> T find(String name) {
        return findViewById(ResourceUtils.getIdByName(this, "id", name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(this, "layout", "sobot_chat_activity"));
        titleText = find("sobot_title");
        net = find("sobot_net");
        back_layout = find("sobot_back_layout");
        back_img = find("sobot_back_img");
        back_text = find("sobot_back_text");
        more = find("sobot_evaluate");
        contentLayout = find("sobot_content_layout");
        progressLayout = find("sobot_progress_layout");
        messageListView = find("sobot_message_list");
        unreadTipView = find("sobot_unread_tip");
        bottomPanel = find("sobot_bottom_panel");
        bottomLayout = find("sobot_bottom_layout");
        voicePanel = find("sobot_voice_panel");
        voiceButton = find("sobot_voice_button");
        keyboardButton = find("sobot_keyboard_button");
        inputLayout = find("sobot_input_layout");
        inputEditText = find("sobot_input");
        pressSayLayout = find("sobot_press_say_layout");
        pressSayButton = find("sobot_press_say_button");
        pressSayText = find("sobot_press_say_text");
        transferButton = find("sobot_transfer");
        recordLayout = find("sobot_record_layout");
        recordingView = find("sobot_recording");
        voiceAnimView = find("sobot_voice_anim");
        recordTimeText = find("sobot_record_time");
        recordHintText = find("sobot_record_hint");
        tooLongView = find("sobot_too_long");
        cancelRecordView = find("sobot_cancel_record");

        // Information passed by SobotApi.startSobotChat.
        info = (Information) getIntent().getSerializableExtra("info");
        api = new ZhiChiApi(this);
        // The handler must exist before requestInit, because the callbacks post to it.
        handler = new SobotChatMessageHandler(this);
        messageAdapter = new ChatAdapter(this, new ArrayList<ZhiChiMessageBase>());
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnScrollListener(new ChatScrollListener(this));
        messageListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory("onRefresh");
            }
        });
        // Restores the last skill group, so askForAgent skips the group picker when a group is
        // stored.
        groupId = PrefsUtils.getString(this, "sobot_last_login_group_id", "");
        groupName = PrefsUtils.getString(this, "sobot_last_login_group_name", "");

        back_layout.setOnClickListener(new ChatCloseClickListener(this));
        back_img.setOnClickListener(new ChatCloseClickListener(this));
        back_text.setOnClickListener(new ChatSessionClickListener(this));
        more.setOnClickListener(new ChatEvaluateClickListener(this));
        transferButton.setOnClickListener(new ChatActionClickListener(this));
        final View transferLabel = find("sobot_transfer_label");
        // After every layout pass the label copies the transfer button's visibility, since the
        // code here only toggles the button.
        transferButton.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                transferLabel.setVisibility(transferButton.getVisibility());
            }
        });
        find("sobot_send").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEditText.getText().toString().trim();
                // Nothing is sent before init has produced initModel. The send runs on a
                // SendMessageThread, not on the main thread.
                if (!TextUtils.isEmpty(text) && initModel != null) {
                    new SendMessageThread(SobotChatActivity.this, text).start();
                }
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPressSay(true);
            }
        });
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPressSay(false);
            }
        });
        pressSayButton.setOnTouchListener(new VoiceTouchListener());
        setTitle("连接中...");
        requestInit();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleText is null until onCreate has looked it up.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (initModel != null) {
            // Re-read on every resume, so a rating saved while the chat was hidden takes effect.
            isEvaluated = "1".equals(PrefsUtils.getString(this, "sobot_evaluated_" + initModel.getCid(), ""));
        }
        // When messages arrived while paused, marks where the unread ones begin. With 12 rows and
        // 3 unread, what 211 carries position 9 and a notice row.
        if (ZhiChiConfig.noReadCount > 0 && messageAdapter.getCount() > ZhiChiConfig.noReadCount) {
            ZhiChiMessageBase tip = notice("以下为新消息", 0);
            Message msg = handler.obtainMessage(211, messageAdapter.getCount() - ZhiChiConfig.noReadCount, 0, tip);
            showUnread = true;
            unreadTipView.setVisibility(View.VISIBLE);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Timers, the poll and the recorder are stopped before the activity is torn down.
        stopAll();
        super.onDestroy();
    }

    private void showPressSay(boolean show) {
        voicePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        pressSayLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        keyboardButton.setVisibility(show ? View.VISIBLE : View.GONE);
        inputLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        voiceButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** A notice row (senderType 7). */
    static ZhiChiMessageBase notice(String text, int remindType) {
        ZhiChiMessageBase row = new ZhiChiMessageBase();
        row.setSenderType("7");
        ZhiChiReplyAnswer answer = new ZhiChiReplyAnswer();
        answer.setMsg(text);
        answer.setRemindType(remindType);
        row.setAnswer(answer);
        return row;
    }

    // ---- init and modes

    void requestInit() {
        api.init(info, new InitModelCallback(this));
    }

    /**
     * Needs a non-null initModel, since it reads the robot name and ustatus.
     */
    static void showRobotMode(SobotChatActivity a, boolean robotOnly) {
        a.setTitle(a.initModel.getRobotName());
        a.sendMode = 301;
        a.currentClientModel = 301;
        // Global static state, so it also holds for any other reader of ZhiChiConfig.
        ZhiChiConfig.bottomViewtype = 1;
        a.bottomPanel.setVisibility(View.VISIBLE);
        // chatType 1 hides the transfer button.
        a.transferButton.setVisibility(a.chatType == 1 ? View.GONE : View.VISIBLE);
        a.loadHistory("first");
        if (!robotOnly && a.pendingTransfer) {
            a.pendingTransfer = false;
            int ustatus = a.initModel.getUstatus();
            // ustatus 1 or -2 selects keepSessionTransferType; ustatus 0 selects
            // defaultTransferType.
            a.transferToHuman(ustatus == 1 || ustatus == -2 ? a.keepSessionTransferType : a.defaultTransferType, a.handler);
        }
    }

    /**
     * Shares its steps with handleNoAgent: a notice with the post-message action, the input
     * hidden, then 604. Only the text and remindType differ: 2 here, 1 there.
     */
    void handleBlackList() {
        setTitle("提示");
        ZhiChiMessageBase row = notice("暂时无法转接人工客服", 2);
        row.setAction("action_remind_info_post_msg");
        addMessageItem(messageAdapter, row);
        bottomLayout.setVisibility(View.GONE);
        handler.sendEmptyMessage(604);
    }

    void handleNoAgent() {
        setTitle("提示");
        ZhiChiMessageBase row = notice(initModel.getAdminNonelineTitle(), 1);
        row.setAction("action_remind_info_post_msg");
        addMessageItem(messageAdapter, row);
        bottomLayout.setVisibility(View.GONE);
        handler.sendEmptyMessage(604);
    }

    // ---- transfer to an agent

    void transferToHuman(int type, Handler h) {
        // A call while a transfer is in flight is dropped. The button stays disabled until
        // resetTransferState, showTransferTip or switchToRobotMode enables it.
        if (transferring) {
            return;
        }
        transferring = true;
        lastTransferType = type;
        transferButton.setEnabled(false);
        api.transfer(initModel.getUid(), initModel.getCid(), groupId, groupName, type, new TransferCallback(this, h, transferButton));
    }

    /**
     * Repeats the last type. transferring must already be cleared, or transferToHuman drops the
     * call.
     */
    void retry(Handler h) {
        transferToHuman(lastTransferType, h);
    }

    void onTransferFailed(boolean askRetry) {
        showTip(this, "转接人工客服失败");
        // The dialog is skipped once the activity is finishing, because it needs a live window.
        if (askRetry && !isFinishing()) {
            DialogUtils.showConfirm(this, "转接人工客服失败，是否重试？", new ChatRetryCallback(this));
        }
    }

    /** The user asks for an agent: with skill groups on and none chosen, the groups come first. */
    static void askForAgent(SobotChatActivity a, boolean byUser) {
        if (a.initModel == null) {
            return;
        }
        // With groupflag "1" and no group chosen, the picker opens and onActivityResult starts the
        // transfer.
        if ("1".equals(a.initModel.getGroupflag()) && TextUtils.isEmpty(a.groupId)) {
            chooseSkillGroup(a, a.initModel.getUid(), byUser);
        } else {
            a.transferToHuman(a.defaultTransferType, a.handler);
        }
    }

    static void chooseSkillGroup(SobotChatActivity a, String uid, boolean byUser) {
        a.startActivityForResult(new Intent(a, SobotSkillGroupActivity.class).putExtra("uid", uid)
                .putExtra("appKey", a.info.getAppKey()), REQUEST_SKILL_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen group is kept in fields for this session, and a default-type transfer starts.
        if (requestCode == REQUEST_SKILL_GROUP && resultCode == RESULT_OK && data != null) {
            groupId = data.getStringExtra("groupId");
            groupName = data.getStringExtra("groupName");
            transferToHuman(defaultTransferType, handler);
        } else if (requestCode == REQUEST_SKILL_GROUP && chatType == 2) {
            handler.sendEmptyMessage(604);
        } else if (requestCode == REQUEST_LEAVE_MESSAGE && resultCode == SobotPostMsgActivity.RESULT_CLOSE_CHAT) {
            leaveChat(this, false);
        }
    }

    void setAgentAvatar(String face) {
        agentFace = face;
    }

    void setCustomerServiceInfo(ZhiChiMessageBase reply, Object unused) {
        agentName = reply.getAname();
        setTitle(agentName);
    }

    /**
     * agentName must be set before this runs, because it goes into the notice. The agent-event
     * poll starts here.
     */
    void onCustomerConnected() {
        currentClientModel = 302;
        isCustomerService = true;
        addMessageItem(messageAdapter, notice("客服 " + agentName + " 为您服务", 0));
        startPolling();
        handler.sendEmptyMessage(604);
    }

    void onTransferSucceeded() {
        hasTransferred = true;
        queueing = false;
    }

    void notifyRobotMode(ChatAdapter adapter, Handler h) {
        // The queue notice goes to the handler as what 1001.
        h.obtainMessage(1001, notice("排队中，机器人小助手先为您服务", 0)).sendToTarget();
    }

    void switchToRobotMode() {
        isCustomerService = false;
        sendMode = 301;
        currentClientModel = 301;
        if (initModel != null) {
            setTitle(initModel.getRobotName());
        }
        // Stops both reply timers and the poll when the session falls back to the robot.
        stopUserTimer();
        stopServiceTimer();
        stopPolling();
        transferButton.setVisibility(View.VISIBLE);
        transferButton.setEnabled(true);
    }

    void showQueueingState() {
        queueing = true;
        // While queued, both the text input and the voice button are hidden.
        inputLayout.setVisibility(View.GONE);
        voiceButton.setVisibility(View.GONE);
    }

    void resetTransferState() {
        transferring = false;
        queueing = false;
        transferButton.setEnabled(true);
    }

    void showTransferTip() {
        transferButton.setVisibility(View.VISIBLE);
        transferButton.setEnabled(true);
    }

    @Override
    public void openLeaveMessage() {
        startActivityForResult(new Intent(this, SobotPostMsgActivity.class).putExtra("uid", initModel.getUid())
                .putExtra("exitType", 2), REQUEST_LEAVE_MESSAGE);
    }

    // ---- history and rows

    void loadHistory(String type) {
        loadFlag = type;
        // Needs initModel, for uid and cid.
        api.history(initModel.getUid(), initModel.getCid(), "first".equals(type) ? "" : firstMessageTime,
                new HistoryMessageCallback(this, type));
    }

    void finishFirstLoad() {
        needLoadHistory = false;
        messageAdapter.notifyDataSetChanged();
        // Selecting the count scrolls to the last row.
        messageListView.setSelection(messageAdapter.getCount());
        handler.sendEmptyMessage(604);
    }

    void stopRefreshing() {
        messageListView.stopRefresh();
    }

    void addMessage(ChatAdapter adapter, Message msg) {
        addMessageItem(adapter, (ZhiChiMessageBase) msg.obj);
    }

    void showTransferMessage(ChatAdapter adapter, Message msg) {
        addMessageItem(adapter, (ZhiChiMessageBase) msg.obj);
    }

    void addMessageItem(ChatAdapter adapter, ZhiChiMessageBase row) {
        // Null rows are ignored. Each added row scrolls the list to the bottom.
        if (row != null) {
            adapter.messages.add(row);
            adapter.notifyDataSetChanged();
            messageListView.setSelection(adapter.getCount());
        }
    }

    void addTopMessage(ChatAdapter adapter, ZhiChiMessageBase row) {
        // Prepends without moving the selection.
        adapter.messages.add(0, row);
        adapter.notifyDataSetChanged();
    }

    void insertUnreadTip(ChatAdapter adapter, int position, ZhiChiMessageBase tip) {
        // The position is clamped into [0, size]: 15 in a 10-row list inserts at the end, and -2
        // inserts at the start.
        adapter.messages.add(Math.max(0, Math.min(position, adapter.messages.size())), tip);
        adapter.notifyDataSetChanged();
    }

    void updateSessionStatus(ChatAdapter adapter, Message msg) {
        addMessage(adapter, msg);
    }

    void showTypingTip(ChatAdapter adapter, Message msg) {
        setTitle(agentName + " 正在输入...");
    }

    void setMessageStatus(ChatAdapter adapter, String id, int status, int progress) {
        for (int i = 0; i < adapter.messages.size(); i++) {
            ZhiChiMessageBase row = adapter.messages.get(i);
            // Every row with that id is updated, not just the first. FAILED also passes the row's
            // index to the adapter.
            if (id != null && id.equals(row.getId())) {
                row.setSendStatus(status);
                row.setProgress(progress);
                if (status == ZhiChiMessageBase.FAILED) {
                    adapter.onSendFailed(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** A voice row is uploaded again from its file, a text row sent again; both keep their id. */
    @Override
    public void resend(final String id, final String text) {
        // The refresh is queued on the handler and runs after this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageAdapter.notifyDataSetChanged();
            }
        });
        // Scans a copy of the rows. msgType "2" marks a voice row, whose text is its file path as
        // set by sendVoice, so that file is uploaded again.
        for (ZhiChiMessageBase row : new ArrayList<>(messageAdapter.messages)) {
            if (id.equals(row.getId()) && row.getAnswer() != null && "2".equals(row.getAnswer().getMsgType())) {
                uploadVoice(id, new File(text), 0); // the length is not kept with the row
                return;
            }
        }
        // sendTextMessage makes a blocking network call, so it runs on its own named thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendTextMessage(id, text, initModel, handler, sendMode);
            }
        }, "sobot-resend").start();
    }

    // ---- sending

    /** With text: the user's new row (601); without: the row's status, 1 sent (402) or else failed (401). */
    void notifyMessageStatus(String id, String text, Handler h, int status, boolean isFile) {
        if (text != null) {
            ZhiChiMessageBase row = new ZhiChiMessageBase();
            row.setId(id);
            row.setSenderType("0");
            // Voice starts as UPLOADING and text as SENDING. msgType "2" or "0" is what resend
            // later uses to tell voice rows apart.
            row.setSendStatus(isFile ? ZhiChiMessageBase.UPLOADING : ZhiChiMessageBase.SENDING);
            ZhiChiReplyAnswer answer = new ZhiChiReplyAnswer();
            answer.setMsg(text);
            answer.setMsgType(isFile ? "2" : "0");
            row.setAnswer(answer);
            h.obtainMessage(601, row).sendToTarget();
        } else {
            h.obtainMessage(status == 1 ? 402 : 401, id).sendToTarget();
        }
    }

    /** Sends a text (on a worker thread); the robot's answer comes back as a row (602). */
    void sendTextMessage(String id, String text, ZhiChiInitModelBase init, Handler h, int mode) {
        try {
            // Blocking request, so this method must run off the main thread.
            JSONObject reply = api.sendText(init.getUid(), init.getCid(), id, text, mode);
            // Any code other than "1" marks the row failed with 401.
            if (!"1".equals(reply.optString("code"))) {
                h.obtainMessage(401, id).sendToTarget();
                return;
            }
            // A successful send is what enables evaluation.
            canEvaluate = true;
            h.obtainMessage(402, id).sendToTarget();
            JSONObject data = reply.optJSONObject("data");
            // No reply row is built in mode 302; agent messages arrive through the poll instead.
            if (mode != 302 && data != null) {
                ZhiChiMessageBase robot = ChatJson.messageBase(data);
                robot.setSenderName(init.getRobotName());
                h.obtainMessage(602, robot).sendToTarget();
            }
        } catch (IOException e) {
            LogUtils.e("send failed", e);
            h.obtainMessage(401, id).sendToTarget();
        }
    }

    // ---- timers and agent events

    private Timer tick(final Runnable everyTick) {
        // Daemon timer whose first tick comes after one period. Each tick counts as one second
        // only while timerTickMillis is 1000.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                everyTick.run();
            }
        }, timerTickMillis, timerTickMillis);
        return timer;
    }

    /** The user has spoken: now the agent's answer is awaited. */
    void restartTimers(Handler h) {
        stopUserTimer();
        startServiceTimer(h);
    }

    void startServiceTimer(final Handler h) {
        stopServiceTimer();
        serviceTimerTime = 0;
        serviceTimer = tick(new Runnable() {
            @Override
            public void run() {
                // Fires once, on the tick equal to serviceRemindSeconds (60 by default). The timer
                // keeps ticking silently afterwards.
                if (++serviceTimerTime == serviceRemindSeconds) {
                    h.obtainMessage(802, notice("客服正在忙，请您耐心等待", 0)).sendToTarget();
                }
            }
        });
    }

    /** The agent has spoken: now the user's answer is awaited. */
    void startUserTimer(final Handler h) {
        stopUserTimer();
        userTimerTime = 0;
        isTimerRunning = true;
        userTimer = tick(new Runnable() {
            @Override
            public void run() {
                userTimerTime++;
                // Equality checks make 800 fire once at tick 60 and 801 once at tick 120. Later
                // ticks send nothing.
                if (userTimerTime == userRemindSeconds) {
                    h.obtainMessage(800, notice("您好，请问还有什么可以帮您？", 0)).sendToTarget();
                } else if (userTimerTime == userEndSeconds) {
                    h.obtainMessage(801, notice("由于您长时间未回复，本次会话已结束", 0)).sendToTarget();
                }
            }
        });
    }

    void stopUserTimer() {
        if (userTimer != null) {
            userTimer.cancel();
            userTimer = null;
        }
        // Cleared even when no timer was running.
        isTimerRunning = false;
    }

    void stopServiceTimer() {
        if (serviceTimer != null) {
            serviceTimer.cancel();
            serviceTimer = null;
        }
    }

    void stopRemindTimer() {
        if (remindTimer != null) {
            remindTimer.cancel();
            remindTimer = null;
        }
    }

    /** While queued or served, asks the server every pollMillis what the desk and the agent did. */
    void startPolling() {
        // The previous poll is cancelled first, so at most one poll timer exists.
        stopPolling();
        // uid and cid are captured now, and every later tick uses these values.
        final String uid = initModel.getUid();
        final String cid = initModel.getCid();
        pollTimer = new Timer(true);
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Catching everything keeps the Timer alive: an uncaught exception would end its
                // thread and stop polling. A failed tick is only logged, and the next one tries
                // again.
                try {
                    JSONArray events = api.poll(uid, cid).optJSONArray("data");
                    for (int i = 0; events != null && i < events.length(); i++) {
                        agentEvent(events.getJSONObject(i));
                    }
                } catch (Exception e) {
                    LogUtils.e("poll failed", e);
                }
            }
        }, pollMillis, pollMillis);
    }

    private void agentEvent(JSONObject event) {
        String type = event.optString("type");
        if ("typing".equals(type)) {
            // "typing" becomes what 2000, "end" 803 and "status" 1602. Each carries the event's
            // "message" object as a row, except typing.
            handler.obtainMessage(2000).sendToTarget();
        } else if ("end".equals(type)) {
            handler.obtainMessage(803, ChatJson.messageBase(event.optJSONObject("message"))).sendToTarget();
        } else if ("served".equals(type)) {
            // a queued user's turn has come: as a transfer answered 1
            final ZhiChiMessage served = ChatJson.message(event);
            // Posted, so TransferCallback.onSuccess runs on the handler's thread and not on the
            // poll thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new TransferCallback(SobotChatActivity.this, handler, transferButton).onSuccess(served);
                }
            });
        } else if ("status".equals(type)) {
            handler.obtainMessage(1602, ChatJson.messageBase(event.optJSONObject("message"))).sendToTarget();
        } else if ("message".equals(type)) {
            ZhiChiMessageBase row = ChatJson.messageBase(event.optJSONObject("message"));
            // An agent message goes to the handler as what 6 while the screen is resumed, 8 while
            // paused.
            handler.obtainMessage(resumed ? 6 : 8, row).sendToTarget();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An agent reply stops the wait for the agent and starts the wait for the
                    // user.
                    stopServiceTimer();
                    startUserTimer(handler);
                    setTitle(agentName);
                    if (!resumed) {
                        // While paused, the unread count grows. onResume turns it into the
                        // new-messages tip, and the app's MessageListener is told the new total.
                        ZhiChiConfig.noReadCount++;
                        if (SobotApi.getMessageListener() != null) {
                            SobotApi.getMessageListener().onReceiveMessage(ZhiChiConfig.noReadCount);
                        }
                    }
                }
            });
        }
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void stopAll() {
        stopUserTimer();
        stopServiceTimer();
        stopRemindTimer();
        stopPolling();
        stopRecordTimer();
        // end(true) is the same discard path that a cancelled press uses.
        voiceHelper.end(true);
    }

    /** Leaves the chat. */
    static void leaveChat(SobotChatActivity a, boolean unused) {
        a.stopAll();
        a.finish();
    }

    static void showTip(SobotChatActivity a, String tip) {
        Toast.makeText(a, tip, Toast.LENGTH_SHORT).show();
    }

    // ---- voice

    void hideVoicePanel() {
        voicePanel.setVisibility(View.GONE);
    }

    void stopVoiceAnimation(ImageView view) {
        if (view.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) view.getDrawable()).stop();
        }
    }

    /** 0 idle, 1 recording, 2 release to cancel. */
    void updateRecordStatus(int state, String hint) {
        // State 0 hides the panel. The too-long view is hidden in every state.
        recordLayout.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        recordingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        cancelRecordView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        tooLongView.setVisibility(View.GONE);
        recordHintText.setText(hint);
    }

    void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    void stopRecording() {
        voiceHelper.stop();
    }

    /** Press to record, release to send, slide up to cancel. */
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startVoice();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!recordTooLong) {
                        // A finger above the button's top edge (negative y) switches the panel to
                        // release-to-cancel.
                        updateRecordStatus(event.getY() < 0 ? 2 : 1, event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_CANCEL, or a release above the button, discards the recording.
                    endVoice(event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getY() < 0);
                    return true;
                default:
                    // Other actions, such as a second pointer going down, are not consumed.
                    return false;
            }
        }
    }

    private void startVoice() {
        recordTooLong = false;
        recordTime = 0;
        recordDuration = 0;
        voiceFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        try {
            voiceHelper.start(voiceFile, new PressSayListener(this));
        } catch (IOException | RuntimeException e) {
            showTip(this, "无法录音");
            return;
        }
        pressSayText.setText("松开 结束");
        updateRecordStatus(1, "手指上滑，取消发送");
        if (voiceAnimView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) voiceAnimView.getDrawable()).start();
        }
        // Daemon timer ticking every 100 ms. Each tick posts the elapsed time as what 1000, so
        // after 1.5 s the text is "1500".
        recordTimer = new Timer(true);
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                recordTime += 100;
                handler.obtainMessage(1000, String.valueOf(recordTime)).sendToTarget();
            }
        }, 100, 100);
    }

    private void endVoice(boolean cancel) {
        // The timer stops first, so no tick arrives after release.
        stopRecordTimer();
        // recordDuration is read before the recorder ends. A kept recording under 1000 ms gets the
        // too-short tip instead of being sent.
        int duration = recordDuration;
        File recorded = voiceHelper.end(cancel);
        if (!cancel && !recordTooLong && recorded != null && duration >= 1000) {
            sendVoice(recorded, duration);
        } else if (!cancel && !recordTooLong && recorded != null) {
            showTip(this, "说话时间太短");
        }
        // 603 is posted on every release, whether the recording was sent, cancelled or too short.
        handler.sendEmptyMessage(603);
    }

    private void sendVoice(File file, int duration) {
        // The send time in ms becomes the row id, which the status and progress messages use to
        // find the row.
        String id = String.valueOf(System.currentTimeMillis());
        notifyMessageStatus(id, file.getPath(), handler, 1, true);
        uploadVoice(id, file, duration);
    }

    /** Uploads the voice row id; its status follows (611, then 402 or 401). */
    private void uploadVoice(final String id, File file, int duration) {
        api.uploadVoice(id, file, duration, initModel.getUid(), initModel.getCid(), new ResultCallback<CommonModel>() {
            @Override
            public void onSuccess(CommonModel result) {
                Message msg = handler.obtainMessage(611, result);
                // obj already holds the server result, so the id travels in the message's data
                // Bundle.
                msg.getData().putString("id", id);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Exception e, String message) {
                handler.obtainMessage(401, id).sendToTarget();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress percentage in arg1: 300 of 1200 bytes gives 25. A zero total reports
                // 100 instead of dividing by zero.
                handler.obtainMessage(403, total == 0 ? 100 : (int) (current * 100 / total), 0, id).sendToTarget();
            }
        });
    }
}
