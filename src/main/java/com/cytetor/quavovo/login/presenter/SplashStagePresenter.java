/*
 * Runs the splash screen: it sizes the views, shows a logo, loads remote config and account state,
 * rotates welcome images and finally opens HomeActivity. create registers the config and account
 * listeners and starts the config load. setup fetches the image list in an ApiTask, with a cache
 * fallback, tries login and starts a one-second SplashTask timer. Boolean flags shared between the
 * listener callbacks and onRenderTimer decide when to leave. Leaving needs the images to have
 * finished, config to be loaded and an account state change to have come in. A 20 s timeout from
 * setup, the skip button or returning from an image's web page also leaves.
 */
package com.cytetor.quavovo.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.util.AutoSize;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.kernel.account.AccountListener;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.apollo.ConfigManager;
import com.ralberen.kernel.apollo.OnConfigChangeListener;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.clean.SplashPresenter;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.task.ApiTask;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
import com.ralberen.remote.entity.WelcomeEntity;
import com.ralberen.remote.result.Result;
import com.ralberen.remote.result.ResultData;

import drl.arch.hybrid.ui.HybridWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;

public class SplashStagePresenter implements SplashPresenter, OnConfigChangeListener, AccountListener, View.OnClickListener {

    String TAG = "SplashPresenter";
    private BaseFragmentActivity fragmentActivity;
    private long mTime;
    private AccountListener mAccountListener;
    private View.OnClickListener mOnClickListener;

    @Override
    public boolean isUiTimer() {
        // SplashTask reschedules itself only while this is true, so the timer dies once the
        // activity is destroyed.
        return fragmentActivity != null && !ActivityUtil.isDestroyed(fragmentActivity);
    }

    public SplashStagePresenter(BaseFragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        mTime = System.currentTimeMillis();
        // The presenter itself serves as account and click listener through these fields, so
        // destroy can unregister and clear them.
        mAccountListener = this;
        mOnClickListener = this;
    }

    private RelativeLayout info_layout;
    private ImageView image_bottom_logo;
    private ImageView mMaxImageView;
    private int imageIndex = 0;

    @Override
    public void create(Bundle savedInstanceState) {
        BaseFragmentActivity fragmentActivity = this.fragmentActivity;
        info_layout = fragmentActivity.findViewById(R.id.info_layout);
        mMaxImageView = fragmentActivity.findViewById(R.id.sdv_image);
        image_bottom_logo = fragmentActivity.findViewById(R.id.image_bottom_logo);
        fragmentActivity.findViewById(R.id.tv_splash_skip).setOnClickListener(mOnClickListener);
        AutoSize.Size image_size = AutoSize.autoSize(fragmentActivity, 1242, 2208, 1242, 1794);
        AutoSize.Size info_layout_size = AutoSize.autoSize(fragmentActivity, 1242, 2208, 1242, 414);
        AutoSize.Size logo_size = AutoSize.autoSize(fragmentActivity, 1242, 2208, 422, 114);
        ViewGroup.LayoutParams layoutParams = image_bottom_logo.getLayoutParams();
        layoutParams.width = logo_size.width;
        layoutParams.height = logo_size.height;
        image_bottom_logo.setVisibility(View.VISIBLE);
        layoutParams = info_layout.getLayoutParams();
        layoutParams.width = info_layout_size.width;
        layoutParams.height = info_layout_size.height;
        // The large image takes only the computed width; its height stays MATCH_PARENT, while the
        // logo and info layout take both computed dimensions.
        layoutParams = mMaxImageView.getLayoutParams();
        layoutParams.width = image_size.width;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A cached or default logo shows at once, before the network fetch in setup can replace
        // the cached URL.
        updateImageLogo();
        AccountManager.getInstance().addAccountListener(mAccountListener);
        // 初始化DNS
        RetrofitCompat.buildDns();
        // 加载配置
        ConfigManager.getInstance().addOnConfigChangeListener(this);
        // The result arrives through onConfigChange, which sets configOk and may start the login.
        ConfigManager.getInstance().startAsyn();
        // 调试日志
        AccountManager.getInstance().checkEnv();
        L.i("Env", "URL_API->", EnvMode.envUri(EnvApi.URL_API_TEST, EnvApi.URL_API));
        L.i("Env", CoreKit.buildAppAgent());
    }

