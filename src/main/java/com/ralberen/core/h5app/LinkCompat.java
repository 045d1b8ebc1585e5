package com.ralberen.core.h5app;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralberen.CoreKit;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class LinkCompat{

    private static Map<String, String> linkAssetsUri = new HashMap<>(10);

    /**
     * Returns defaultUri when the id is empty, not mapped, or its index page is missing from
     * assets; otherwise returns the folder URL joined with index.
     */
    public static  String getAssetH5Uri(String h5appId, String defaultUri, String index) {
        L.i("LinkCompat", StringCompat.string("getAssetH5Uri->h5appId=", h5appId
                , ",default=", defaultUri, ", index=", index));
        Log.e("zzzz", "容器长度："+linkAssetsUri.size());
        if (TextUtils.isEmpty(h5appId)) {
            return defaultUri;
        }

        // An empty map triggers install, so when configuration enables nothing, install runs again
        // on every call.
        if (linkAssetsUri.isEmpty()) {
            install();
        }

        String link = linkAssetsUri.get(h5appId);
        if (TextUtils.isEmpty(link)) {
            return defaultUri;
        }
        // existsIndex is false for an empty index, so index is non-empty past this point.
        if (!existsIndex(link, index)) {
            //如果没有
            return defaultUri;
        }
        // Avoids a double slash: link ".../webapp/10000000/" with index "/index.html" gives
        // ".../webapp/10000000/index.html"; index "index.html" gives the same through the plain
        // join below.
        if (!TextUtils.isEmpty(index) && link.endsWith("/") && index.startsWith("/")) {
            return StringCompat.string(link, index.substring(index.indexOf("/") + 1));
        }
        return StringCompat.string(link, index);
    }

    public static boolean hasAssetH5Uri(String h5appId) {
        // Does not call install, so it is false for every id until getAssetH5Uri or install has
        // filled the map.
        if (TextUtils.isEmpty(h5appId)) {
            return false;
        }
        return linkAssetsUri.containsKey(h5appId);
    }

    /**
     * 是否是asset类型
     */
    public static boolean isTypeAsset(String href) {
        if (TextUtils.isEmpty(href)) {
            return false;
        }
        return href.startsWith("file:///android_asset");
    }

    /**
     * 是否是远程网页
     */
    public static boolean isTypeUrl(String href) {
        if (TextUtils.isEmpty(href)) {
            return false;
        }
        return href.startsWith("http");
    }

    /**
     * 是否是文件
     */
    public static boolean isTypeFile(String href) {
        // Also true for asset hrefs, which start with file: too, so check isTypeAsset first when
        // the two must be told apart.
        if (TextUtils.isEmpty(href)) {
            return false;
        }
        return href.startsWith("file:");
    }

    /**
     * Reduces link to an asset path and looks for index.html in it, adding the first segment of
     * index when that segment is a subfolder; any exception from the asset lookup gives false.
     */
    private static boolean existsIndex(String link, String index) {
        L.i("LinkCompat", new String[]{"existsIndex->", link});
        if (TextUtils.isEmpty(index)) {
            return false;
        }

        boolean find = false;
        AssetManager assetManager = CoreKit.getContext().getAssets();
        try {
            String rightLink = link.replaceAll("file:///android_asset/", "");
            int indexXG = rightLink.lastIndexOf("/");
            if (indexXG != -1) {
                rightLink = rightLink.substring(0, indexXG);
            }
            if (!TextUtils.isEmpty(index)) {
                // Index "/sub/index.html" yields first segment "sub", so the folder checked is
                // "webapp/10000000/sub"; "/index.html" adds nothing, and deeper segments are
                // ignored.
                String[] values = (index.startsWith("/") ? index.substring(1) : index).split("/");
                if (values != null) {
                    String value = values[0];
                    if (!value.startsWith("index.html")) {
                        rightLink = StringCompat.string(rightLink, "/", value);
                    }
                }
            }
            // AssetManager.list gives the names directly inside the folder, and only an entry
            // named exactly index.html counts.
            String[] list = assetManager.list(rightLink);
            if (list != null) {
                for (String link2 : list) {
                    if (link2.equals("index.html")) {
                        find = true;
                        break;
                    }
                }
            }
            L.i("LinkCompat", "existsIndex->", find, " path=", rightLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return find;
    }

    public static void install() {
        L.i("LinkCompat", "install");
        // Fallback used when the config has no value: four ids in production, nothing otherwise.
        String envMode = EnvMode.isEnvProduction()
                ? "10000000,10000100,10000110,10000200" : "";
        String enableItem = ApolloCompat.readConf("app.h5.in_v2", envMode);
        // Nothing enabled: drop earlier entries so no id resolves to a bundled copy.
        if (TextUtils.isEmpty(enableItem)) {
            L.i("LinkCompat", "enableItem->none");
            if (linkAssetsUri != null && !linkAssetsUri.isEmpty()) {
                linkAssetsUri.clear();
            }
            return;
        }

        List<String> list = new ArrayList<>();
        String[] enableItemArray = enableItem.split(",");
        if (enableItemArray == null) {
            return;
        }
        list.addAll(Arrays.asList(enableItemArray));

        L.i("LinkCompat", "enableItem->enable");
        AssetManager assetManager = CoreKit.getContext().getAssets();
        try {
            if (Lite.api != null) {
                Lite.api.getApiType();
            }
            String rootPath = "webapp";
            // Each direct child of assets/webapp is a candidate app folder.
            String[] assetsList = assetManager.list(rootPath);
            L.i("LinkCompat", StringCompat.string("path=", rootPath,
                    ",list->", assetsList != null, ",list-size=", assetsList.length));

            if (assetsList != null) {
                for (String fileName : assetsList) {
                    L.i("LinkCompat", StringCompat.string("path->", fileName));
                    // Folders not named in the config are skipped even if they look like app ids;
                    // the map is not cleared on this path, so ids added by an earlier install
                    // stay.
                    if (!list.contains(fileName)) {
                        continue;
                    }
                    if (isH5AppId(fileName)) {
                        linkAssetsUri.put(fileName,
                                StringCompat.string("file:///android_asset/", rootPath, "/", fileName, "/"));
                    }
                }
            }

            // Copy used only to log each mapped id and URI.
            Map<String, String> temp = new HashMap<>(linkAssetsUri);
            for (String id : temp.keySet()) {
                L.i("LinkCompat", StringCompat.string("read id->", id, ",uri=", temp.get(id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "10000100" passes, while "1000010" (7 characters) and "20000000" fail.
     */
    private static boolean isH5AppId(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.startsWith("10") && fileName.length() == 8;
    }

}
