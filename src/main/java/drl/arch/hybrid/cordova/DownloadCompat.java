/*
 * Turns a web view download request into a confirmation dialog and then a system DownloadManager
 * job. buildDownloadListener wraps an activity weakly, and onDownloadStart passes through
 * downloadImpl to download. download picks a file name, shows the dialog and, on confirmation,
 * calls downloadFileImpl to enqueue the transfer. Both showing the dialog and enqueuing are
 * skipped once the activity is destroyed.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;

import com.cytetor.core.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.util.L;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadCompat {

    public static AppDownloadListener buildDownloadListener(Activity activity) {
        // The anonymous subclass reads the weak reference at download time, so if the activity has
        // been collected the request is ignored.
        AppDownloadListener listener = new AppDownloadListener(activity) {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Activity tempActivity = weakActivity.get();
                if (tempActivity != null) {
                    downloadImpl(tempActivity, url, contentDisposition, mimetype);
                }
            }
        };
        return listener;
    }

    static void downloadImpl(Activity activity, String url, String contentDisposition, String mimetype) {
        L.i("DownloadCompat", "downloadImpl");
        download(activity, url, contentDisposition, mimetype);
    }

    public static void download(Activity activity, String url, String contentDisposition, String mimetype) {
        L.i("DownloadCompat", "download");
        // A name matched from the URL's last path segment takes priority. Only when nothing
        // matches does URLUtil guess a name from the content disposition and MIME type.
        String fileName = getUrlExtName(url);
        if (TextUtils.isEmpty(fileName)) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        }
        final String copyName = fileName;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.download_title);
        builder.setMessage(activity.getString(R.string.download_body, copyName));
        builder.setPositiveButton(R.string.download_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity may be destroyed while the dialog is open, so its state is checked
                // again when the button is clicked.
                if (!ActivityUtil.isDestroyed(activity)) {
                    downloadFileImpl(activity, url, contentDisposition, copyName, mimetype);
                }
            }
        });
        builder.setNegativeButton(R.string.download_btn_cananl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        if (!ActivityUtil.isDestroyed(activity)) {
            dialog.show();
        }
    }

    /**
     * Queues a Wi-Fi-only download into the app's external Downloads directory, using fileName as
     * the file name, title and description. Its notification stays visible after completion, and
     * the method returns the DownloadManager id. The system service is taken from the application
     * context, not from the activity.
     */
    public static long downloadFileImpl(Activity activity, String url, String contentDisposition, String fileName, String mimetype) {
        L.i("DownloadCompat", "downloadFileImpl");
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        request.setDescription(fileName);
        DownloadManager downloadManager = (DownloadManager) CoreKit.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }

    public static String getUrlExtName(String url) {
        Log.i("DownloadCompat:", "getUrlExtName+");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String tag = "/";
        int index = url.lastIndexOf(tag);
        String subUrl = url.substring(index + 1);
        String exp = "jpeg|gif|jpg|png|apk|JPEG|GIF|JPG|PNG|APK";
        Pattern pattern = Pattern.compile("[\\w]+[\\.](" + exp + ")");
        Matcher matcher = pattern.matcher(subUrl);
        // Only the first match is returned; the loop body never runs a second time.
        while (matcher.find()) {
            String fileName = matcher.group();
            Log.i("DownloadCompat:", fileName);
            return fileName;
        }
        Log.i("DownloadCompat:", "getUrlExtName-");
        return null;
    }
}
