/*
 * Holds a snapshot of a player's account and role as string fields with chainable setters. It can
 * serialise the snapshot to a snake_case JSON object and fold a newer snapshot into itself.
 * Id-like and numeric fields default to "0" and text fields to "". merge() treats those defaults
 * as "no value", so partial updates keep earlier data. clear() restores the same defaults the
 * initialisers set.
 */
package com.ralrinix.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The TRIGGER constants are the triggerCode values sent with a snapshot to putAcctData. Their
 * numbers do not follow declaration order: TRIGGER_UPDATE is 2.
 */
public class LLXD_AcctData {

    /**
     * 角色创建时
     */
    public static final int TRIGGER_CREATE = 1;
    /**
     * 角色登录
     */
    public static final int TRIGGER_LOGIN = 3;
    /**
     * 充值前
     */
    public static final int TRIGGER_PAY = 4;
    /**
     * 角色升级
     *
     */
    public static final int TRIGGER_UPDATE = 2;
    /**
     * 登出
     */
    public static final int TRIGGER_LOGOUT = 5;
    /**
     * 退出游戏
     */
    public static final int TRIGGER_EXIT = 6;

    /**
     * id, serverId, roleId, lv, partyId and balance start at "0", which merge() ignores as unset.
     * Names, vip and created start at "".
     */
    public String id = "0";
    public String serverId = "0";
    public String serverName = "";
    public String roleId = "0";
    public String roleName = "";
    public String lv = "0";
    public String vip = "";
    /**
     * 公会
     */
    public String partyId = "0";
    public String partyName = "";
    public String balance = "0";
    /**
     * 额外数据
     */
    public JSONObject extra = null;
    /**
     * 创建时间
     */
    public String created = "";

    public String getId() {
        return id;
    }

    public LLXD_AcctData setId(String id) {
        this.id = id;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public LLXD_AcctData setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public LLXD_AcctData setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public LLXD_AcctData setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public LLXD_AcctData setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getLv() {
        return lv;
    }

    public LLXD_AcctData setLv(String lv) {
        this.lv = lv;
        return this;
    }

    public String getVip() {
        return vip;
    }

    public LLXD_AcctData setVip(String vip) {
        this.vip = vip;
        return this;
    }

    public String getPartyId() {
        return partyId;
    }

    public LLXD_AcctData setPartyId(String partyId) {
        this.partyId = partyId;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public LLXD_AcctData setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getBalance() {
        return balance;
    }

    public LLXD_AcctData setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public LLXD_AcctData setExtra(JSONObject extra) {
        this.extra = extra;
        return this;
    }

    public String getCreated() {
        return created;
    }

    public LLXD_AcctData setCreated(String created) {
        this.created = created;
        return this;
    }

    public String toJSONString() {
        return getJSONObject().toString();
    }

    /**
     * Keys are snake_case (party_id, role_id, server_id), unlike the camelCase keys
     * LLXD_SDK.putAcctData(String) reads.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("balance", balance);
            jsonObject.put("created", created);
            // Android's JSONObject.put removes the key when the value is null, so a snapshot with
            // no extra has no "extra" key.
            jsonObject.put("extra", extra);
            jsonObject.put("id", id);
            jsonObject.put("lv", lv);
            jsonObject.put("party_id", partyId);
            jsonObject.put("party_name", partyName);
            jsonObject.put("role_id", roleId);
            jsonObject.put("role_name", roleName);
            jsonObject.put("server_id", serverId);
            jsonObject.put("server_name", serverName);
            jsonObject.put("vip", vip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies a field from acctData only when it has a value: non-empty, and for id, lv, balance,
     * partyId, roleId and serverId also not "0". Example: current lv "5" merged with lv "0" stays
     * "5", while lv "12" replaces it. vip, the names and created are copied whenever non-empty, so
     * a vip of "0" does overwrite.
     */
    public void merge(LLXD_AcctData acctData) {
        if (!TextUtils.isEmpty(acctData.balance) && !acctData.balance.equals("0"))
            balance = acctData.balance;
        if (!TextUtils.isEmpty(acctData.created))
            created = acctData.created;
        // A non-null extra replaces the old object whole; its keys are not combined.
        if (acctData.extra != null)
            extra = acctData.extra;
        if (!TextUtils.isEmpty(acctData.id) && !acctData.id.equals("0"))
            id = acctData.id;
        if (!TextUtils.isEmpty(acctData.lv) && !acctData.lv.equals("0"))
            lv = acctData.lv;
        if (!TextUtils.isEmpty(acctData.partyId) && !acctData.partyId.equals("0"))
            partyId = acctData.partyId;
        if (!TextUtils.isEmpty(acctData.partyName))
            partyName = acctData.partyName;
        if (!TextUtils.isEmpty(acctData.roleId) && !acctData.roleId.equals("0"))
            roleId = acctData.roleId;
        if (!TextUtils.isEmpty(acctData.roleName))
            roleName = acctData.roleName;
        if (!TextUtils.isEmpty(acctData.serverId) && !acctData.serverId.equals("0"))
            serverId = acctData.serverId;
        if (!TextUtils.isEmpty(acctData.serverName))
            serverName = acctData.serverName;
        if (!TextUtils.isEmpty(acctData.vip))
            vip = acctData.vip;
    }

    /**
     * These values mirror the field initialisers, so a cleared snapshot behaves like a new one in
     * merge() and serialisation.
     */
    public void clear() {
        id = "0";
        serverId = "0";
        serverName = "";
        roleId = "0";
        roleName = "";
        lv = "0";
        vip = "";
        partyId = "0";
        partyName = "";
        balance = "0";
        extra = null;
        created = "";
    }
}
