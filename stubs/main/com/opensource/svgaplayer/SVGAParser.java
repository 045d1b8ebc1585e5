// Stand-in for SVGAPlayer-Android (not served by any registry): the parser. It reads an animation file from the assets
// or a URL and hands it over as an entity (or reports an error when it can't be read); it decodes nothing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static final class Companion {
        private static final SVGAParser SHARE = new SVGAParser(null);

        public SVGAParser shareParser() {
            return SHARE;
        }
    }

    public static final Companion Companion = new Companion();

    private Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        decode(new Source() {
            @Override
            public InputStream open() throws Exception {
                return context.getAssets().open(name);
            }
        }, callback, false);
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        decode(new Source() {
            @Override
            public InputStream open() throws Exception {
                return url.openStream();
            }
        }, callback, true);
    }

    private interface Source {
        InputStream open() throws Exception;
    }

    /** Assets are read on the calling thread, URLs on a thread of their own; the result comes on the main thread. */
    private void decode(final Source source, final ParseCompletion callback, boolean async) {
        Thread thread = new Thread("svga-parser") {
            @Override
            public void run() {
                byte[] data = null;
                try (InputStream in = source.open()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    data = out.toByteArray();
                } catch (Exception e) {
                }
                // Any non-empty bytes give an entity here, while SVGAPlayer calls onError for data
                // it cannot parse.
                final SVGAVideoEntity entity = data != null && data.length > 0 ? new SVGAVideoEntity(data) : null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (entity != null) {
                            callback.onComplete(entity);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        };
        if (async) {
            thread.start();
        } else {
            thread.run();
        }
    }
}
