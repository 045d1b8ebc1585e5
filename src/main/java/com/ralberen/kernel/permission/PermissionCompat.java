/*
 * Builds lists of permission items and shows requests for them through the HiPermission dialog.
 * checkRecordAudio asks for the microphone with the caller's context. openRecordAudioPermission
 * asks for the same permission with the context from CoreKit, and it also saves any denied
 * permission name in Lite.kvCache, using the name as both key and value. hasRecordAudioPermission
 * checks the grant directly. check reads the same cache and returns storage and phone-state items
 * only while nothing is stored under their names.
 */
package com.ralberen.kernel.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cytetor.core.R;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.prisavex.framework.Lite;

public class PermissionCompat {
    public static void checkRecordAudio(Context context){
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        // Each item carries the permission name, a label from string resources and an icon;
        // HiPermission shows these in its dialog.
        permissionItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_mic), R.drawable.permission_ic_micro_phone));

        // The callbacks only log and return nothing, so a caller learns the outcome only by
        // calling hasRecordAudioPermission afterwards.
        HiPermission.create(context)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {

                        @Override
                        public void onClose() {
                            Log.i("Permission", "onClose");
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            Log.i("Permission", "onDeny");
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i("Permission", "onGuarantee");
                        }
                },null,null);
    }


    /**
     * Uses the application-wide context from CoreKit, so no Activity is needed; the result is true
     * only when RECORD_AUDIO is PERMISSION_GRANTED.
     */
    public static boolean hasRecordAudioPermission(){
        return   ContextCompat.checkSelfPermission(CoreKit.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openRecordAudioPermission(){
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        L.i("Permission", "unPermission-> ");

        Context context = CoreKit.getContext();

        permissionItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_mic), R.drawable.permission_ic_micro_phone));
        HiPermission.create(context)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.i("Permission", "onClose");
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.i("Permission", "onDeny");
                        // The null test skips saving when the cache is not set up. check treats
                        // any non-empty value stored under a permission name as a reason to leave
                        // that item out.
                        if (Lite.kvCache != null){
                            Lite.kvCache.save(permission,permission);
                        }

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.i("Permission", "onGuarantee");
                    }
                },null,null);

    }

    /**
     * Unlike openRecordAudioPermission, this reads Lite.kvCache without a null check, so the cache
     * must exist before the call. Example: if only READ_PHONE_STATE has a stored value, the result
     * holds just the storage item; if both have values, the list is empty.
     */
    public static List<PermissionItem> check(Context context) {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        L.i("Permission", "unPermission-> ");
        String data = Lite.kvCache.read(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (TextUtils.isEmpty(data)){
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_storage), R.drawable.permission_ic_storage));
        }

        String phone  = Lite.kvCache.read(Manifest.permission.READ_PHONE_STATE);
        if (TextUtils.isEmpty(phone)){
            permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, context.getString(R.string.permission_phone), R.drawable.permission_ic_phone));
        }

        return permissionItems;
    }

}
