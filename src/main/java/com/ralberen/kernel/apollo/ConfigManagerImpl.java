/*
 * Concrete config store: startAsyn clears the local ConfigTable when the build flavor differs from
 * the one saved by the last sync, then runs startSynch on Lite.task. startSynch fetches two JSON
 * objects for the package, writes every top-level pair into ConfigTable, then refreshes EnvApi,
 * LinkCompat and the listeners. The typed getters read ConfigTable on demand and pass most values
 * through splitItem, which lets one stored value carry per-version variants.
 */
package com.ralberen.kernel.apollo;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.core.h5app.LinkCompat;
import com.ralberen.kernel.api.ApolloApi;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
import com.umeng.umcrash.UMCrash;

import java.util.Set;

import okhttp3.ResponseBody;

import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.ConfigTable;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Call;
import retrofit2.Response;

class ConfigManagerImpl extends ConfigManager {
    /**
     * Guards against posting a second sync: set before the task is posted and cleared after
     * startSynch returns, and while true startAsyn does nothing.
     */
    private boolean runAsyn = Boolean.FALSE;
    private boolean enable = Boolean.TRUE;
    /**
     * kvCache key holding the flavor recorded by the last sync attempt.
     */
    private final String CONF_ENV = "app_conf_env";


    public ConfigManagerImpl() {
        L.i(TAG, StringCompat.string("new ConfigManagerImpl() enable=", Boolean.valueOf(enable)));
    }

