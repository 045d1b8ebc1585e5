/*
 * String and Uri helpers that prefix asset paths, build android.resource Uris from a drawable id,
 * and turn relative avatar or audio paths into full URLs against base addresses from EnvApi.
 * Values starting with "http" pass through unchanged.
 */
package com.ralberen.kernel.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralberen.kernel.env.EnvApi;

/**
 * @描述 Uri处理器
 */

public class UriCompat {

    public static final String FOREWARD_SLASH = "/";

    public static final String ANDROID_RESOURCE = "android.resource://";


    public static String formatAssets(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            // A value that already has the prefix is returned as it is; an empty value gives null.
            if (!uri.startsWith("asset:///")) {

                return UriCompat.toString("asset:///", uri);
            }
            return uri;
        }
        return null;
    }

    public static String formatGlideAssets(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            // A value without the Android asset-file prefix gets it prepended; an empty value
            // gives null.
            if (!uri.startsWith("file:///android_asset/")) {
                return UriCompat.toString("file:///android_asset/", uri);
            }
        }
        return null;
    }

    /**
     * Empty or null input gives null rather than a Uri.
     */
    public static Uri parase(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            return Uri.parse(uri);
        }
        return null;
    }

    /**
     * Joins the parts in order; a null array gives an empty string, and StringBuffer appends a
     * null element as "null".
     */
    public static String toString(String... parameters) {
        StringBuffer buffer = new StringBuffer();
        if (parameters != null) {
            for (String param : parameters) {
                buffer.append(param);
            }
        }
        return buffer.toString();
    }


    public static Uri buildTeacherAvatarDefault(Context context, int drawableId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FOREWARD_SLASH + drawableId);
    }

    public static Uri buildDrawable(Context context, int drawableId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FOREWARD_SLASH + drawableId);
    }

    /**
     * An empty avatar falls back to defaultUri; otherwise the path is resolved by
     * parseTeacherAvatar first.
     */
    public static Uri parseTeacherAvatarUri(Uri defaultUri, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return defaultUri;
        }
        return Uri.parse(parseTeacherAvatar(avatar));
    }

    public static Uri parseTeacherAvatarUri(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            // Empty input yields a Uri parsed from an empty string rather than null.
            return Uri.parse("");
        }
        return Uri.parse(parseTeacherAvatar(avatar));
    }

    public static String parseTeacherAvatar(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return avatar;
        }
        // Any value starting with "http", including "https", is taken as a full URL.
        if (avatar.startsWith("http")) {
            return avatar;
        }
        String url = EnvApi.SERVER_ATTACHMENT_URL;
        StringBuffer buffer = new StringBuffer();
        // A slash is inserted only when the base lacks a trailing one and the path lacks a leading
        // one; a base ending in "files" plus "a.png" gives ".../files/a.png".
        if (url.endsWith("/") || avatar.startsWith("/")) {
            buffer.append(url);
            buffer.append(avatar);
        } else {
            buffer.append(url);
            buffer.append("/");
            buffer.append(avatar);
        }
        return buffer.toString();
    }

    public static String parseTeacherAudio(String audio) {
        if (TextUtils.isEmpty(audio)) {
            return "";
        }
        if (audio.startsWith("http")) {
            return audio;
        }
        String url = EnvApi.SERVER_AUDIO_URL;
        StringBuffer buffer = new StringBuffer();
        // A slash is added only when neither side has one at the join; otherwise the two are
        // concatenated as they are. Empty input gives "" rather than null.
        if (url.endsWith("/") && audio.startsWith("/")) {
            buffer.append(url);
            buffer.append(audio);
        } else if (!url.endsWith("/") && !audio.startsWith("/")) {
            buffer.append(url);
            buffer.append("/");
            buffer.append(audio);
        } else {
            buffer.append(url);
            buffer.append(audio);
        }
        return buffer.toString();
    }
}
