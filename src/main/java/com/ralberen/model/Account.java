/*
 * Plain holder for the account fields, with a getter and setter per field and no checks; unset
 * strings stay null and status stays 0.
 */
package com.ralberen.model;

/**
 * Account of the older login answer (stored as JSON).
 */
public class Account {

    private String mobile;
    private String uid;
    private String salt;
    /**
     * A raw int; the default 0 cannot be told apart from a status that was never set.
     */
    private int status;
    private String uni_type;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getUni_type() {
        return uni_type;
    }

    public void setUni_type(String uni_type) {
        this.uni_type = uni_type;
    }
}
