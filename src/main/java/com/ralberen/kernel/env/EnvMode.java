/*
 * Classifies the mode string from CoreKit as dev, production or fat by exact or prefix match, and
 * picks between per-environment URLs. uriList turns the chosen URLs into host names and adds a
 * fixed set of hosts. In envUri, dev is checked first, so it wins over the other modes.
 */
package com.ralberen.kernel.env;

import android.net.Uri;
import android.text.TextUtils;

import com.ralberen.CoreKit;

import java.util.ArrayList;
import java.util.List;

public final class EnvMode {
    public static final String PRO = "pro";
    public static final String FAT = "fat";
    public static final String DEV = "dev";

    /**
     * 开发(dev)环境
     *
     * @return 配置判断
     */
    public final static boolean isEnvTest() {
        // A mode like "dev2" matches through the prefix check. A null or empty mode gives false.
        if (TextUtils.equals(CoreKit.getEnvMode(), DEV)){
            return Boolean.TRUE;
        }
        String mode = CoreKit.getEnvMode();
        if (!TextUtils.isEmpty(mode) && mode.startsWith(DEV)){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 生产环境
     *
     * @return 配置判断
     */
    public final static boolean isEnvProduction() {
        // The same rule as isEnvTest, with "pro": for example, "pro-x" counts as production.
        if (TextUtils.equals(CoreKit.getEnvMode(), PRO)){
            return Boolean.TRUE;
        }
        String mode = CoreKit.getEnvMode();
        if (!TextUtils.isEmpty(mode) && mode.startsWith(PRO)){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    /**
     * target is only checked for emptiness. The mode counts as fat when "fat" appears anywhere in
     * it, so "pro-fat" gives true.
     */
    public final static boolean isEnvFat(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return TextUtils.indexOf(CoreKit.getEnvMode(), FAT) != -1;
    }

    /**
     * 按当前环境选择地址
     *
     * @param url 开发环境地址
     * @param pro 生产环境地址
     * @return 当前环境地址
     */
    public final static String envUri(String url, String pro) {
        // A mode that is neither dev nor production, such as "fat" or null, falls back to url.
        if (isEnvTest()) {
            return url;
        }
        if (isEnvProduction()) {
            return pro;
        }
        return url;
    }

    /**
     * 按当前环境选择地址，支持FAT环境
     * @param url        开发环境地址
     * @param pro        生产环境地址
     * @param fatNetUri  fat环境地址
     * @return           URL
     */
    public final static String envUri(String url, String pro, String fatNetUri) {
        // For mode "pro-fat", isEnvTest is false, production is true and fat is true, so fatNetUri
        // is returned. For mode "fat", the last branch also gives fatNetUri. For mode "dev-fat",
        // url is returned because dev is checked first.
        if (isEnvTest()) {
            return url;
        }
        if (isEnvProduction()) {
            if (isEnvFat(fatNetUri)) {
                return fatNetUri;
            }
            return pro;
        }
        if (isEnvFat(fatNetUri)) {
            return fatNetUri;
        }
        return url;
    }

    /**
     * 当前环境地址的host
     *
     * @param url 开发环境地址
     * @param pro 生产环境地址
     * @return host，解析失败时返回原地址
     */
    private final static String envUriHost(String url, String pro) {
        String uri = envUri(url, pro);
        try {
            // If parsing throws, the empty catch leaves uri as the full URL chosen above.
            uri = Uri.parse(uri).getHost();
        }catch (Exception e){}
        return uri;
    }

    /**
     * 当前环境地址的host，支持Fat环境
     *
     * @param url        开发环境地址
     * @param pro        生产环境地址
     * @param fatNetUri  fat环境地址
     * @return           host，解析失败时返回原地址
     */
    private final static String envUriHost(String url, String pro, String fatNetUri) {
        String uri = envUri(url, pro, fatNetUri);
        try {
            uri = Uri.parse(uri).getHost();
        }catch (Exception e){}
        return uri;
    }

    /**
     * Reads the EnvApi fields at call time, so a call after EnvApi.update uses the remote values.
     * In production with the defaults, the first entry is "im-server.service.example". Six
     * environment-derived hosts come first, then the fixed ones.
     */
    public final static String[] uriList() {
        List<String> hosts = new ArrayList<>();
        hosts.add(envUriHost(EnvApi.URL_IM_TEST, EnvApi.URL_IM));
        hosts.add(envUriHost(EnvApi.URL_API_TEST, EnvApi.URL_API));
        hosts.add(envUriHost(EnvApi.URL_CARD_TEST, EnvApi.URL_CARD));
        hosts.add(envUriHost(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));

        //查询地址
        hosts.add(envUriHost(EnvApi.REPORT_TEST_URL, EnvApi.REPORT_URL));

        //配置
        hosts.add(envUriHost(EnvApi.URL_CONFIG_TEST, EnvApi.URL_CONFIG, EnvApi.URL_CONFIG_FAT));

        // These fixed hosts are added whatever the mode.
        hosts.add("joy-office-storage.service.example");
        hosts.add("dev.query.service.example");
        hosts.add("res.ops.service.example");
        hosts.add("dev.task.service.example");
        hosts.add("a.service.example");
        hosts.add("ai-lesson.service.example");

        return hosts.toArray(new String[hosts.size()]);
    }
}
