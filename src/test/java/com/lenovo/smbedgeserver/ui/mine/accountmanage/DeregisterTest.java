/*
 * Deregistration from the account screen. The request signs out and sends the user to sign in
 * again, and the outcome depends on which account signs back in. That account is chosen by the
 * system property standin.account, which the @After hook clears, and CloudServer.join first adds a
 * member to the device. When the same member returns, the logoff request is sent, the membership
 * ends and this phone's backup folder on the device is deleted. When another account returns,
 * nothing is deleted and only a logout is sent.
 */
package com.lenovo.smbedgeserver.ui.mine.accountmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.start.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * Deregistering from the service, from Mine > account.
 */
@RunWith(RobolectricTestRunner.class)
public class DeregisterTest {
    /**
     * The device serial comes from the property standin.device.sn when it is set, and otherwise
     * from a fixed default.
     */
    private static final String SN = System.getProperty("standin.device.sn", "SN20260001");
    /**
     * The cloud path of the deregistration request.
     */
    private static final String LOGOFF = "/oneserver/api/v2/oauth/logoff";

    @Rule
    public final AppRun app = new AppRun();

    @After
    public void firstAccount() {
        System.clearProperty("standin.account");
    }

    @Test
    public void aMemberSignsInAgainAndLeavesTheDeviceAndTheService() throws Exception {
        // Adds the member to this device so there is a membership to lose.
        CloudServer.join("member@example.com", SN);
        System.setProperty("standin.account", "member@example.com");
        ActivityController<DelXjyActivity> deregister = open();
        // The member's session token, used later to look up its membership.
        String token = LoginManage.getInstance().getLoginSession().getSession();
        // A file in this phone's backup folder on the device, so its deletion can be seen.
        File backup = new File(DeviceServer.dir(), "backup/" + Constants.getBackupPathId() + "/photo.jpg");
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), new byte[]{1, 2, 3});

        // Only once the notes are agreed to.
        assertFalse(deregister.get().findViewById(R.id.tv_del_request).isClickable());
        deregister.get().findViewById(R.id.layout_del_agree).performClick();
        // After agreeing, the request becomes clickable.
        assertTrue(deregister.get().findViewById(R.id.tv_del_request).isClickable());
        signInAgain(deregister);

        assertTrue(app.next().get() instanceof LoginActivity);
        assertEquals(1, CloudServer.received(LOGOFF).size());
        // Null means CloudServer no longer lists the member on the device.
        assertNull(CloudServer.member(token, SN));
        // The whole backup folder is gone, not only the file.
        assertFalse(backup.getParentFile().exists());
    }

    @Test
    public void anotherAccountSignedInAgainLogsOutAndDeletesNothing() {
        ActivityController<DelXjyActivity> deregister = open();
        String token = LoginManage.getInstance().getLoginSession().getSession();
        deregister.get().findViewById(R.id.layout_del_agree).performClick();
        // The sign-in after the request now returns a different account.
        System.setProperty("standin.account", "other@example.com");
        signInAgain(deregister);

        // Waits until a dialog with content text appears, which is the account check failure.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_content) != null);
        assertEquals(deregister.get().getString(R.string.tip_safebox_account_check_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_mid).performClick();
        assertTrue(app.next().get() instanceof LoginActivity);
        // No logoff request was sent for the other account, and the old session was logged out
        // with its token.
        assertTrue(CloudServer.received(LOGOFF).isEmpty());
        assertEquals(token, CloudServer.received("/oneserver/api/v1/user/logout").get(0).get("token"));
    }

    /** Mine > account > deregister. */
    private ActivityController<DelXjyActivity> open() {
        // Granted before the start, since the account screen asks for all-files access.
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_content).performClick();
        // The activity returned by app.next() here is the account screen.
        app.next().get().findViewById(R.id.layout_del_xjy).performClick();
        ActivityController<DelXjyActivity> deregister = app.next();
        AppRun.settle();
        return deregister;
    }

    /** Taps the request, which signs out and opens the sign-in page, and comes back. */
    private static void signInAgain(ActivityController<DelXjyActivity> deregister) {
        deregister.get().findViewById(R.id.tv_del_request).performClick();
        // Pausing and resuming brings the user back from the sign-in page, where the
        // deregistration goes on.
        deregister.pause().resume();
    }
}
