/*
 * Abstract base for the page resource preloader, reached through getInstance, which lazily creates
 * a PreloadingManagerImpl. Construction posts a cleanup to the UI thread. That cleanup deletes the
 * files FilesTable reports as timed out and then clears those rows, so each new manager first
 * prunes stale downloads. Subclasses supply item building, download start, cache lookup, WebView
 * request interception and endPreloading, which PreloadTask calls when it finishes.
 */
package com.ralberen.kernel.preloading;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.ralberen.kernel.util.L;

import java.io.File;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.FilesTable;
import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public abstract class PreloadingManager  implements Disposable {
    private static PreloadingManager INSTANCE = null;
    protected String TAG = "PreloadingManager";




    public PreloadingManager() {
        clearTimeOut();
    }

    /**
     * The first call creates the instance; later calls return the same one.
     */
    public static PreloadingManager getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new PreloadingManagerImpl();
        }
        return INSTANCE;
    }

    protected void clearTimeOut(){
        L.i(TAG, "clearTimeOut");
        // Without a FilesTable there are no rows to read, so cleanup is skipped.
        if (FilesTable.getInstance() == null){
            return;
        }

        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> list = FilesTable.getInstance().readTimeOutAllFile();
                    if (list != null && !list.isEmpty()) {
                        for (String fileName:list) {
                            File f = new File(fileName);
                            // Only files that still exist are deleted. The rows are cleared
                            // afterwards whether or not each delete succeeded.
                            if (f.exists()) {
                                f.delete();
                                L.i(TAG, StringCompat.string("delete->", fileName));

                            }
                        }
                    }
                    FilesTable.getInstance().clearTimeOutAllFile();
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Package-private; PreloadTask uses it to turn slide-set image urls into download items.
     */
    abstract List<PreloadItem> buildPreloadItems(List<String> list);

    public abstract void preloadingPPTImages(String tag);

    public abstract void preloadingList(String name, List<String> fileList);

    public abstract boolean hasCache(String fileName);

    public abstract String downloadPath();

    public abstract String loadCache(String fileName);

    public abstract WebResourceResponse shouldInterceptRequest(WebResourceRequest request);

    public abstract void startPreloadingDownloadAsyn();

    public abstract void endPreloading(String name);
}
