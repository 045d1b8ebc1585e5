// Stand-in for the app's servers: the AI class endpoints: the course media list of a lesson and its files.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * AI class routes and their state. A lesson's course media (the AiLiveResult's downloadUrl) is the
 * list of the files that tests put in with {@link #addMedia}; each file is served at the url that the list names.
 */
public final class AiLiveRoutes {

    /** The media host that the lesson data names in downloadUrl. */
    public static final String HOST = "https://ai-media.service.example";
    /** Course media by lesson number: file name to content; "sound-<sid>.<ext>" is the sound effect with that id. */
    public static final Map<String, Map<String, byte[]>> MEDIA = new ConcurrentHashMap<>();

    private AiLiveRoutes() {
    }

    /** Adds one file to a lesson's course media and returns the lesson's downloadUrl. */
    public static String addMedia(String lessonNo, String name, byte[] data) {
        MEDIA.computeIfAbsent(lessonNo, k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(name, data);
        return HOST + "/ai/lesson/" + lessonNo + "/media";
    }

    static void register() {
        StubServer.route("GET", "/ai/lesson/{lessonNo}/media", r -> {
            String lessonNo = r.vars.get("lessonNo");
            Map<String, byte[]> files = MEDIA.get(lessonNo);
            if (files == null) {
                return StubServer.envelope(404, "no such lesson", null);
            }
            JSONObject data = new JSONObject(true);
            for (String list : new String[]{"sound", "audio", "image", "svga", "video"}) {
                data.put(list, new JSONArray());
            }
            synchronized (files) {
                for (String name : files.keySet()) {
                    String url = StubServer.url(r, "/ai/lesson/" + lessonNo + "/files/" + name);
                    String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                    if (name.startsWith("sound-")) {
                        JSONObject sound = new JSONObject(true);
                        sound.put("sid", Integer.parseInt(name.substring(6, name.indexOf('.'))));
                        sound.put("path", url);
                        data.getJSONArray("sound").add(sound);
                    } else if (ext.equals("mp3") || ext.equals("m4a")) {
                        data.getJSONArray("audio").add(url);
                    } else if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")) {
                        data.getJSONArray("image").add(url);
                    } else if (ext.equals("svga")) {
                        data.getJSONArray("svga").add(url);
                    } else if (ext.equals("mp4")) {
                        data.getJSONArray("video").add(url);
                    }
                }
            }
            return StubServer.result(data);
        });
        StubServer.route("*", "/ai/lesson/{lessonNo}/files/{name}", r -> {
            Map<String, byte[]> files = MEDIA.get(r.vars.get("lessonNo"));
            byte[] file = files != null ? files.get(r.vars.get("name")) : null;
            if (file == null) {
                // empty and not text/* (which NanoHTTPD gzips, writing a gzip frame even for HEAD)
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/octet-stream", "");
            }
            // NanoHTTPD writes a body even for HEAD, which would spoil the kept-alive connection: none for HEAD
            return StubServer.bytes("HEAD".equals(r.method) ? new byte[0] : file, NanoHTTPD.getMimeTypeForFile(r.vars.get("name")));
        });
    }
}
