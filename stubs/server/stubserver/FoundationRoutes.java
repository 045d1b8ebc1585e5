// Stand-in for the app's servers: the foundation endpoints (config server, accounts, splash images, lessons, H5 packages, version, quick phrases, resource lists, analytics).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Foundation routes and their state. Tests put state in with the static methods
 * (addAccount, addLesson, addSplash, ...) or with the app's own requests, and read what the app sent from the
 * public fields.
 */
public final class FoundationRoutes {

    /** Config server: app id + "/" + namespace to its keys. */
    public static final Map<String, Map<String, String>> CONFIG = new ConcurrentHashMap<>();
    /** Accounts by mobile: the AccountItem fields (salt included). */
    public static final Map<String, JSONObject> ACCOUNTS = new ConcurrentHashMap<>();
    /** Open sessions: session id (cookie PHPSESSID, also the account's access token) to mobile. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Refresh tokens handed out at login, to the account's mobile. */
    public static final Map<String, String> REFRESH = new ConcurrentHashMap<>();
    /** Lessons by mobile: CalendarLessonItem objects {date, list: [{lessontype, time}]}. */
    public static final Map<String, List<JSONObject>> LESSONS = new ConcurrentHashMap<>();
    /** Splash images: WelcomeEntity objects {image, url}. */
    public static final List<JSONObject> SPLASH = new CopyOnWriteArrayList<>();
    /** The splash logo (ResultData.splash of get_images_v2); null for none. */
    public static volatile String splashLogo;
    /** Icon names served under /h5/icons/: the tab bar's, the avatar and the splash images added there. */
    public static final Set<String> ICONS = ConcurrentHashMap.newKeySet();
    /** H5 packages by app id. */
    public static final Map<String, H5App> H5_APPS = new ConcurrentHashMap<>();
    /** Released app versions by package id, newest last: VersionMarsData objects. */
    public static final Map<String, List<JSONObject>> VERSIONS = new ConcurrentHashMap<>();
    /** Chat quick phrases: PhraseEntity objects {chinese_prompt, english_prompt}. */
    public static final List<JSONObject> PHRASES = new CopyOnWriteArrayList<>();
    /** Lesson resources by lesson id: ResItems objects {name, item: [urls], talktime}. */
    public static final Map<String, List<JSONObject>> RESOURCES = new ConcurrentHashMap<>();
    /** Analytics received: PUT push bodies (LogEventRequest {info, data}) and the interface/log/* bodies. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    private static final AtomicInteger NEXT_UID = new AtomicInteger(10001);
    private static final String CDN = "https://static-cdn.example";
    /** A 1x1 PNG: the placeholder art of the tab bar icons. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** One H5 package: its pages (path in the zip to content) and its version, raised by each change. */
    public static final class H5App {
        public final String appId;
        public final String name;
        public volatile int version = 1;
        public final Map<String, String> pages = new LinkedHashMap<>();
        public volatile JSONObject footerBar;

        H5App(String appId, String name) {
            this.appId = appId;
            this.name = name;
        }

        synchronized byte[] zip() throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, String> p : pages.entrySet()) {
                    zip.putNextEntry(new ZipEntry(p.getKey()));
                    zip.write(p.getValue().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        }

        JSONObject info() {
            JSONObject o = new JSONObject(true);
            o.put("h5_appid", appId);
            o.put("h5_appkey", appId);
            o.put("h5_appName", name);
            o.put("h5_app_type", 0);
            o.put("version", version);
            o.put("hyVersion", 0);
            o.put("filename", CDN + "/h5/" + appId + "V" + version + ".zip");
            o.put("online_url", CDN + "/h5/online/" + appId + "/index.html");
            o.put("h5_app_ext", new JSONObject());
            o.put("footerBar", footerBar);
            return o;
        }
    }

    private FoundationRoutes() {
    }

