// Stand-in for the HiPermission fork (me.weyye.hipermission): asks Android for the permissions not yet granted.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    private final Context mContext;
    private List<PermissionItem> mCheckPermissions;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> permissionItems) {
        mCheckPermissions = permissionItems;
        return this;
    }

    /**
     * With everything granted the callback finishes at once and null comes back. Otherwise the
     * given activity hosts a new presenterClass flow (returned), or, without one, PermissionActivity
     * asks for them.
     */
    public HiPresenter checkMutiPermission(PermissionCallback callback, Activity activity,
                                           Class<? extends HiPresenter> presenterClass) {
        ArrayList<PermissionItem> missing = new ArrayList<>();
        if (mCheckPermissions != null) {
            for (PermissionItem item : mCheckPermissions) {
                if (ContextCompat.checkSelfPermission(mContext, item.Permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(item);
                }
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onFinish();
            }
            return null;
        }
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.putExtra(PermissionActivity.DATA_PERMISSION_TYPE, PermissionActivity.PERMISSION_TYPE_MUTI);
        intent.putExtra(PermissionActivity.DATA_PERMISSIONS, missing);
        if (activity != null && presenterClass != null) {
            try {
                HiPresenter presenter = presenterClass.newInstance();
                presenter.create(activity, intent, callback);
                return presenter;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        PermissionActivity.setCallBack(callback);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return null;
    }
}
