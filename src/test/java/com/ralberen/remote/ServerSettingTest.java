package com.ralberen.remote;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * The setting (hosts file + trust store in surefire's argLine) takes the code's host names to the stand-in
 * server on this machine, over https with a checked certificate and over http.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSettingTest {

    @Test
    public void codeHostNamesReachTheStandInOverHttpsAndHttp() throws Exception {
        StubServer.start();
        OkHttpClient client = new OkHttpClient();
        String url = "https://client-config.example/configfiles/json/com.cytetor.quavovo/default/devclient.api_list";
        Request put = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"http_c_time\":\"20\"}")).build();
        try (Response r = client.newCall(put).execute()) {
            assertEquals(200, r.code());
        }
        try (Response r = client.newCall(new Request.Builder()
                .url("http://logs.service.example/configfiles/json/com.cytetor.quavovo/default/devclient.api_list").build()).execute()) {
            assertEquals("{\"http_c_time\":\"20\"}", r.body().string());
        }
    }
}
