/*
 * Builds the app's DNS, has the server serve an H5 page, and feeds requests to
 * WebResCompat.shouldInterceptRequest: a GET over https comes back as a full response loaded
 * through the app's client, while a POST and a file URL give null.
 */
package org.prisavex.framework.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.ralberen.FoundationSetup;
import com.ralberen.remote.RetrofitCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.FoundationRoutes;

/**
 * The app's HTTP client resolves through AliDns, and the web views' GET requests are
 * loaded through that client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class WebResCompatTest {

    @Test
    public void webRequestsAreLoadedThroughTheAppClientAndItsDns() throws Exception {
        FoundationSetup.install();
        // Builds the DNS before the lookup below, which goes through AliDns.getInstance().
        RetrofitCompat.buildDns();
        // The server serves this HTML under h5/online/10000200/dns.html, the path requested below.
        FoundationRoutes.putH5Page("10000200", "dns.html", "<p>resolved</p>");
        // The hosts setting points the code's host names at this machine.
        assertTrue(AliDns.getInstance().lookup("static-cdn.example").get(0).isLoopbackAddress());

        // A null WebView is passed; the response depends only on the request.
        WebResourceResponse response = WebResCompat.shouldInterceptRequest(null,
                FoundationSetup.request("GET", "https://static-cdn.example/h5/online/10000200/dns.html"));

        assertEquals(200, response.getStatusCode());
        assertEquals("text/html", response.getMimeType());
        // The body reaches the caller unchanged, read back as UTF-8.
        assertEquals("<p>resolved</p>", read(response.getData()));
        // Only GET over http(s) is taken over; the web view loads the rest itself.
        assertNull(WebResCompat.shouldInterceptRequest(null, FoundationSetup.request("POST", "https://static-cdn.example/h5/online/10000200/dns.html")));
        assertNull(WebResCompat.shouldInterceptRequest(null, FoundationSetup.request("GET", "file:///android_asset/webapp/index.html")));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Decodes only after all bytes are collected, so a character split across two reads still
        // decodes correctly.
        return out.toString("UTF-8");
    }
}