    @Override
    public void startAsyn() {
        if (!enable) {
            return;
        }
        L.i(TAG, "startAsyn+++", Boolean.valueOf(runAsyn));
        if (!runAsyn) {
            try {
                // A missing record reads as null, which differs from a non-null flavor and so also
                // clears the table; an exception here skips the clear but the sync still goes
                // ahead.
                String old_env = Lite.kvCache.read(CONF_ENV, null);
                String new_env = CoreKit.getFlavor();
                if (!TextUtils.equals(old_env, new_env)) {
                    L.i(TAG, "clean old version configs");
                    ConfigTable.getInstance().clear();
                }
            } catch (Exception ex) {

            }
            // Set on the calling thread before posting, so a repeat call made before the task runs
            // already sees it.
            runAsyn = Boolean.TRUE;
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    startSynch();
                    runAsyn = Boolean.FALSE;
                }
            });

        }
    }

    /**
     * Returns the response body, or null on a non-success status (whose error body is only
     * logged), on a null body, or on any exception during the call.
     */
    private JSONObject updateConfigfiles() {
        String url = EnvMode.envUri("https://dev-client-config.example", "https://client-config.example", "https://fat-client-config.example");
        ApolloApi api = RetrofitCompat.buildUrlApi(ApolloApi.class, url);
        Call<JSONObject> call = api.configfiles(CoreKit.getPkg());
        JSONObject resultInfo = null;
        try {
            try {
                Response<JSONObject> response = call.execute();

                if (response.isSuccessful()) {
                    JSONObject body = response.body();
                    if (null == body) {
                        return resultInfo;
                    }
                    resultInfo = body;
                    L.i(TAG, StringCompat.string("Response:", JSON.toJSONString(resultInfo)));
                } else {
                    ResponseBody errorBody = response.errorBody();
                    if (null != errorBody) {
                        L.i(TAG, StringCompat.string(errorBody.string()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UMCrash.generateCustomLog(e, "UmengException");
                L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(e)));
            }
        } catch (Throwable tx) {
        }
        return resultInfo;
    }

    /**
     * Same request flow as updateConfigfiles but for configApiList, without logging the successful
     * body.
     */
    private JSONObject updateConfigfilesApiList() {
        String url = EnvMode.envUri("https://dev-client-config.example", "https://client-config.example", "https://fat-client-config.example");
        ApolloApi api = RetrofitCompat.buildUrlApi(ApolloApi.class, url);
        Call<JSONObject> call = api.configApiList(CoreKit.getPkg());

        JSONObject resultInfo = null;
        try {
            try {
                Response<JSONObject> response = call.execute();

                if (response.isSuccessful()) {
                    JSONObject body = response.body();
                    if (null == body) {
                        return resultInfo;
                    }
                    resultInfo = body;
                } else {
                    ResponseBody errorBody = response.errorBody();
                    if (null != errorBody) {
                        L.i(TAG, StringCompat.string(errorBody.string()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UMCrash.generateCustomLog(e, "UmengException");
                L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(e)));
                return null;
            }
        } catch (Throwable tx) {
            return null;
        }
        return resultInfo;
    }

    /**
     * Both fetches complete before any write, and neither throws since they catch everything
     * themselves; if a write throws, the catch blocks write both objects again. A null result is
     * skipped by writeImpl, so a failed fetch leaves the stored values for its keys as they were.
     */
    public void startSynch() {
        L.i(TAG, "startSynch+++");
        JSONObject info = null;
        JSONObject infoApiIn = null;
        try {
            info = updateConfigfiles();
            infoApiIn = updateConfigfilesApiList();
            writeImpl(info);
            writeImpl(infoApiIn);
        } catch (SQLiteException e) {
            try {
                writeImpl(info);
                writeImpl(infoApiIn);
            } catch (Exception ex) {
                L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(ex)));
            }
        } catch (Exception e) {
            try {
                writeImpl(info);
                writeImpl(infoApiIn);
            } catch (Exception ex) {
                L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(ex)));
            }
        }

        // Runs after every attempt, even when both fetches returned null, so the next startAsyn
        // with the same flavor keeps the table instead of clearing it.
        Lite.kvCache.save(CONF_ENV, CoreKit.getFlavor());
        L.i(TAG, new String[]{"save version configs->", CoreKit.getFlavor()});
        //同步更新域名
        EnvApi.update();
        //同步更新短链和h5容器
        LinkCompat.install();
        //通知
        notifylistener(false);

        L.i(TAG, "startSynch---");
    }


    /**
     * Each top-level key is written with the string getString gives for it; the second object from
     * startSynch is written after the first.
     */
    private void writeImpl(JSONObject info) {
        if (null == info) {
            return;
        }
        Set<String> keys = info.keySet();
        if (null != keys) {
            for (String key : keys) {
                String value = info.getString(key);
                ConfigTable.getInstance().writeItem(key, value);
                L.i(TAG, StringCompat.string("k=", key, ",v=", StringCompat.formatLog(value)));
            }
        }
    }

    /**
     * Only text containing both a comma and a slash is read as a list of code/value entries; other
     * text is returned as is, and empty text gives null. The first entry that starts with the
     * current version code and splits into exactly two parts on "/" gives the result; with no
     * match, the whole first entry is returned. Example: "def,205/abc" gives "abc" when the code
     * is 205, and "def" when it is 300.
     */
    private String splitItem(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (content.indexOf(",") > -1 && content.indexOf("/") > -1) {
            String currentSdkVerCode = CoreKit.getVersionCode();
            String lastContent = null;
            String[] array = content.split(",");
            if (array.length > 1) {
                lastContent = array[0];
                for (String item : array) {
                    if (item.startsWith(currentSdkVerCode)) {
                        String[] split = item.split("/");
                        if (null != split && split.length == 2) {
                            lastContent = split[1];
                            return lastContent;
                        }
                    }
                }
            } else if (array.length == 1) {
                lastContent = array[0];
                return lastContent;
            }
            return lastContent;
        }
        return content;
    }

    @Override
    public boolean enableItem(String name, boolean def) {
        L.i(TAG, "enableItem");
        ConfigTable configTable = ConfigTable.getInstance();
        boolean hasKey = configTable.hasKeyValue(name);
        if (hasKey) {
            String rawValue = configTable.readItem(name, null);
            String value = splitItem(rawValue);
            if (!TextUtils.isEmpty(rawValue)) {
                try {
                    // "1" and "0" map directly; any other text goes through Boolean.parseBoolean,
                    // so "TRUE" gives true and unrecognised text gives false rather than def. An
                    // empty stored value keeps def.
                    if (TextUtils.equals(value, "1")) {
                        def = Boolean.TRUE;
                    } else if (TextUtils.equals(value, "0")) {
                        def = Boolean.FALSE;
                    } else {
                        boolean boolValue = Boolean.parseBoolean(value);
                        def = boolValue;
                    }
                } catch (Throwable tx) {
                }
            }
        }
        return def;
    }

    @Override
    public String getConfigString(String name, String def) {
        L.i(TAG, "getString");
        ConfigTable configTable = ConfigTable.getInstance();
        boolean hasKey = configTable.hasKeyValue(name);
        if (hasKey) {
            String value = configTable.readItem(name, null);
            value = splitItem(value);
            if (!TextUtils.isEmpty(value)) {
                def = value;
            }
        }
        return def;
    }

    /**
     * With byVersion false the stored text is returned without splitItem and without the empty
     * check, so a stored empty value is returned instead of def.
     */
    @Override
    public String getConfigString(String name, String def, boolean byVersion) {
        L.i(TAG, "getString");
        ConfigTable configTable = ConfigTable.getInstance();
        boolean hasKey = configTable.hasKeyValue(name);
        if (hasKey) {
            String value = configTable.readItem(name, null);
            if (byVersion) {
                value = splitItem(value);
                if (!TextUtils.isEmpty(value)) {
                    def = value;
                }
            } else {
                def = value;
            }
        }
        return def;
    }

    @Override
    public int getConfigInt(String name, int def) {
        L.i(TAG, "getInt");
        ConfigTable configTable = ConfigTable.getInstance();
        boolean hasKey = configTable.hasKeyValue(name);
        if (hasKey) {
            String value = configTable.readItem(name, null);
            value = splitItem(value);
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Non-numeric or out-of-range text, for example "3.5", leaves def unchanged.
                    int intValue = Integer.parseInt(value);
                    def = intValue;
                } catch (Throwable tx) {

                }
            }
        }
        return def;
    }

    @Override
    public void dispose() {

    }
}
