// Stand-in for the HiPermission fork (me.weyye.hipermission): a screen that asks for the permissions and reports each answer.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class PermissionActivity extends Activity {

    public static final int PERMISSION_TYPE_SINGLE = 1;
    public static final int PERMISSION_TYPE_MUTI = 2;

    static final String DATA_PERMISSION_TYPE = "data_permission_type";
    static final String DATA_PERMISSIONS = "data_permissions";

    private static final int REQUEST_CODE = 2;

    private static PermissionCallback mCallback;

    private List<PermissionItem> mCheckPermissions;

    static void setCallBack(PermissionCallback callback) {
        mCallback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type extra is never read: HiPermission first explains the list in a PermissionView
        // dialog, and closing that dialog gives onClose, but this stub asks at once.
        mCheckPermissions = (List<PermissionItem>) getIntent().getSerializableExtra(DATA_PERMISSIONS);
        if (mCheckPermissions == null || mCheckPermissions.isEmpty()) {
            finish();
            return;
        }
        String[] permissions = new String[mCheckPermissions.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = mCheckPermissions.get(i).Permission;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(permissions[i], i);
                } else {
                    callback.onDeny(permissions[i], i);
                }
            }
            callback.onFinish();
        }
        finish();
    }
}
