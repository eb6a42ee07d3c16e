package com.sobot.chat.api.model;

import java.util.List;

/**
 * The messages of one session in a history page, oldest first.
 */
public class ZhiChiHistoryMessageBase {
    List<ZhiChiMessageBase> content;

    public List<ZhiChiMessageBase> getContent() { return content; }
}
