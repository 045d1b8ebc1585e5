/*
 * Reloads a web view through its Callback up to reloadMaxCount times, passing itself and 40000 to
 * Lite.task.uiTime after each reload. Both setEnable(false) and dispose() make later runs return
 * before reloading.
 */
package drl.arch.hybrid.fragment;

import com.ralberen.kernel.util.L;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

public class TimeOutTask implements Runnable, Disposable {
    final String TAG = "TimeOutTask";
    private Callback hybridFragment;
    private int count = 0;
    private int reloadMaxCount = 2;
    private boolean enable = true;

    public TimeOutTask(Callback hybridFragment, int reloadMaxCount) {
        this.hybridFragment = hybridFragment;
        this.reloadMaxCount = reloadMaxCount;
        L.i(TAG, "new TimeOutTask() ");
    }

    @Override
    public void dispose() {
        hybridFragment = null;
    }

    @Override
    public void run() {
        L.i(TAG, StringCompat.string("run->", enable));
        if (!enable) {
            return;
        }
        if (hybridFragment == null) {
            return;
        }
        // count is never reset, so with reloadMaxCount 2 the first two runs reload and any third
        // run does nothing.
        if (count < reloadMaxCount) {
            hybridFragment.reloadWebView();
            count++;
            Lite.task.uiTime(40000, this);
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public interface Callback {
        void reloadWebView();
    }


}
