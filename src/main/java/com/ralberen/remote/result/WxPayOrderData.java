/*
 * Holds three strings of an order answer: return_code, return_msg and the url to open.
 */
package com.ralberen.remote.result;

/**
 * Order answer of the pay page: the url to open.
 */
public class WxPayOrderData {

    /**
     * return_code is text, not an int, so success checks compare strings; nothing here checks it.
     */
    private String return_code;
    private String return_msg;
    private String url;

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