    @Override
    public void setup() {
        L.i(TAG, "setup");
        // setupOk has to be true for taskLogin to run. Config may already have arrived before
        // setup, so taskLogin is called here too, and either order of the two events leads to one
        // login.
        setupOk = true;
        setupTime = System.currentTimeMillis();
        exitImageAnim = false;
        taskImages();
        taskLogin();
        // Rendering is enabled and the pause cleared only now, so timer ticks before setup do
        // nothing.
        enableRender = true;
        mPause = false;
        HybridAppManager.getInstance().runAsyn();
        // 每秒一次的渲染定时任务
        new SplashTask(this).startTimer();
    }

    private boolean enableRender = false;

    @Override
    public void onRenderTimer() {
        // Called about once a second by SplashTask. With images, tick 1 turns the -1 sentinel to 0
        // and shows image 0. Ticks 2–4 raise the counter to 3000, and tick 5 (3000 > 2500) shows
        // image 1, so each image stays about four seconds. A call with imageIndex past the end
        // sets exitImageAnim.
        if (!enableRender) {
            return;
        }
        L.i(TAG, "onRenderTimer Pause=", mPause, " enableImageTask=", enableImageTask, " imgIndex=", imageIndex);
        if (!mPause) {
            if (enableImageTask) { // 判断是否有效
                if (playImageTimeMillis == -1) {
                    playImageTimeMillis = 0;
                    showImageTaskImpl();
                    imageIndex++;
                } else {
                    if (playImageTimeMillis > playItemImageTime) {
                        playImageTimeMillis = 0;
                        showImageTaskImpl();
                        imageIndex++;
                    } else {
                        playImageTimeMillis += 1000;
                    }
                }
            }
            // 首次启动超时,直接跳转业务首页
            long time = System.currentTimeMillis() - setupTime;
            // The 20 s limit counts from setup and applies even when no images or config arrive;
            // clearing enableRender first stops a second start on a later tick.
            if (time > MAX_TIME) {
                enableRender = false;
                startHome();
            } else if (exitImageAnim && configOk && loginOk) {
                enableRender = false;
                startHomeImpl();
            }
        }
    }

    private boolean exitImageAnim = false;
    private boolean configOk = false;
    private boolean setupOk = false;
    private boolean loginOk = false;
    // 缓存列表配置图
    private final String CACHE_LIST_KEY = "GET_IMAGES_CACHE";
    private final long MAX_TIME = 20 * 1000;
    private long playItemImageTime = (long) (2.5 * 1000);
    /**
     * A value of -1 means no image has been shown yet, so the first image appears on the first
     * tick without waiting.
     */
    private long playImageTimeMillis = -1;
    private long setupTime;
    private boolean login = false;

