package com.sobot.chat.api.model;

import java.util.List;

/**
 * The skill groups a user can pick.
 */
public class ZhiChiGroup {
    List<ZhiChiGroupBase> data;

    public List<ZhiChiGroupBase> getData() { return data; }
}
