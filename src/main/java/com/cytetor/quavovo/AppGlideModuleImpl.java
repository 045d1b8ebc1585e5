/*
 * Registers a Glide library module whose registerComponents adds nothing, so the registry stays
 * unchanged.
 */
package com.cytetor.quavovo;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

public class AppGlideModuleImpl extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
