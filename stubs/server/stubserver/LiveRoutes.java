// Stand-in for the app's servers: the live lesson endpoints: RTC/RTM tokens, call records, the post-class
// card, upload tokens, and the Qiniu upload host that recordings and logs go to.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.rtm.RtmTokenBuilder;
import com.cytetor.rtm.media.AccessToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

/**
 * Live lesson routes and their state. Tests seed cards with {@link #addCard} and read what the app
 * sent from the public fields.
 */
public final class LiveRoutes {

    /** The Agora project of the stand-in: its app id and certificate (32 hex digits each). */
    public static final String AGORA_APP_ID = "5e0a1c9b7d3f4a2e8c6b0d9f1a3e5c7b";
    public static final String AGORA_CERTIFICATE = "9c1e3a5b7d9f1b3d5f7a9c1e3b5d7f9a";
    /** The Qiniu account of the stand-in, which signs and checks upload tokens. */
    public static final String QINIU_AK = "stand-in-ak";
    private static final String QINIU_SK = "stand-in-sk";

    /** Call records (callHistory forms) by student id. */
    public static final Map<String, List<JSONObject>> CALLS = new ConcurrentHashMap<>();
    /** Post-class cards by lesson id: {url, screen}. */
    public static final Map<String, JSONObject> CARDS = new ConcurrentHashMap<>();
    /** Card draws received: lotCard forms. */
    public static final List<JSONObject> DRAWS = new CopyOnWriteArrayList<>();
    /** Tokens given out: {type, account, channel, token}. */
    public static final List<JSONObject> TOKENS = new CopyOnWriteArrayList<>();
    /** Files uploaded to Qiniu: bucket + "/" + key to the bytes. */
    public static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    private static final String[] QINIU_HOSTS = {"upload-z2.qiniup.com", "up-z2.qiniup.com", "upload.qiniup.com", "up.qiniup.com"};

    private LiveRoutes() {
    }

    public static void addCard(String lessonId, String url, String screen) {
        JSONObject card = new JSONObject();
        card.put("url", url);
        card.put("screen", screen);
        CARDS.put(lessonId, card);
    }

    static void register() {
        // RTM login token of an account.
        StubServer.route("POST", "/Agoraio-Api-getTokenV3", r -> {
            String account = r.param("account");
            if (account == null || account.isEmpty()) {
                return StubServer.envelope(400, "account missing", null);
            }
            String token = new RtmTokenBuilder().buildToken(AGORA_APP_ID, AGORA_CERTIFICATE, account,
                    RtmTokenBuilder.Role.Rtm_User, 0);
            return token(100, account, null, token);
        });
        // RTC token of a channel for a media uid.
        StubServer.route("POST", "/Agoraio-Api-getChannelTokenV3", r -> {
            String channel = r.param("channelname");
            String uid = r.param("uid");
            if (channel == null || channel.isEmpty() || uid == null) {
                return StubServer.envelope(400, "channel or uid missing", null);
            }
            AccessToken accessToken = new AccessToken(AGORA_APP_ID, AGORA_CERTIFICATE, channel, uid);
            accessToken.addPrivilege(AccessToken.Privileges.kJoinChannel, 0);
            return token(150, r.param("account"), channel, accessToken.build());
        });
        StubServer.route("POST", "/Monz-App-callHistory", r -> {
            JSONObject call = new JSONObject(new HashMap<>(r.params));
            List<JSONObject> calls = CALLS.computeIfAbsent(String.valueOf(r.param("student_id")), k -> new CopyOnWriteArrayList<>());
            calls.add(call);
            return StubServer.result(calls.size());
        });
        StubServer.route("POST", "/activity/activity/lotCard", r -> {
            DRAWS.add(new JSONObject(new HashMap<>(r.params)));
            JSONObject card = CARDS.get(String.valueOf(r.param("lesson_id")));
            JSONObject data = new JSONObject();
            if (card == null) {
                data.put("state", 404);
            } else {
                data.putAll(card);
                data.put("state", 200);
            }
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("data", data);
            return StubServer.json(reply);
        });
        // Upload token of a bucket: the recordings' bucket is named in the form, the logs have their own.
        StubServer.route("POST", "/Common-Upload-getUptoken", r -> {
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("uptoken", uploadToken(String.valueOf(r.param("bucket"))));
            return StubServer.json(reply);
        });
        StubServer.route("POST", "/QiniuServer-Api-getApplicationLogUptoken", r -> {
            JSONObject data = new JSONObject();
            data.put("uptoken", uploadToken("app-log"));
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("data", data);
            return StubServer.json(reply);
        });
        for (String host : QINIU_HOSTS) {
            StubServer.route("POST", host, "/", LiveRoutes::qiniuUpload);
        }
    }

    private static NanoHTTPD.Response token(int type, String account, String channel, String token) {
        JSONObject given = new JSONObject();
        given.put("type", type);
        given.put("account", account);
        given.put("channel", channel);
        given.put("token", token);
        TOKENS.add(given);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("appid", AGORA_APP_ID);
        return StubServer.result(data);
    }

    private static String urlSafe(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(QINIU_SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return urlSafe(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** A Qiniu upload token: access key, signature and the put policy (scope = bucket, an hour long). */
    static String uploadToken(String bucket) throws Exception {
        JSONObject policy = new JSONObject();
        policy.put("scope", bucket);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = urlSafe(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return QINIU_AK + ":" + sign(encoded) + ":" + encoded;
    }

    /** Qiniu form upload: checks the token and keeps the file under its bucket and key. */
    private static NanoHTTPD.Response qiniuUpload(StubServer.Request r) throws Exception {
        String token = r.param("token");
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !QINIU_AK.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            return qiniuReply(NanoHTTPD.Response.Status.UNAUTHORIZED, "{\"error\":\"bad token\"}");
        }
        JSONObject policy = JSONObject.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            return qiniuReply(NanoHTTPD.Response.Status.UNAUTHORIZED, "{\"error\":\"expired token\"}");
        }
        if (r.files.get("file") == null) {
            return qiniuReply(NanoHTTPD.Response.Status.BAD_REQUEST, "{\"error\":\"file missing\"}");
        }
        byte[] data = Files.readAllBytes(r.files.get("file").toPath());
        // When the form has no key, the file is kept under the bucket plus "/null" and the reply's
        // key is null, whereas Qiniu without a key names the file by its hash.
        String key = r.param("key");
        UPLOADS.put(policy.getString("scope") + "/" + key, data);
        JSONObject reply = new JSONObject();
        reply.put("key", key);
        // This hash is the plain URL-safe Base64 of the file's SHA-1, whereas Qiniu's own hash of
        // a single-block file puts a 0x16 byte before the SHA-1, so the two never match.
        reply.put("hash", urlSafe(MessageDigest.getInstance("SHA-1").digest(data)));
        return qiniuReply(NanoHTTPD.Response.Status.OK, reply.toJSONString());
    }

    private static NanoHTTPD.Response qiniuReply(NanoHTTPD.Response.Status status, String json) {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(status, "application/json", json);
        response.addHeader("X-Reqid", Long.toHexString(System.nanoTime()));
        return response;
    }
}
