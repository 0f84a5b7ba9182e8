/*
 * Walks through a logout from the Mine tab's account screen and checks each place it reaches: the
 * next screen, the device session, the cloud logout request and the account SDK's status. The
 * session token is read before the logout so the checks can match it against what DeviceServer and
 * CloudServer saw. The final relaunch checks that the signed-out state carries over to the next
 * start.
 */
package com.lenovo.smbedgeserver.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.mine.accountmanage.AccountManageActivity;
import com.lenovo.smbedgeserver.ui.start.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * Logging out from Mine > account.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void loggingOutSignsOutOfTheDeviceAndTheCloudAndOpensTheSignIn() {
        MainActivity main = app.start().get();
        // Captured before logging out so the assertions below can compare against it.
        String token = LoginManage.getInstance().getLoginSession().getSession();
        // The account screen asks for all-files access first.
        AppRun.grantAllFilesAccess();

        // Index 4 is the Mine tab, and settle lets its pending loads finish before the click.
        View mine = AppRun.tab(main, 4).getView();
        AppRun.settle();
        mine.findViewById(R.id.layout_content).performClick();
        AccountManageActivity account = app.<AccountManageActivity>next().get();
        account.findViewById(R.id.layout_account_logout).performClick();
        // Confirms the logout dialog through its right-hand button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();

        assertTrue(app.next().get() instanceof LoginActivity);
        assertTrue(DeviceServer.loggedOut(token));
        assertEquals(token, CloudServer.received("/oneserver/api/v1/user/logout").get(0).get("token"));
        // OFFLINE shows that the account SDK was signed out as well, not only the device and cloud
        // sessions.
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(main));

        // A later start asks to sign in, and not for the consent again.
        app.launch();
        // After the relaunch, the first screen reached is the sign-in page again.
        assertTrue(app.next().get() instanceof LoginActivity);
    }
}
