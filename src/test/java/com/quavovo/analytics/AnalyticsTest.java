/*
 * Checks the analytics pipeline. Events reported through ALSCompat are stored in VEventTable, and
 * each push to the log host is recorded in FoundationRoutes.EVENTS with its path and JSON body.
 * Each test installs the app and Analytics, then clears EVENTS so it counts only its own pushes.
 */
package com.quavovo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.logger.LogEventCompat;
import com.quavovo.analytics.dao.VEventTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.FoundationRoutes;

/**
 * Events are stored in the analytics database and sent to the log host in batches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class AnalyticsTest {

    @Test
    public void eventsAreStoredAndSentInBatches() throws Exception {
        FoundationSetup.install();
        Analytics.install();
        FoundationRoutes.EVENTS.clear();

        // Below the batch size the events are only stored; the upload job then sends them as one
        // batch and the sent rows are deleted.
        for (int i = 0; i < 9; i++) {
            // Nine count events described tap0 to tap8; the descriptions are used below to check
            // the order within the batch.
            ALSCompat.reportEvent(LogEventCompat.buildCount("user", "tap" + i, null));
        }
        assertEquals(9, VEventTable.getInstance().getCount());
        // Runs the upload job by hand; the table count reaching zero shows the push went through
        // and its rows were removed.
        Analytics.getInstance().pushJobService();
        FoundationSetup.waitFor(() -> VEventTable.getInstance().getCount() == 0);

        // A single push holds all nine events, the first reported at index 0.
        assertEquals(1, FoundationRoutes.EVENTS.size());
        JSONObject push = FoundationRoutes.EVENTS.get(0);
        assertEquals("/push", push.getString("path"));
        assertEquals(9, push.getJSONObject("body").getJSONArray("data").size());
        assertEquals("tap0", push.getJSONObject("body").getJSONArray("data").getJSONObject(0).getString("desc"));
    }

    @Test
    public void anErrorIsSentAtOnceAndOneAboutTheLogHostIsDropped() throws Exception {
        FoundationSetup.install();
        Analytics.install();
        FoundationRoutes.EVENTS.clear();

        // An error about the log host itself would report its own failure again: it is dropped.
        assertNull(LogEventCompat.buildError("http500", "http://logs.service.example/push code=500"));
        // An error about another host is pushed without calling pushJobService. The wait needs
        // both a recorded push and an empty table.
        ALSCompat.reportEvent(LogEventCompat.buildError("http500", "https://sedu.service.example/app code=500"));
        FoundationSetup.waitFor(() -> !FoundationRoutes.EVENTS.isEmpty() && VEventTable.getInstance().getCount() == 0);

        JSONObject data = FoundationRoutes.EVENTS.get(0).getJSONObject("body").getJSONArray("data").getJSONObject(0);
        assertEquals("err", data.getString("level"));
        assertEquals("http500", data.getString("key"));
    }
}
