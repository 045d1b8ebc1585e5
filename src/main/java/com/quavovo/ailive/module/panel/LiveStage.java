/*
 * Abstract Stage for the live web board. It builds the page URL with app, device, OS and version
 * query parameters, and for a hybrid H5 app it also adds account, room and teacher parameters.
 * buildWebViewUrl picks the H5 app page when one is present and requested, records in AiData which
 * kind of board URL it chose, and appends a timestamp. Subclasses supply preloading and the local
 * and online reload paths.
 */
package com.quavovo.ailive.module.panel;

import android.text.TextUtils;
import android.view.View;

import com.ralberen.CoreKit;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.kernel.account.AccountCompat;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;

import org.prisavex.framework.util.StringCompat;

public abstract class LiveStage extends Stage {

    public LiveStage(AiData aiData, AiModule aiModule, View rootView) {
        super(aiData, aiModule, rootView);
    }

    /**
     * url is the prefix to append to, such as "?" or "&", and the parameters start with "app="
     * right after it. networkType is treated as an extra query string: a key it already contains
     * is not added again, and the string itself is appended last.
     */
    protected String buildUrl(String url, boolean isH5App, String networkType) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(url);

        sBuffer.append("app=");
        sBuffer.append(CoreKit.getSplashTheme());

        sBuffer.append("&device=");
        if (getData().isPad) {
            sBuffer.append("pad");
        } else {
            sBuffer.append("phone");
        }
        sBuffer.append("&os=android");


        // If the version code is not an integer, the exception is swallowed and the "&appcode="
        // key stays with an empty value.
        try {
            sBuffer.append("&appcode=");
            sBuffer.append(Integer.parseInt(CoreKit.getVersionCode()));
        } catch (Exception e) {

        }

        // A null or empty value becomes "", so the later checks always see a string.
        if (TextUtils.isEmpty(networkType) == false) {
        } else {
            networkType = "";
        }


        if (isH5App) {
            // only add the parameters that the extra query does not already carry
            if (TextUtils.indexOf(networkType, "suid=") <= -1) {
                sBuffer.append("&suid=");
                sBuffer.append(AccountCompat.getAccountUid());
            }

            if (TextUtils.indexOf(networkType, "saccount=") <= -1) {
                sBuffer.append("&saccount=");
                sBuffer.append(AccountCompat.getAccount());
            }




            if (TextUtils.indexOf(networkType, "roomId=") <= -1) {
                sBuffer.append("&roomId=");
                sBuffer.append(getData().roomId);
            }

            String imgUrl = getData().teacherImgUrl;

            if (TextUtils.indexOf(networkType, "tid=") <= -1) {
                sBuffer.append("&tid=");
                sBuffer.append(getData().teacherId);
            }

            if (TextUtils.indexOf(networkType, "tname=") <= -1) {
                sBuffer.append("&tname=");
                // The teacher name and avatar URL go through StringCompat.encode, while the other
                // values are appended as they are.
                sBuffer.append(StringCompat.encode(getData().teacherName));
            }


            if (TextUtils.indexOf(networkType, "tavatar=") <= -1) {
                sBuffer.append("&tavatar=");
                sBuffer.append(StringCompat.encode(imgUrl));
            }


            if (TextUtils.indexOf(networkType, "taccount=") <= -1) {
                sBuffer.append("&taccount=");
                sBuffer.append(getData().teacherAccount);
            }


            if (TextUtils.isEmpty(networkType) == false) {
                sBuffer.append("&");
                sBuffer.append(networkType);
            }


        }

        return sBuffer.toString();
    }


    protected final boolean isLocalUrl(String url) {
        return TextUtils.isEmpty(url) == false && url.startsWith("file");

    }


    protected String buildWebViewUrl(boolean urlData) {
        // Uses "?" when paintUrl has no query yet and "&" otherwise, so "page.html" becomes
        // "page.html?app=…" and "page.html?a=1" becomes "page.html?a=1&app=…".
        String urlType = "&";
        if (getData().paintUrl.indexOf("?") == -1) {
            urlType = "?";
        }


        // Stays "2" if the final URL is empty; otherwise it becomes "1" for a file URL and "3" for
        // any other URL.
        getData().webBoardType = "2";
        boolean isHybridApp = HybridAppManager.getInstance().hasH5App("10000110");
        String url = StringCompat.string(getData().paintUrl, buildUrl(urlType, false, null));

        // The hybrid path builds a fragment "#?app=…" with the AiData urlData as the extra query
        // and hands findH5AppUrl the plain URL as its last argument.
        if (isHybridApp && urlData) {
            String network = "#";
            network += buildUrl("?", true, getData().urlData);
            url = HybridAppManager.getInstance().findH5AppUrl("10000110", null, null, network, url);
        }


        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("file")) {
                getData().webBoardType = "1";
            } else {
                getData().webBoardType = "3";
            }
            getData().webBoardUri = url;
        }


        // Every returned URL ends with the current time in milliseconds as apptime, so each load
        // gets a distinct URL.
        return StringCompat.string(url, "&apptime=", System.currentTimeMillis());
    }


    public abstract void onAccectPreloading();

    /**
     * Called by WebReLoadFault for type 0; reloadInOnline below is called for type 1.
     */
    public abstract void reloadInLocal();

    public abstract void reloadInOnline();
}
