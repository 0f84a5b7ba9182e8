/*
 * Checks the start chain through the AppRun rule. The first test walks from LauncherActivity
 * through consent, sign-in and the device list to MainActivity, then checks the five tab labels,
 * the device of the login session and the calls recorded by CloudServer. The second test clears
 * the debuggable flag and checks that the launcher shows its signature warning and starts no
 * further activity.
 */
package com.lenovo.smbedgeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.start.LauncherActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/**
 * The start chain, from LauncherActivity to MainActivity, and the signature check before it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Before each test the rule starts and resets both servers and clears the app's singletons;
     * after it, it waits for replies in flight.
     */
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theFirstStartGoesThroughConsentSignInAndTheDeviceToTheFiveTabs() {
        MainActivity main = app.start().get();
        assertEquals(" [Home] [Recent] [Add] [Transfers] [Mine]", AppRun.texts(AppRun.tabs(main)));
        // The expected serial comes from a system property, with a fixed default when it is unset.
        String sn = System.getProperty("standin.device.sn", "SN20260001");
        assertEquals(sn, LoginManage.getInstance().getLoginSession().getDevice().getSn());
        // The first privacy call recorded must carry action grant, which the agree click sends.
        assertEquals("grant", CloudServer.received("/oneserver/api/v2/client/privacy").get(0).get("action"));
        // Exactly one partner sign-in call; a second would mean the sign-in step ran twice.
        assertEquals(1, CloudServer.received("/oneserver/api/v2/oauth/partner").size());
    }

    @Test
    public void aBuildThatIsNotDebuggableMustCarryTheRightSignature() {
        // With the debuggable bit cleared, the launcher runs its signature check instead of going
        // on.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        LauncherActivity launcher = app.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.tips_check_sign), ((TextView) dialog.findViewById(R.id.txt_dialog_content)).getText().toString());
        // Even after two seconds of main-looper time, nothing has been started, so the warning
        // stops the chain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
