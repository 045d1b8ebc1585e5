/*
 * Drives HomeActivity, VersionAlert and UpdateAppHttpUtil against StubServer, whose routes each
 * test fills before it acts. FoundationRoutes supplies versions, accounts and lessons, and
 * AppRoutes serves APK bytes. The update tests follow one version answer from the server through
 * readResult2019 to the offer dialog and then to the file that the download writes. The calendar
 * test logs a user in, opens the home screen and waits for the lesson events. Routes are seeded
 * before the activity is built, because the home screen starts its queued prompts during setup.
 */
package com.cytetor.quavovo.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppDriver;
import com.cytetor.quavovo.CalendarProviderStandIn;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.appbuilder.UpdateAppHttpUtil;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountManager;
import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppRoutes;
import stubserver.FoundationRoutes;
import stubserver.StubServer;

/** The prompts that the home queues at start: the update check and download, the lesson reminders. */
@RunWith(RobolectricTestRunner.class)
public class StartupPromptsTest {

    private Application app;

    @Before
    public void setUp() {
        // The server is started before any route is added or any request is made.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds a version answer in the shape that the server returns and readResult2019 parses. Only
     * the name, code and file URL differ between tests.
     */
    private static JSONObject version(String name, int code, String fileUrl) {
        JSONObject v = new JSONObject();
        v.put("version_name", name);
        v.put("version_code", code);
        v.put("file_url", fileUrl);
        v.put("target_size", "12M");
        v.put("update_log", "New lessons");
        return v;
    }

    @Test
    public void anUpdateFoundIsOfferedAndItsApkDownloaded() throws Exception {
        byte[] apk = "an apk".getBytes("UTF-8");
        // The APK route is keyed by file name, which is the last path segment of the file URL
        // passed to addVersion below.
        AppRoutes.APKS.put("quavovo-7.0.0.apk", apk);
        FoundationRoutes.addVersion("com.cytetor.quavovo", version("7.0.0", 700, "https://static-cdn.example/apk/quavovo-7.0.0.apk"));
        // setup() runs create, start and resume, so the startup prompts begin queuing here.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // the prompts queued before it (contacts, notifications, battery, overlay) are answered "not now"
        assertTrue(AppDriver.runUntil(() -> {
            // On each pass, whichever refusal label the latest showing dialog carries is tapped.
            // The loop ends once a fragment tagged "dialog" is attached, with a limit of ten
            // seconds.
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (prompt != null && prompt.isShowing()) {
                // Both labels are tried because the earlier prompts do not all use the same
                // refusal text.
                for (String no : new String[]{app.getString(R.string.action_cancel), app.getString(R.string.action_dialog_refuse_v2)}) {
                    if (AppDriver.findByText(prompt.getWindow().getDecorView(), no) != null) {
                        AppDriver.tap(prompt.getWindow().getDecorView(), no);
                    }
                }
            }
            return home.getSupportFragmentManager().findFragmentByTag("dialog") != null;
        }, 10000));
        DialogFragment offer = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        // The offer text names the version taken from the server answer.
        assertTrue(AppDriver.findByText(offer.getDialog().getWindow().getDecorView(), "是否升级到7.0.0版本？") != null);
        AppDriver.tap(offer.getDialog().getWindow().getDecorView(), "立即升级");

        // The download is written to the external cache directory under the file name from the
        // URL.
        File file = new File(home.getExternalCacheDir(), "quavovo-7.0.0.apk");
        // The test waits until the written length equals the served length, then compares the
        // bytes.
        assertTrue(AppDriver.runUntil(() -> file.length() == apk.length, 5000));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anApkTheServerDoesNotHaveIsReportedAsFailedAndNotSaved() {
        File dir = app.getExternalCacheDir();
        // A one-slot array lets the anonymous callback record which outcome it reached, for the
        // polling below.
        String[] result = new String[1];
        // No APK route exists for 7.0.1, so the request fails and only onError should fire.
        new UpdateAppHttpUtil().download("https://static-cdn.example/apk/quavovo-7.0.1.apk", dir.getPath(), "quavovo-7.0.1.apk",
                new HttpManager.FileCallback() {
                    public void onProgress(float progress, long total) {
                    }

                    public void onError(String error) {
                        result[0] = "failed";
                    }

                    public void onResponse(File file) {
                        result[0] = "done";
                    }

                    public void onBefore() {
                    }
                });
        assertTrue(AppDriver.runUntil(() -> result[0] != null, 5000));
        assertEquals("failed", result[0]);
        // The failed download must also leave no file behind under that name.
        assertFalse(new File(dir, "quavovo-7.0.1.apk").exists());
    }

    @Test
    public void lessonsOfTheLoggedInUserAreWrittenToTheCalendar() {
        // Calendar permissions and the provider are set up before login and before the home screen
        // opens, so the home's calendar write finds them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarProviderStandIn calendar = Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        // addAccount returns the salt that loginAsync needs for this account.
        String salt = FoundationRoutes.addAccount("13800000002", "Tom");
        FoundationRoutes.addLesson("13800000002", "2026-12-21", "vip", "18:00");
        FoundationRoutes.addLesson("13800000002", "2026-12-22", "normal", "19:00");
        AccountManager.getInstance().loginAsync("13800000002", salt, null, null);
        assertTrue(AppDriver.runUntil(AccountCompat::isLogin, 20000));

        // The home screen is built only after login has finished, so the lesson fetch has a
        // logged-in user.
        Robolectric.buildActivity(HomeActivity.class).setup();

        assertTrue(AppDriver.runUntil(() -> calendar.rows("events").size() == 2, 20000));
        List<String> texts = new ArrayList<>();
        for (ContentValues event : calendar.rows("events")) {
            texts.add(event.getAsString("description"));
        }
        // There is one description per lesson, in the order the lessons were added: the time, a
        // space, then the English type text.
        assertEquals(java.util.Arrays.asList("18:00 VIP lesson", "19:00 Regular lesson"), texts);
    }

    @Test
    public void theVersionAnswerIsComparedWithThisBuild() {
        // Only readResult2019 is exercised here, on plain JSON strings, so no context is passed.
        VersionAlert alert = new VersionAlert(null);
        // Codes 681 and 680 and a non-200 answer all report no update. Only the 700 answer does,
        // and its file URL and version name carry through to the bean.
        assertFalse(alert.readResult2019("{\"code\":200,\"data\":" + version("6.8.1", 681, "a.apk") + "}").isUpdate());
        assertFalse(alert.readResult2019("{\"code\":200,\"data\":" + version("6.8.0", 680, "a.apk") + "}").isUpdate());
        assertFalse(alert.readResult2019("{\"code\":1007}").isUpdate());
        UpdateAppBean newer = alert.readResult2019("{\"code\":200,\"data\":" + version("7.0.0", 700, "a.apk") + "}");
        assertTrue(newer.isUpdate());
        assertEquals("a.apk", newer.getApkFileUrl());
        assertEquals("7.0.0", newer.getNewVersion());
    }
}
