/*
 * Holds a splash promo image and its target page, plus two small null-safe helpers.
 */
package com.ralberen.remote.entity;

import android.text.TextUtils;
import com.ralberen.remote.result.ResultData;

/**
 * A promo image of the splash screen and the page it opens.
 */
public class WelcomeEntity {

    private String image;
    private String url;

    /**
     * TextUtils.isEmpty treats both null and empty text as empty, so either gives false.
     */
    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    public static String readSplash(ResultData rdata) {
        // A null rdata gives null instead of throwing.
        return rdata == null ? null : rdata.getSplash();
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
