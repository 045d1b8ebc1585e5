/*
 * A plain bean for the account fields of the login answer, with one getter and setter per field
 * and no logic. The accessors keep the underscores of uni_type and agora_login, so bean property
 * names match those field names as written.
 */
package com.ralberen.kernel.account;

/**
 * The "data" of the login answer; stored as JSON under kv "account".
 */
public class AccountItem {
    private String mobile;
    private String salt;
    /**
     * An int, so an account without this value holds 0 instead of null.
     */
    private int status;
    private String uid;
    private String uni_type;
    /**
     * Also an int that stays 0 unless set.
     */
    private int agora_login;
    private String acid;
    private String avatar;
    private String gender;
    private String nickname;
    private String realname;
    private String access;
    private String tel;
    private String refresh;
    private String uniacid;

    /**
     * Accessors only read or write their field: no check, conversion or copy, so any value, null
     * included, is kept as given.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Named with the underscore so the property is uni_type, the same as the field.
     */
    public String getUni_type() {
        return uni_type;
    }

    public void setUni_type(String uni_type) {
        this.uni_type = uni_type;
    }

    public int getAgora_login() {
        return agora_login;
    }

    public void setAgora_login(int agora_login) {
        this.agora_login = agora_login;
    }

    public String getAcid() {
        return acid;
    }

    public void setAcid(String acid) {
        this.acid = acid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getUniacid() {
        return uniacid;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }
}
