package com.sobot.chat.api.model;

/**
 * What a row says. msgType "0" text, "2" voice (msg is the file, or its URL in history), "1" picture (richpricurl).
 * remindType of a notice: 1 no agent online, 2 unable to transfer, 3 queueing, 6 no more history.
 */
public class ZhiChiReplyAnswer {
    String msgType;
    String msg;
    int remindType;
    boolean hasGreyBackColor;
    String richpricurl;

    public String getMsgType() { return msgType; }

    public void setMsgType(String msgType) { this.msgType = msgType; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public void setRemindType(int remindType) { this.remindType = remindType; }

    public void setHasGreyBackColor(boolean grey) { this.hasGreyBackColor = grey; }

    public String getRichpricurl() { return richpricurl; }

    public void setRichpricurl(String richpricurl) { this.richpricurl = richpricurl; }
}
