package com.sobot.chat.api.model;

/**
 * The reply to the chat init.
 */
public class ZhiChiInitModel {
    String code;
    ZhiChiInitModelBase data;

    public String getCode() { return code; }

    public ZhiChiInitModelBase getData() { return data; }
}
