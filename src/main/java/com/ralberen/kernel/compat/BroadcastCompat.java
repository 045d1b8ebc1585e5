/*
 * Static wrappers that first hand the operation name and its argument to L.i and then delegate the
 * work. Register, unregister and the two local send methods go to the LocalBroadcastManager for
 * CoreKit's context. sendBroadcast instead goes to the Context's system-wide broadcast. Receivers
 * registered here therefore only hear intents sent by sendLocalBroadcast or
 * sendLocalBroadcastSync, and they must be removed through unregisterReceiver.
 */
package com.ralberen.kernel.compat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

public class BroadcastCompat {
    /**
     * 接收广播事件
     * @param receiver
     * @param filter
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter){
        // filter.toString() runs before registering, so a null filter throws NullPointerException
        // here.
        L.i("BroadcastCompat",new String[]{"registerReceiver->",filter.toString()});
        LocalBroadcastManager.getInstance(CoreKit.getContext())
                .registerReceiver(receiver,filter);
    }

    /**
     * 本地模式发送
     * @param intent
     */
    public static void sendLocalBroadcast(Intent intent){
        // sendBroadcast returns at once and lets the manager dispatch to receivers later on the
        // main looper.
        L.i("BroadcastCompat",new String[]{"sendLocalBroadcast->",intent.toString()});
        LocalBroadcastManager.getInstance(CoreKit.getContext())
                .sendBroadcast(intent);
    }


    /**
     * 同步模式
     * @param intent
     */
    public static void sendLocalBroadcastSync(Intent intent){
        // Unlike sendLocalBroadcast, the manager delivers to every matching receiver before
        // returning, on the calling thread.
        L.i("BroadcastCompat",new String[]{"sendLocalBroadcastSync->",intent.toString()});
        LocalBroadcastManager.getInstance(CoreKit.getContext())
                .sendBroadcastSync(intent);
    }


    /**
     * 系统广播发送，注意action及命名空间
     * @param intent
     */
    public static void sendBroadcast(Intent intent){
        L.i("BroadcastCompat",new String[]{"sendBroadcast->",intent.toString()});
        // This goes through the system rather than LocalBroadcastManager, so receivers added with
        // registerReceiver above do not get it.
        CoreKit.getContext().sendBroadcast(intent);
    }


    public static void unregisterReceiver(BroadcastReceiver receiver){
        // The null check only guards the log line. A null receiver is still handed to
        // unregisterReceiver below.
        if(receiver!=null){
            L.i("BroadcastCompat",new String[]{"unregisterReceiver->",receiver.getClass().getSimpleName()});
        }
        LocalBroadcastManager.getInstance(CoreKit.getContext())
                .unregisterReceiver(receiver);
    }

}
