/*
 * Runs a small HTTP server on the debug port that lets a browser walk the app's storage directory.
 * serve sends favicon requests to a not-found reply and the bare root to a listing of the
 * top-level entries captured when the server was built. Any other path becomes a folder listing or
 * the file's raw contents, but only when the path both starts with mAppPath and resolves inside
 * it. Listing pages also show the app agent, RTM and TIM login state and the current account as
 * JSON. Links on each page carry absolute paths, so following one comes back through serve.
 */
package org.prisavex.framework.nano;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.CoreKit;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.util.L;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.prisavex.framework.rtm.IRtmClient;
import org.prisavex.framework.util.StringCompat;

public class FileNano extends NanoHTTPD {

    private static final String REQUEST_ROOT = "/";
    /**
     * Shared by the constructor and every folder listing, so entries named with a leading dot
     * never appear at any level.
     */
    private FilenameFilter mNanoFileFilter;
    private final String mAppPath;
    /**
     * Snapshot of the top-level entries, taken once in the constructor; the root page lists these,
     * so entries created later at that level appear only when a new server is built.
     */
    private List<File> fileList;
    public final String TAG = "FileNano";



    public FileNano() {
        super(CoreKit.getDebugPort());
        try {
            // NanoHTTPD's start with a 5000 ms socket read timeout and a non-daemon listener
            // thread; an IOException here is only printed, and the object is still built but does
            // not serve.
            start(5000, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mNanoFileFilter = new NanoFileFilter();
        mAppPath = StorageUtil.getPath();
        // listFiles returns null when the path is not a readable directory, and the check below
        // then leaves the list empty.
        File[] dataFolder = new File(mAppPath).listFiles(mNanoFileFilter);
        fileList = new ArrayList<>();
        if (null != dataFolder) {
            fileList.addAll(Arrays.asList(dataFolder));
        }
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {

        String uri = session.getUri();
        L.i(TAG, new String[]{"serve->", uri});

        if (TextUtils.equals(uri, REQUEST_ROOT + "favicon.ico")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }

        // An empty URI is treated the same as the root.
        if (REQUEST_ROOT.equals(session.getUri()) || session.getUri().equals("")) {// 当前目录接口
            return responseRootPage(session, null);
        }

        File f = new File(uri);
        // The string prefix test alone would accept mAppPath followed by "../x"; the canonical
        // check resolves such segments and symlinks, so both must pass before the path is opened.
        if (!uri.startsWith(mAppPath) || !isInsideAppPath(f)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }
        if (f.isDirectory()) {// 其他文件夹下的文件目录，文件夹下目录
            return responseRootPage(session, f);
        } else {// 是一个文件
            return responseFile(session);
        }
    }


    private boolean isInsideAppPath(File f) {
        try {
            String base = new File(mAppPath).getCanonicalPath();
            String path = f.getCanonicalPath();
            // The trailing separator keeps out a sibling with a longer name: with base /a/b, the
            // path /a/bc fails the prefix /a/b/ while /a/b/c passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be resolved, the request is refused.
            return false;
        }
    }

    private String tagStart(String tag) {
        return StringCompat.string(new String[]{"<", tag, ">"});
    }

    private String tagEnd(String tag) {
        return StringCompat.string(new String[]{"</", tag, ">"});
    }


    /**
     * 目录页面
     */
    public Response responseRootPage(IHTTPSession session, File file) {
        // With file null the page lists the constructor snapshot; otherwise it lists that folder's
        // entries, read again on every request.
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html>");

        sb.append(tagStart("head"));
        sb.append("<meta charset=\"utf-8\" >");
        sb.append("<title>Debug Server</title>");
        sb.append(tagEnd("head"));

        sb.append("<body>");
        sb.append("<h1>Debug Server</h1>");

        sb.append("<h4>");
        sb.append(CoreKit.buildAppAgent());
        sb.append("</h4>");

        sb.append("<h4>");
        sb.append("ApiType=");
        sb.append("PHP服务");
        sb.append("</h4>");

        sb.append("<h4>");
        IRtmClient rtmClient = IRtmClient.getInstance();
        // TIM state is written only when an RTM client exists; the h4 opened above is closed at
        // the end in both cases and stays empty when there is no client.
        if (rtmClient != null) {
            if (rtmClient.isOnline())
                sb.append("RtmClient:已登录");
            else sb.append("RtmClient:未登录");
            sb.append("</h4>");

            sb.append("<h4>");
            sb.append(CoreKit.getTimAgent());
            if (!CoreKit.isTimLogin())
                sb.append("TIM:未登录");
            else sb.append("TIM:已登录");
        }
        sb.append("</h4>");

        AccountItem account = AccountCompat.getAccountItem();
        // The avatar and the account JSON are left out when no account is available.
        if(account != null) {
            if (!TextUtils.isEmpty(account.getAvatar())) {
                sb.append("<img src=\"" + account.getAvatar() + "\"");
                sb.append(" width=\"100\" height=\"100\" ");
                sb.append("></img>");
            }
            sb.append("<h4>");
            sb.append(JSON.toJSONString(account));
            sb.append("</h4>");
        }


        sb.append("<ul class=\"list\">");
        if (file != null) {
            // root adds a slash so it can be compared with mAppPath; the parent link is left out
            // only when this folder's path plus a slash equals mAppPath exactly.
            String root = StringCompat.string(new String[]{file.toString(), "/"});
            File[] filelist = file.listFiles(mNanoFileFilter);
            String parent = StringCompat.string(new String[]{file.getParentFile().getPath(), "/"});
            // An empty folder gets only the parent link.
            if (filelist.length > 0) {

                if (!root.equals(mAppPath)) {
                    sb.append("<li class=\"item\"> <a href=\"" + parent + "\">../返回上级</a></li>");
                }

                int i = 0;
                int length = filelist.length;
                while (i < length) {
                    File tmp = filelist[i];
                    // Entries that vanish between listing and rendering, or that are neither file
                    // nor folder, are skipped.
                    if (tmp.exists()) {
                        if (tmp.isFile()) {
                            sb.append("<li class=\"item\"> <a href=\"" + tmp.getPath() + "\">" + tmp.getName() + " 文件</a></li>");
                        } else if (tmp.isDirectory()) {
                            sb.append("<li class=\"item\"> <a href=\"" + tmp.getPath() + "\">" + tmp.getName() + " 文件夹</a></li>");
                        }
                    }
                    i++;
                }
            } else {
                sb.append("<li class=\"item\"> <a href=\"" + parent + "\">../返回上级</a></li>");
            }
        } else {
            int length = fileList.size();
            for (int i = 0; i < length; i++) {
                // A fresh File is checked so that snapshot entries deleted since construction are
                // skipped.
                File tmp = new File(fileList.get(i).getPath());
                if (tmp.exists()) {
                    if (tmp.isDirectory()) {
                        sb.append("<li class=\"item\"> <a href=\"" + tmp.getPath() + "\">" + tmp.getName() + " 文件夹</a></li>");
                    } else if (tmp.isFile()) {
                        sb.append("<li class=\"item\"> <a href=\"" + tmp.getPath() + "\">" + tmp.getName() + " 文件</a></li>");
                    }
                }
            }
        }
        sb.append("</ul>");
        sb.append("</body></html>\n");
        // The one-argument overload sends status OK with an HTML mime type.
        return NanoHTTPD.newFixedLengthResponse(String.valueOf(sb));
    }

    /**
     * 文件
     */
    public Response responseFile(IHTTPSession session) {
        try {
            String uri = session.getUri();
            // The URI is opened directly as a filesystem path; serve has already checked that it
            // lies under mAppPath.
            FileInputStream fis = new FileInputStream(uri);
            String mMimeTypeCharsetHeader = StringCompat.string(new String[]{"Content-Type: ", "text/plain", "; charset=", "UTF-8"});
            // available() supplies the length for the fixed-length response, and NanoHTTPD reads
            // the stream while sending it.
            return newFixedLengthResponse(Response.Status.OK, mMimeTypeCharsetHeader, fis, fis.available());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any failure to open or read the file falls through to the not-found page.
        return response404(session, null);
    }

    public Response response404(IHTTPSession session, String msgStr) {
        // msgStr is appended exactly as given, directly after the fixed text.
        String msg = "Sorry,Can't Found" + msgStr + " !";
        return NanoHTTPD.newFixedLengthResponse("<!DOCTYPE html><html><body>" + msg + "</body></html>\n");
    }
}
