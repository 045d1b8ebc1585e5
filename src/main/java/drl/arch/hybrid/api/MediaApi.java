/*
 * Under the name "media", shows a popup AudioPanel that plays a teacher's introduction audio. The
 * page sends a teacher record as JSON, and its avatar and audio are resolved through UriCompat,
 * together with a default avatar Uri built from a bundled image. The panel is added to the
 * activity's disposables when the host is a CordovaActivity.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.ralberen.kernel.util.UriCompat;
import com.ralberen.remote.entity.TeachersEntity;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.media.AudioPanel;
import drl.arch.hybrid.ui.CordovaActivity;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;

public class MediaApi implements JsPlugin {
    public static String RegisterName = "media";

    public static void playTeacherAudio(HybridInterface hi, String param, final JSCallback jscallback) {
        L.i(RegisterName, new String[]{"playTeacherAudio->", param});
        TeachersEntity entity = JSON.parseObject(param, TeachersEntity.class);
        Activity activity = hi.getActivity();
        // An empty audio field shows an error toast when there is an activity and then answers
        // success, so the page gets no failure code.
        if (TextUtils.isEmpty(entity.getAudio())) {
            if (activity != null) {
                Toast.makeText(activity, R.string.player_error_v2, Toast.LENGTH_LONG).show();
            }
            jscallback.applySuccess();
            return;
        }

        Context context = CoreKit.getContext();
        Uri uri = UriCompat.buildTeacherAvatarDefault(context, R.mipmap.ic_user_avator);
        Uri avatar = UriCompat.parseTeacherAvatarUri(uri, entity.getAvatar());
        String audio = UriCompat.parseTeacherAudio(entity.getAudio());

        AudioPanel audioPanel = new AudioPanel(activity, audio, avatar);
        if (activity != null && activity instanceof CordovaActivity) {
            ((CordovaActivity) activity).addDisposable(audioPanel);
        }
        // The panel is anchored to home_layout when the activity has that view, and otherwise to
        // the window's decor view.
        View tgetView = activity.findViewById(R.id.home_layout);
        if (tgetView == null) {
            tgetView = activity.getWindow().getDecorView();
        }
        // 播放导师介绍音频
        audioPanel.show(tgetView);

        jscallback.applySuccess();
    }
}
