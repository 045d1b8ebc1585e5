/*
 * Runs as one entry in a dialog queue and asks the user to exempt the app from battery
 * optimization. runTask checks the system exemption and a saved "already answered" flag, sets the
 * fields the queue reads, and then calls endTask. showUI either shows a two-button dialog or ends
 * the UI task at once when no prompt is needed. Either button saves the flag, so the prompt
 * appears at most until the user answers it once. The Activity is held weakly and released in
 * dispose.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.dialog.queue.DialogWrapper;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class BatteryAlert extends DialogWrapper {
    /**
     * Cache key whose presence alone means the user has answered; the value stored is the key
     * string itself.
     */
    final String SAVE_KEY = "BATTERY_HIDE";
    /**
     * True means no prompt is needed; showUI reads it to decide between showing the dialog and
     * ending the UI task.
     */
    private boolean isOpened = true;
    /**
     * Starts true so the queue waits until runTask has decided; runTask clears it on M and later.
     */
    private boolean wait = true;
    private boolean show = false;
    /**
     * Set by runTask to tell the queue whether this entry has a dialog to show.
     */
    private boolean hasShowTask = false;
    private WeakReference<Activity> uiActivity = null;
    Dialog mDialog = null;

    public BatteryAlert(Activity activity) {
        this.uiActivity = new WeakReference<>(activity);
    }

    /**
     * Always ends with endTask, whatever the branch, so the queue moves on.
     */
    @Override
    public void runTask() {
        Context context = CoreKit.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The battery optimization exemption API exists only from M; older versions are treated as
        // already exempt and get no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            isOpened = result;
            hasShowTask = !result;
            wait = false;
            log(StringCompat.string("IGNORE_BATTERY_OPTIMIZATION:", result));
            // When the app is not exempt, a saved answer still suppresses the prompt; only an
            // empty cache value leads to a dialog.
            if (!result) {
                String cacheData = Lite.kvCache.read(SAVE_KEY, null);
                if (TextUtils.isEmpty(cacheData)) {
                    hasShowTask = true;
                    isOpened = false;
                } else {
                    //缓存数据，不在进行通知了
                    isOpened = true;
                    hasShowTask = false;
                }
            }
        } else {
            isOpened = true;
            hasShowTask = false;
        }
        getUiModerManager().endTask(this);
    }

    @Override
    public boolean isWait() {
        return wait;
    }

    @Override
    public boolean isShowUI() {
        return show;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (uiActivity != null) {
            uiActivity.clear();
        }
        uiActivity = null;
    }

    /**
     * Returns early if this entry's dialog is already on screen or the held Activity is destroyed,
     * so repeated calls never stack dialogs.
     */
    @Override
    public void showUI() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        final Activity _copyActivity = uiActivity.get();
        if (ActivityUtil.isDestroyed(_copyActivity)) {
            return;
        }

        if (!isOpened) {
            final LineCancelDialog theDialog = new LineCancelDialog(_copyActivity, 0);
            theDialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
            theDialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
            theDialog.setNegativeRes(R.drawable.selector_line_right_red_round);
            theDialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            theDialog.setAnimationEnable(true);
            theDialog.setTitleVisibility(View.INVISIBLE);
            theDialog.setMessageGravity(Gravity.CENTER);

            theDialog.setContentText(_copyActivity.getString(R.string.battery_open_settings));
            theDialog.setCancelable(false);
            theDialog.setColor(Color.WHITE);
            // The positive button is labelled cancel. It only dismisses the dialog and saves the
            // answered flag, then releases the queue.
            theDialog.setPositiveListener(R.string.action_cancel, new OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    if (Lite.kvCache != null) {
                        Lite.kvCache.save(SAVE_KEY, SAVE_KEY);
                    }
                    getUiModerManager().endUITask(BatteryAlert.this);
                }
            });
            theDialog.setNegativeListener(R.string.network_settings, new OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {
                    // Opens the system exemption request for this package. Exceptions are caught
                    // so that dismiss, saving the flag and endUITask still run if no settings
                    // screen can handle the intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + _copyActivity.getPackageName()));
                            _copyActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                    if (Lite.kvCache != null) {
                        Lite.kvCache.save(SAVE_KEY, SAVE_KEY);
                    }
                    getUiModerManager().endUITask(BatteryAlert.this);
                }
            });
            // The dialog is stored in mDialog after show() so that the guard at the top of showUI
            // sees it on the next call.
            hasShowTask = true;
            theDialog.show();
            mDialog = theDialog;
        } else {
            // No prompt is needed, so all flags are cleared and the UI task is ended immediately.
            show = false;
            wait = false;
            hasShowTask = false;
            getUiModerManager().endUITask(this);
        }
    }


    @Override
    public boolean hasShowTask() {
        return hasShowTask;
    }

    @Override
    public void hideUI() {

    }

}
