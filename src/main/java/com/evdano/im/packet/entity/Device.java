/*
 * Describes the running Android device and app. Most fields are filled from android.os.Build when
 * the object is constructed, so they reflect the device at that moment and need no setter call.
 * The app version, version code and package name start null and must be set by the caller. Every
 * field has a matching getter and setter.
 */
package com.evdano.im.packet.entity;

public class Device {
    /**
     * Fixed to "android" at construction; the setter may overwrite it.
     */
    private String os = "android";
    /**
     * brand and deviceBrand are both initialised from Build.BRAND, so they hold the same value
     * unless one is set separately.
     */
    private String brand = android.os.Build.BRAND;
    private String phone_brand = android.os.Build.MODEL;
    private String app_verson;
    private String app_verson_code;
    private String pkgName;//包名
    private String systemVerson = android.os.Build.VERSION.RELEASE;//系统版本
    private String deviceBrand = android.os.Build.BRAND;//设备品牌
    /**
     * Uses the string form Build.VERSION.SDK, matching this field's String type.
     */
    private String sdkVerson = android.os.Build.VERSION.SDK;//sdk版本
    private String cpuAbi = android.os.Build.CPU_ABI;//CPU架构

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPhone_brand() {
        return phone_brand;
    }

    public void setPhone_brand(String phone_brand) {
        this.phone_brand = phone_brand;
    }

    public String getApp_verson() {
        return app_verson;
    }

    public void setApp_verson(String app_verson) {
        this.app_verson = app_verson;
    }

    public String getApp_verson_code() {
        return app_verson_code;
    }

    public void setApp_verson_code(String app_verson_code) {
        this.app_verson_code = app_verson_code;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSystemVerson() {
        return systemVerson;
    }

    public void setSystemVerson(String systemVerson) {
        this.systemVerson = systemVerson;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getSdkVerson() {
        return sdkVerson;
    }

    public void setSdkVerson(String sdkVerson) {
        this.sdkVerson = sdkVerson;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }


}
