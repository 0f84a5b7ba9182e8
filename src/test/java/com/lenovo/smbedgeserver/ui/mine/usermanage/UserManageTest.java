/*
 * Two tests cover device user management with Robolectric, with CloudServer and DeviceServer
 * standing in for the backends. In the first, a member signs in once and leaves a backup, then the
 * admin signs in on another phone. The admin is refused removal of their own phone, removes the
 * member's phone and backups, and sees the list shrink to themselves. In the second, the admin's
 * invite screen shows a code and a QR image. The image is saved with a white margin and scanned
 * from a picked photo under a new account, which joins the device with the same code. System
 * properties pick the signed-in account and are cleared afterwards.
 */
package com.lenovo.smbedgeserver.ui.mine.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.capture.CaptureActivity;
import com.lenovo.smbedgeserver.ui.start.DeviceListActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * The admin's user management, and inviting a user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManageTest {
    /**
     * Device serial number, overridable by a system property.
     */
    private static final String SN = System.getProperty("standin.device.sn", "SN20260001");

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theAdminRemovesAMemberWithTheirPhoneButNotTheirOwnPhone() throws Exception {
        // A member signs in on their phone, which backs up to the device.
        CloudServer.join("member@example.com", SN);
        System.setProperty("standin.account", "member@example.com");
        AppRun.grantAllFilesAccess();
        app.start();
        // The member's uid is kept so the later remove request can be matched to them.
        String memberUid = String.valueOf(LoginManage.getInstance().getLoginSession().getUserInfo().getUid());
        File backup = new File(DeviceServer.dir(), "backup/" + Constants.getBackupPathId() + "/photo.jpg");
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), new byte[]{1, 2, 3});
        // The admin, on a phone of their own.
        System.clearProperty("standin.account");
        Context context = RuntimeEnvironment.getApplication();
        LenovoIDApi.setLogout(context);
        // Clears the backup_path preferences left by the member's sign-in before the admin signs
        // in.
        context.getSharedPreferences("backup_path", Context.MODE_PRIVATE).edit().clear().commit();
        // The phone goes on with its latest sign-in (login_at, in whole seconds): not the member's.
        Thread.sleep(1000);
        MainActivity main = app.start().get();

        View mine = AppRun.tab(main, 4).getView();
        AppRun.settle();
        // Two people on the device: the admin and the member.
        assertEquals("2" + main.getString(R.string.txt_people), ((TextView) mine.findViewById(R.id.tv_users_number)).getText().toString());
        mine.findViewById(R.id.layout_user_manage).performClick();
        ActivityController<UserManageActivity> manage = app.next();
        RecyclerView users = manage.get().findViewById(R.id.recycler_view);
        // Rows arrive asynchronously; both users must be listed before one is opened.
        AppRun.waitFor(() -> users.getChildCount() == 2);

        // The phone in use can't be removed.
        UserTerminalsManageActivity terminals = terminals(users, "user@example.com");
        // On the admin's own entry the option to log the user out is hidden.
        assertEquals(View.GONE, terminals.findViewById(R.id.layout_logout_user).getVisibility());
        RecyclerView phones = terminals.findViewById(R.id.recycler_view);
        // The admin's only phone is selected and deleting it is refused with a tip.
        phones.getChildAt(0).performClick();
        terminals.findViewById(R.id.layout_delete_client).performClick();
        assertEquals(terminals.getString(R.string.tips_client_refuse_delete),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_content)).getText().toString());
        // Finished so that the member's screen is the next one opened.
        terminals.finish();

        terminals = terminals(users, "member@example.com");
        phones = terminals.findViewById(R.id.recycler_view);
        // The member's phone is listed under the name of the Robolectric device the test runs on.
        assertEquals(" [robolectric]", AppRun.texts(phones.getChildAt(0).findViewById(R.id.txt_terminal_name)));
        phones.getChildAt(0).performClick();
        terminals.findViewById(R.id.layout_delete_client).performClick();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu_list);
        // The delete menu offers one choice, which removes the phone and the member's backups.
        AppRun.waitFor(() -> menu.getChildCount() == 1);
        menu.getChildAt(0).performClick();
        // The terminals screen closes itself once the removal has gone through.
        AppRun.waitFor(terminals::isFinishing);
        assertEquals(memberUid, CloudServer.received("/oneserver/api/v1/user/remove").get(0).get("del_uid"));
        assertFalse(backup.getParentFile().exists());
        // Back on the list once the token renewal that the removal starts is answered: the looper's
        // clock runs ahead of the network here, so the app's retry 1.5 s after a 401 could beat it.
        AppRun.settle();
        // Pausing and resuming reloads the user list, which must then hold only the admin.
        manage.pause().resume();
        AppRun.waitFor(() -> users.getChildCount() == 1);
        assertTrue(AppRun.texts(users).contains("user@example.com"));
    }

    @Test
    public void anInviteCodeFromTheAdminJoinsASecondAccountToTheDevice() throws Exception {
        MainActivity main = app.start().get();
        AppRun.grantAllFilesAccess();
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_user_manage).performClick();
        // Opening the add-user screen asks CloudServer for an invite code for this device.
        app.next().get().findViewById(R.id.layout_add_user).performClick();
        AddUserActivity invite = app.<AddUserActivity>next().get();
        AppRun.settle();
        assertEquals(SN, CloudServer.received("/oneserver/api/v1/user/invite/gen/code").get(0).get("sn"));
        String code = ((TextView) invite.findViewById(R.id.tv_invite_code)).getText().toString();
        assertTrue(code.startsWith(invite.getString(R.string.txt_pre_invite_code)));
        // The shown text is the invite prefix plus the code; only the code is compared with the
        // join request.
        code = code.substring(invite.getString(R.string.txt_pre_invite_code).length());
        // The QR code on the screen, as the other phone's camera sees it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.invite_code)).getDrawable()).getBitmap();
        // The shown bitmap is taken as square and copied into the centre of a picture three times
        // its width, with white all round. For a 200-pixel code, the picture is 600 by 600 and the
        // code fills x and y from 200 to 399. Masking with 0xFFFFFF drops the alpha byte, which
        // TYPE_INT_RGB does not store.
        int size = shown.getWidth();
        BufferedImage picture = new BufferedImage(size * 3, size * 3, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size * 3; x++) {
            for (int y = 0; y < size * 3; y++) {
                boolean inCode = x >= size && x < 2 * size && y >= size && y < 2 * size;
                picture.setRGB(x, y, inCode ? shown.getPixel(x - size, y - size) & 0xFFFFFF : 0xFFFFFF);
            }
        }
        // The PNG is handed to the scanner as the picked photo below.
        File photo = File.createTempFile("invite", ".png");
        ImageIO.write(picture, "png", photo);

        // Another account signs in on this phone and scans it from the device list.
        LenovoIDApi.setLogout(main);
        System.setProperty("standin.account", "friend@example.com");
        try {
            DeviceListActivity list = app.start(DeviceListActivity.class).get();
            RecyclerView devices = list.findViewById(R.id.recycler_view);
            // The new account starts with no devices, so the empty view shows.
            AppRun.waitFor(() -> list.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
            // Storage permission is granted before the scan, which reads the photo from a file.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.findViewById(R.id.layout_add_device).performClick();
            // The scan request is kept so the capture screen's result can be returned to the
            // device list, as the system would.
            ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
            CaptureActivity capture = app.<CaptureActivity>next().get();
            // The title's right button picks a picture instead of using the camera; the picker's
            // result carries the PNG's file URI.
            capture.findViewById(R.id.tv_title_right).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
            shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            AppRun.waitFor(capture::isFinishing);
            shadowOf(list).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            // The join confirmation appears only after the scanned code is handled, so it is
            // waited for before its right button is tapped.
            AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
            AppRun.waitFor(() -> devices.getChildCount() == 1);
            // The join request carries the code shown on the admin's screen.
            assertEquals(code, CloudServer.received("/oneserver/api/v1/user/invite/code/join").get(0).get("code"));
        } finally {
            System.clearProperty("standin.account");
        }
    }

    /** Taps the user's row and returns their terminals' screen, loaded. */
    private UserTerminalsManageActivity terminals(RecyclerView users, String name) {
        // Taps the row whose texts contain the user's name; each user here has a single phone, so
        // the helper waits for one row.
        for (int i = 0; i < users.getChildCount(); i++) {
            if (AppRun.texts(users.getChildAt(i)).contains(name)) {
                users.getChildAt(i).performClick();
            }
        }
        UserTerminalsManageActivity terminals = app.<UserTerminalsManageActivity>next().get();
        RecyclerView phones = terminals.findViewById(R.id.recycler_view);
        AppRun.waitFor(() -> phones.getChildCount() == 1);
        return terminals;
    }
}
