/*
 * Gives two terminals a safe box PIN, then uses the terminals screen to reset the first one's PIN
 * after an account check. The two terminals come from one app: the backup_path preferences are
 * cleared between the two PIN settings. The standin.account property is set to another account for
 * the first reset attempt, which ends in the account-check dialog; it is then cleared and the
 * attempt is tried again. The end checks the new PIN screen, the result delivered back to the
 * terminals screen, and the PIN-modify requests the cloud received.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.Rows;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.CloudServer;

/**
 * Mine > private safe box lists the terminals whose safe box has a PIN, and resets one's PIN
 * once the account that set it has signed in again.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxTerminalsTest {
    /**
     * Requests to this path are counted at the end: one for each PIN set, plus the reset.
     */
    private static final String MODIFY = "/oneserver/api/v2/client/safebox/pin/modify";

    @Rule
    public final AppRun app = new AppRun();

    @After
    public void firstAccount() {
        System.clearProperty("standin.account");
    }

    @Test
    public void aTerminalsPinIsResetAfterSigningInAgain() {
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        // Taken before the preferences are cleared, because the reset at the end must name this
        // first terminal.
        String first = Constants.getBackupPathId();
        pin(this.<SafeBoxPwdActivity>openFromMine(main).get(), "abc123");
        // The app installed again: a second terminal with a box of its own.
        RuntimeEnvironment.getApplication().getSharedPreferences("backup_path", Context.MODE_PRIVATE).edit().clear().commit();
        main = app.start().get();
        // The second terminal gets its own PIN, so the terminals screen has two rows.
        pin(this.<SafeBoxPwdActivity>openFromMine(main).get(), "abc456");

        ActivityController<BoxTerminalsManageActivity> terminals = openFromMine(main);
        RecyclerView list = terminals.get().findViewById(R.id.recycler_view);
        // Robolectric doesn't lay views out by itself, so the list is measured and laid out at
        // 1080 by 2000 to create its rows' view holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Each row shows the account that set its PIN.
        assertTrue(AppRun.texts(list).contains("[Set by: ] [uxxxxr@example.com] [Reset password]"));

        // Signed in again with another account: refused, then tried again with the right one.
        System.setProperty("standin.account", "other@example.com");
        // Row 0 is the first terminal, as the uuid checked at the end shows.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_reset_pvt).performClick();
        Rows.confirmList();
        // The account check happens when the screen comes back from the sign-in page.
        backFromSignIn(terminals);
        assertEquals(" [Account check failed] [This is not the account that set the password]"
                + " [Please sign in with the account that set this password: uxxxxr@example.com] [Cancel] [Try again]",
                AppRun.texts(Rows.dialog().getWindow().getDecorView()));
        System.clearProperty("standin.account");
        // The right button is Try again; the property is already cleared, so this sign-in passes.
        Rows.dialog().findViewById(R.id.btn_dialog_right).performClick();
        backFromSignIn(terminals);

        // The pending request is kept so its result can be delivered back to the terminals screen.
        ShadowActivity.IntentForResult reset = shadowOf(terminals.get()).getNextStartedActivityForResult();
        SafeBoxPwdActivity pin = app.<SafeBoxPwdActivity>next().get();
        assertTrue(AppRun.texts(pin.getWindow().getDecorView()).contains("[Set a new password for the safe box]"));
        pin(pin, "new789");
        // Robolectric doesn't route a finished activity's result to its caller, so the PIN
        // screen's result code and intent are handed over by hand.
        shadowOf(terminals.get()).receiveResult(reset.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertEquals(" [The password was reset] [Got it]", AppRun.texts(Rows.dialog().getWindow().getDecorView()));
        List<Map<String, String>> modified = CloudServer.received(MODIFY);
        // Three requests: the two PIN settings and the reset. The third names the first terminal
        // and carries a code.
        assertEquals(3, modified.size());
        assertEquals(first, modified.get(2).get("uuid"));
        assertNotNull(modified.get(2).get("code"));
    }

    /** Mine > private safe box, which asks the cloud for this terminal's PIN first. */
    private <T extends Activity> ActivityController<T> openFromMine(MainActivity main) {
        // Tab 4 is Mine; its private safe box item opens the screen the caller asks for.
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_box_pvt).performClick();
        Rows.idle();
        ActivityController<T> screen = app.next();
        // What the screen loads as it shows (the terminals) arrives later.
        Rows.idle();
        return screen;
    }

    /** Back from the sign-in SDK's account page, which checks the account signed in. */
    private static void backFromSignIn(ActivityController<?> screen) {
        // Pausing and resuming is how the screen notices its return from the sign-in page.
        screen.pause().resume();
        Rows.idle(500);
    }

    /**
     * Types the PIN in both fields and confirms. A finishing screen means the PIN was accepted.
     */
    private static void pin(SafeBoxPwdActivity pin, String text) {
        pin.<EditText>findViewById(R.id.edit_pvt_input).setText(text);
        pin.<EditText>findViewById(R.id.edit_pvt_input_again).setText(text);
        pin.findViewById(R.id.btn_confirm).performClick();
        Rows.idle();
        assertTrue(pin.isFinishing());
    }
}
