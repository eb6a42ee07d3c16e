/*
 * Records a role's new level together with its name, VIP level and balance; five values come from
 * the constructor and cannot change.
 */
package com.taltevel.helper.model;

/**
 * A change of the role's level.
 */
public class RoleUpdateParams {
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final int vipLevel;
    /**
     * Balance is a string, not a number.
     */
    private final String roleBalance;
    /**
     * Not set by the constructor or by any member here, so getRoleUnion returns the empty string.
     */
    private String roleUnion = "";

    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int vipLevel, String roleBalance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.roleBalance = roleBalance;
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

    public int getVipLevel() {
        return vipLevel;
    }

    public String getRoleUnion() {
        return roleUnion;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    @Override
    public String toString() {
        // Lists only the five constructor values; roleUnion is not included.
        return "RoleUpdateParams{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", vipLevel=" + vipLevel + ", roleBalance=" + roleBalance + "}";
    }
}
