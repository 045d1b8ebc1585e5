package com.cytetor.core.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class UriCompat {
    public static String formatAssets(String _file) {
        String _newUrl;
        if (!TextUtils.isEmpty(_file) && !_file.startsWith("asset:///")) {
            _newUrl = toString("asset:///", _file);
        } else {
            _newUrl = TextUtils.isEmpty(_file) ? null : _file;
        }
        return _newUrl;
    }

    public static Uri parase(String url) {
        Uri _newUri;
        if (!TextUtils.isEmpty(url)) {
            _newUri = Uri.parse(url);
        } else {
            _newUri = null;
        }
        return _newUri;
    }

    /**
     * Joins the arguments in order. A null element appends "null", as StringBuffer does, and a
     * null array gives "".
     */
    public static String toString(String... args) {
        StringBuffer _buf = new StringBuffer();
        if (args != null ) {
            for (String _str : args) {
                _buf.append(_str);
            }
        }
        return _buf.toString();
    }

    public static Uri buildTeacherAvatarDefault(Context ctx, int drawable) {
        return Uri.parse("res://" + ctx .getPackageName() + "/" + drawable);
    }

    public static Uri buildDrawable(Context ctx, int drawable) {
        return Uri.parse("res://" + ctx .getPackageName() + "/" + drawable);
    }

    public static Uri parseTeacherAvatarUri(Uri defaultUri, String face) {
        // Keeps defaultUri when face is empty.
        if (!TextUtils.isEmpty(face)) {
            String _url = parseTeacherAvatar(face);
            defaultUri = Uri.parse(_url);
        }
        return defaultUri;
    }

    public static Uri parseTeacherAvatarUri(String face) {
        Uri uri;
        if (TextUtils.isEmpty(face)) {
            // An empty face gives Uri.parse("") rather than null.
            uri = Uri.parse("");
        } else {
            String _url = parseTeacherAvatar(face);
            uri = Uri.parse(_url);
        }
        return uri;
    }

    public static String parseTeacherAvatar(String face) {
        // Relative paths are joined to host with exactly one slash, so "img/a.jpg" and
        // "/img/a.jpg" both become host + "/img/a.jpg". Empty values and values starting with
        // "http" or "https" are returned unchanged.
        if (!TextUtils.isEmpty(face) && !face.startsWith("http")) {
            String host = "http://files.example/attachment";
            StringBuffer _buf = new StringBuffer();
            if (host.endsWith("/") || face.startsWith("/")) {
                _buf
                        .append(host)
                        .append(face);
            } else {
                _buf
                        .append(host)
                        .append("/")
                        .append(face);
            }
            face = _buf.toString();

        }
        return face;
    }

    public static String parseTeacherAudio(String face) {
        // Empty or null gives "" instead of null.
        if(TextUtils.isEmpty(face)){
            face = "";
        }else {
            if (!face.startsWith("http")) {
                String host = "http://files.example/attachment/";
                StringBuffer _buf = new StringBuffer();
                // This host ends with a slash, so face is appended directly.
                if (host.endsWith("/") || face.startsWith("/")) {
                    _buf
                            .append(host)
                            .append(face);
                } else {
                    _buf
                            .append(host)
                            .append("/")
                            .append(face);
                }
                face = _buf.toString();
            }
        }
        return face;
    }


}
