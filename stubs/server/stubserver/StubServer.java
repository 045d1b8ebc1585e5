// Stand-in for the app's own servers (API, IM, media, card, query, logs, H5 packages, config server): one NanoHTTPD on a loopback address, ports 80 and 443.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * The stand-in server. Every host the code names resolves to this checkout's loopback address (127.a.b.c) through
 * the hosts file that the build writes (target/stub-hosts, -Djdk.net.hosts.file), where the server listens; https uses target/stub-server.p12, whose certificate the
 * test JVM trusts (-Djavax.net.ssl.trustStore=target/stub-trust.p12).
 * <p>
 * Routes: {@link #route(String, String, Handler)} with a method ("GET", "POST", "PUT", "DELETE" or "*") and a
 * path pattern ("/a/{id}/b", "{x}" matches one segment, a trailing "*" matches the rest). Each area registers its
 * routes in its own class (FoundationRoutes, HybridRoutes, ChatRoutes, LiveRoutes, AiLiveRoutes, AppRoutes) and
 * keeps its state there, in memory. A route may be bound to one host with {@link #route(String, String, String, Handler)}.
 * <p>
 * Tests call {@link #start()} (idempotent) before the app's code makes its requests; {@link #main} runs it alone.
 */
public final class StubServer {

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        /** Query and form parameters (first value of each). */
        public final Map<String, String> params;
        /** Values of the "{name}" segments of the route's pattern, and "*" for the rest of the path. */
        public final Map<String, String> vars = new HashMap<>();
        /** Header names are lower case. */
        public final Map<String, String> headers;
        /** Raw body of a JSON (or other non-form) POST and of a PUT; null otherwise. */
        public final String body;
        /** Uploaded multipart files, and a PUT's body as sent under "content": field name to a temporary file. */
        public final Map<String, File> files;

        Request(String method, String host, String path, Map<String, String> params, Map<String, String> headers,
                String body, Map<String, File> files) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.files = files;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The body parsed as a JSON object (empty when there is none). */
        public JSONObject json() {
            if (body == null || body.trim().isEmpty() || !body.trim().startsWith("{")) {
                return new JSONObject();
            }
            return JSON.parseObject(body);
        }

        /** A parameter or, failing that, a field of the JSON body. */
        public String value(String name) {
            String v = params.get(name);
            return v != null ? v : json().getString(name);
        }
    }

    public interface Handler {
        NanoHTTPD.Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String host;
        final String[] pattern;

        final Handler handler;

        Route(String method, String host, String pattern, Handler handler) {
            this.method = method;
            this.host = host;
            this.pattern = split(pattern);
            this.handler = handler;
        }

        boolean matches(Request r) {
            // A HEAD request (download code asks for a file's status first) is answered by the GET route.
            String asked = "HEAD".equals(r.method) ? "GET" : r.method;
            if (!"*".equals(method) && !method.equals(asked)) {
                return false;
            }
            if (host != null && !host.equalsIgnoreCase(r.host)) {
                return false;
            }
            String[] parts = split(r.path);
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                if ("*".equals(pattern[i])) {
                    vars.put("*", String.join("/", java.util.Arrays.copyOfRange(parts, Math.min(i, parts.length), parts.length)));
                    r.vars.putAll(vars);
                    return true;
                }
                if (i >= parts.length) {
                    return false;
                }
                if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
                } else if (!pattern[i].equals(parts[i])) {
                    return false;
                }
            }
            if (parts.length != pattern.length) {
                return false;
            }
            r.vars.putAll(vars);
            return true;
        }

        static String[] split(String path) {
            String p = path.replaceAll("/+", "/");
            if (p.startsWith("/")) {
                p = p.substring(1);
            }
            if (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            return p.isEmpty() ? new String[0] : p.split("/");
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    private static Http http;
    private static Http https;

    private StubServer() {
    }

    public static synchronized void route(String method, String path, Handler handler) {
        ROUTES.add(new Route(method, null, path, handler));
    }

    public static synchronized void route(String method, String host, String path, Handler handler) {
        ROUTES.add(new Route(method, host, path, handler));
    }

    /**
     * Starts the server once per class loader (each Robolectric sandbox has its own; a server that another
     * sandbox started is stopped first, so the routes and state of the running tests answer).
     */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        Object old = System.getProperties().get("stubserver.stop");
        if (old instanceof Runnable) {
            ((Runnable) old).run();
        }
        FoundationRoutes.register();
        HybridRoutes.register();
        ChatRoutes.register();
        LiveRoutes.register();
        AiLiveRoutes.register();
        AppRoutes.register();
        try {
            String address = address();
            http = new Http(address, Integer.getInteger("stubserver.http", 80));
            https = new Http(address, Integer.getInteger("stubserver.https", 443));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            https.makeSecure(NanoHTTPD.makeSSLSocketFactory(ks, kmf), null);
            http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            https.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.getProperties().put("stubserver.stop", (Runnable) StubServer::stop);
    }

    /** The loopback address that the hosts file gives the code's host names (127.0.0.1 without one). */
    static String address() throws java.io.IOException {
        String address = "127.0.0.1";
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "target/stub-hosts"));
        if (hosts.exists()) {
            for (String line : Files.readAllLines(hosts.toPath())) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length > 1 && !"localhost".equals(parts[1])) {
                    address = parts[0];
                }
            }
        }
        return address;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop();
        }
        if (https != null) {
            https.stop();
        }
        http = null;
        https = null;
        ROUTES.clear();
    }

    /** The README's start command runs this (test class path). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + address() + ":80 and :443");
        Thread.currentThread().join();
    }

    // ---- replies ----

    public static NanoHTTPD.Response json(Object body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8",
                JSON.toJSONString(body));
    }

    /** remote.result.Result / ResultList: {errcode: 200, errmsg, data}. */
    public static NanoHTTPD.Response result(Object data) {
        return envelope(200, "ok", data);
    }

    /** A Result with another errcode (e.g. 1004 for a refused login). */
    public static NanoHTTPD.Response envelope(int errcode, String errmsg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", errcode);
        o.put("errmsg", errmsg);
        o.put("data", data);
        return json(o);
    }

    /** remote.result.IMResult: {code: 200, msg, data}. */
    public static NanoHTTPD.Response imResult(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("msg", "ok");
        o.put("data", data);
        return json(o);
    }

    /** remote.result2.ResultV2: {code: 200, success: true, msg, data}. */
    public static NanoHTTPD.Response resultV2(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("success", true);
        o.put("msg", "ok");
        o.put("data", data);
        return json(o);
    }

    public static NanoHTTPD.Response bytes(byte[] data, String mime) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new ByteArrayInputStream(data), data.length);
    }

    public static NanoHTTPD.Response status(NanoHTTPD.Response.IStatus status, String text) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain", text);
    }

    /** The base URL of this server for a path, as the code's host names would give it (for links it hands out). */
    public static String url(Request request, String path) {
        return (request.headers.containsKey("x-stub-https") ? "https://" : "http://") + request.host + path;
    }

    // ---- the server ----

    private static final class Http extends NanoHTTPD {
        private final boolean secure;

        Http(String address, int port) {
            super(address, port);
            this.secure = port == Integer.getInteger("stubserver.https", 443);
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                Map<String, String> files = new HashMap<>();
                Method m = session.getMethod();
                if (Method.POST.equals(m) || Method.PUT.equals(m) || Method.PATCH.equals(m)) {
                    session.parseBody(files);
                }
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                    if (!e.getValue().isEmpty()) {
                        params.put(e.getKey(), e.getValue().get(0));
                    }
                }
                String body = files.remove("postData");
                String content = files.get("content");
                if (content != null) {
                    body = new String(Files.readAllBytes(Paths.get(content)), StandardCharsets.UTF_8);
                }
                Map<String, File> uploads = new HashMap<>();
                for (Map.Entry<String, String> e : files.entrySet()) {
                    uploads.put(e.getKey(), new File(e.getValue()));
                }
                Map<String, String> headers = new HashMap<>(session.getHeaders());
                if (secure) {
                    headers.put("x-stub-https", "1");
                }
                String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
                Request r = new Request(m.name(), host, session.getUri(), params, headers, body, uploads);
                Route found = null;
                synchronized (StubServer.class) {
                    for (Route route : ROUTES) {
                        if (route.matches(r)) {
                            found = route;
                            break;
                        }
                    }
                }
                if (found == null) {
                    System.err.println("stand-in server: no route for " + m + " " + host + session.getUri());
                    return status(Response.Status.NOT_FOUND, "no route for " + m + " " + session.getUri());
                }
                return found.handler.handle(r);
            } catch (Exception e) {
                e.printStackTrace();
                return status(Response.Status.INTERNAL_ERROR, String.valueOf(e));
            }
        }
    }
}