    public static Map<String, String> config(String appId, String namespace) {
        return CONFIG.computeIfAbsent(appId + "/" + namespace, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Makes an account and answers its salt (the login code the app sends with the mobile). */
    public static String addAccount(String mobile, String nickname) {
        JSONObject a = new JSONObject(true);
        a.put("mobile", mobile);
        a.put("salt", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        a.put("uid", String.valueOf(NEXT_UID.getAndIncrement()));
        a.put("uniacid", "1");
        a.put("uni_type", "1");
        a.put("status", 1);
        a.put("agora_login", 1);
        a.put("acid", "1");
        a.put("nickname", nickname);
        a.put("realname", nickname);
        a.put("gender", "1");
        a.put("avatar", CDN + "/h5/icons/avatar.png");
        ICONS.add("avatar.png");
        a.put("tel", mobile);
        ACCOUNTS.put(mobile, a);
        return a.getString("salt");
    }

    public static void addLesson(String mobile, String date, String lessontype, String time) {
        List<JSONObject> days = LESSONS.computeIfAbsent(mobile, k -> new CopyOnWriteArrayList<>());
        synchronized (days) {
            JSONObject day = null;
            for (JSONObject d : days) {
                if (date.equals(d.getString("date"))) {
                    day = d;
                }
            }
            if (day == null) {
                day = new JSONObject(true);
                day.put("date", date);
                day.put("list", new JSONArray());
                days.add(day);
            }
            JSONObject lesson = new JSONObject(true);
            lesson.put("lessontype", lessontype);
            lesson.put("time", time);
            day.getJSONArray("list").add(lesson);
        }
    }

    public static void addSplash(String image, String url) {
        JSONObject o = new JSONObject(true);
        o.put("image", image);
        o.put("url", url);
        SPLASH.add(o);
        if (image.startsWith(CDN + "/h5/icons/")) {
            ICONS.add(image.substring(CDN.length() + "/h5/icons/".length()));
        }
    }

    /** Changes (or adds) one page of an H5 package; its version goes up, so the app downloads it again. */
    public static void putH5Page(String appId, String path, String html) {
        H5App app = H5_APPS.get(appId);
        synchronized (app) {
            app.pages.put(path, html);
            app.version++;
        }
    }

    public static void addVersion(String pkg, JSONObject versionMarsData) {
        VERSIONS.computeIfAbsent(pkg, k -> new CopyOnWriteArrayList<>()).add(versionMarsData);
    }

    public static void addPhrase(String chinese, String english) {
        JSONObject o = new JSONObject(true);
        o.put("chinese_prompt", chinese);
        o.put("english_prompt", english);
        PHRASES.add(o);
    }

    public static void addResources(String lessonId, String name, String talktime, String... urls) {
        JSONObject o = new JSONObject(true);
        o.put("name", name);
        o.put("talktime", talktime);
        o.put("item", new JSONArray(new ArrayList<>(java.util.Arrays.asList(urls))));
        RESOURCES.computeIfAbsent(lessonId, k -> new CopyOnWriteArrayList<>()).add(o);
    }

    private static String page(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1></body></html>\n";
    }

    private static H5App h5(String appId, String name) {
        H5App app = new H5App(appId, name);
        app.pages.put("index.html", page(name));
        H5_APPS.put(appId, app);
        return app;
    }

    /** The session of a request: its PHPSESSID cookie, else its "Authorization: Bearer" token. */
    static String session(StubServer.Request r) {
        String cookie = r.headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && "PHPSESSID".equals(kv[0]) && SESSIONS.containsKey(kv[1])) {
                    return kv[1];
                }
            }
        }
        String auth = r.headers.get("authorization");
        if (auth != null && auth.startsWith("Bearer ") && SESSIONS.containsKey(auth.substring(7))) {
            return auth.substring(7);
        }
        return null;
    }

    /** The account of the request's session, or null. */
    public static JSONObject account(StubServer.Request r) {
        String s = session(r);
        return s == null ? null : ACCOUNTS.get(SESSIONS.get(s));
    }

