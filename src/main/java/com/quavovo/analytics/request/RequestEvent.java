/*
 * Deprecated envelope for a batch of report items of type T, carrying app, user, device and
 * message-queue JSON sections plus an auth block. The Builder fills the sections and items, and
 * build hands their references to a new event. updateToken then adds the signed auth block, and
 * isStandard checks the minimum content. Builder never sets auth, so auth stays null until
 * updateToken or setAuth is called.
 */
package com.quavovo.analytics.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.apollo.ApolloCompat;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.util.StringCompat;

@Deprecated
public class RequestEvent<T> {
    private JSONObject app;
    private JSONObject user;
    private JSONObject device;
    private JSONObject mq;
    private List<T> request;
    private JSONObject auth;

    private RequestEvent() {}

    public JSONObject getApp() {
        return app;
    }

    public void setApp(JSONObject app) {
        this.app = app;
    }

    public JSONObject getUser() {
        return user;
    }

    public void setUser(JSONObject user) {
        this.user = user;
    }

    public JSONObject getDevice() {
        return device;
    }

    public void setDevice(JSONObject device) {
        this.device = device;
    }

    public JSONObject getMq() {
        return mq;
    }

    public void setMq(JSONObject mq) {
        this.mq = mq;
    }

    public List<T> getRequest() {
        return request;
    }

    public void setRequest(List<T> request) {
        this.request = request;
    }

    public void setAuth(JSONObject auth) {
        this.auth = auth;
    }

    public JSONObject getAuth() {
        return auth;
    }

    /**
     * Reuses the existing auth object or creates one, then overwrites user, time and token. The
     * time is in whole seconds, so 5000999 ms gives "5000". The token is the MD5 of
     * StringCompat.string over uid, that time and the Apollo key in that order, so calling this
     * again refreshes the signature.
     */
    public void updateToken() {
        if (null == auth) {
            auth = new JSONObject();
        }
        String key = ApolloCompat.getTokenKey();
        String uid = ApolloCompat.getTokenUser();
        long time = System.currentTimeMillis() / 1000;
        String md5 = MD5.getStringMD5(StringCompat.string(uid, String.valueOf(time), key));
        auth.put("user", uid);
        auth.put("time", String.valueOf(time));
        auth.put("token", md5);
    }

    /**
     * The argument must not be null. Returns true only when there is at least one request item and
     * a user section with a non-empty uid, so a user built through setMobile alone fails.
     */
    public static boolean isStandard(RequestEvent requestEvent) {
        if(requestEvent.request == null){
            return false;
        }
        if(requestEvent.request.size() <= 0){
            return false;
        }

        if(requestEvent.user == null){
            return false;
        }
        return !TextUtils.isEmpty(requestEvent.user.getString("uid"));
    }

    @Deprecated
    public static class Builder<T> {
        private JSONObject app;
        private JSONObject user;
        private JSONObject device;
        private JSONObject mq;
        private List<T> request;

        public Builder setApp(String appId, String vname) {
            if (null == app) {
                app = new JSONObject();
            }
            app.put("appId", appId);
            app.put("vname", vname);
            return this;
        }

        /**
         * setUser and setMobile share one user object, so calling both keeps uid and mobile side
         * by side; repeated calls overwrite the same key.
         */
        public Builder setUser(String uid) {
            if (null == user) {
                user = new JSONObject();
            }
            user.put("uid", uid);
            return this;
        }

        public Builder setMobile(String mobile) {
            if (null == user) {
                user = new JSONObject();
            }
            user.put("mobile", mobile);
            return this;
        }

        public Builder setDevice(String androidId) {
            if (null == device) {
                device = new JSONObject();
            }
            device.put("name", androidId);
            // The type is fixed at 5 for every device section built here.
            device.put("type", 5);
            return this;
        }

        public Builder setMq(String clientId) {
            if (null == mq) {
                mq = new JSONObject();
            }
            mq.put("name", clientId);
            return this;
        }

        /**
         * Replaces any list gathered through addRequestItem; later addRequestItem calls append to
         * the list passed here.
         */
        public Builder setRequest(List<T> request) {
            this.request = request;
            return this;
        }

        public Builder addRequestItem(T requestItem) {
            if (null == request) {
                request = new ArrayList<>();
            }
            request.add(requestItem);
            return this;
        }

        /**
         * Assigns the builder's own objects and list rather than copies, so changing the builder
         * afterwards also changes events already built.
         */
        public RequestEvent build() {
            RequestEvent requestEvent = new RequestEvent<>();
            requestEvent.app = app;
            requestEvent.user = user;
            requestEvent.device = device;
            requestEvent.mq = mq;
            requestEvent.request = request;

            return requestEvent;
        }

    }
}
