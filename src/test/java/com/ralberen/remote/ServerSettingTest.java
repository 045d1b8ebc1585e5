package com.ralberen.remote;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.api.ApolloApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.prisavex.framework.dao.DataBaseManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import stubserver.StubServer;

/**
 * The setting (hosts file + trust store in surefire's argLine) takes the code's host names to the stand-in
 * server on this machine, over https with a checked certificate and over http, through the app's own client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSettingTest {

    @Test
    public void codeHostNamesReachTheStandInOverHttpsAndHttp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataBaseManager.install(app);
        StorageUtil.init(app, null);
        StubServer.start();
        stubserver.FoundationRoutes.config("com.cytetor.quavovo", "devclient.api_list").put("http_c_time", "20");
        ApolloApi api = RetrofitCompat.buildUrlApi(ApolloApi.class, "https://client-config.example");
        Call<JSONObject> call = api.configApiList("com.cytetor.quavovo");
        assertEquals("20", call.execute().body().getString("http_c_time"));
        OkHttpClient client = RetrofitCompat.buildOKHttpClient();
        try (Response r = client.newCall(new Request.Builder()
                .url("http://logs.service.example/configfiles/json/com.cytetor.quavovo/default/devclient.api_list").build()).execute()) {
            assertEquals("{\"http_c_time\":\"20\"}", r.body().string());
        }
    }
}
