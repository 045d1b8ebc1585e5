/*
 * Makes sure two files named by the constants exist in the app files directory, asking FileHelper
 * to extract each one when it is absent. checkProvision runs the same steps for each file in turn:
 * build the path, create an empty file if missing, then call extractProvisionOnce and log the path
 * it returns. Exceptions are printed rather than thrown, so a caller cannot tell whether the files
 * are ready.
 */
package drl.arch.voice.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class ProvisionCompat {

    /**
     * provision文件的名称
     */
    public static final String AUTO_FILE_NAME = "aiengine.provision";
    public static final String VAD_FILE_NAME = "vad.0.12.20160802.bin";

    /**
     * 检查aiengine文件是否拷贝到指定目录
     */
    public final static void checkProvision(Context context) {
        try {
            Log.i("ProvisionCompat", "checkProvision");
            File provisionFile = new File(FileHelper.getFilesDir(context),
                    AUTO_FILE_NAME);
            Log.i("ProvisionCompat", "auth=" + provisionFile.exists());
            if (!provisionFile.exists()) {
                try {
                    // A failed creation is only printed; extraction is still attempted right
                    // after.
                    provisionFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("loadProvisionFile :", "provisionFile :"
                        + FileHelper.extractProvisionOnce(context,
                        AUTO_FILE_NAME).getAbsolutePath());
            }
            File vadProvisionFile = new File(FileHelper.getFilesDir(context),
                    VAD_FILE_NAME);
            Log.i("ProvisionCompat", "auth=" + provisionFile.exists());
            if (!vadProvisionFile.exists()) {
                try {
                    vadProvisionFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("loadProvisionFile :", "provisionFile :"
                        + FileHelper.extractProvisionOnce(context,
                        VAD_FILE_NAME).getAbsolutePath());
            }
            Log.d("loadProvisionFile :", "exists-->" + provisionFile.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
