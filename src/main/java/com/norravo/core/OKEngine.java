/*
 * Declares the single setup call that starts the engine with an application context, app id and
 * key.
 */
package com.norravo.core;

import android.content.Context;

import com.ralberen.common.base.BaseCoreApplication;

/**
 * 安装进程
 */

public interface OKEngine {

    void install(final Context context, BaseCoreApplication base, String appid, String appkey);
}
