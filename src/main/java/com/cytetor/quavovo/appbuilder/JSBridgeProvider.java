/*
 * Registers the native side of the hybrid web bridge. Five activity classes are mapped to string
 * keys through PageApi, and fourteen API plugin classes are registered in PluginManager under each
 * one's RegisterName constant. InitTask.run calls this after HybridCompat.init.
 */
package com.cytetor.quavovo.appbuilder;

import com.cytetor.quavovo.activitys.AboutActivity;
import com.cytetor.quavovo.activitys.PPTImagesActivity;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;

import drl.arch.hybrid.api.AuthApi;
import drl.arch.hybrid.api.CacheApi;
import drl.arch.hybrid.api.DeviceApi;
import drl.arch.hybrid.api.HomeApi;
import drl.arch.hybrid.api.HttpApi;
import drl.arch.hybrid.api.MaterialApi;
import drl.arch.hybrid.api.MediaApi;
import drl.arch.hybrid.api.PageApi;
import drl.arch.hybrid.api.PayApi;
import drl.arch.hybrid.api.PushApi;
import drl.arch.hybrid.api.RuntimeApi;
import drl.arch.hybrid.api.SettingsApi;
import drl.arch.hybrid.api.ShareApi;
import drl.arch.hybrid.api.SpeechApi;
import drl.arch.hybrid.cordova.PluginManager;
import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

public class JSBridgeProvider {
    public final static void registerApi() {
        // HomeActivity, HybridWebActivity and HybridHorizontalActivity are also the whitelisted
        // names that ActivityLifecycleListener opens live sessions for.
        PageApi.setRegisterActivity("__key_home_activity", HomeActivity.class);
        PageApi.setRegisterActivity("__key_web_activity", HybridWebActivity.class);
        PageApi.setRegisterActivity("__key_web_h_activity", HybridHorizontalActivity.class);
        PageApi.setRegisterActivity("__key_about_activity", AboutActivity.class);
        PageApi.setRegisterActivity("__key_ppt_activity", PPTImagesActivity.class);
        // Each plugin is keyed by its own RegisterName, so exposing a new API takes one more
        // register line here.
        PluginManager.register(AuthApi.RegisterName, AuthApi.class);
        PluginManager.register(MediaApi.RegisterName, MediaApi.class);
        PluginManager.register(PageApi.RegisterName, PageApi.class);
        PluginManager.register(PayApi.RegisterName, PayApi.class);
        PluginManager.register(RuntimeApi.RegisterName, RuntimeApi.class);
        PluginManager.register(HomeApi.RegisterName, HomeApi.class);
        PluginManager.register(ShareApi.RegisterName, ShareApi.class);
        PluginManager.register(MaterialApi.RegisterName, MaterialApi.class);
        PluginManager.register(SettingsApi.RegisterName, SettingsApi.class);
        PluginManager.register(HttpApi.RegisterName, HttpApi.class);
        PluginManager.register(SpeechApi.RegisterName, SpeechApi.class);
        PluginManager.register(DeviceApi.RegisterName, DeviceApi.class);
        PluginManager.register(CacheApi.RegisterName, CacheApi.class);
        PluginManager.register(PushApi.RegisterName, PushApi.class);
    }
}
