package com.ralberen.core.h5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.ralberen.FoundationSetup;
import com.ralberen.common.util.file.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.dao.ConfigTable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.FoundationRoutes;
import stubserver.StubServer;

/**
 * The H5 package list is fetched, each allowed package is downloaded and unzipped, and a
 * page is then looked up as a file:// URL of the unzipped package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class HybridAppManagerTest {

    /** The app started with storage granted, only these packages allowed, and a new manager. */
    private static void allowOnly(String appIds) throws Exception {
        Application app = FoundationSetup.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigTable.getInstance().writeItem("app_h5_ext", appIds);
        HybridAppManager.destroy();
    }

    @Test
    public void packagesAreDownloadedUnzippedAndLookedUp() throws Exception {
        allowOnly("10000000,10000200");
        FoundationRoutes.putH5Page("10000200", "about/index.html", "<p>about us</p>");

        HybridAppManager.getInstance().runAsyn();
        // hasH5App is true at once for an app bundled in the assets: wait for the unzip's end mark
        File done = new File(HybridAppManager.getInstance().h5Path(),
                "10000200V" + FoundationRoutes.H5_APPS.get("10000200").version + "/end.task");
        FoundationSetup.waitFor(done::exists);

        String url = HybridAppManager.getInstance().findH5AppUrl("10000200", "about", null, null, "http://fallback");
        assertTrue(url, url.startsWith("file://" + HybridAppManager.getInstance().h5Path()));
        assertEquals("<p>about us</p>", new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8));
        assertEquals(3, HybridAppManager.getInstance().findWebApp("10000000", false).getFooterBar().getFootBarList().size());
        // Not on the allowed list: not installed, so the caller's URL stays.
        assertEquals("http://fallback", HybridAppManager.getInstance().findH5AppUrl("10000110", null, null, null, "http://fallback"));
    }

    @Test
    public void aPackageLeftHalfUnzippedIsInstalledAgain() throws Exception {
        allowOnly("10000200");
        FoundationRoutes.putH5Page("10000200", "again/index.html", "<p>again</p>");
        // An earlier unzip of this version stopped half way: its folder exists without end.task.
        File dir = new File(HybridAppManager.getInstance().h5Path(), "10000200V" + FoundationRoutes.H5_APPS.get("10000200").version);
        assertTrue(new File(dir, "again").mkdirs());

        HybridAppManager.getInstance().runAsyn();
        FoundationSetup.waitFor(() -> new File(dir, "end.task").exists());

        String url = HybridAppManager.getInstance().findH5AppUrl("10000200", "again", null, null, null);
        assertEquals("<p>again</p>", new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anOldVersionIsQueuedAndDeletedOnTheNextRun() throws Exception {
        allowOnly("10000200");
        // Each run is the work that runAsyn posts, done here on the test's thread.
        Runnable run = (Runnable) HybridAppManager.getInstance();
        run.run();
        File old = new File(HybridAppManager.getInstance().findWebAppPath("10000200"));

        // A new version is released: the next run installs it and only queues the old folder.
        FoundationRoutes.putH5Page("10000200", "index.html", "<p>v2</p>");
        run.run();
        assertEquals(FoundationRoutes.H5_APPS.get("10000200").version, HybridAppManager.getInstance().findWebApp("10000200", false).getVersion());
        assertTrue(old.exists());

        run.run();
        assertFalse(old.exists());
        assertTrue(new File(HybridAppManager.getInstance().findWebAppPath("10000200"), "index.html").exists());
    }

    @Test
    public void aFailedListRequestKeepsTheInstalledPackages() throws Exception {
        allowOnly("10000200");
        Runnable run = (Runnable) HybridAppManager.getInstance();
        run.run();
        File dir = new File(HybridAppManager.getInstance().h5Path(), "10000200V" + FoundationRoutes.H5_APPS.get("10000200").version);

        // The device is offline for two runs: the second would delete what the first queued.
        StubServer.stop();
        try {
            run.run();
            run.run();
        } finally {
            StubServer.start();
        }
        assertNotNull(HybridAppManager.getInstance().findWebApp("10000200", false));
        assertTrue(new File(dir, "end.task").exists());
    }

    @Test
    public void aPackageWhoseFolderIsGoneIsInstalledAgainDespiteItsAssetCopy() throws Exception {
        allowOnly("10000200");
        ConfigTable.getInstance().writeItem("app.h5.in_v2", "10000200");
        LinkCompat.install();
        ((Runnable) HybridAppManager.getInstance()).run();
        File dir = new File(HybridAppManager.getInstance().h5Path(), "10000200V" + FoundationRoutes.H5_APPS.get("10000200").version);
        // The folder is lost while a zip of that version is still in the download folder.
        FileUtil.forceDelete(dir.toString());
        assertTrue(new File(HybridAppManager.getInstance().downloadPath(), dir.getName() + ".zip").createNewFile());

        // True through the bundled copy; the check it queues installs the package again.
        assertTrue(HybridAppManager.getInstance().hasH5App("10000200"));
        FoundationSetup.waitFor(() -> new File(dir, "end.task").exists());
    }
}
