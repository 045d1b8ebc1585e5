package org.prisavex.framework.rtm;

import java.util.List;

/**
 * Answer of the courseware image calls: errcode "0" or "200" (or code "200") and the image urls.
 */
public class ImageResult {
    private String errcode;
    private String code;
    private String errmsg;
    private List<String> data;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
