package com.ralberen.kernel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.ralberen.FoundationSetup;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.network.NetworkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's network check: offline, a prompt opens; when the network is back it closes
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class ErrorNetTaskTest {

    @Test
    public void theOfflinePromptClosesWhenTheNetworkIsBack() throws Exception {
        Application app = FoundationSetup.install();
        BaseFragmentActivity screen = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        new ErrorNetTask(screen).run();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.network_error_title),
                ((TextView) prompt.findViewById(R.id.tvContent)).getText().toString());

        // Still offline: a network change leaves it open.
        NetworkStatus.getInstance().updateNStatus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        NetworkStatus.getInstance().updateNStatus();
        FoundationSetup.waitFor(() -> !prompt.isShowing());
        assertFalse(prompt.isShowing());
    }
}
