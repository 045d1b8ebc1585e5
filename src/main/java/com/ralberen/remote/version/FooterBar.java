/*
 * Holds a bottom-bar configuration (title, description and ordered items) and turns it into
 * TabBarItem objects. getTabbars looks up one web app through HybridAppManager by a fixed id and
 * passes that app's FooterBar to buildTabBars. buildTabBars maps each FooterBarItem to one
 * TabBarItem, building file locations from the item's installed app path. It also preloads each
 * icon through GlideCompat and swaps in a "dark" icon pair when the device is in dark mode. A
 * missing app, footer bar or item list gives null, not an empty list.
 */
package com.ralberen.remote.version;

import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.core.tabbar.entity.TabBarItem;
import com.ralberen.kernel.compat.GlideCompat;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.util.StringCompat;

public class FooterBar {
    private String title;
    private String describe;

    /**
     * Items in display order; a null or empty list makes buildTabBars return null.
     */
    private List<FooterBarItem> footBarList;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public List<FooterBarItem> getFootBarList() {
        return footBarList;
    }

    public void setFootBarList(List<FooterBarItem> footBarList) {
        this.footBarList = footBarList;
    }

    /**
     * Returns null when findWebApp finds no app, and also when that app has no footer bar or
     * items; exceptions from the lookup propagate to the caller.
     */
    public static List<TabBarItem> getTabbars()  throws Exception {
        WebAppInfo webAppInfo = HybridAppManager.getInstance().findWebApp("10000000",true);
        if(webAppInfo!=null) {
            return buildTabBars(webAppInfo.getFooterBar());
        } else {
            L.i("FooterBar", StringCompat.string("WebAppInfo=",(webAppInfo!=null)));
        }

        return null;
    }


    /**
     * Output order matches footBarList order, one tab per item. The result is either null or
     * non-empty, because the list is only created once the first item is reached.
     */
    public static List<TabBarItem> buildTabBars(FooterBar footerBar) throws  Exception {
        if (footerBar==null) {
            return null;
        }

        List<TabBarItem> tmpTabbars = null;
        if (null != footerBar) {
            if ((null != footerBar.footBarList) && (!footerBar.footBarList.isEmpty())) {
                List<FooterBarItem> footerBarItems = footerBar.getFootBarList();
                L.i("FooterBar", StringCompat.string("menu size=", footerBarItems.size()));

                // Dark mode is read once before the loop, so every item in one call uses the same
                // decision.
                boolean isDarkModel = ActivityUtil.isDarkModeStatus(CoreKit.getContext());
                for (FooterBarItem item : footerBarItems) {
                    TabBarItem tabBarItem = new TabBarItem();

                    // The path is looked up per item from the item's own app id, so tabs can point
                    // into different apps.
                    String h5AppPath = HybridAppManager.getInstance().findWebAppPath(item.getH5_appid());

                    tabBarItem.setName(item.getTitle());
                    tabBarItem.setIconSelectUrl(item.getIcon_active());
                    tabBarItem.setIconUrl(item.getIcon());
                    // Only items whose app id equals the id used by getTabbars insert file_path
                    // into the file URL and take the index from file_path plus "/index.html".
                    // Other items append file_url straight after the app path and use app path
                    // plus file_path as the index.
                    if(TextUtils.equals(item.getH5_appid(),"10000000")) {
                        tabBarItem.setFileurl(StringCompat.string("file://", h5AppPath, item.getFile_path(), item.getFile_url()));
                        tabBarItem.setFileIndex(StringCompat.string(h5AppPath, item.getFile_path(), "/index.html"));
                        // In both branches the tab's URL is the same as its file URL.
                        tabBarItem.setUrl(tabBarItem.getFileurl());
                    } else {
                        tabBarItem.setFileurl(StringCompat.string("file://", h5AppPath, item.getFile_url()));
                        tabBarItem.setFileIndex(StringCompat.string(h5AppPath, item.getFile_path()));
                        tabBarItem.setUrl(tabBarItem.getFileurl());
                    }


                    // Unlike the file URL, this value leaves out the app path and is built the
                    // same way for both branches.
                    tabBarItem.setFileIndexUri(StringCompat.string(item.getFile_path(), item.getFile_url()));
                    tabBarItem.setH5_appid(item.getH5_appid());

                    // Created lazily, so input with no items never produces an empty list.
                    if(tmpTabbars==null){
                        tmpTabbars = new ArrayList<TabBarItem>();
                    }

                        // A failure while preloading or while reading extra icons is printed and
                        // swallowed. The tab is still added with whichever icon URLs were set
                        // before the failure.
                        try {

                            if (!TextUtils.isEmpty(item.getIcon())) {
                                GlideCompat.preload(CoreKit.getContext(), item.getIcon());
                            }
                            if (!TextUtils.isEmpty(item.getIcon_active())) {
                                GlideCompat.preload(CoreKit.getContext(), item.getIcon_active());
                            }


                            List<FooterIcon> footerIconList = item.getExtend_ico();
                            if(footerIconList!=null && !footerIconList.isEmpty()){
                                for (FooterIcon footerIcon:footerIconList) {
                                    // An extra icon entry is only preloaded or used when both its
                                    // normal and active icons are non-empty.
                                    if (!TextUtils.isEmpty(footerIcon.getIcon()) &&
                                            !TextUtils.isEmpty(footerIcon.getIcon_active())) {
                                        GlideCompat.preload(CoreKit.getContext(), footerIcon.getIcon());
                                        GlideCompat.preload(CoreKit.getContext(), footerIcon.getIcon_active());
                                        // The name match is exact and case-sensitive. If several
                                        // entries are named "dark", the last one in the list
                                        // decides the tab's icons.
                                        boolean isDarkIcon = TextUtils.equals(footerIcon.getName(), "dark");
                                        if (isDarkModel && isDarkIcon) {
                                            tabBarItem.setIconSelectUrl(footerIcon.getIcon_active());
                                            tabBarItem.setIconUrl(footerIcon.getIcon());
                                        }
                                    }
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    // Added after the try block, so an icon error never drops a tab from the
                    // result.
                    tmpTabbars.add(tabBarItem);
                }
            }
        }

        return tmpTabbars;
    }
}
