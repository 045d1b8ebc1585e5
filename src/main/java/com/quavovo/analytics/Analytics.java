package com.quavovo.analytics;

import android.content.Context;

import com.ralberen.CoreKit;
import com.ralberen.kernel.logger.LogEventBody;
import com.quavovo.analytics.listener.AnalyticsListener;

public abstract class Analytics {
    /** LOG FLAG **/
    public final static String TAG = "COUNT";
    /**
     * Defaults: interval 5, and 10 events per batch read and as the threshold that triggers a
     * push.
     */
    private int reportingInterval = 5 ;
    private int reportCount = 10;
    private Context mContext;
    /** SINGLETON INSTANCE **/
    private static Analytics INSTANCE;

    /**
     * Calling getInstance() builds the AnalyticsImpl and runs pushEventFirst once.
     */
    public static void install(){
       getInstance();
    }

    /**
     * Not synchronized; concurrent first calls can create two instances and both push cached
     * events.
     */
    public static Analytics getInstance() {
        if(INSTANCE==null){
            INSTANCE = new AnalyticsImpl(CoreKit.getContext());
            INSTANCE.pushEventFirst();
        }
        return INSTANCE;
    }

    /** SWITCH FOR OFF **/
    static volatile boolean SWITCH_OFF = false;

    private AnalyticsListener analyticsListener;

    /**
     * Empty until bindAccount is called; the uid is written with each stored event.
     */
    private String bindAccount = "";
    private String bindUid = "";

    /**
     * get the user account
     * @return the bindAccount
     */
    protected String getBindAccount(){
        return bindAccount;
    }

    /**
     * get the user UID
     * @return the bindUID
     */
    protected String getBindUid(){
        return bindUid;
    }

    /**
     * constructor, keeps the context
     */
    protected Analytics(Context context) {
        this.mContext = context;
    }

    /**
     * get the Context
     */
    public final Context getContext(){
        return mContext;
    }
    /**
     * get the reporting interval
     */
    public int getReportingInterval() {
        return reportingInterval;
    }

    /**
     * set the reporting interval
     */
    public void setReportingInterval(int reportingInterval) {
        this.reportingInterval = reportingInterval;
    }

    /**
     * get the reporting count
     */
    public int getReportCount() {
        return reportCount;
    }

    /**
     * set the reporting count
     */
    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    /**
     * report event
     * @param body event body
     */
    public abstract void reportEvent(final LogEventBody body);

    /**
     * push event when first
     */
    public abstract void pushEventFirst();

    /**
     * push job when other
     */
    public abstract void pushJobService();

    protected  AnalyticsListener getAnalyticsListener() {
        return analyticsListener;
    }

    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    /**
     * set the bind account
     * @param bindAccount account
     * @param uid uid
     */
    public void setBindAccount(String bindAccount, String uid) {
        this.bindAccount = bindAccount;
        this.bindUid = uid;
    }
}
