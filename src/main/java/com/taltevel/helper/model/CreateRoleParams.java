/*
 * Holds the eight values describing a newly created role, all fixed at construction and exposed
 * through getters, with toString rendering them in declaration order for logs.
 */
package com.taltevel.helper.model;

/**
 * The role the game has just created.
 */
public class CreateRoleParams {
    /**
     * Each field is final, so an instance cannot change after it is built.
     */
    private final String userId;
    private final String channelUserId;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    /**
     * Kept as a long; this class attaches no unit to it.
     */
    private final long createRoleTime;
    private final String roleCareer;

    /**
     * Arguments go in field order and none are checked, so nulls pass through to the getters and
     * to toString.
     */
    public CreateRoleParams(String userId, String channelUserId, String serverId, String serverName,
                            String roleId, String roleName, long createRoleTime, String roleCareer) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.createRoleTime = createRoleTime;
        this.roleCareer = roleCareer;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public String getRoleCareer() {
        return roleCareer;
    }

    @Override
    public String toString() {
        // A null string field prints as the word null, e.g. roleCareer=null.
        return "CreateRoleParams{userId=" + userId + ", channelUserId=" + channelUserId + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", createRoleTime=" + createRoleTime + ", roleCareer=" + roleCareer + "}";
    }
}
