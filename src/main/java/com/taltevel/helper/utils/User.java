/*
 * Process-wide static fields holding the current user and role, read and written directly with no
 * accessors or locking; strings start as empty and numbers as zero until something assigns them.
 */
package com.taltevel.helper.utils;

/**
 * The logged-in user and role, as the game last reported them.
 */
public class User {
    public static String userId = "";
    public static String channelUserId = "";
    public static String serverId = "";
    public static String serverName = "";
    public static String roleId = "";
    public static String roleName = "";
    public static String roleProfession = "";
    public static String roleCareer = "";
    public static String roleGender = "";
    public static String roleFaction = "";
    public static String roleUnion = "";
    public static String roleBalance = "";
    /**
     * Game and channel identifiers sit here beside the role data.
     */
    public static String gameId = "";
    public static String channelVersion = "";
    public static String channelId = "";
    public static int roleLevel;
    public static int roleVip;
    public static long createRoleTime;
}
