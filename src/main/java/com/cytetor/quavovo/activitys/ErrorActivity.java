/*
 * Runs after an uncaught crash. It reads the crash config and stack trace from the launching
 * intent, reports and logs the trace, and stores it under KEY_APP_CRASH. It then restarts the app
 * and finishes at once.
 */
package com.cytetor.quavovo.activitys;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.cytetor.quavovo.appbuilder.AppReportEventListener;
import com.ralberen.kernel.util.L;
import com.umeng.analytics.MobclickAgent;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class ErrorActivity extends AppCompatActivity {
    String TAG = "ErrorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(intent);
        // Any exception while reporting or saving is dropped, so the restart below still runs.
        try {
            String stackTrace = CustomActivityOnCrash.getStackTraceFromIntent(intent);
            MobclickAgent.reportError(getApplicationContext(),
                    stackTrace);
            // Lite is installed before Lite.kvCache is used for the save two lines below.
            Lite.install(getApplication(), AppReportEventListener.class);
            L.i(TAG, StringCompat.string("StackTrace->", stackTrace));
            Lite.kvCache.save("KEY_APP_CRASH", stackTrace);
        } catch (Exception ex) {
        }
        CustomActivityOnCrash.restartApplication(this, config);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
