package com.sobot.chat.api.model;

/**
 * A plain reply: its code ("1" ok) and status.
 */
public class CommonModel {
    String code;
    CommonModelBase data;

    public String getCode() { return code; }

    public CommonModelBase getData() { return data; }
}
