/*
 * Handles a tap on a push notification by reading its extras map, sending the whole map as JSON to
 * a push report, and choosing where the app goes next. Message keys "1" to "5" select a home tab.
 * Key "7" with a non-empty URL opens that URL in a web page. Every other path launches the splash
 * screen by class name. The activity finishes after starting the next screen.
 */
package com.cytetor.quavovo.push.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.cytetor.quavovo.push.PushReportCompat;
import com.ralberen.CoreKit;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.ui.HybridWebActivity;

import java.util.Map;

/**
 * 自定义的弹框打开页面类
 */
public class PopupPushActivity extends AndroidPopupActivity {

    static final String TAG = "PopupPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs only when the extras map is non-null; with a null map nothing is reported, no screen is
     * launched and finish is not called here.
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {

        L.i(TAG, "OnMiPushSysNoticeOpened, title: " + title + ", content: "
                + summary + ", extMap: " + extraMap);
        if (extraMap != null) {
            String key = extraMap.get("msg");
            // Serializes the entire extras map, not just the "msg" value, so the report sees every
            // extra field.
            String option = JSONObject.toJSONString(extraMap);
            PushReportCompat.report(option);
            // Maps "msg" values "1" to "5" onto zero-based home tab indexes; for example "3" sets
            // index 2. Each of these cases then falls through to the splash launch below.
            if (TextUtils.equals(key, "1")) {
                HomeCompat.setHomeIndex(0);
            } else if (TextUtils.equals(key, "2")) {
                HomeCompat.setHomeIndex(1);
            } else if (TextUtils.equals(key, "3")) {
                HomeCompat.setHomeIndex(2);
            } else if (TextUtils.equals(key, "4")) {
                HomeCompat.setHomeIndex(3);
            } else if (TextUtils.equals(key, "5")) {
                HomeCompat.setHomeIndex(4);
            } else if (TextUtils.equals(key, "6")) {
                //直接打开启动页
            } else if (TextUtils.equals(key, "7")) {
                //跳转到URL
                String url = extraMap.get("key");
                // An empty or missing "key" URL falls through to the splash launch below instead
                // of opening a blank web page.
                if (!TextUtils.isEmpty(url)) {
                    Context context = CoreKit.getContext();
                    Intent activity = HybridWebActivity.buildIntent(context, url);
                    // NEW_TASK is set because the start goes through the CoreKit context rather
                    // than this activity.
                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(activity);
                    finish();
                    // Returning here skips the splash launch, so only the web page opens.
                    return;
                }
            }
            // Reached by keys "1" to "6", by any unknown or missing key, and by "7" without a URL.
            // The splash screen is addressed by a class name string, so renaming that class breaks
            // this launch. finish() sits outside the try, so the activity closes even if the start
            // throws.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String pkg = getPackageName();
                        ComponentName cn = new ComponentName(pkg, "com.cytetor.quavovo.login.activity.SplashActivity");
                        Intent intent = new Intent();
                        intent.setComponent(cn);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });

        }
    }

}
