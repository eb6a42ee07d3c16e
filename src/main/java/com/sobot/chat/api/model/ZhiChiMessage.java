package com.sobot.chat.api.model;

/**
 * A reply that carries one message.
 */
public class ZhiChiMessage {
    ZhiChiMessageBase data;

    public ZhiChiMessageBase getData() { return data; }
}
