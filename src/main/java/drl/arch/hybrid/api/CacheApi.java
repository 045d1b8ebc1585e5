/*
 * Lets web pages store, read and delete string values in the app's key-value cache under the name
 * "cache". Every key is stored with the prefix "_API_", which separates page entries from other
 * cache entries and lets logout remove them all together. Each handler answers 200 on success and
 * 0 when the parameter or key is missing.
 */
package drl.arch.hybrid.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import drl.arch.hybrid.cordova.JSCallback;

import org.prisavex.framework.Lite;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.util.StringCompat;

/**
 * The type Cache api.
 */
public class CacheApi implements JsPlugin {

	/**
	 * The constant RegisterName.
	 */
	public static String RegisterName = "cache";

	/**
	 * Logout.
	 */
	public static void logout() {
		if (null != Lite.kvCache) {
			// Deletes items by the "_API_" prefix that every page key carries; the call is skipped
			// when kvCache is null.
			Lite.kvCache.deleteLikeItem("_API_");
		}
	}

	/**
	 * Save item.
	 *
	 * @param hybrid   the hybrid
	 * @param param    the param
	 * @param callback the callback
	 */
	public static void saveItem(HybridInterface hybrid, String param, JSCallback callback) {
		if (!TextUtils.isEmpty(param)) {
			JSONObject jsonObject = JSON.parseObject(param);
			String key = null;
			if (jsonObject.containsKey("key")) {
				key = jsonObject.getString("key");
			}
			String value = null;
			if (jsonObject.containsKey("value")) {
				value = jsonObject.getString("value");
			}
			// Both key and value must be non-empty: {"key":"a","value":"x"} is stored as "_API_a",
			// while {"key":"a","value":""} answers 0 and saves nothing.
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				Lite.kvCache.save(StringCompat.string("_API_", key), value);
				JSCallback.call(callback, 200, null);
			} else {
				JSCallback.call(callback, 0, null);
			}
		} else {
			// An empty parameter answers 0 with the message "param=NULL".
			JSCallback.call(callback, 0, "param=" + "NULL");
		}
	}

	/**
	 * Read item.
	 *
	 * @param hybrid   the hybrid
	 * @param param    the param
	 * @param callback the callback
	 */
	public static void readItem(HybridInterface hybrid, String param, JSCallback callback) {
		if (!TextUtils.isEmpty(param)) {
			JSONObject jsonObject = JSON.parseObject(param);
			String key = null;
			if (jsonObject.containsKey("key")) {
				key = jsonObject.getString("key");
			}
			if (!TextUtils.isEmpty(key)) {
				String json = Lite.kvCache.read(StringCompat.string("_API_", key));
				JSONObject valueObject = new JSONObject();
				// The reply maps the original unprefixed key to the stored value, so key "a"
				// returns {"a": value}.
				valueObject.put(key, json);
				JSCallback.call(callback, 200, null, valueObject);
			} else {
				JSCallback.call(callback, 0, null);
			}
		} else {
			JSCallback.call(callback, 0, "param=" + "NULL");
		}
	}

	/**
	 * Remove item.
	 *
	 * @param hybrid   the hybrid
	 * @param param    the param
	 * @param callback the callback
	 */
	public static void removeItem(HybridInterface hybrid, String param, JSCallback callback) {
		if (!TextUtils.isEmpty(param)) {
			JSONObject jsonObject = JSON.parseObject(param);
			String key = null;
			if (jsonObject.containsKey("key")) {
				key = jsonObject.getString("key");
			}
			if (!TextUtils.isEmpty(key)) {
				// Uses the same prefix as saveItem, so it deletes exactly the entry that saveItem
				// wrote for this key.
				Lite.kvCache.del(StringCompat.string("_API_", key));
				JSCallback.call(callback, 200, null);
			} else {
				JSCallback.call(callback, 0, null);
			}
		} else {
			JSCallback.call(callback, 0, "param=" + "NULL");
		}
	}
}
