/*
 * Holds one chat row, whether parsed from the server or built locally through the setters.
 * ChatJson.messageBase fills the id, status, sender, agent, count, answer, suggestion, sdkMsg and
 * t fields. The remaining fields (action, colors, flags, progress) are only changed through
 * setters here. Two kinds of status live side by side: status is the server's string, and
 * sendStatus is the local delivery state that uses the constants above.
 */
package com.sobot.chat.api.model;

/**
 * One row of the chat. senderType: "0" the user, "1" the robot, "2" an agent, "7" a notice.
 */
public class ZhiChiMessageBase {
    /** Row status: sending, sent, failed, uploading. */
    public static final int SENDING = 2, SENT = 1, FAILED = 0, UPLOADING = 403;

    String id;
    String status;
    String senderType;
    String senderName;
    /**
     * ChatJson fills senderName, aname and aface from the reply, but never senderFace; only
     * setSenderFace sets it.
     */
    String senderFace;
    String aface;
    String aname;
    int count;
    String action;
    ZhiChiReplyAnswer answer;
    int sugguestionsFontColor;
    SdkMsg sdkMsg;
    String[] sugguestions;
    String stripe;
    String answerType;
    /**
     * Kept as the string the server sent, with null when the key is absent.
     */
    String t;
    boolean reconnectCustom;
    boolean voideIsPlaying;
    /**
     * Starts at SENT, so rows that ChatJson builds, which never touch it, count as delivered. A
     * row the user is still sending is moved through setSendStatus.
     */
    int sendStatus = SENT;
    /**
     * An int changed only through setProgress and read back by getProgress.
     */
    int progress;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    /** The transfer result (0-5) of a transfer reply. */
    public String getStatus() { return status; }

    public String getSenderType() { return senderType; }

    public void setSenderType(String senderType) { this.senderType = senderType; }

    public String getSenderName() { return senderName; }

    public void setSenderName(String senderName) { this.senderName = senderName; }

    public void setSenderFace(String senderFace) { this.senderFace = senderFace; }

    public String getAface() { return aface; }

    public String getAname() { return aname; }

    /** The queue position of a transfer reply. */
    public int getCount() { return count; }

    public String getAction() { return action; }

    public void setAction(String action) { this.action = action; }

    public ZhiChiReplyAnswer getAnswer() { return answer; }

    public void setAnswer(ZhiChiReplyAnswer answer) { this.answer = answer; }

    public void setSugguestionsFontColor(int color) { this.sugguestionsFontColor = color; }

    public SdkMsg getSdkMsg() { return sdkMsg; }

    public String[] getSugguestions() { return sugguestions; }

    public void setSugguestions(String[] sugguestions) { this.sugguestions = sugguestions; }

    public void setStripe(String stripe) { this.stripe = stripe; }

    /** "3" or "4": the robot has no answer and offers an agent. */
    public String getAnswerType() { return answerType; }

    public void setAnswerType(String answerType) { this.answerType = answerType; }

    /** When it was sent (ms), the history cursor. */
    public String getT() { return t; }

    public void setReconnectCustom(boolean reconnectCustom) { this.reconnectCustom = reconnectCustom; }

    public boolean isVoideIsPlaying() { return voideIsPlaying; }

    public void setVoideIsPlaying(boolean playing) { this.voideIsPlaying = playing; }

    public int getSendStatus() { return sendStatus; }

    public void setSendStatus(int sendStatus) { this.sendStatus = sendStatus; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }
}
