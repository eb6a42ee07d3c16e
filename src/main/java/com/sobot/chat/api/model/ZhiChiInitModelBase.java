package com.sobot.chat.api.model;

/**
 * The chat session the init opened: its mode (type 1 robot only, 2 human only, 3 robot first, 4 human first),
 * ids and the names the screen shows.
 */
public class ZhiChiInitModelBase {
    String type;
    String msgFlag;
    String cid;
    String uid;
    String color;
    int ustatus;
    String isblack;
    String groupflag;
    String robotName;
    String robotLogo;
    String robotCommentTitle;
    String manualCommentTitle;
    String adminNonelineTitle;

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getMsgFlag() { return msgFlag; }

    public String getCid() { return cid; }

    public String getUid() { return uid; }

    public void setColor(String color) { this.color = color; }

    /** 1 or -2: the user was with an agent and the session is kept. */
    public int getUstatus() { return ustatus; }

    public String getIsblack() { return isblack; }

    public String getGroupflag() { return groupflag; }

    public String getRobotName() { return robotName; }

    public String getRobotLogo() { return robotLogo; }

    public String getRobotCommentTitle() { return robotCommentTitle; }

    public String getManualCommentTitle() { return manualCommentTitle; }

    public String getAdminNonelineTitle() { return adminNonelineTitle; }
}
