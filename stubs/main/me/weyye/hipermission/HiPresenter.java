// Stand-in for the HiPermission fork (me.weyye.hipermission): the flow an activity hosts for a request.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Intent;

public interface HiPresenter {
    void create(Activity activity, Intent intent, PermissionCallback callback);

    void resume();

    void pause();

    void stop();

    void destroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
