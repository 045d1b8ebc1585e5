/*
 * Supplies the Zego live-room SDK with the application context, a log directory and a fixed log
 * file size, and returns null for the log hook, the sub-log folder and the native library path.
 * The application is captured once at construction through a weak reference, and dispose clears it
 * so getAppContext returns null afterwards.
 */
package com.quavovo.ailive.engine.impl;

import android.app.Application;

import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;

/**
 * Zego SDK实现实现
 */
public class SDKContextExImpl implements ZegoLiveRoom.SDKContextEx,Disposable {

    WeakReference<Application> reference;

    public SDKContextExImpl() {
        // Lite.app is read only here, so it must be set before construction; the weak reference
        // does not keep the Application alive.
        reference = new WeakReference<Application>(Lite.app);
    }

    @Override
    public String getLogPath() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
    }

    @Override
    public Application getAppContext() {
        return reference.get();
    }


    @Override
    public IZegoLogHookCallback getLogHookCallback() {
        return null;
    }

    @Override
    public String getSubLogFolder() {
        return null;
    }

    @Override
    public String getSoFullPath() {
        return null;
    }

    @Override
    public long getLogFileSize() {
        return 50;
    }

    @Override
    public void dispose() {
         if(reference!=null){
            reference.clear();
         }
        reference = null;
    }

}
