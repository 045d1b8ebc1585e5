/*
 * Holds one download job: the source url, the file name to save under and the target directory,
 * all set in the constructor and read by PreloadTask.
 */
package com.ralberen.kernel.preloading;

public class PreloadItem {
   public String url;
   public String saveFileName;
   public String savePath;

    public PreloadItem(String url,String saveFileName,String savePath) {
        this.url = url;
        this.saveFileName = saveFileName;
        this.savePath = savePath;
    }
}
