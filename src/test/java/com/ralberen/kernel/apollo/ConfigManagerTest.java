package com.ralberen.kernel.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cytetor.quavovo.BuildConfig;
import com.ralberen.FoundationSetup;
import com.ralberen.kernel.env.EnvApi;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.ConfigTable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.FoundationRoutes;

/**
 * The remote config is fetched from both namespaces, stored in ConfigTable and applied to
 * the EnvApi hosts; the listeners are told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class ConfigManagerTest {

    @Test
    public void fetchedConfigIsStoredAndRewritesTheHosts() throws Exception {
        FoundationSetup.install();
        Map<String, String> keys = FoundationRoutes.config("com.cytetor.quavovo", "application");
        keys.put("api.img.url", "http://edu.service.example/img");
        keys.put("api.audio.url", "http://edu.service.example/audio");
        final int[] changes = new int[1];
        ConfigManager.getInstance().addOnConfigChangeListener(new OnConfigChangeListener() {
            @Override
            public void onConfigChange() {
                changes[0]++;
            }
        });

        ConfigManager.getInstance().startAsyn();
        FoundationSetup.waitFor(() -> changes[0] == 1);

        assertEquals("http://edu.service.example/img", ConfigTable.getInstance().readItem("api.img.url", null));
        assertEquals("http://edu.service.example/img", EnvApi.SERVER_ATTACHMENT_URL);
        assertEquals("http://edu.service.example/audio", EnvApi.SERVER_AUDIO_URL);
        keys.remove("api.img.url");
        keys.remove("api.audio.url");
    }

    @Test
    public void aNewFlavorDropsTheStoredConfigAndVersionedValuesPickTheirBuild() throws Exception {
        FoundationSetup.install();
        ConfigTable.getInstance().writeItem("rtc.preloading", "1");
        ConfigTable.getInstance().writeItem("app.h5.name", "100/old," + BuildConfig.VERSION_CODE + "/new");
        Lite.kvCache.save("app_conf_env", "another-flavor");
        final int[] changes = new int[1];
        ConfigManager.getInstance().addOnConfigChangeListener(new OnConfigChangeListener() {
            @Override
            public void onConfigChange() {
                changes[0]++;
            }
        });
        // Of the versioned value the build takes its own entry.
        assertEquals("new", ApolloCompat.readConf("app.h5.name", null));

        ConfigManager.getInstance().startAsyn();
        FoundationSetup.waitFor(() -> changes[0] == 1);

        assertFalse(ConfigManager.getInstance().enableItem("rtc.preloading", false));
    }
}
