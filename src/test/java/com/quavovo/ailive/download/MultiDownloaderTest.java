/*
 * Checks MultiDownloader's media cache against media registered with AiLiveRoutes. Each test
 * registers files and drives a downloader, either by a URL through the download helper or by an
 * AiMediaResult list through downloadAsyn. It waits on the Progress listener's complete flag, then
 * asserts on cached files, sound paths and intercepted web requests. The listener's fields are
 * read by the test thread while callbacks may arrive elsewhere. Cached files persist across
 * downloaders within a test, which the second-run checks rely on.
 */
package com.quavovo.ailive.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.quavovo.ailive.download.result.AiMediaResult;
import com.quavovo.ailive.download.result.SoundItem;
import com.ralberen.FoundationSetup;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.AiLiveRoutes;

/**
 * The course media rules: what is already cached is not fetched again (the virtual progress path), a file the server
 * doesn't have is skipped, and only GET requests for the media kinds are answered from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class MultiDownloaderTest {

    /**
     * Small payloads registered as media; the assertions only compare them byte for byte with
     * cached files and served data.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    static final byte[] MP3 = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 4, 5};

    /**
     * Records what the downloader reports, with one types entry per onDownloadType call. The
     * complete and progress fields are volatile because the waiting test thread polls them.
     */
    static final class Progress implements OnProgressListener {
        final List<Boolean> types = Collections.synchronizedList(new ArrayList<>());
        volatile boolean complete;
        volatile int progress;

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadProgress(int progress, int percentage, int maxProgress) {
            // Only the latest progress value is kept; the third test waits for it to reach 1000.
            this.progress = progress;
        }

        @Override
        public void onDownloadComplete() {
            complete = true;
        }

        @Override
        public void onDownloadType(boolean virtual) {
            // A list rather than a flag, so a test sees both that exactly one type callback came
            // and which one.
            types.add(virtual);
        }
    }

    /**
     * The listener is set before start so no callback is missed, and the method blocks until
     * onDownloadComplete. FoundationSetup.waitFor pumps the main looper meanwhile.
     */
    static Progress download(Downloader downloader, String url) throws Exception {
        Progress progress = new Progress();
        downloader.setUrl(url);
        downloader.setOnProgressListener(progress);
        downloader.start();
        FoundationSetup.waitFor(() -> progress.complete);
        return progress;
    }

    @Before
    public void setUp() throws Exception {
        // Loads fresh databases, gives the network internet capability and starts the server for
        // each test.
        FoundationSetup.install();
    }

    @Test
    public void cachedMediaIsNotFetchedAgainAndOnlyMediaGetsAreServed() throws Exception {
        // The URL from the last registration is the one downloaded; the asserts show page.png and
        // sound-21.mp3 are cached through it as well.
        AiLiveRoutes.addMedia("rules-1", "page.png", PNG);
        AiLiveRoutes.addMedia("rules-1", "sound-21.mp3", MP3);
        String url = AiLiveRoutes.addMedia("rules-1", "song.mp3", MP3);
        String page = "https://ai-media.service.example/ai/lesson/rules-1/files/page.png";

        MultiDownloader first = new MultiDownloader();
        Progress progress = download(first, url);
        // A single false type callback: nothing was cached yet, so a real download ran.
        assertEquals(Collections.singletonList(false), progress.types);
        // convertSound(21) gives the local path for sound id 21, whose bytes must equal what was
        // registered for sound-21.mp3.
        assertArrayEquals(MP3, Files.readAllBytes(new File(first.convertSound(21)).toPath()));

        // A GET for a cached image is answered from the cache with its MIME type; the cast selects
        // the WebView overload.
        WebResourceResponse served = first.shouldInterceptRequest((android.webkit.WebView) null, FoundationSetup.request("GET", page));
        assertEquals("image/png", served.getMimeType());
        assertArrayEquals(PNG, IOUtils.toByteArray(served.getData()));
        // Same URL but POST: not intercepted, so the request is left to the network.
        assertNull(first.shouldInterceptRequest((android.webkit.WebView) null, FoundationSetup.request("POST", page)));
        // A GET for an html file under the same lesson is not a media kind and is not intercepted
        // either.
        assertNull(first.shouldInterceptRequest((android.webkit.WebView) null,
                FoundationSetup.request("GET", "https://ai-media.service.example/ai/lesson/rules-1/files/page.html")));

        // a second class of the same lesson finds everything cached: no download, the sounds still map
        MultiDownloader second = new MultiDownloader();
        // A new downloader for the same URL gets one true type callback, the virtual progress
        // path.
        progress = download(second, url);
        assertEquals(Collections.singletonList(true), progress.types);
        assertTrue(new File(second.convertSound(21)).isFile());
        // Both instances map the page URL to the same cache file, so the cache is keyed by URL and
        // not per downloader.
        assertEquals(new File(first.convertCache(page)), new File(second.convertCache(page)));
    }

    @Test
    public void aListedFileTheServerLacksIsSkippedAndTheRestIsServed() throws Exception {
        // Only a.png and the sound are registered; missing.png is listed below but the server
        // never has it.
        AiLiveRoutes.addMedia("rules-2", "a.png", PNG);
        AiLiveRoutes.addMedia("rules-2", "sound-30.mp3", MP3);
        String base = "https://ai-media.service.example/ai/lesson/rules-2/files/";
        // the page's command 34 hands the downloader a list of its own
        AiMediaResult list = new AiMediaResult();
        list.setImage(Arrays.asList(base + "a.png", base + "missing.png"));
        SoundItem sound = new SoundItem();
        sound.setSid(30);
        sound.setPath(base + "sound-30.mp3");
        list.setSound(Collections.singletonList(sound));

        MultiDownloader downloader = new MultiDownloader();
        Progress progress = new Progress();
        downloader.setOnProgressListener(progress);
        // downloadAsyn takes the list directly, with no URL; completion still arrives through the
        // listener set just above.
        downloader.downloadAsyn(list);
        FoundationSetup.waitFor(() -> progress.complete);

        assertTrue(new File(downloader.convertCache(base + "a.png")).isFile());
        assertNotNull(downloader.shouldInterceptRequest((android.webkit.WebView) null, FoundationSetup.request("GET", base + "a.png")));
        // For an uncached URL convertCache returns the URL unchanged, so the page falls back to
        // fetching it.
        assertEquals(base + "missing.png", downloader.convertCache(base + "missing.png"));
        // The missing file is not intercepted either.
        assertNull(downloader.shouldInterceptRequest((android.webkit.WebView) null, FoundationSetup.request("GET", base + "missing.png")));
        assertTrue(new File(downloader.convertSound(30)).isFile());
    }

    @Test
    public void aCachedListWithoutSoundsStillFillsTheBar() throws Exception {
        String base = "https://ai-media.service.example/ai/lesson/rules-3/files/";
        AiLiveRoutes.addMedia("rules-3", "b.png", PNG);
        AiMediaResult list = new AiMediaResult();
        list.setImage(Collections.singletonList(base + "b.png"));
        // Two runs with fresh downloaders: the first downloads b.png, the second finds it cached.
        for (int run = 0; run < 2; run++) {
            Progress progress = new Progress();
            MultiDownloader downloader = new MultiDownloader();
            downloader.setOnProgressListener(progress);
            downloader.downloadAsyn(list);
            // Both runs must end at progress 1000, so a list without sounds still drives the bar
            // to full on the cached path.
            FoundationSetup.waitFor(() -> progress.complete && progress.progress == 1000);
        }
    }
}
