// Stand-in for the app's servers: the app endpoints: courseware slide images and the APK files of updates.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App routes and their state: courseware slides by the lesson's note file name, and released APK files.
 */
public final class AppRoutes {

    /** Courseware slides: note file name (FileNamePath) to the slide image names, in order. */
    public static final Map<String, List<String>> COURSEWARES = new ConcurrentHashMap<>();
    /** APK files by file name, served under /apk/. */
    public static final Map<String, byte[]> APKS = new ConcurrentHashMap<>();

    /** A 1x1 PNG: each slide's image. */
    private static final byte[] SLIDE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private AppRoutes() {
    }

    public static void addCourseware(String fileNamePath, String... slides) {
        COURSEWARES.put(fileNamePath, new ArrayList<>(java.util.Arrays.asList(slides)));
    }

    static void register() {
        // ImageResult {code, errmsg, data: [image urls]}; each slide is a PNG on the same host.
        StubServer.route("POST", "/api/Coursewares/studentCoursewaresList", r -> {
            List<String> slides = COURSEWARES.get(String.valueOf(r.param("FileNamePath")));
            JSONObject o = new JSONObject(true);
            if (slides == null) {
                o.put("code", "404");
                o.put("errmsg", "no courseware for " + r.param("FileNamePath"));
                return StubServer.json(o);
            }
            List<String> urls = new ArrayList<>();
            for (String slide : slides) {
                urls.add(StubServer.url(r, "/courseware/" + slide));
            }
            o.put("code", "200");
            o.put("errmsg", "ok");
            o.put("data", urls);
            return StubServer.json(o);
        });
        StubServer.route("GET", "/courseware/{name}", r -> {
            for (List<String> slides : COURSEWARES.values()) {
                if (slides.contains(r.vars.get("name"))) {
                    return StubServer.bytes(SLIDE, "image/png");
                }
            }
            return StubServer.status(NanoHTTPD.Response.Status.NOT_FOUND, "no slide");
        });
        StubServer.route("GET", "/apk/{name}", r -> {
            byte[] apk = APKS.get(r.vars.get("name"));
            return apk == null ? StubServer.status(NanoHTTPD.Response.Status.NOT_FOUND, "no file")
                    : StubServer.bytes(apk, "application/vnd.android.package-archive");
        });
    }
}
