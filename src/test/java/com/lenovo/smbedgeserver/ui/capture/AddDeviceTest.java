/*
 * Drives DeviceListActivity through AppRun to add devices by QR code. scan taps add, lets
 * CaptureActivity start and asks it to pick a picture. It then feeds back a PNG made with ZXing
 * and hands CaptureActivity's result to the list by hand, since Robolectric does not route
 * activity results by itself. The test checks three cases: an unusable code gives a toast, a
 * serial code binds a device, and an invite code shows a confirmation dialog before joining.
 * CloudServer records the requests for the assertions.
 */
package com.lenovo.smbedgeserver.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.start.DeviceListActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/**
 * Adding a device from the device list by a QR code read from a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Prefix of the cloud API paths whose received requests are read back through
     * CloudServer.received.
     */
    private static final String V1 = "/oneserver/api/v1/";

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void aQrPictureBindsADeviceByItsSerialOrJoinsOneByAnInviteCode() throws Exception {
        // The property selects a different CloudServer account, which must start with no devices,
        // as the empty-layout wait confirms. The finally block clears it so that later tests use
        // the default account.
        System.setProperty("standin.account", "second@example.com");
        try {
            DeviceListActivity list = app.start(DeviceListActivity.class).get();
            RecyclerView devices = list.findViewById(R.id.recycler_view);
            AppRun.waitFor(() -> list.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // A code with only a version field and no serial must end in the scan-failed toast.
            scan(list, "ver=2.0");
            AppRun.waitFor(() -> list.getString(R.string.pre_qr_scan_failed).equals(ShadowToast.getTextOfLatestToast()));

            // A "ver=1.0_SN=" code binds that serial: the list grows to one row, and the first
            // bind request received carries it as sn.
            scan(list, "ver=1.0_SN=SN2026QR01");
            AppRun.waitFor(() -> devices.getChildCount() == 1);
            assertEquals("SN2026QR01", CloudServer.received(V1 + "user/bind").get(0).get("sn"));

            String sn = System.getProperty("standin.device.sn", "SN20260001");
            // CloudServer.invite issues a code for the default device serial, and the scanned text
            // carries it after "lenovo_".
            String code = CloudServer.invite(sn);
            scan(list, "https://edge.example/invite?lenovo_" + code);
            // An invite code opens a dialog naming the device instead of joining at once. Tapping
            // the dialog's right button sends the join request, which adds the second row.
            AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_content) != null);
            assertEquals(list.getString(R.string.tip_code_device, "Edge Storage"),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_content)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
            AppRun.waitFor(() -> devices.getChildCount() == 2);
            assertEquals(code, CloudServer.received(V1 + "user/invite/code/join").get(0).get("code"));
        } finally {
            System.clearProperty("standin.account");
        }
    }

    /**
     * Taps add, picks a picture of a QR code of the text, and hands what the scan screen returns
     * back to the list.
     */
    private void scan(DeviceListActivity list, String text) throws Exception {
        list.findViewById(R.id.layout_add_device).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        CaptureActivity capture = app.<CaptureActivity>next().get();
        capture.findViewById(R.id.tv_title_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();

        // Encodes the text as a 200 by 200 QR matrix and paints set modules black (0) and the rest
        // white (0xFFFFFF) into an RGB image. The image is saved as a temporary PNG that the pick
        // result points to.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", picture);
        // The toast count taken before delivering the result lets the wait tell a new failure
        // toast from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Either outcome ends the wait: the capture screen finishes when it reads a code, or shows
        // a toast when it fails. Only when it finished are its result code and intent passed to
        // the list's pending request.
        AppRun.waitFor(() -> capture.isFinishing() || ShadowToast.shownToastCount() > toasts);
        if (capture.isFinishing()) {
            shadowOf(list).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
    }
}
