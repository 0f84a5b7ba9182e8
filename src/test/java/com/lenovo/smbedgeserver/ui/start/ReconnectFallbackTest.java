/*
 * Signs in once, then relaunches twice. The first relaunch has the device's port property cleared,
 * which leads to a device list whose single row reports the device offline when tapped. The second
 * follows a cloud reset and shows the sign-in-again dialog after exactly one token refresh; its
 * middle button opens LoginActivity.
 */
package com.lenovo.smbedgeserver.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/**
 * A later start when the device can't be reached, or when the cloud no longer knows the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectFallbackTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void anUnreachableDeviceLeadsToTheListAndAnUnknownSignInToSigningInAgain() {
        app.start();
        // clearProperty returns the old value. The finally block puts it back so the second
        // relaunch below reaches the device again.
        String port = System.clearProperty("standin.device.port");
        try {
            app.launch();
            DeviceListActivity list = app.<DeviceListActivity>next().get();
            RecyclerView devices = list.findViewById(R.id.recycler_view);
            AppRun.waitFor(() -> devices.getChildCount() == 1);
            devices.getChildAt(0).findViewById(R.id.btn_login_device).performClick();
            AppRun.waitFor(() -> list.getString(R.string.tip_device_offline).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("standin.device.port", port);
        }

        // The cloud forgets every token: one refresh is tried, then the app asks to sign in again.
        CloudServer.reset();
        LauncherActivity launcher = app.launch().get();
        String again = launcher.getString(R.string.tip_login_again);
        // The dialog is found by the texts of its window and polled until the latest dialog holds
        // the sign-in-again tip, since the tip appears only after the refresh attempt fails.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(again));
        assertEquals(1, CloudServer.received("/oneserver/api/v1/user/refresh/token").size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_mid).performClick();
        assertTrue(app.next().get() instanceof LoginActivity);
    }
}
