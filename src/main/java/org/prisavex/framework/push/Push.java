/*
 * Holds one process-wide push implementation chosen at runtime: install creates it by reflection,
 * and callers then reach it through getInstance and the abstract channel, privacy, account-binding
 * and notification methods. getInstance returns null until install has succeeded, which is what
 * checkInit reports.
 */
package org.prisavex.framework.push;

import android.content.Context;

public abstract class Push {

    private static Push INSTANCE;
    public static String TAG = "PushKit";

    /**
     * 实例化实现方法
     */
    public final static void install(Class<? extends Push> clz) {
        try {
            // Needs an accessible no-argument constructor; a later successful install replaces the
            // earlier instance, while a failed one leaves the previous value unchanged.
            INSTANCE = clz.newInstance();
        } catch (InstantiationException e) {
            // 请检查实现类是否有默认无参构造函数
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkInit() {
        return INSTANCE != null;
    }

    public static Push getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化推送通道
     */
    abstract public void initCloudChannel(Context context);

    /**
     * 用户合意隐私授权
     */
    abstract public void agreeToPrivacyPolicy(Context context);


    /**
     * 打开推送通道
     */
    abstract public void turnOpenPushChannel();

    /**
     * 关闭推送
     */
    abstract public void turnClosePushChannel();

    abstract public void setEnable(boolean enable);

    abstract public String getDeviceId();

    abstract public boolean isBindAccount();

    /**
     * 绑定账号推送，可以针对单个或多个账号推送。
     */
    abstract public void bindAccount(String account);

    /**
     * 解绑账号
     */
    abstract public void unbindAccount();

    /**
     * 消息收到回调
     *
     * @param title    标题
     * @param messsage 内容
     */
    abstract public void onMessage(String title, String messsage);

    /**
     * 清空所有推送通知到通知栏
     */
    abstract public void clearNotifications();

}
