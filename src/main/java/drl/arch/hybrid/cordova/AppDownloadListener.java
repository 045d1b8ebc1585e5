/*
 * A base download listener that implements both the platform interface and the alternate web view
 * SDK's interface. It holds its activity weakly, so a pending listener does not keep the activity
 * alive. onDownloadStart is left empty for subclasses to fill in, and dispose drops the reference.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.webkit.DownloadListener;

import java.lang.ref.WeakReference;

import org.prisavex.framework.disposable.Disposable;

public class AppDownloadListener implements DownloadListener, com.tencent.smtt.sdk.DownloadListener, Disposable {

    protected WeakReference<Activity> weakActivity;

    public AppDownloadListener(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public void dispose() {
        if(weakActivity != null) {
            weakActivity.clear();
            weakActivity = null;
        }
    }

}
