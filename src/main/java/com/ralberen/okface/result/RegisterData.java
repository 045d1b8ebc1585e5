package com.ralberen.okface.result;

/**
 * Answer of a registration.
 */
public class RegisterData {

    private String mobile;
    private String salt;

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
}
