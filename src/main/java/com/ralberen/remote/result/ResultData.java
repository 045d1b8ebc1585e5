/*
 * Carries a list page and a splash string side by side; both are plain fields, and
 * WelcomeEntity.readSplash reads the splash through getSplash.
 */
package com.ralberen.remote.result;

import java.util.List;

/**
 * Paged list in the data of an answer; splash is the logo url of the welcome answer.
 */
public class ResultData<T> {

    private List<T> list;
    private String splash;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public String getSplash() {
        return splash;
    }

    public void setSplash(String splash) {
        this.splash = splash;
    }
}
