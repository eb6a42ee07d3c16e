package com.sobot.chat.api.model;

/**
 * The content of a stored message, as the history gives it.
 */
public class SdkMsg {
    ZhiChiReplyAnswer answer;
    String[] sugguestions;
    String stripe;
    String answerType;

    public ZhiChiReplyAnswer getAnswer() { return answer; }

    public String[] getSugguestions() { return sugguestions; }

    public String getStripe() { return stripe; }

    public String getAnswerType() { return answerType; }
}
