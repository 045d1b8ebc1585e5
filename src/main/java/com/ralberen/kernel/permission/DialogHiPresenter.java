/*
 * Runs a runtime permission request for the host activity it is created with, reading the
 * permission list and display options from the intent. A single-type request asks for the first
 * permission directly; otherwise a non-cancelable grid dialog lists all permissions, and its
 * button requests them together. Granted items are removed from mCheckPermissions and the denied
 * ones are asked again one at a time, with mRePermissionIndex tracking the current one. A second
 * denial offers the app settings page, and on return the list is rechecked and asking restarts.
 * Results are relayed to one static PermissionCallback.
 */
package com.ralberen.kernel.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytetor.core.R;
import com.ralberen.kernel.util.L;

import java.util.List;
import java.util.ListIterator;

import me.weyye.hipermission.HiPresenter;
import me.weyye.hipermission.PermissionActivity;
import me.weyye.hipermission.PermissionAdapter;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;
import me.weyye.hipermission.PermissionView;

public class DialogHiPresenter implements HiPresenter {

    private String TAG = "DialogHiPresenter";

    private Context mContext;
    private Activity mActivity;
    private Intent intentData;

    /**
     * The request codes tell onRequestPermissionsResult whether a result came from the single
     * request, the all-at-once request or a one-by-one re-request.
     */
    private static final int REQUEST_CODE_SINGLE = 1;
    private static final int REQUEST_CODE_MUTI = 2;
    public static final int REQUEST_CODE_MUTI_SINGLE = 3;
    /**
     * This code comes back through onActivityResult after the settings page closes.
     */
    private static final int REQUEST_SETTING = 110;

    private List<PermissionItem> mCheckPermissions;
    private String mTitle;
    private String mMsg;
    private int mStyleId;
    private int mAnimStyleId;
    /**
     * Index into mCheckPermissions of the permission currently being re-asked; it starts at 0.
     */
    private int mRePermissionIndex;
    private int mPermissionType;
    private int mFilterColor;
    private CharSequence mAppName;
    private Dialog mDialog;
    /**
     * Static, so every instance shares one callback. Destroy or release clears it only while the
     * calling instance is the one that set it in create.
     */
    private static PermissionCallback mCallback;
    /**
     * Instance that last ran create. release and destroy clear the callback only while it is this
     * one, and setCallBack does not change it.
     */
    private static DialogHiPresenter sCallbackOwner;

    /**
     * Public and static, so replacing the callback affects every instance.
     */
    public static void setCallBack(PermissionCallback callback) {
        mCallback = callback;
    }


    @Override
    public void create(Activity activity, Intent intent, PermissionCallback callback) {
        L.i(TAG, "create");
        // The callback is set before any request starts, so results from either path reach it.
        setCallBack(callback);
        sCallbackOwner = this;
        mActivity = activity;
        intentData = intent;
        mContext = mActivity.getApplicationContext();
        getDatas();

        if (mPermissionType == PermissionActivity.PERMISSION_TYPE_SINGLE) {
            // With a null or empty list it returns without requesting anything, and no callback
            // fires.
            if (mCheckPermissions == null || mCheckPermissions.size() == 0) {
                return;
            }
            requestPermission(new String[]{mCheckPermissions.get(0).Permission}, REQUEST_CODE_SINGLE);
        } else {
            // The app name is loaded only on the dialog path; the title, message and re-request
            // texts format it in.
            mAppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
            showPermissionDialog();
        }
    }

