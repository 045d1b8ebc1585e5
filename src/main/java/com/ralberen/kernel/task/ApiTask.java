/*
 * Base for work run as a Runnable: run calls the subclass's runApi, which reports back through
 * callOK or callError to a ResultCallback set with setApiCall. The context is taken from CoreKit
 * when the task is built, and the tag names the task in run's calls to L.
 */
package com.ralberen.kernel.task;

import android.content.Context;
import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import org.prisavex.framework.util.StringCompat;

/**
 * 线程调度接口
 */
public abstract class ApiTask implements Runnable {
    private String TAG = "ApiTask";
    private Context context;
    /**
     * Null until setApiCall is called; until then callOK and callError do nothing, so any result
     * is dropped.
     */
    private ResultCallback mApiCall;

    public ApiTask() {
        this.context = CoreKit.getContext();
        // An anonymous subclass has an empty simple name, so its tag stays "ApiTask".
        String tmp = this.getClass().getSimpleName();
        if (TextUtils.isEmpty(tmp)) {
            return;
        }
        TAG = tmp;
    }

    public ApiTask(String tag) {
        this.context = CoreKit.getContext();
        TAG = tag;

    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void run() {
        L.i(TAG, "run+++");
        // An exception from runApi is printed and reported as a failure with code 0.
        try {
            L.i(TAG, "runApi-start+++");
            runApi();
            L.i(TAG, "runApi-end---");
        } catch (Exception e) {
            e.printStackTrace();
            callError(0, StringCompat.exceptionString(e));
        }
        L.i(TAG, "run---");
    }

    /**
     * 执行任务
     */
    protected abstract void runApi();

    /**
     * 操作成功
     */
    protected void callOK() {
        if (mApiCall != null) {
            mApiCall.onSuccess();
        }
    }

    /**
     * 操作失败
     */
    protected void callError(int code, String msg) {
        if (mApiCall != null) {
            mApiCall.onFailure(code, msg);
        }
    }

    protected ResultCallback getApiCall() {
        return mApiCall;
    }

    public void setApiCall(ResultCallback call) {
        mApiCall = call;
    }
}