    /**
     * The login flag makes loginAsync run at most once for each presenter, and only after both
     * setup and the config load.
     */
    void taskLogin() {
        if (!login && setupOk && configOk) {
            L.i(TAG, "taskLogin");
            login = true;
            AccountManager.getInstance().loginAsync(null);
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void onStateChanged(int state, String body, boolean isCreate) {
        L.i(TAG, "onStateChanged" + "->" + "state=", state, ",body=", body);
        // Any reported state counts as the login being finished, whatever the state value is.
        loginOk = true;
    }

    @Override
    public void onConfigChange() {
        L.i(TAG, "onConfigChange");
        // Reads the "app_debug_web" switch from config, defaulting to false.
        CoreKit.setDebugWeb(ApolloCompat.enable("app_debug_web", false));
        HybridAppManager.getInstance().runAsyn();
        configOk = true;
        taskLogin();
    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private boolean enableImageTask = false;

    private List<WelcomeEntity> imageList = new ArrayList<>();
    //加载或者缓存的LOGO
    final String KEY_LOGO_URL = "SPLASH_LOGO_URI";
    private String logoUrl;

    /**
     * Prefetches every image into Glide's cache with downloadOnly; the submitted requests are not
     * kept or waited on.
     */
    void taskDownloadImages() {
        // 缓存图像
        if (imageList == null) return;
        if (ActivityUtil.isDestroyed(fragmentActivity)) {
            return;
        }
        int size = imageList.size();
        WelcomeEntity entity;
        for (int i = 0; i < size; i++) {
            entity = imageList.get(i);
            Glide.with(mMaxImageView).downloadOnly().load(entity.getImage()).submit();
        }
    }

    void taskImages() {
        L.i(TAG, "taskImages");
        // The finally block always posts taskImageResult through Lite.task.ui, even after an
        // exception, so the image flow always reaches an end state.
        Lite.task.post(new ApiTask("taskImages") {
            @Override
            public void runApi() {
                List<WelcomeEntity> list = new ArrayList<>();
                try {
                    // The cache is read only when the result is null; a result with an empty or
                    // missing list leaves the list empty, which ends the image phase.
                    Result<ResultData<WelcomeEntity>> result = Lite.api.splashResult();
                    if (result != null) {
                        L.i(TAG, "taskImages->result=", JSON.toJSONString(result));
                        ResultData<WelcomeEntity> rdata = result.getData();
                        String data_logo = WelcomeEntity.readSplash(rdata);
                        if (!TextUtils.isEmpty(data_logo)) {
                            logoUrl = data_logo;
                            // The saved URL is what updateImageLogo reads back, both now and on
                            // later launches.
                            Lite.kvCache.save(KEY_LOGO_URL, logoUrl);
                        }
                        if (rdata != null && rdata.getList() != null) {
                            List<WelcomeEntity> ldata = rdata.getList();
                            if (ldata != null && !ldata.isEmpty()) {
                                list.clear();
                                list.addAll(ldata);
                                // The cache is overwritten only by a non-empty list, so an empty
                                // response keeps the last good list.
                                Lite.kvCache.save(CACHE_LIST_KEY, JSON.toJSONString(list));
                            }
                        }
                    } else {
                        //找不到结果，读取缓存
                        String cache_str = Lite.kvCache.read(CACHE_LIST_KEY, "");
                        if (!TextUtils.isEmpty(cache_str)) {
                            List<WelcomeEntity> cache_list = JSONObject.parseArray(cache_str, WelcomeEntity.class);
                            if (cache_list != null && !cache_list.isEmpty()) {
                                list.addAll(cache_list);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The caught exception is only logged, and the list is passed on as filled so
                    // far, which may be empty.
                    L.e(TAG, e);
                } finally {
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            taskImageResult(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs through Lite.task.ui; an empty list marks the image phase finished straight away, so
     * the exit then waits only on config and login.
     */
    void taskImageResult(List<WelcomeEntity> list) {
        // maxImageView start checked image
        if (ActivityUtil.isDestroyed(fragmentActivity)) {
            return;
        }
        if (list != null) {
            imageList.clear();
            imageList.addAll(list);
            L.i(TAG, "taskImageResult->", imageList.size());
            taskDownloadImages();
            updateImageLogo();
            if (!imageList.isEmpty()) {
                // Start of playback, used only for the duration log once the last image is passed.
                playTime = System.currentTimeMillis();
                enableImageTask = true;
            } else {
                exitImageAnim = true;
            }
        } else {
            exitImageAnim = true;
            L.i(TAG, "taskImageResult-> null");
        }
    }

    private long playTime;

    /**
     * Reads the logo URL from the cache on every call. The default logo is loaded only once, while
     * a cached URL is loaded again on each call with the default as placeholder.
     */
    void updateImageLogo() {
        if (Lite.kvCache != null) {
            logoUrl = Lite.kvCache.read(KEY_LOGO_URL, null);
        }
        if (!TextUtils.isEmpty(logoUrl)) {
            GlideCompat.showImage(image_bottom_logo, logoUrl, R.mipmap.ic_logo_welcome_bottom);
        } else {
            if (!loadDefaultLogo) {
                GlideCompat.showImage(image_bottom_logo, R.mipmap.ic_logo_welcome_bottom);
                loadDefaultLogo = true;
            }
        }
    }

    private boolean loadDefaultLogo = false;

    @Override
    public void startHome() {
        startHomeImpl();
    }

    private boolean mPause = false;

    void startHomeImpl() {
        // Setting mPause stops any further onRenderTimer work before the home activity starts.
        if (!mPause) {
            mPause = true;
        }
        final long time = System.currentTimeMillis() - mTime;
        L.i(TAG, "startHome->", time);
        Activity activity = fragmentActivity;
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), HomeActivity.class);
            // Every path to the home screen passes the same fixed app id under Keys.KEY_H5_APPID.
            intent.putExtra(Keys.KEY_H5_APPID, "10000000");
            activity.startActivity(intent);
            activity.finish();
        }
    }

    void showImageTaskImpl() {
        // The click listener is removed while the next image is set and put back after, so a tap
        // always reads the entity now on screen.
        int size = imageList != null ? imageList.size() : 0;
        ImageView imageView = mMaxImageView;
        if (imageIndex < size) {
            imageView.setOnClickListener(null);
            welcomeEntity = imageList.get(imageIndex);
            Glide.with(imageView).load(welcomeEntity.getImage()).
                    transition(DrawableTransitionOptions.withCrossFade(500)).into(imageView);
            if (imageView != null) {
                imageView.setOnClickListener(mOnClickListener);
            }
        } else {
            // An index past the end of the list marks the images finished; with an empty list this
            // happens on the first tick.
            long time = System.currentTimeMillis() - playTime;
            L.i(TAG, "play image time ", time);
            exitImageAnim = true;
        }
    }

    /**
     * The entity shown last, read by onClick when the large image is tapped.
     */
    private WelcomeEntity welcomeEntity = null;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sdv_image) {
            Activity context = fragmentActivity;
            // The listener is dropped so a tap is handled only once; a URL pauses rendering and
            // opens the page with request code 500, whose result leads home through
            // onActivityResult.
            view.setOnClickListener(null);
            WelcomeEntity entity = welcomeEntity;
            if (entity.hasUrl()) {
                // resume过程中通知不再操作
                mPause = true;
                Intent intent = HybridWebActivity.buildIntent(context, entity.getUrl());
                intent.putExtra(Keys.KEY_TITLE, "");
                intent.putExtra("canGoBack", false);
                context.startActivityForResult(intent, 500);
            } else {
                // Without a URL, rendering goes on, but the image stays unclickable until the next
                // image puts the listener back.
                mPause = false;
            }
        } else if (id == R.id.tv_splash_skip) {
            //跳过按钮需要直接进入到首页
            enableRender = false;
            startHomeImpl();
        }
    }

    @Override
    public void resume() {
        L.i(TAG, "resume");
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        // Turning off rendering stops any tick still pending, and the timer ends once the activity
        // reports it is destroyed.
        enableRender = false;
        ConfigManager.getInstance().removeOnConfigChangeListener(this);
        if (mMaxImageView != null && mMaxImageView != null) {
            mMaxImageView.setOnClickListener(null);
        }
        AccountManager.getInstance().removeAccountListener(mAccountListener);
        mOnClickListener = null;
        info_layout = null;
        image_bottom_logo = null;
        welcomeEntity = null;
        mAccountListener = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 500 is the one used for the image's web page in onClick; other codes are
        // ignored, but true is still returned.
        if (requestCode == 500) {
            startHomeImpl();
        }
        return true;
    }

    @Override
    public Activity getActivity() {
        // Returns null.
        return null;
    }

    @Override
    public int getLayoutId() {
        // SplashActivity sets this layout before calling create, which looks up its views by id.
        return R.layout.activity_splash_sub_nologin;
    }

}
