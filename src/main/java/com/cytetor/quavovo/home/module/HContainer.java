/*
 * Holds an Activity together with an HModuleProxy callback as one unchangeable pair.
 */
package com.cytetor.quavovo.home.module;

import android.app.Activity;

public class HContainer {
    public final Activity activity;
    public final HModuleProxy proxy;

    public HContainer(Activity activity,HModuleProxy proxy){
        this.activity=activity;
        this.proxy=proxy;
    }

}
