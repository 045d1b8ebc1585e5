/*
 * Thread that runs one AnalyticsImpl upload pass through a weak reference, so a collected instance
 * makes it a no-op. Thrown exceptions and errors are swallowed.
 */
package com.quavovo.analytics;

import java.lang.ref.WeakReference;

public class AnalyticsTask extends Thread{
    WeakReference<AnalyticsImpl> analytics;
    public AnalyticsTask(AnalyticsImpl impl){
        analytics = new WeakReference<AnalyticsImpl>(impl);
    }
    @Override
    public void run() {
        try {
            AnalyticsImpl impl = analytics.get();
            if(impl!=null)
                impl.pushJobImpl();
        } catch (Exception e) {
        }catch (Error err){
        }
    }
}
