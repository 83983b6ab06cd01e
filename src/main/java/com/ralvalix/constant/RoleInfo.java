/*
 * Holds a game role's details as plain strings, with one getter and setter per field and no
 * validation or conversion. getAllParam joins every field into one line of name=value pairs, which
 * the ad reporting sends. InitHelper instead reads the fields one by one and leaves out
 * reincarnationCount and charge.
 */
package com.ralvalix.constant;

/**
 * 游戏上报的角色信息
 */
public class RoleInfo {
    /**
     * Every field is a String, even numeric ones such as level, gold or power. Callers format
     * numbers themselves, and nothing here checks them.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String gender;
    private String serverId;
    private String serverName;
    private String hasGold;
    private String vipLevel;
    private String rolePower;
    private String partyId;
    private String partyName;
    private String roleCreateTime;
    private String reincarnationCount;
    private String charge;

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getHasGold() { return hasGold; }
    public void setHasGold(String hasGold) { this.hasGold = hasGold; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public String getRolePower() { return rolePower; }
    public void setRolePower(String rolePower) { this.rolePower = rolePower; }
    public String getPartyId() { return partyId; }
    public void setPartyId(String partyId) { this.partyId = partyId; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getReincarnationCount() { return reincarnationCount; }
    public void setReincarnationCount(String reincarnationCount) { this.reincarnationCount = reincarnationCount; }
    public String getCharge() { return charge; }
    public void setCharge(String charge) { this.charge = charge; }

    /**
     * 所有字段拼成一行，用于日志
     */
    public String getAllParam() {
        // The field order is fixed by this expression. For example, roleId "7" and roleName "Ann"
        // with nothing else set give "roleId=7, roleName=Ann, roleLevel=null, ..., charge=null",
        // because unset fields print as null.
        return "roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", gender=" + gender + ", serverId=" + serverId + ", serverName=" + serverName
                + ", hasGold=" + hasGold + ", vipLevel=" + vipLevel + ", rolePower=" + rolePower
                + ", partyId=" + partyId + ", partyName=" + partyName
                + ", roleCreateTime=" + roleCreateTime + ", reincarnationCount=" + reincarnationCount
                + ", charge=" + charge;
    }
}
