/*
 * Runs a home screen that shows one hybrid web page per bottom tab inside a ViewPager. On create
 * it builds tab entries from the remote footer-bar list, or from a local string array when that
 * list is empty or fails. It then creates a HybridFragment for each entry, links the pager and tab
 * strip both ways, and styles the status bar per tab from a config value. Tab taps, JS route
 * requests and logout all act by changing the pager's current item, and onPageSelected then syncs
 * the strip, the status bar and the VISIBLE/GONE events. Network, logout and relogin events are
 * forwarded to the fragments, and destroy undoes the listeners registered in create.
 */
package com.cytetor.quavovo.hybrid.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.common.adapter.FragmentsAdapter;
import com.ralberen.common.base.BaseFragment;
import com.ralberen.common.base.WebViewFragment;
import com.ralberen.common.network.NetworkStatus;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.common.view.NoScrollViewPager;
import com.ralberen.core.h5app.LinkCompat;
import com.ralberen.core.tabbar.OnTabBarChangeListener;
import com.ralberen.core.tabbar.TabBarKit;
import com.ralberen.core.tabbar.entity.TabBarItem;
import com.ralberen.core.tabbar.impl.TabEntitySimple;
import com.ralberen.core.tabbar.impl.TabUrlEntity;
import com.ralberen.core.tabbar.view.CommonTabstrip;
import com.ralberen.core.tabbar.view.TabEntity;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.account.AccountListener;
import com.ralberen.kernel.account.AccountManager;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.clean.UserPresenter;
import com.ralberen.kernel.compat.DarkThemeCompat;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.version.FooterBar;
import com.jaeger.library.StatusBarUtil;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.fragment.HybridFragment;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class HomePresenter implements UserPresenter,
        ViewPager.OnPageChangeListener,
        OnTabBarChangeListener, OnTabSelectListener,
        NetworkStatus.NStatusListener, AccountListener {

    String TAG = "HomePresenter";

    private FragmentActivity activity;

    private NoScrollViewPager mViewPager;
    private CommonTabstrip mCommonTabLayout;

    private FragmentsAdapter mFastHomeAdapter;
    /**
     * One fragment per tab entry, in the same order as mTabEntities and mTitles, so a list index
     * equals a pager position; every element added here is a HybridFragment.
     */
    private ArrayList<WebViewFragment> mFragments = new ArrayList<WebViewFragment>();
    private ArrayList<TabEntity> mTabEntities = new ArrayList<TabEntity>();

    private String[] mTitles;

    /**
     * Pending tab index requested by JS; -1 means none. setTabSelectImpl consumes it once, and
     * setupViewPagers seeds it with the restored page so the first resume re-selects that page.
     */
    private int setTableIndex = -1;
    /**
     * JS function name evaluated in the target fragment after a pending switch, together with
     * mJsCallData; both are cleared once the switch is applied.
     */
    private String mJsCallback;
    private JSONObject mJsCallData;
    /**
     * True between resume and pause; a JS tab request arriving while false is stored and applied
     * on the next resume.
     */
    private boolean mResume = false;
    /**
     * resume calls rebuildViewPager only while this is true, and rebuildViewPager sets it back to
     * false.
     */
    private boolean disposeWebView = false;

    /**
     * Parallel arrays indexed by tab position, filled by configStatusColor; they stay null when
     * the app.home.status config is absent.
     */
    private boolean[] statusLight;
    private int[] statusColor;

    public HomePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hybrid_home;
    }

    @Override
    public void create(Bundle savedInstanceState) {
        L.i(TAG, "create+");

        // 首页请求一次用户信息
        AccountManager.getInstance().autoAsync();

        mCommonTabLayout = (CommonTabstrip) activity.findViewById(R.id.tabbar);
        mViewPager = activity.findViewById(R.id.container);
        mViewPager.setNoScroll(true);

        setupData();
        setupView();

        L.i(TAG, "create-");

        // 注册网络监听
        NetworkStatus.getInstance().addNStatusListener(this);
        // 注册用户状态监听
        AccountManager.getInstance().addAccountListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    @Override
    public void resume() {
        L.i(TAG, "resume+");

        // Marks the screen as foreground before applying any tab request stored while paused, so
        // later JS requests switch at once.
        mResume = Boolean.TRUE;
        // 处理可能设置了index导致切码的站点
        setTabSelectImpl(Boolean.FALSE);

        // 每次唤醒检测登录
        AccountManager.getInstance().autoAsync();
        // 重建webview
        if (disposeWebView) {
            rebuildViewPager();
        }

        L.i(TAG, "resume-");
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");

        // The current page is saved through HomeCompat so the next setupViewPagers call reopens it
        // instead of the pager's default page.
        mResume = Boolean.FALSE;
        if (mViewPager != null) {
            int index = mViewPager.getCurrentItem();
            HomeCompat.setHomeIndex(index);
        }
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    @Override
    public void onConfigurationChanged() {
    }

    /**
     * Undoes create's registrations and detaches the adapter, so singleton managers and the tab
     * strip keep no callbacks into this presenter.
     */
    @Override
    public void destroy() {
        L.i(TAG, "destroy+");

        // 反注册用户状态监听
        AccountManager.getInstance().removeAccountListener(this);
        // 反注册网络监听
        NetworkStatus.getInstance().removeNStatusListener(this);

        // 取消Tab选择监听
        if (mCommonTabLayout != null) {
            mCommonTabLayout.setOnTabSelectListener(null);
        }
        // 主页事件移除
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.setAdapter(null);
        }
        // 取消TabBar的页面监听
        TabBarKit.setOnPageChangeListener(null);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult");
        // Always returns false, so this presenter never reports a result as handled.
        return Boolean.FALSE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    @Override
    public void onNetworkStatus() {
        // The fan-out is posted through Lite.task.ui, and it loops over a copy of the list so
        // changes to mFragments during the loop do not affect the iteration.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                // 切换一下网络状态给所有fragment
                if (mFragments != null && !mFragments.isEmpty()) {
                    ArrayList<BaseFragment> items = new ArrayList<BaseFragment>(mFragments);
                    for (BaseFragment item : items) {
                        if (item != null) {
                            item.onNetworkChange();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void logout() {
        L.i(TAG, "logout");

        // 同步用户状态给所有fragment
        ArrayList<BaseFragment> items = new ArrayList<BaseFragment>(mFragments);
        for (BaseFragment item : items) {
            item.onLogout();
        }
        onTabSelect(0);
    }


    /**
     * 账号状态变化，重新登录时通知首页<br/>
     * @param user
     */
    @Override
    public void onStateChanged(int state, String user, boolean isRecycle) {
        // Other state values are ignored, and only the first tab's fragment receives the
        // onPageEvent JS call; an empty fragment list skips it entirely.
        L.i(TAG, "onStateChanged->", Integer.valueOf(state));

        // 11: 重新登录中, 12: 重新登录成功
        if (state == 11 || state == 12) {
            // 刷新首页
            if (!mFragments.isEmpty()) {
                WebViewFragment fragment = mFragments.get(0);
                JSONObject args = new JSONObject();
                if (state == 11) {
                    args.put("event", "RELOGIN_ING");
                } else if (state == 12) {
                    args.put("event", "RELOGIN_OK");
                }
                fragment.evaluateJavascript("onPageEvent", args);
            }
        }
    }


    /**
     * Works in two passes over mTabEntities: first it picks a load mode for each entry, then it
     * creates and configures one HybridFragment per entry, and finally it wires the adapter, tab
     * bar, status bar and current page.
     */
    void setupViewPagers() {
        L.i(TAG, "setupViewPagers++++");
        if (mViewPager == null) {
            L.i(TAG, "setupViewPagers----");

            return;
        }
        // 清理
        mFragments.clear();

        // 创建页面，加载模式 1: 文件, 2: URL, 3: 资源
        int index;
        int size = mTabEntities.size();
        int[] loadModes = new int[size];
        L.i(TAG, "size=", Integer.valueOf(size));

        for (index = 0; index < size; index++) {
            TabEntity entity = mTabEntities.get(index);
            // The checks run in a fixed order: an asset URL wins over a local file, and a local
            // file wins over a remote URL. An entry matching none of them falls back to file mode
            // 1, so an asset entry gets mode 3 even when it also has a local file.
            if (LinkCompat.isTypeAsset(entity.getUrl())) {
                loadModes[index] = 3;
                L.i(TAG, "LOAD_MODE--> LOAD_MODE_ASSETS");
                continue;
            }
            if (LinkCompat.isTypeFile(entity.getLocalUrl())) {
                loadModes[index] = 1;
                L.i(TAG, "LOAD_MODE--> LOAD_MODE_FILE");
                continue;
            }
            if (LinkCompat.isTypeUrl(entity.getUrl())) {
                loadModes[index] = 2;
                L.i(TAG, "LOAD_MODE--> LOAD_MODE_URL");
                continue;
            }
            L.i(TAG, "LOAD_MODE--> LOAD_MODE_FILE");
            loadModes[index] = 1;

        }

        // The download listener is set on the HybridFragment class before any fragment is created,
        // so every fragment made below shares it.
        HybridFragment.setDownloadListener(new AppDownloadListener(activity));
        for (index = 0; index < size; index++) {
            TabEntity entity = mTabEntities.get(index);
            L.i(TAG, entity.toString());

            HybridFragment fragment = new HybridFragment();

            String url = DarkThemeCompat.buildUrl(entity.getUrl());
            // The tab URL passes through DarkThemeCompat.buildUrl, then LinkCompat.getAssetH5Uri
            // together with the H5 app id and index URI, and buildUrl is applied again to that
            // result.
            fragment.setUrl(DarkThemeCompat.buildUrl(LinkCompat.getAssetH5Uri(entity.getH5AppId(), url, entity.getFileIndexUri())));
            L.i(TAG, StringCompat.string(new String[]{"Url->", fragment.getUrl()}));

            fragment.setLocalUrl(DarkThemeCompat.buildUrl(entity.getLocalUrl()));
            fragment.setLocalFileIndex(entity.getLocalFileIndex());
            fragment.setLogTag(StringCompat.string("HybridFragment-", Integer.valueOf(index)));
            fragment.setLoadMode(loadModes[index]);
            fragment.setH5appId(entity.getH5AppId());

            mFragments.add(fragment);
        }

        // The titles come from the same source list as mTabEntities in setupData, so titles, tabs
        // and fragments line up by position.
        mFastHomeAdapter = new FragmentsAdapter(activity.getSupportFragmentManager(), mFragments, mTitles);
        // 查看当前页面
        index = mViewPager.getCurrentItem();
        // 查看记录的页面
        int darkIndex = HomeCompat.getHomeIndex();
        // A saved index wins over the pager's current item. For example, pausing on tab 2 stores
        // 2, and the next setup opens tab 2 and then resets the stored value to -1.
        if (darkIndex != -1) {
            index = darkIndex;
        }
        //设置viewpager页面缓存，避免每次切换界面时都重新初始化界面，耗时耗资源
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(mFastHomeAdapter);
        // The tab strip is set up after the adapter, so its tab data matches the pages already
        // attached.
        setupTabBar();
        mFastHomeAdapter.notifyDataSetChanged();

        // 设置状态
        configStatusColor();
        // 设置当前页面
        mCommonTabLayout.setCurrentTab(index);
        mViewPager.setCurrentItem(index);
        // 默认index
        setTableIndex = mViewPager.getCurrentItem();
        // 清理记录的页面
        HomeCompat.setHomeIndex(-1);
        // 设置页面样式
        onTabStatusBarColor();
        L.i(TAG, "setupViewPagers----");

    }

    /**
     * Rebuilds the visible page first and then the others. The copy is used so that removing the
     * current fragment leaves mFragments intact and no page is rebuilt twice. Any exception is
     * swallowed; for example, an empty list makes the first get throw, and then nothing is
     * rebuilt.
     */
    private void rebuildViewPager() {
        L.i(TAG, "rebuildViewPager+");

        disposeWebView = Boolean.FALSE;

        if (mFragments != null) {
            try {
                ArrayList<WebViewFragment> array = new ArrayList<WebViewFragment>(mFragments);
                // 重建当前显示页面
                WebViewFragment fragment = array.get(mViewPager.getCurrentItem());
                fragment.onRebuildWebView();
                array.remove(fragment);
                for (WebViewFragment item : array) {
                    item.onRebuildWebView();
                }
            } catch (Exception e) {
            }
        }

        L.i(TAG, "rebuildViewPager-");
    }

    /**
     * 初始化Tab<br/>
     */
    public void setupData() {
        L.i(TAG, "setupData++++");

        // The entities are cleared and mTitles is reallocated on every call, so calling this again
        // replaces the tabs instead of adding to them.
        mTabEntities.clear();
        // 接口异常时使用本地配置
        List<TabBarItem> menuBeans = null;
        try {
            menuBeans = FooterBar.getTabbars();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null list from a thrown fetch and an empty list both fall back to the local tab
        // definitions.
        if (menuBeans == null || menuBeans.isEmpty()) {
            // build default configs
            L.i(TAG, "build default configs");
            List<TabEntity> entities = buildLocalTabbar(TAG);
            int size = entities.size();
            mTitles = new String[size];
            for (int i = 0; i < size; i++) {
                TabEntity entityItem = entities.get(i);
                mTabEntities.add(entityItem);
                mTitles[i] = entityItem.getTabTitle();
            }
        } else {
            // build configs
            L.i(TAG, "build configs");
            int size = menuBeans.size();
            mTitles = new String[size];
            for (int i = 0; i < size; i++) {
                TabBarItem item = menuBeans.get(i);
                TabUrlEntity entity = new TabUrlEntity(item.getName(), item.getUrl(), item.getIconSelectUrl(),
                        item.getIconUrl(), item.getFileurl(), item.getFileIndex(), item.getH5_appid(), item.getFileIndexUri());
                mTabEntities.add(entity);
                mTitles[i] = item.getName();

                // Icons are preloaded only when their URL is non-empty, so tabs with a missing
                // icon do not trigger a load.
                if (!TextUtils.isEmpty(item.getIconUrl())) {
                    GlideCompat.preload(activity, item.getIconUrl());
                }

                if (!TextUtils.isEmpty(item.getIconSelectUrl())) {
                    GlideCompat.preload(activity, item.getIconSelectUrl());
                }

            }
        }

        L.i(TAG, "setupData----");
    }

    void setupView() {
        setupViewPagers();
        // 设置监听事件
        TabBarKit.setOnPageChangeListener(this);
    }

    /**
     * 读取 app.home.status 配置，设置首页各页面的状态栏颜色。<br/>
     */
    private void configStatusColor() {
        // The value "none" is the default returned when the config is missing, and in that case
        // the arrays stay as they were. The config is a comma-separated list with one entry per
        // tab, each written as "color/mode" or "color".
        String hint = "none";
        String configs = ApolloCompat.readConf("app.home.status", hint, false);
        if (!TextUtils.equals(configs, hint)) {
            L.i(TAG, new String[]{"configStatusColor->", configs});
            try {
                // Example: "#FFFFFF,#000000/light,#123456/dark" gives tab 0 white with light true,
                // tab 1 black with light false because "light" maps to false, and tab 2 with light
                // true. An empty or unparseable color makes parseColor throw. The catch then stops
                // the loop, so later entries keep 0 and false.
                String[] args = configs.split(",");
                if (args != null && args.length > 0) {
                    statusColor = new int[args.length];
                    statusLight = new boolean[args.length];

                    for (int index = 0; index < args.length; index++) {
                        String[] mates = args[index].split("/");
                        if (mates != null) {
                            if (mates.length == 2) {
                                statusColor[index] = Color.parseColor(mates[0]);
                                if (TextUtils.equals(mates[1], "light")) {
                                    // 沉浸
                                    statusLight[index] = Boolean.FALSE;
                                } else {
                                    // 亮色
                                    statusLight[index] = Boolean.TRUE;
                                }
                            } else {
                                if (mates.length == 1) {
                                    statusColor[index] = Color.parseColor(mates[0]);
                                    if (statusColor[index] == Color.WHITE) {
                                        statusLight[index] = Boolean.TRUE;
                                    } else {
                                        statusLight[index] = Boolean.FALSE;
                                    }
                                } else {
                                    // An entry with more than two "/" parts falls back to white
                                    // and therefore to light true.
                                    statusColor[index] = Color.WHITE;
                                    if (statusColor[index] == Color.WHITE) {
                                        statusLight[index] = Boolean.TRUE;
                                    } else {
                                        statusLight[index] = Boolean.FALSE;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据当前页面设置首页的状态栏样式。<br/>
     */
    private void onTabStatusBarColor() {
        // 根据配置设置
        if (statusColor != null) {
            // Only the light flag changes the bar here; statusColor serves just to bound the
            // index. A page beyond the configured entries leaves the bar untouched, and system
            // dark mode forces dark mode whatever the config says.
            int index = mViewPager.getCurrentItem();
            if (index < statusColor.length) {
                // 配置异常的默认设置为浅色
                boolean isLight = true;
                // 状态没有配置的按照浅色设置idx
                if (statusLight != null && index < statusLight.length) {
                    isLight = statusLight[index];
                }

                // 深色模式
                if (ActivityUtil.isDarkModeStatus(CoreKit.getContext())) {
                    StatusBarUtil.setDarkMode(getActivity());
                    return;
                }
                // 配置是浅色
                if (isLight) {
                    // 浅色
                    StatusBarUtil.setLightMode(getActivity());
                } else {
                    // 深色
                    StatusBarUtil.setDarkMode(getActivity());
                }
            }
            return;
        }
        // 默认
        if (ActivityUtil.isDarkModeStatus(CoreKit.getContext())) {
            StatusBarUtil.setDarkMode(getActivity());
        } else {
            StatusBarUtil.setLightMode(getActivity());
        }
    }

    /**
     * Each array item is split on "|", escaped because split takes a regex. The fields used are
     * title, two mipmap names and the H5 app id, plus an optional index URI as field 5, so at
     * least five fields are needed. Field 1 is not read.
     */
    private static List<TabEntity> buildLocalTabbar(String logTag) {
        Context context = CoreKit.getContext();
        Resources resources = context.getResources();
        String[] default_bottom_bar = resources.getStringArray(R.array.home_tabbar_array);
        for (String bar : default_bottom_bar) {
            L.i(logTag, bar);
        }

        String[] parts;
        int id;
        int id2;
        List<TabEntity> entitys = new ArrayList<TabEntity>();
        for (int i = 0; i < default_bottom_bar.length; i++) {
            parts = default_bottom_bar[i].split("\\|");
            // getIdentifier returns 0 when the mipmap name is not found. The two ids are passed to
            // TabEntitySimple in the order id2, id, that is, field 3 before field 2.
            id = resources.getIdentifier(parts[2], "mipmap", context.getPackageName());
            id2 = resources.getIdentifier(parts[3], "mipmap", context.getPackageName());
            String assetUri = null;
            try {
                // If this lookup fails, or the sixth field is missing, the exception is swallowed
                // and the tab has a null asset URI.
                assetUri = LinkCompat.getAssetH5Uri(parts[4], null, parts[5]);
            } catch (Exception exx) {
            }
            entitys.add(new TabEntitySimple(parts[0], id2, id, assetUri, parts[4]));
        }
        return entitys;
    }

    private void setupTabBar() {
        // 底部图标事件
        mCommonTabLayout.setTabData(mTabEntities);
        mCommonTabLayout.setOnTabSelectListener(this);

        // 重新注册页面切换监听
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onJsRoutePageSelected(int index, String callback, JSONObject callData) {
        // A later request made before the next resume overwrites an earlier one, so only the
        // latest index and callback are applied.
        setTableIndex = index;
        mJsCallback = callback;
        mJsCallData = callData;
        // 仅在前台时立即切换
        if (mResume) {
            setTabSelectImpl(Boolean.FALSE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every page change, whether from a tap, JS or code, keeps the tab strip, the status bar
        // style and the fragments' visibility events in step.
        mCommonTabLayout.setCurrentTab(position);
        onTabStatusBarColor();
        onPageEvent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    void setTabSelectImpl(boolean sm) {
        // The pending index is reset before the switch, so the onPageSelected callback that the
        // switch triggers cannot apply it a second time.
        if (this.setTableIndex != -1) {

            int index = this.setTableIndex;
            this.setTableIndex = -1;

            // 切换到指定的tabId
            mViewPager.setCurrentItem(index, sm);

            // 回调js
            if (!TextUtils.isEmpty(mJsCallback) && index < mFragments.size()) {
                // The callback runs in the fragment at the requested index, not the one shown
                // before. An index beyond mFragments skips the callback.
                WebViewFragment fragment = mFragments.get(index);
                if (fragment != null) {
                    if (fragment instanceof HybridFragment) {
                        HybridFragment hybridFragment = (HybridFragment) fragment;
                        hybridFragment.evaluateJavascript(String.valueOf(mJsCallback), mJsCallData);
                    }
                }
            }
            // The callback is cleared even when it was skipped, so it never carries over to a
            // later request.
            mJsCallback = null;
            mJsCallData = null;
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Switches without animation; the pager's onPageSelected then updates the rest of the
        // screen.
        mViewPager.setCurrentItem(position, Boolean.FALSE);
    }

    @Override
    public void onTabReselect(int position) {

    }

    private void onPageEvent(int position) {
        L.i2(TAG, StringCompat.string("onPageEvent->", position));

        // Every fragment gets exactly one event per call. For example, with three tabs and
        // position 1 they receive GONE, VISIBLE, GONE.
        ArrayList<WebViewFragment> array = new ArrayList<WebViewFragment>(mFragments);
        WebViewFragment fragment;
        int index = 0;
        int size = array.size();
        while (index < size) {
            fragment = array.get(index);
            if (position == index) {
                fragment.onPageEvent("VISIBLE");
            } else {
                fragment.onPageEvent("GONE");
            }
            index++;
        }
    }

}
