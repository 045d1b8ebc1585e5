/*
 * Job scheduler entry point that hands a background report run to the Analytics singleton and
 * marks the job finished when that run calls back. onStartJob saves the parameters and registers
 * this service as listener before calling pushJobService. endReport later uses the saved
 * parameters, and onStopJob unregisters the listener.
 */
package com.quavovo.analytics.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.ralberen.kernel.util.L;
import com.quavovo.analytics.Analytics;
import com.quavovo.analytics.listener.AnalyticsListener;

public class ALSJobService extends JobService implements AnalyticsListener {

    final String TAG = "ALSJobService";
    private JobParameters mJobParameters;

    @Override
    public void onCreate() {
        super.onCreate();
        L.i(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(TAG, "onStartCommand");
        // If the process is killed, the system does not recreate the service for this start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        L.i(TAG, "onStartJob");
        mJobParameters = params;
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().setAnalyticsListener(this);
            Analytics.getInstance().pushJobService();
        }
        // Returning true keeps the job running after this method returns, until endReport calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().setAnalyticsListener(null);
        }
        L.i(TAG, "on stop job: " + params.getJobId());
        return false; // 不重新计划任务
    }

    @Override
    public void startReport() {
        L.i(TAG, "startReport");
    }

    /**
     * 结束JobService上报任务
     */
    @Override
    public void endReport() {
        L.i(TAG, "endReport");
        // Asks for a reschedule only on API 24 and above; below that the job ends without one.
        if (Build.VERSION.SDK_INT >= 24) {
            jobFinished(mJobParameters, true);
        } else {
            jobFinished(mJobParameters, false);
        }
    }
}
