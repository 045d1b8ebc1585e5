/*
 * Opens this app's system settings pages: startDetailSetting shows the app details page from an
 * Activity, while openSettings tries the notification settings and falls back to the details page.
 */
package com.ralberen.kernel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings pages of this app.
 */
public class SettingsCompat {

    /**
     * The app details page of this app.
     */
    public static void startDetailSetting(Activity activity) {
        // A null activity returns quietly without opening anything.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * The notification settings of this app, else its details page.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // The context need not be an Activity, and starting from a non-Activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception from the first start, such as no matching settings page, lands here; a
            // failure of this second start reaches the caller.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
