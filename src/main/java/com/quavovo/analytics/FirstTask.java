/*
 * Uploads one cached batch through pushEvent. If rows were deleted, it calls checkFirstTask, which
 * queues another pass while rows remain.
 */
package com.quavovo.analytics;

import com.ralberen.kernel.util.L;

class FirstTask implements Runnable{
    private AnalyticsImpl impl ;
    public FirstTask(AnalyticsImpl impl){
        this.impl = impl;
    }
    @Override
    public void run() {
        if(this.impl!=null){
            L.i(Analytics.TAG, "-->FirstTask-Start");
            boolean result = impl.pushEvent();
            if(result){
                /// check again whether cached events remain
                impl.checkFirstTask();
            }
            impl.reportTaskMake = false;
            L.i(Analytics.TAG, "-->FirstTask-End");
        }
        // Dropping the reference makes any repeat run of this task a no-op.
        impl = null;
    }
}
