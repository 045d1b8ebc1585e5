// Stand-in for the app's servers: the foundation endpoints (config server, accounts, splash images, lessons, H5 packages, version, analytics).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


/**
 * Routes of issue 4 (foundation) and their state.
 */
final class FoundationRoutes {

    /** Config server: app id + "/" + namespace to its keys. */
    static final Map<String, Map<String, String>> CONFIG = new ConcurrentHashMap<>();

    private FoundationRoutes() {
    }

    static Map<String, String> config(String appId, String namespace) {
        return CONFIG.computeIfAbsent(appId + "/" + namespace, k -> new LinkedHashMap<>());
    }

    static void register() {
        // Config server (Apollo's configfiles API): GET answers a namespace's keys; POST stores keys into it.
        StubServer.route("GET", "/configfiles/json/{appid}/{cluster}/{namespace}", r -> {
            Map<String, String> keys = config(r.vars.get("appid"), r.vars.get("namespace"));
            synchronized (keys) {
                return StubServer.json(new JSONObject(new LinkedHashMap<>(keys)));
            }
        });
        StubServer.route("POST", "/configfiles/json/{appid}/{cluster}/{namespace}", r -> {
            Map<String, String> keys = config(r.vars.get("appid"), r.vars.get("namespace"));
            synchronized (keys) {
                keys.putAll(r.params);
                for (Map.Entry<String, Object> e : r.json().entrySet()) {
                    keys.put(e.getKey(), String.valueOf(e.getValue()));
                }
                return StubServer.json(new JSONObject(new LinkedHashMap<>(keys)));
            }
        });
    }
}
