/*
 * Copies a named asset byte for byte into the app's files directory, overwriting any file of that
 * name; AIEngineHelper uses it for engine resources. Every IO failure is logged and swallowed, so
 * callers must check whether the target file exists.
 */
package drl.arch.voice.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 里的引擎资源(provision、vad)拷到应用的 files 目录
 */
public class FileHelper {

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Copies the asset over files/name; when the app has no such asset the file is left as it is.
     */
    public static File extractProvisionOnce(Context context, String name) {
        File target = new File(getFilesDir(context), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(name);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.w("FileHelper", "extract " + name + ": " + e.getMessage());
        } finally {
            // Closing in finally releases both streams on every exit path. close skips a null
            // stream that was never opened, as when the asset was missing.
            close(in);
            close(out);
        }
        // The target is returned even when the copy failed, so only its existence, not this return
        // value, shows whether the copy worked.
        return target;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
