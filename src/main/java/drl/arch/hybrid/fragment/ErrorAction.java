/*
 * Error-view click listener that holds its fragment weakly, so the listener does not keep the
 * fragment reachable, and calls onErrorActioin only while the fragment still exists.
 */
package drl.arch.hybrid.fragment;

import android.view.View;

import java.lang.ref.WeakReference;

public class ErrorAction implements View.OnClickListener {
    private WeakReference<HybridFragment> weakReference;
    public ErrorAction(HybridFragment fragment) {
        if (fragment != null) {
            weakReference =new WeakReference<HybridFragment>(fragment);
        }
    }
    @Override
    public void onClick(View v) {
        HybridFragment hybridFragment = weakReference.get();
        if(hybridFragment!=null){
            hybridFragment.onErrorActioin();
        }
    }
}
