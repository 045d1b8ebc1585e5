/*
 * Runnable that, when run, checks connectivity with the app context and, only if no network is
 * connected, asks the held activity to show its network error with (false, true).
 */
package drl.arch.hybrid.error;

import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.NetworkUtil;

import drl.arch.hybrid.ui.HybridWebActivity;

public class ErrorNetworkTask implements Runnable{
    private HybridWebActivity activity;

    public ErrorNetworkTask(HybridWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(!NetworkUtil.isNetworkConnected(CoreKit.getContext())){
            activity.showNetwrokError(false,true);
        }
    }
}
