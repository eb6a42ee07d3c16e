/*
 * Immutable pair of a skill group's id and name, fixed in the constructor. ChatJson.groups builds
 * one for each entry of the reply's data array.
 */
package com.sobot.chat.api.model;

/**
 * A skill group of agents.
 */
public class ZhiChiGroupBase {
    private final String groupId;
    private final String groupName;

    public ZhiChiGroupBase(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }
}
