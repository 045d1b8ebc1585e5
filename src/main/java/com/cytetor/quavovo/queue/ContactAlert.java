/*
 * Runs as one entry in a dialog queue and asks for contact read and write permission. If both are
 * granted, it adds two service contacts. runTask decides whether a prompt is due, using three
 * cached markers: a hashed "answered" key, the time the dialog was last shown and a refusal time.
 * It also records the current permission state and then calls endTask. showUI either adds the
 * contacts straight away or shows the dialog. The permission result handler adds the contacts and
 * stores the answered marker.
 */
package com.cytetor.quavovo.queue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.MD5;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.compat.ContactCompat;
import com.ralberen.kernel.dialog.queue.DialogWrapper;
import com.ralberen.kernel.util.L;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;

public class ContactAlert extends DialogWrapper {

    /**
     * Never stored directly; its MD5 is the cache key that marks a completed permission request.
     */
    private final String CACHE_KEY = "01000000001,0100000000";
    final String TAG = "Contact";
    /**
     * Holds the time the dialog was last shown, in milliseconds, as a string.
     */
    private final String TIME_KEY = "_contact_time_v1";
    /**
     * Any stored value here suppresses the prompt from then on, whatever the time.
     */
    private final String TIME_KEY_REFUSE = "_contact_refuse_v1";

    private WeakReference<Activity> uiActivity = null;
    private boolean isRead = false;
    private boolean isWrite = false;
    private boolean wait = false;
    private boolean show = false;
    private boolean hasShowTask = false;
    private Dialog mDialog = null;
    /**
     * Must match the check in onRequestPermissionsResult, otherwise the result is ignored there.
     */
    private final int REQUEST_CODE_CONTACTS = 12;

    public ContactAlert(Activity activity) {
        this.uiActivity = new WeakReference<>(activity);
    }

    /**
     * With no answered marker, the prompt is due unless it was shown within 48 hours. For example,
     * 30 hours ago gives 108,000,000 ms, which is under 172,800,000, so there is no prompt. A
     * stored refusal then forces false, and a present answered marker leaves the initial false.
     */
    @Override
    public void runTask() {
        L.i(TAG, "runTask");
        String cacheData = Lite.kvCache.read(MD5.getStringMD5(CACHE_KEY));
        if (TextUtils.isEmpty(cacheData)) {
            hasShowTask = true;
            String timeValue = Lite.kvCache.read(TIME_KEY);
            if (!TextUtils.isEmpty(timeValue)) {
                long start = Long.parseLong(timeValue);
                long count = System.currentTimeMillis() - start;
                // 48 * 60 * 60 * 1000 = 172,800,000, which fits in an int before widening to long.
                long boundValue = 48 * 60 * 60 * 1000;
                if (count > 0 && count > boundValue) {
                    hasShowTask = true;
                    L.i(TAG, "time >48 hour hasShowTask=true");
                } else {
                    L.i(TAG, "time < 48 hour hasShowTask=false");
                    hasShowTask = false;
                }
            }
        }
        String result = Lite.kvCache.read(TIME_KEY_REFUSE);
        if (!TextUtils.isEmpty(result)) {
            hasShowTask = false;
        }
        isRead = ContactCompat.isRead();
        isWrite = ContactCompat.isWrite();
        getUiModerManager().endTask(this);
    }

    /**
     * Reads the permission state afresh instead of using the fields, so it reflects the outcome of
     * a request that has just finished.
     */
    private void update() {
        L.i(TAG, "update");
        boolean isRead = ContactCompat.isRead();
        boolean isWrite = ContactCompat.isWrite();
        if (isRead && isWrite) {
            Context context = CoreKit.getContext();
            String kfName = "线上课程客服热线";
            String tvidName = "线上课程智能服务";
            ContactCompat.addContact(context, kfName, "01000000001");
            ContactCompat.addContact(context, tvidName, "01000000002");
        }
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
    public void showUI() {
        L.i(TAG, "showUI");
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        final Activity _copyActivity = uiActivity.get();
        if (ActivityUtil.isDestroyed(_copyActivity)) {
            return;
        }
        // Permissions already granted: the queue entry is ended before the contacts are added, so
        // the queue does not wait on the inserts.
        if (isRead && isWrite) {
            show = false;
            wait = false;
            hasShowTask = false;
            getUiModerManager().endUITask(this);

            update();
        } else {
            final LineCancelDialog theDialog = new LineCancelDialog(_copyActivity);
            theDialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
            theDialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
            theDialog.setNegativeRes(R.drawable.selector_line_right_red_round);
            theDialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            theDialog.setAnimationEnable(true);
            theDialog.setTitleVisibility(View.INVISIBLE);
            theDialog.setMessageGravity(Gravity.LEFT);

            theDialog.setContentText(_copyActivity.getString(R.string.tips_contact_permissions));
            theDialog.setCancelable(false);
            theDialog.setColor(Color.WHITE);
            // The positive button is the refuse action; its timestamp permanently suppresses the
            // prompt in runTask.
            theDialog.setPositiveListener(R.string.action_dialog_refuse_v2, new OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    getUiModerManager().endUITask(ContactAlert.this);
                    Lite.kvCache.save(TIME_KEY_REFUSE, String.valueOf(System.currentTimeMillis()));
                }
            });
            // Requests both contact permissions with REQUEST_CODE_CONTACTS; the follow-up happens
            // in onRequestPermissionsResult.
            theDialog.setNegativeListener(R.string.action_dialog_agree, new OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {
                    String[] permissions = new String[]{
                            Manifest.permission.READ_CONTACTS
                            , Manifest.permission.WRITE_CONTACTS
                    };
                    ActivityCompat.requestPermissions(_copyActivity, permissions, REQUEST_CODE_CONTACTS);
                    dialog.dismiss();
                }
            });
            theDialog.show();
            mDialog = theDialog;
            // Recording the show time starts the 48-hour window that runTask checks.
            Lite.kvCache.save(TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.i(TAG, "onRequestPermissionsResult->requestCode=", requestCode, " permissions=", permissions, " grantResults=", grantResults);
        // Stores the answered marker whatever the grant results were, so runTask treats the prompt
        // as handled from then on.
        if (requestCode == REQUEST_CODE_CONTACTS) {
            update();
            Lite.kvCache.save(MD5.getStringMD5(CACHE_KEY), String.valueOf(System.currentTimeMillis()));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dismisses a dialog that is still showing and drops the Activity reference, so nothing
     * outlives the queue entry.
     */
    @Override
    public void dispose() {
        super.dispose();
        L.i(TAG, "dispose");
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (uiActivity != null) {
            uiActivity.clear();
        }
        uiActivity = null;
    }

    @Override
    public boolean hasShowTask() {
        return hasShowTask;
    }

    @Override
    public void hideUI() {

    }
}
