// Stand-in for the app's servers: the web endpoints: H5 pages, JS bridge APIs, media, pay.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

/**
 * Web routes. Register them in {@link #register()} with StubServer.route(...); keep their state here.
 */
public final class HybridRoutes {
    /** Textbook audio files by name, as uploaded. */
    static final Map<String, byte[]> AUDIO = new ConcurrentHashMap<>();
    /** WeChat sign-in codes that reached the page's callback. */
    public static final List<JSONObject> WX_CODES = new CopyOnWriteArrayList<>();

    private HybridRoutes() {
    }

    static void register() {
        StubServer.route("PUT", "/textbook/audio/{name}", r -> {
            AUDIO.put(r.vars.get("name"), Files.readAllBytes(r.files.get("content").toPath()));
            return StubServer.result(AUDIO.size());
        });
        StubServer.route("GET", "/textbook/audio/{name}", r -> {
            byte[] data = AUDIO.get(r.vars.get("name"));
            return data == null ? StubServer.status(NanoHTTPD.Response.Status.NOT_FOUND, "no such audio")
                    : StubServer.bytes(data, "audio/mpeg");
        });
        // The page refreshes its access token through the okhttp bridge with the refresh token of its login; the answer
        // carries a new access token, which opens a session as the login's does.
        StubServer.route("POST", "/api/v1/login/refresh", r -> {
            String mobile = FoundationRoutes.REFRESH.get(String.valueOf(r.param("refresh")));
            if (mobile == null) {
                return StubServer.status(NanoHTTPD.Response.Status.UNAUTHORIZED, "unknown refresh token");
            }
            String access = UUID.randomUUID().toString().replace("-", "");
            FoundationRoutes.SESSIONS.put(access, mobile);
            JSONObject o = new JSONObject(true);
            o.put("access", access);
            return StubServer.json(o);
        });
        // The page's WeChat sign-in callback gets the code the WeChat app returned.
        StubServer.route("GET", "/wx/auth/callback", r -> {
            JSONObject o = new JSONObject(true);
            o.put("code", r.param("code"));
            o.put("state", r.param("state"));
            WX_CODES.add(o);
            return StubServer.result(WX_CODES.size());
        });
        // Billing stand-in: an H5 pay page never takes money, every order stays unpaid.
        StubServer.route("GET", "/pay/h5/{order}", r -> NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                "text/html; charset=utf-8", "<html><body><p id=\"state\">unpaid</p><p>" + r.vars.get("order")
                        + "</p></body></html>"));
    }
}
