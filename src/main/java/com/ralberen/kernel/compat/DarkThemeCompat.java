/*
 * Reports the current light or dark mode as a string, and appends that mode plus platform and
 * status bar height parameters to URLs. Both methods read ActivityUtil.isDarkModeStatus at call
 * time, so the result follows the mode in effect at that moment.
 */
package com.ralberen.kernel.compat;

import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.common.util.sys.ScreenUtil;

import org.prisavex.framework.util.StringCompat;

/**
 * 暗黑主题实施
 */
public class DarkThemeCompat {

    public static final String makeTheme(){
        if(ActivityUtil.isDarkModeStatus(CoreKit.getContext())){
            return "dark";
        }else{
            return "light";
        }
    }

    /**
     * 增加地址参数style
     */
    public static final String buildUrl(String url){
        // Null or empty URLs, and URLs already containing "appstyle" anywhere, are returned
        // unchanged.
        if(!TextUtils.isEmpty(url) && url.indexOf("appstyle")<=-1){
            String param;
            if(ActivityUtil.isDarkModeStatus(CoreKit.getContext())){
                param = StringCompat.string("appstyle=dark&oskit=android&uish=",ScreenUtil.statusbarheight);
            }else{
                param = StringCompat.string("appstyle=light&oskit=android&uish=",ScreenUtil.statusbarheight);
            }
            // For example, "page?a=1" becomes "page?a=1&appstyle=dark&oskit=android&uish="
            // followed by ScreenUtil.statusbarheight. A URL with no "?" gets "?" as the joiner
            // instead.
            boolean contain = url.indexOf("?")>-1;
            if (contain){
                url = StringCompat.string(new String[]{url,"&",param});
            }else{
                url = StringCompat.string(new String[]{url,"?",param});
            }
        }
        return url;
    }



}