    @Override
    public void resume() {
        L.i(TAG, "resume");
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");

    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        // Cleared first while this instance owns it, so a newer flow keeps its callback.
        if (sCallbackOwner == this) {
            mCallback = null;
            sCallbackOwner = null;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void release() {
        if (mCallback != null && sCallbackOwner == this) {
            setCallBack(null);
            sCallbackOwner = null;
        }
        if (mActivity != null) {
            mActivity = null;
        }
    }

    /**
     * 权限提示说明
     */
    private String getPermissionTitle() {
        // With no title extra, the app name is formatted into the permission_dialog_title
        // resource.
        return TextUtils.isEmpty(mTitle) ? String.format(mContext.getString(R.string.permission_dialog_title), mAppName) : mTitle;
    }


    Resources getResources() {
        return mContext.getResources();
    }

    String getString(int resid) {
        return mContext.getString(resid);
    }

    private void showPermissionDialog() {
        L.i(TAG, "showPermissionDialog");

        String title = getPermissionTitle();
        String msg = TextUtils.isEmpty(mMsg) ? String.format(mContext.getString(R.string.permission_dialog_msg), mAppName) : mMsg;

        PermissionView permissionView = new PermissionView(mActivity);
        // Columns are the list size capped at 3, so 2 permissions give 2 columns and 5 give 3.
        permissionView.setGridViewColum(mCheckPermissions.size() < 3 ? mCheckPermissions.size() : 3);
        permissionView.setTitle(title);
        permissionView.setMsg(msg);
        PermissionAdapter permissionAdapter = new PermissionAdapter(mCheckPermissions);
        permissionView.setGridViewAdapter(permissionAdapter);

        // -1 means no style extra was passed; the default style and green filter color then
        // replace any color that was passed.
        if (mStyleId == -1) {
            mStyleId = R.style.PermissionDefaultNormalStyle;
            mFilterColor = getResources().getColor(R.color.permissionColorGreen);
        }

        permissionView.setStyleId(mStyleId);
        permissionView.setFilterColor(mFilterColor);
/**
 * 确定跳转授权
 */

        permissionView.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Requests every listed permission at once; the results are handled under
                // REQUEST_CODE_MUTI.
                String[] requestPermissions = getPermissionStrArray();
                ActivityCompat.requestPermissions(mActivity, requestPermissions, REQUEST_CODE_MUTI);
            }
        });

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(permissionView);

        if (mAnimStyleId != -1) {
            mDialog.getWindow().setWindowAnimations(mAnimStyleId);
        }

