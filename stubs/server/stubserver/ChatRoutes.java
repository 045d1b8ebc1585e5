// Stand-in for the app's servers: the chat endpoints: IM and quick phrases.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMCloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat routes. The IM token (Tencent user signature) is issued for a known account only; the quick
 * phrases are FoundationRoutes.PHRASES.
 */
public final class ChatRoutes {

    /** The IM app of the stand-in server (the app gets it Base64-encoded, AgoraTokenCompat decodes it). */
    public static final int SDK_APP_ID = 1400123456;

    /** User signatures issued, by account (the last one is what the account logs in with). */
    public static final Map<String, List<String>> USER_SIGS = new ConcurrentHashMap<>();

    /** Upload tokens issued for chat pictures (Qiniu uptoken), newest last. */
    public static final List<String> PICTURE_UPTOKENS = new CopyOnWriteArrayList<>();

    /** The secret the app signs its token requests with (SimpleApiClient.tokenQiniuImPictureBucket). */
    private static final String UPLOAD_SECRET = "UPLOAD_SECRET_PLACEHOLDER";

    private ChatRoutes() {
    }

    static void register() {
        StubServer.route("POST", "/Tencent-Api-getToken", r -> {
            String account = r.param("account");
            if (account == null || !FoundationRoutes.ACCOUNTS.containsKey(account)) {
                return StubServer.envelope(1004, "unknown account", null);
            }
            String sig = TIMCloud.issueUserSig(SDK_APP_ID, account);
            USER_SIGS.computeIfAbsent(account, k -> new CopyOnWriteArrayList<>()).add(sig);
            JSONObject data = new JSONObject(true);
            data.put("token", sig);
            data.put("appid", Base64.getEncoder().encodeToString(String.valueOf(SDK_APP_ID).getBytes(StandardCharsets.UTF_8)));
            return StubServer.result(data);
        });
        // Reply {code, data: {uptoken}}; the request is signed key = md5(user + time + secret), time in ms, and a time
        // more than ten minutes off the server's clock is refused (the app then retries with the Date header).
        StubServer.route("POST", "/QiniuServer-Api-getPictureUptoken", r -> {
            String user = r.param("user");
            String time = r.param("time");
            JSONObject reply = new JSONObject(true);
            if (user == null || time == null || !md5(user + time + UPLOAD_SECRET).equalsIgnoreCase(r.param("key"))) {
                reply.put("code", 403);
                return StubServer.json(reply);
            }
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(time)) > 10 * 60 * 1000) {
                reply.put("code", 408);
                return StubServer.json(reply);
            }
            String uptoken = UUID.randomUUID().toString().replace("-", "");
            PICTURE_UPTOKENS.add(uptoken);
            JSONObject data = new JSONObject(true);
            data.put("uptoken", uptoken);
            reply.put("code", 200);
            reply.put("data", data);
            return StubServer.json(reply);
        });
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
