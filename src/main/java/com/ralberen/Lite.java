/*
 * Holds the shared task runner and key-value cache in static fields. install fills each field only
 * while it is still null, so repeat calls keep the first instances.
 */
package com.ralberen;

import android.content.Context;

import com.ralberen.cache.KVCache;
import com.ralberen.cache.KVTableCache;
import com.ralberen.task.RalbeRenTask;
import com.ralberen.task.Task;

public class Lite {


    public static int raw_user_avator;
    public static Task task;
    public static KVCache kvCache;

    public static void install(Context ctx) {

        if(task == null) {
            task = new RalbeRenTask();
        }
        if(kvCache == null) {

            kvCache = new KVTableCache();
        }
    }
}
