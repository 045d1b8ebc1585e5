/*
 * Tracks the app's activities through lifecycle callbacks. It keeps three pieces of shared state:
 * a list of created activities, a count of started activities that drives the foreground or
 * background flag and CoreKit.setBg, and the most recently resumed activity. The constructor
 * registers a RestartReceiver that holds this instance, for the exit, exit-dialog and close-app
 * actions. The package-private methods closeAllActivity, restartApplication, killApplication and
 * showDialogRestart act on that shared list and resumed activity. Resuming a whitelisted activity
 * opens a live session unless its intent turns that off.
 */
package com.cytetor.quavovo.appbuilder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.cytetor.live.util.LiveCompat;
import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.compat.BroadcastCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private String TAG = "Lifecycle";
    private boolean appGoBackGround = false;
    /**
     * Number of activities started but not yet stopped; onActivityStopped flips the app to
     * background when it falls to 0.
     */
    private AtomicInteger atomicInteger=new AtomicInteger(0);
    private RestartReceiver mRestartReceiver;

    public ActivityLifecycleListener(){
        // The whitelist is matched against simple class names in onActivityResumed, so a class
        // with the same simple name in another package also matches.
        whiteList.add("HybridWebActivity");
        whiteList.add("HomeActivity");
        whiteList.add("HybridHorizontalActivity");
        IntentFilter filter = new IntentFilter();
        filter.addAction(CoreAction.getActionActivityExit());
        filter.addAction(CoreAction.getActionActivityExitDialog());
        filter.addAction(CoreAction.getActionCloseApp());

        // The receiver is created and registered once per listener instance, with all three
        // actions in a single filter.
        mRestartReceiver=new RestartReceiver(this);
        BroadcastCompat.registerReceiver(mRestartReceiver, filter);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity != null) {
            activityList.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        atomicInteger.incrementAndGet();
        int count = atomicInteger.get();
        // After an increment from a non-negative count this holds, so every start marks the app as
        // foreground with CoreKit.setBg(0).
        if(count>0){
            CoreKit.setBg(0);
            this.setAppGoBackGround(false);
        }
        L.i(TAG, StringCompat.string("Started->Count:",
                String.valueOf(count),
                ", backgrounder=",Boolean.toString(appGoBackGround)));
    }

    private Activity resumedActivity;

    List<String> whiteList =new ArrayList<>();
    @Override
    public void onActivityResumed(Activity activity) {
        boolean goLive=false;
        String activityName=activity.getClass().getSimpleName();
        if(whiteList.contains(activityName)){
            final Intent intent = activity.getIntent();
            // The extra defaults to true, so a whitelisted activity opens a live session unless
            // its intent explicitly sets it to false.
            goLive= intent.getBooleanExtra(Keys.KEY_LIVE_GO, true);
            if(goLive){
                LiveCompat.openSession(activity);
            }
        }
        L.i(TAG, StringCompat.string("Resumed->", StringCompat.formatLog(activityName,"Activity"),",liveGoEnable=",goLive));
        // Stored for every activity, whitelisted or not; restartApplication and showDialogRestart
        // use this reference, and onActivityStopped clears it when the count reaches 0.
        resumedActivity =activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        final String moduleName=StringCompat.formatLog(activity.getClass().getSimpleName(), "Activity");
        L.i(TAG, StringCompat.string(new String[]{"Paused->", moduleName}));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        atomicInteger.decrementAndGet();
        int count = atomicInteger.get();
        // Example: A starts (1), B starts (2), A stops (1, still foreground), B stops (0), so the
        // app goes to background with setBg(1) and no resumed activity.
        if(count==0){
            this.setAppGoBackGround(true);
            CoreKit.setBg(1);
            resumedActivity=null;
        }else if(count>0){
            this.setAppGoBackGround(false);
            CoreKit.setBg(0);
        }

        final String moduleName=StringCompat.formatLog(activity.getClass().getSimpleName(), "Activity");
        L.i(TAG, StringCompat.string(new String[]{"Stopped->", moduleName}));
        L.i(TAG, StringCompat.string(new String[]{"Stopped->Count:",
                String.valueOf(count),
                ", backgrounder=",Boolean.toString(appGoBackGround)}));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // List.remove by equality; an activity never added leaves the list unchanged, and the size
        // is logged after removal.
        activityList.remove(activity);
        int size = activityList.size();
        L.i(TAG, "Destroyed->", StringCompat.formatLog(activity.getClass().getSimpleName(), "Activity"),
                " Size=", size,
                " List=", StringCompat.string(activityList));
    }

    public boolean isAppGoBackGround() {
        return appGoBackGround;
    }

    public void setAppGoBackGround(boolean appGoBackGround) {
        this.appGoBackGround = appGoBackGround;
    }

    private List<Activity> activityList = new ArrayList<Activity>();
    void closeAllActivity(){
        L.i(TAG, "closeAllActivity");
        // Finishing iterates a snapshot, so removals from activityList during the loop cannot
        // disturb the iteration, and the live list is already empty.
        List<Activity> list = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            if(!ActivityUtil.isDestroyed(activity)){
                activity.finish();
            }
        }
    }

    void restartApplication(){
        // Read into a local because onActivityStopped may set the field to null.
        final Activity last= resumedActivity;
        if(!ActivityUtil.isDestroyed(last)){
            CustomActivityOnCrash.restartApplication(last, CustomActivityOnCrash.getConfig());
        }else{
            // With no live resumed activity to restart from, the process is ended instead.
            killApplication();
        }

    }

    void killApplication(){
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                // Runs as a posted task, and any exception from exiting is swallowed.
                try {
                    L.i(TAG, "killApplication");
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    //ignored
                }
            }
        });
    }

    void showDialogRestart(){
        final Activity activity= resumedActivity;
        L.i(TAG, "showDialogRestart->", ActivityUtil.isDestroyed(activity));
        if(!ActivityUtil.isDestroyed(activity)) {
            // The activity is captured at dialog creation, and the restart button later restarts
            // from that same activity.
            PromptDialog dialog=new PromptDialog(activity,0);
            dialog.setContentText(R.string.app_start_tips);
            // Not cancelable, so the dialog can only be left through the restart button.
            dialog.setCancelable(false);
            dialog.setPositiveListener(R.string.action_restart, new OnPositiveListener() {
                @Override
                public void onClick(Dialog positiveDialog) {
                    positiveDialog.dismiss();
                    CaocConfig config = CustomActivityOnCrash.getConfig();
                    CustomActivityOnCrash.restartApplication(activity, config);
                }
            });
            dialog.show();
        }
    }
}