        // Back and outside touches are ignored, so the flow moves on through the button; only a
        // cancel made in code reaches the listener below, which ends the flow through onClose.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                onClose();
            }
        });

        mDialog.show();
    }

    /**
     * 被拒绝后重新请求权限
     */
    private void reRequestPermission(final String permission) {
        // The permission passed in always comes from mCheckPermissions, so a matching item is
        // found.
        PermissionItem permissionItem = getPermissionItem(permission);
        String permissionName = permissionItem.PermissionName;
        showAlertDialog(
                String.format(getString(R.string.permission_title),permissionName),
                String.format(getString(R.string.permission_denied), permissionName,mAppName),
                getString(R.string.permission_cancel),
                getString(R.string.permission_ensure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Asks for just this permission; its result continues the chain under
                        // REQUEST_CODE_MUTI_SINGLE.
                        requestPermission(new String[]{permission},REQUEST_CODE_MUTI_SINGLE);
                    }
                });
    }

    /**
     * 请求权限
     */
    private void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }

    /**
     * 展示提示框
     */
    private void showAlertDialog(String title, String message, String negativeButtonText, String positiveButtonText,
                                 DialogInterface.OnClickListener onClickListener) {
        // The alert cannot be cancelled; its negative button ends the whole flow through onClose,
        // and the positive button runs the given listener.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClose();
                    }
                })
                .setPositiveButton(positiveButtonText,onClickListener)
                .create()
                .show();
    }

    /**
     * 获得打开权限的字符串数组
     */
    private String[] getPermissionStrArray() {
        // Keeps the list order, so result index i refers to list item i as it was at request time.
        String[] permissions = new String[mCheckPermissions.size()];
        for (int i = 0; i < mCheckPermissions.size(); i++) {
            permissions[i] = mCheckPermissions.get(i).Permission;
        }
        return permissions;
    }


    private void getDatas() {
        // The defaults are the single type, -1 for both style ids and 0 for the filter color; the
        // permission list is null when its extra is absent.
        mPermissionType = intentData.getIntExtra("data_permission_type",PermissionActivity.PERMISSION_TYPE_SINGLE);
        mTitle = intentData.getStringExtra("data_title");
        mMsg = intentData.getStringExtra("data_msg");
        mFilterColor = intentData.getIntExtra("data_color_filter", 0);
        mStyleId = intentData.getIntExtra("data_style_id", -1);
        mAnimStyleId = intentData.getIntExtra("data_anim_style", -1);
        mCheckPermissions = (List<PermissionItem>) intentData.getSerializableExtra("data_permissions");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.i(TAG, "onRequestPermissionsResult->requestCode=", requestCode, ",permissions=", permissions, ",grantResults=", grantResults);

        // An empty result array is ignored, so no callback fires for it.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_CODE_SINGLE:
                    String permission = getPermissionItem(permissions[0]).Permission;
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onGuarantee(permission, 0);
                    } else {
                        onDeny(permission, 0);
                    }
                    // The single path only dismisses and releases; it reports onGuarantee or
                    // onDeny but not onFinish.
                    finish();
                    break;
                case REQUEST_CODE_MUTI:
                    //获得拒绝权限和通过权限的list
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //同意了权限
                            PermissionItem permissionItem = getPermissionItem(permissions[i]);
                            mCheckPermissions.remove(permissionItem);
                            onGuarantee(permissions[i], i);
                        } else {
                            //拒绝了权限
                            onDeny(permissions[i], i);
                        }
                    }
                    if (mCheckPermissions.size() > 0) {
                        // The remaining denied items are re-asked starting at mRePermissionIndex.
                        reRequestPermission(mCheckPermissions.get(mRePermissionIndex).Permission);
                    } else {
                        //完成任务
                        onFinish();
                    }
                    break;
                case REQUEST_CODE_MUTI_SINGLE:
                    // On a second denial, the alert offers the settings page and onDeny is
                    // reported at once while the alert is still showing.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        try {
                            PermissionItem permissionItem = getPermissionItem(permissions[0]);
                            String permissionName = permissionItem.PermissionName;

                            showAlertDialog(
                                    String.format(getString(R.string.permission_title),permissionName),
                                    String.format(getString(R.string.permission_denied_with_naac),mAppName,permissionName,mAppName),
                                    getString(R.string.permission_reject),
                                    getString(R.string.permission_go_to_setting),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Opens this app's details page in system settings;
                                                // if that fails, the flow is closed.
                                                Uri packageURI = Uri.parse("package:"+mContext.getPackageName());
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                                mActivity.startActivityForResult(intent, REQUEST_SETTING);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                onClose();
                                            }
                                        }
                                    }
                            );

                            onDeny(permissions[0],0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onClose();
                        }
                    } else {
                        onGuarantee(permissions[0], 0);
                        // A granted item stays in the list here, so the index moves past it. With
                        // [A, C] at index 0, granting A moves to index 1 and asks for C; granting
                        // C then meets size - 1 and calls onFinish.
                        if (mRePermissionIndex < mCheckPermissions.size() - 1) {
                            reRequestPermission(mCheckPermissions.get(++mRePermissionIndex).Permission);
                        } else {
                            //完成任务
                            onFinish();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult--requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            // Items granted in settings are dropped, and asking restarts from index 0 over what
            // remains; an empty list finishes the flow.
            case REQUEST_SETTING:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                //检查设置后的权限
                checkPermission();
                if (mCheckPermissions.size() > 0) {
                    mRePermissionIndex = 0;
                    reRequestPermission(mCheckPermissions.get(mRePermissionIndex).Permission);
                } else {
                    onFinish();
                }

                break;
        }
    }

    /**
     * 从设置界面返回后进行权限校验
     */
    private void checkPermission() {
        // Removing through the iterator keeps the loop valid while items are dropped.
        ListIterator<PermissionItem> permissionItemListIterator = mCheckPermissions.listIterator();
        while (permissionItemListIterator.hasNext()) {
            PermissionItem permissionItem = permissionItemListIterator.next();
            int checkSelfPermission = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permissionItem.Permission);
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                permissionItemListIterator.remove();
            }
        }
    }

    /**
     * 完成任务
     */
    private void onFinish() {
        // Notifies the callback and dismisses the dialog, but does not release the callback or
        // activity.
        L.i(TAG, "onFinish");
        if (mCallback != null) {
            mCallback.onFinish();
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 关闭
     */
    private void onClose() {
        // Calls the callback's onClose and then its onFinish, then dismisses and releases.
        // Exceptions are printed and swallowed.
        L.i(TAG, "onClose");
        try {

            if (mCallback != null) {
                mCallback.onClose();
            }
            // Checked again because the onClose handler can reset the shared callback through
            // setCallBack.
            if (mCallback != null) {
                mCallback.onFinish();
            }

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            release();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 完成任务
     */
    private void finish() {
        L.i(TAG, "finish");
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 被拒绝的回调
     */
    private void onDeny(String permission, int position) {
        // position is the index in the result array, or 0 for a single-permission result.
        L.i(TAG, "onDeny->permission=", permission, ",position=", position);
        if (mCallback != null) {
            mCallback.onDeny(permission, position);
        }
    }

    /**
     * 同意权限
     */
    private void onGuarantee(String permission, int position) {
        if (mCallback != null) {
            mCallback.onGuarantee(permission, position);
        }
    }

    /**
     * 根据权限找到权限的item
     */
    private PermissionItem getPermissionItem(String permission) {
        // Linear search by permission string that returns the first match, or null when none
        // matches.
        for (PermissionItem permissionItem : mCheckPermissions) {
            if (permissionItem.Permission.equals(permission)) {
                return permissionItem;
            }
        }
        return null;
    }
}
