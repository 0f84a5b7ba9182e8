/*
 * Covers both uses of UpdateNameActivity: renaming the device from Device management, and renaming
 * this phone's backup terminal from the account screen. Each test reaches the screen through the
 * app's own navigation. It saves a name the screen refuses and checks that a toast appears and the
 * screen stays open. It then saves a valid name and waits for the screen to finish before checking
 * where the name landed. The third test calls the static isSpecialChar directly to fix which names
 * count as having special characters.
 */
package com.lenovo.smbedgeserver.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.mine.accountmanage.AccountManageActivity;
import com.lenovo.smbedgeserver.ui.mine.devicemanage.DeviceManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/**
 * Renaming the device (its admin) and this phone's backup terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNameTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theAdminRenamesTheDeviceInTheCloudAndOnThePhone() {
        // Granted before the app starts, since the screens opened below ask for all-files access.
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        View mine = AppRun.tab(main, 4).getView();
        mine.findViewById(R.id.layout_device_manage).performClick();
        ActivityController<DeviceManageActivity> manage = app.next();
        manage.get().findViewById(R.id.layout_device_rename).performClick();
        UpdateNameActivity rename = app.<UpdateNameActivity>next().get();
        // The field is prefilled with the device name that Mine shows.
        assertEquals("Edge Storage", text(rename, R.id.edit_input_name));

        // Longer than 9 characters, with a space.
        save(rename);
        // Saving the prefilled name is refused: a toast gives the rule and the screen does not
        // finish.
        assertEquals(rename.getString(R.string.tips_modify_device_name), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        ((TextView) rename.findViewById(R.id.edit_input_name)).setText("Studio");
        save(rename);
        // Saving is asynchronous, so the test polls until the screen finishes before reading what
        // was sent.
        AppRun.waitFor(rename::isFinishing);
        assertEquals("Studio", CloudServer.received("/oneserver/api/v1/device/info").get(0).get("name"));
        // There is exactly one device/info request, so the refused attempt sent nothing to the
        // cloud.
        assertEquals(1, CloudServer.received("/oneserver/api/v1/device/info").size());
        // The local database holds the new name as well.
        assertEquals("Studio", DeviceInfoDao.lastDevice().getName());
        // Pausing and resuming Device management makes it show the stored name again.
        manage.pause().resume();
        assertEquals("Studio", text(manage.get(), R.id.tv_device_name));
        // Switching away and back reloads Mine, which then shows the new name.
        AppRun.tab(main, 0);
        AppRun.tab(main, 4);
        AppRun.settle();
        assertEquals("Studio", text(mine, R.id.tv_name));
    }

    @Test
    public void theTerminalNameChangesOnTheDevice() {
        AppRun.grantAllFilesAccess();
        // The terminal is named on the device at the next start, which reconnects.
        app.start();
        MainActivity main = app.start().get();
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_content).performClick();
        ActivityController<AccountManageActivity> account = app.next();
        AppRun.settle();
        String name = text(account.get(), R.id.tv_terminal_name);
        // The terminal must already have a name before it is renamed.
        assertFalse(name.isEmpty());
        account.get().findViewById(R.id.layout_terminal).performClick();
        UpdateNameActivity rename = app.<UpdateNameActivity>next().get();
        AppRun.settle();
        assertEquals(name, text(rename, R.id.edit_input_name));

        ((TextView) rename.findViewById(R.id.edit_input_name)).setText("ab");
        // Two characters are refused with the terminal-name toast.
        save(rename);
        assertEquals(rename.getString(R.string.tips_update_terminal_name), ShadowToast.getTextOfLatestToast());
        ((TextView) rename.findViewById(R.id.edit_input_name)).setText("KitchenPhone");
        save(rename);
        AppRun.waitFor(rename::isFinishing);
        // Resuming the account screen and settling lets it read the terminal name from the device
        // again.
        account.pause().resume();
        AppRun.settle();
        assertEquals("KitchenPhone", text(account.get(), R.id.tv_terminal_name));
    }

    @Test
    public void namesWithSpacesOrSymbolsAreRefused() {
        // These contain a space, an underscore, punctuation, a full-width mark, a newline or a
        // slash. The name is used as the assertion message, so a failure shows which one.
        for (String name : new String[]{"my box", "a_b", "wow!", "盒子！", "two\nlines", "a/b"}) {
            assertTrue(name, UpdateNameActivity.isSpecialChar(name));
        }
        // isSpecialChar returns false for letters, digits and Chinese characters, and also for an
        // empty string, a double quote and a backslash.
        for (String name : new String[]{"Studio", "客厅2", "", "a\"b", "a\\b"}) {
            assertFalse(name, UpdateNameActivity.isSpecialChar(name));
        }
    }

    private static void save(UpdateNameActivity rename) {
        // tv_title_right is the title bar's save action, and settle runs the save's checks and
        // requests.
        rename.findViewById(R.id.tv_title_right).performClick();
        AppRun.settle();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so ids in both the title bar and the content resolve.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
