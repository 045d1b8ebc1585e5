/*
 * Builds the permission list for a live session and returns it without requesting anything, so the
 * caller must pass it to a permission dialog. Microphone and storage are always included. Phone
 * state is included only while Lite.kvCache holds no value under its name. Camera is included by a
 * rule that combines the cache and option.
 */
package com.ralberen.kernel.permission;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.cytetor.core.R;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.PermissionItem;

import org.prisavex.framework.Lite;

public class PermissionLiveCompat {
    public static List<PermissionItem> build(Context context ,int option) {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        L.i("Permission", "unPermission-> ");

        permissionItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_mic), R.drawable.permission_ic_micro_phone));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_storage), R.drawable.permission_ic_storage));

        String phone  = Lite.kvCache.read(Manifest.permission.READ_PHONE_STATE);
        if (TextUtils.isEmpty(phone)){
            permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, context.getString(R.string.permission_phone), R.drawable.permission_ic_phone));
        }

        // The do/while(false) exists only so break can skip the camera item. Camera is added when
        // a value is stored under CAMERA or when option is 1. Example: an empty cache with option
        // 0 leaves camera out; an empty cache with option 1 adds it.
        do {
            String data = Lite.kvCache.read(Manifest.permission.CAMERA);
            if (TextUtils.isEmpty(data) && option != 1){
                break;
            }

            permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, context.getString(R.string.permission_camera), R.drawable.permission_ic_camera));
        }while (false);

        return permissionItems;
    }

}