    static void register() {
        // The H5 packages that the code names; the home package has a footer bar of three tabs.
        H5App home = h5("10000000", "home");
        JSONArray tabs = new JSONArray();
        for (String tab : new String[]{"home", "course", "mine"}) {
            home.pages.put(tab + "/index.html", page(tab));
            JSONObject item = new JSONObject(true);
            item.put("title", tab);
            item.put("h5_appid", "10000000");
            item.put("file_path", "/" + tab);
            item.put("file_url", "/index.html");
            item.put("icon", CDN + "/h5/icons/" + tab + ".png");
            item.put("icon_active", CDN + "/h5/icons/" + tab + "_active.png");
            ICONS.add(tab + ".png");
            ICONS.add(tab + "_active.png");
            item.put("extend_ico", new JSONArray());
            tabs.add(item);
        }
        JSONObject bar = new JSONObject(true);
        bar.put("title", "home");
        bar.put("describe", "footer bar");
        bar.put("footBarList", tabs);
        home.footerBar = bar;
        h5("10000100", "live board");
        h5("10000110", "ai class");
        h5("10000200", "web page");
        // The config server lets the app install the packages it serves.
        config("com.cytetor.quavovo", "application").put("app_h5_ext", String.join(",", H5_APPS.keySet()));

        // Config server (Apollo's configfiles API): GET answers a namespace's keys.
        StubServer.route("GET", "/configfiles/json/{appid}/{cluster}/{namespace}", r -> {
            // The cluster in the path is never read, so every cluster answers the same keys,
            // whereas Apollo keeps a namespace's keys separately for each cluster.
            Map<String, String> keys = config(r.vars.get("appid"), r.vars.get("namespace"));
            synchronized (keys) {
                return StubServer.json(new JSONObject(new LinkedHashMap<>(keys)));
            }
        });

        // Accounts: login with mobile + code (the account's salt) opens a session; logout ends it.
        StubServer.route("POST", "/app/interface/login/login_v2", r -> {
            JSONObject a = ACCOUNTS.get(String.valueOf(r.param("mobile")));
            if (a == null || !a.getString("salt").equals(r.param("code"))) {
                return StubServer.envelope(1004, "wrong mobile or code", null);
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(session, a.getString("mobile"));
            JSONObject data = new JSONObject(new LinkedHashMap<>(a));
            data.remove("mobile");
            data.put("access", session);
            String refresh = UUID.randomUUID().toString().replace("-", "");
            REFRESH.put(refresh, a.getString("mobile"));
            data.put("refresh", refresh);
            NanoHTTPD.Response res = StubServer.result(data);
            res.addHeader("Set-Cookie", "PHPSESSID=" + session + "; Path=/");
            return res;
        });
        StubServer.route("POST", "/app/interface/login/logout", r -> {
            String s = session(r);
            if (s == null) {
                return StubServer.envelope(1006, "not logged in", null);
            }
            SESSIONS.remove(s);
            NanoHTTPD.Response res = StubServer.result(null);
            res.addHeader("Set-Cookie", "PHPSESSID=deleted; Path=/; Max-Age=0");
            return res;
        });
        StubServer.route("POST", "/app/interface/Welcome/get_images_v2", r -> {
            JSONObject data = new JSONObject(true);
            data.put("list", new ArrayList<>(SPLASH));
            data.put("splash", splashLogo);
            return StubServer.result(data);
        });
        StubServer.route("POST", "/app/interface/homepage/get_classes_v2", r -> {
            JSONObject a = account(r);
            if (a == null) {
                return StubServer.envelope(1006, "not logged in", null);
            }
            List<JSONObject> days = LESSONS.getOrDefault(a.getString("mobile"), Collections.emptyList());
            JSONObject data = new JSONObject(true);
            data.put("header_title", a.getString("nickname"));
            data.put("list", new ArrayList<>(days));
            data.put("first_access", 0);
            return StubServer.result(data);
        });

        // H5 packages: the list for the client's hybrid version, and each package's zip built from its pages.
        StubServer.route("POST", "/interface/clientVersion/h5AppShow", r -> {
            int hyVersion = r.param("hyVersion") == null ? 0 : Integer.parseInt(r.param("hyVersion"));
            List<JSONObject> list = new ArrayList<>();
            for (H5App app : H5_APPS.values()) {
                JSONObject info = app.info();
                if (info.getIntValue("hyVersion") <= hyVersion) {
                    list.add(info);
                }
            }
            list.sort((a, b) -> a.getString("h5_appid").compareTo(b.getString("h5_appid")));
            return StubServer.result(list);
        });
        StubServer.route("GET", "/h5/{file}", r -> {
            String file = r.vars.get("file");
            H5App app = H5_APPS.get(file.replaceAll("V\\d+\\.zip$", ""));
            if (app == null || !file.equals(app.appId + "V" + app.version + ".zip")) {
                return StubServer.status(NanoHTTPD.Response.Status.NOT_FOUND, "no package " + file);
            }
            return StubServer.bytes(app.zip(), "application/zip");
        });
        StubServer.route("GET", "/h5/online/{appid}/*", r -> {
            H5App app = H5_APPS.get(r.vars.get("appid"));
            String html = app == null ? null : app.pages.get(r.vars.get("*"));
            return html == null ? StubServer.status(NanoHTTPD.Response.Status.NOT_FOUND, "no page")
                    : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", html);
        });
        StubServer.route("GET", "/h5/icons/{name}", r -> ICONS.contains(r.vars.get("name")) ? StubServer.bytes(PNG, "image/png")
                : StubServer.status(NanoHTTPD.Response.Status.NOT_FOUND, "no icon"));

        // The newest released version of the asking package (an IM-style answer: the app checks its "code").
        StubServer.route("GET", "/interface/clientVersion/show", r -> {
            List<JSONObject> list = VERSIONS.get(String.valueOf(r.param("pkgId")));
            if (list == null || list.isEmpty()) {
                return StubServer.envelope(1007, "no version", null);
            }
            return StubServer.imResult(list.get(list.size() - 1));
        });
        StubServer.route("GET", "/interface/maintenance/quickPhrases/student-index",
                r -> StubServer.resultV2(new ArrayList<>(PHRASES)));
        // Lesson resources to preload: studentid carries the scheme, cache the lesson id.
        StubServer.route("POST", "/api/Student/resourceList",
                r -> StubServer.imResult(new ArrayList<>(RESOURCES.getOrDefault(String.valueOf(r.param("cache")),
                        Collections.emptyList()))));

        // Analytics: the log host's PUT push and the interface/log/* uploads; each body is kept.
        StubServer.route("PUT", "/push", r -> received(r));
        StubServer.route("POST", "/interface/log/{kind}", r -> received(r));
    }

    private static NanoHTTPD.Response received(StubServer.Request r) {
        JSONObject event = new JSONObject(true);
        event.put("path", r.path);
        Object body = r.body == null ? new JSONObject(new LinkedHashMap<>(r.params)) : JSON.parse(r.body);
        event.put("body", body);
        EVENTS.add(event);
        JSONObject data = new JSONObject(true);
        data.put("received", EVENTS.size());
        return StubServer.result(data);
    }
}
