// Stand-in for the app's servers: the endpoints of issue 6 (chat): IM and quick phrases.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMCloud;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes of issue 6 (chat). The IM token (Tencent user signature) is issued for a known account only; the quick
 * phrases are FoundationRoutes.PHRASES.
 */
public final class ChatRoutes {

    /** The IM app of the stand-in server (the app gets it Base64-encoded, AgoraTokenCompat decodes it). */
    public static final int SDK_APP_ID = 1400123456;

    /** User signatures issued, by account (the last one is what the account logs in with). */
    public static final Map<String, List<String>> USER_SIGS = new ConcurrentHashMap<>();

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
    }
}
