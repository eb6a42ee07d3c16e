/*
 * Carries the role a player enters with: nine values fixed by the constructor and five optional
 * ones that start as empty strings. Getters expose all fourteen; toString covers only the nine
 * constructor values.
 */
package com.taltevel.helper.model;

/**
 * The role with which the player enters the game.
 */
public class EnterGameParams {
    private final String userId;
    private final String channelUserId;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    /**
     * Levels are ints and may take any value; nothing here checks a range.
     */
    private final int roleLevel;
    private final long createRoleTime;
    private final int vipLevel;
    /**
     * The optional fields are not final and no member of this class assigns them, so their getters
     * return the empty string, never null.
     */
    private String roleUnion = "";
    private String roleBalance = "";
    private String roleCareer = "";
    private String roleGender = "";
    private String roleFaction = "";

    /**
     * Arguments map one-to-one onto the final fields in the listed order; roleLevel and vipLevel
     * are ints, createRoleTime is a long, and the rest are strings.
     */
    public EnterGameParams(String userId, String channelUserId, String serverId, String serverName, String roleId,
                           String roleName, int roleLevel, long createRoleTime, int vipLevel) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.createRoleTime = createRoleTime;
        this.vipLevel = vipLevel;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getRoleUnion() {
        return roleUnion;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public String getRoleCareer() {
        return roleCareer;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public String getRoleFaction() {
        return roleFaction;
    }

    @Override
    public String toString() {
        // Omits the five optional fields, so a log line from it shows nothing of union, balance,
        // career, gender or faction.
        return "EnterGameParams{userId=" + userId + ", channelUserId=" + channelUserId + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", createRoleTime=" + createRoleTime + ", vipLevel=" + vipLevel + "}";
    }
}
