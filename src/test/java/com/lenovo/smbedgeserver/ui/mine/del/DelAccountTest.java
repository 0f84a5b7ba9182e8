/*
 * One test walks through account deletion from the Mine tab, past the account ID screen, to
 * DelActivity's agree, confirm and reason steps. It then checks the reason string in the logoff
 * request that CloudServer received. It also checks that the account is no longer a member of the
 * device and that a file placed on the device was removed.
 */
package com.lenovo.smbedgeserver.ui.mine.del;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.start.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * Deleting the account in three steps, from Mine > account > account ID.
 */
@RunWith(RobolectricTestRunner.class)
public class DelAccountTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theAdminDeletesTheAccountWithReasonsAndTheDeviceIsCleared() throws Exception {
        // Serial number of the device the account is joined to; the system property overrides the
        // default.
        String sn = System.getProperty("standin.device.sn", "SN20260001");
        // A file in the device's public folder, expected to be gone once the account is deleted.
        File report = new File(DeviceServer.dir(), "public/report.txt");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), new byte[]{1, 2, 3});
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        // The session token is kept before deletion so the device membership can be looked up by
        // it afterwards.
        String token = LoginManage.getInstance().getLoginSession().getSession();
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_content).performClick();
        app.next().get().findViewById(R.id.layout_id).performClick();
        LenovoIDActivity id = app.<LenovoIDActivity>next().get();
        assertEquals("user@example.com", ((TextView) id.findViewById(R.id.tv_id)).getText().toString());
        id.findViewById(R.id.layout_id).performClick();
        ActivityController<DelActivity> del = app.next();
        AppRun.settle();
        // The step panels are looked up through the window's decor view, where DelActivity lays
        // them out.
        View steps = del.get().getWindow().getDecorView();

        // The agreement must be ticked before the request is made, which leads to the step-1
        // confirmation.
        steps.findViewById(R.id.layout_del_agree).performClick();
        steps.findViewById(R.id.tv_del_request).performClick();
        View confirm = steps.findViewById(R.id.layout_del_step_1);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.findViewById(R.id.tv_del_continue).performClick();
        View reasons = steps.findViewById(R.id.layout_del_step_2);
        assertEquals(View.VISIBLE, reasons.getVisibility());
        // Reasons 0, 1 and 3 are ticked and 1 is then unticked, so only 0, 3 and the typed text
        // should be sent.
        reasons.findViewById(R.id.layout_reason_0).performClick();
        reasons.findViewById(R.id.layout_reason_1).performClick();
        reasons.findViewById(R.id.layout_reason_3).performClick();
        // Ticked by mistake, and unticked.
        reasons.findViewById(R.id.layout_reason_1).performClick();
        ((TextView) reasons.findViewById(R.id.edit_reason)).setText("too slow");
        reasons.findViewById(R.id.tv_del_continue).performClick();
        // Back from the sign-in page.
        del.pause().resume();

        assertTrue(app.next().get() instanceof LoginActivity);
        // Each chosen part is prefixed with ";" in the order reason 0, reason 3, then the typed
        // text, for example ";<reason 0>;<reason 3>;too slow".
        assertEquals(";" + main.getString(R.string.del_account_reason_0) + ";" + main.getString(R.string.del_account_reason_3)
                + ";too slow", CloudServer.received("/oneserver/api/v2/oauth/lenovo/logoff").get(0).get("reason"));
        // CloudServer no longer lists the account, by its old token, as a member of the device.
        assertNull(CloudServer.member(token, sn));
        assertFalse(report.exists());
    }
}
