/*
 * Holds the fields of one version-update record: file URL, version name and code, target size,
 * update log, a minimum-version number and a constraint flag. It also keeps a brand-to-URL map
 * that readBrand consults with the current device's brand.
 */
package com.ralberen.remote.version;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VersionMarsData {
    private  boolean constraint;

    /**
     * Keys have to be lower-case to ever match, because readBrand lowercases the device brand
     * before the lookup.
     */
    private Map<String,String> platformList = new HashMap<String,String>();

    /**
     * Returns null when the brand is empty, has no entry, maps to an empty string or the lookup
     * throws. For example, a device brand "Brand" is looked up as "brand".
     */
    public final String readBrand(){
        try{
            String brand = Build.BRAND;
            if(!TextUtils.isEmpty(brand)){
                brand = brand.toLowerCase();
                String url = platformList.get(brand);
                if(!TextUtils.isEmpty(url)){
                    return  url;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }


    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }


    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getTarget_size() {
        return target_size;
    }

    public void setTarget_size(String target_size) {
        this.target_size = target_size;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    private String file_url;
    private String version_name;
    private String target_size;
    private String update_log ;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    private int version_code;


    public int getV_min() {
        return v_min;
    }

    public void setV_min(int v_min) {
        this.v_min = v_min;
    }

    private int v_min;



}
