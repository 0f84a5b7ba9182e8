/*
 * Gives the device a PIN on the cloud, hashed with the app's own EncryptUtils, and starts the app,
 * which lands on VerifyPinCodeActivity. It then tries a too-short PIN, a wrong PIN and the right
 * one. Only the last two reach the cloud's PIN-verify endpoint, hence two calls at the end.
 */
package com.lenovo.smbedgeserver.ui.start;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.utils.EncryptUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/**
 * A device with a PIN is unlocked on the PIN screen that MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theRightPinOpensTheAppAndAWrongOneIsToldSo() {
        CloudServer.setDevicePin(System.getProperty("standin.device.sn", "SN20260001"), "5a1t",
                EncryptUtils.getSha256Str("246810", "5a1t", 128000));
        app.start();
        VerifyPinCodeActivity screen = app.<VerifyPinCodeActivity>next().get();
        PinView pin = screen.findViewById(R.id.pin_code_edit);
        TextView tip = screen.findViewById(R.id.tips_error_msg);
        View confirm = screen.findViewById(R.id.btn_pin_confirm);
        // mSalt is read by reflection; waiting for it makes sure the PIN data from the cloud has
        // arrived before any confirm.
        AppRun.waitFor(() -> ReflectionHelpers.getField(screen, "mSalt") != null);

        // Five digits where the PIN has six: the screen shows the length tip at once, with no wait
        // and no verify call.
        pin.setText("24681");
        confirm.performClick();
        assertEquals(screen.getString(R.string.tip_pvt_limit), tip.getText().toString());

        pin.setText("135790");
        confirm.performClick();
        AppRun.waitFor(() -> screen.getString(R.string.error_pvt_0).equals(tip.getText().toString()));

        pin.setText("246810");
        confirm.performClick();
        AppRun.waitFor(screen::isFinishing);
        assertEquals(2, CloudServer.received("/oneserver/api/v2/device/pin/verify").size());
    }
}
