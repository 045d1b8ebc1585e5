package drl.arch.hybrid;

import android.app.Application;

import com.quavovo.analytics.dao.AlsDBHelper;
import com.ralberen.FoundationSetup;

import java.lang.reflect.Field;

/**
 * The app's start for the web tests: the foundation steps plus the analytics database, which the web clients report
 * to. The analytics database helper is process-wide: each test gets its own and drops it at the end.
 */
final class HybridSetup {

    private HybridSetup() {
    }

    static Application install() throws Exception {
        Application app = FoundationSetup.install();
        release();
        AlsDBHelper.install(app);
        return app;
    }

    static void release() throws Exception {
        Field instance = AlsDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
