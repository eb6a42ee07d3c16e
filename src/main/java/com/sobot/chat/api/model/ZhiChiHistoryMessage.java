package com.sobot.chat.api.model;

import java.util.List;

/**
 * One page of history, grouped by session.
 */
public class ZhiChiHistoryMessage {
    List<ZhiChiHistoryMessageBase> data;

    public List<ZhiChiHistoryMessageBase> getData() { return data; }
}
