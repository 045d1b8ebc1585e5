/*
 * Schedules one persisted job that runs ALSJobService whenever any network is present. On Android
 * N and later the job runs once between 10 and 15 minutes. Earlier versions get a 15-minute
 * periodic job instead. Any failure is only printed.
 */
package com.cytetor.quavovo.appbuilder;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.service.ALSJobService;

public class JobCompat {


    public static void startJobScheduler() {
        L.i("JobCompat", "startJobScheduler");
        try {
            Context context = CoreKit.getContext();
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName jobService = new ComponentName(context, ALSJobService.class);
            // The fixed id 10001 means each schedule call replaces a pending job with the same id
            // rather than adding a second one.
            JobInfo.Builder builder = new JobInfo.Builder(10001, jobService);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 1000 * 60 * 10 = 600000 ms, which is the 10-minute earliest start; the deadline
                // below forces a run by 900000 ms.
                builder.setMinimumLatency(1000 * 60 * 10);
                builder.setOverrideDeadline(1000 * 60 * 15);
                builder.setMinimumLatency(1000 * 60 * 10);
            } else {
                builder.setPeriodic(1000 * 60 * 15);
            }
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            mJobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
