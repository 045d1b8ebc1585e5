/*
 * Reads image dimensions without decoding pixels, then decodes with a power-of-two inSampleSize
 * chosen so that neither side falls below the requested size. The path variant reads the file
 * twice; the stream variant marks the stream and rewinds it between the two passes.
 */
package com.ralberen.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Decodes images scaled down by a power of two to about the wanted size.
 */
public class BitmapDecoder {

    public static int[] decodeBound(File file) {
        return decodeBound(file.getAbsolutePath());
    }

    public static int[] decodeBound(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Width first, then height; only the header is read, so no pixel memory is used.
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap decodeSampled(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // The first pass only filled outWidth and outHeight; the second pass, with
        // inJustDecodeBounds cleared, decodes at the chosen sample.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * A stream can be read only once, so it is decoded at full size when its bounds are unknown.
     */
    public static Bitmap decodeSampled(InputStream is, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (is.markSupported()) {
            // Integer.MAX_VALUE as the read limit keeps the mark valid however far the bounds pass
            // reads.
            is.mark(Integer.MAX_VALUE);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try {
                is.reset();
            } catch (Exception e) {
                // A stream that cannot rewind gives null and is not decoded from the wrong place.
                return null;
            }
        }
        // Without mark support the options stay untouched, so the stream decodes at full size.
        return BitmapFactory.decodeStream(is, null, options);
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // A wanted size of zero or less means no scaling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubles while the halved image still meets both wanted sizes; for example, 4000x3000
        // wanted at 1000x1000 reaches 2, because at 4 the height would be 750, below 1000, so
        // 2000x1500 is decoded.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
