/*
 * One test has a non-admin member sign in and start an album backup. It records a transfer-history
 * entry and places a backup file on the device, then leaves the device from Mine > device
 * management, choosing the option that deletes their backups. It then checks the remove request
 * CloudServer received, the lost membership, the removed backup folder, the stopped backup and the
 * emptied history. The system property that chooses the signed-in account is cleared in finally so
 * later tests sign in as the default account.
 */
package com.lenovo.smbedgeserver.ui.mine.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * A member leaves the device with their backups, from Mine > device management.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveDeviceTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void aMemberLeavesTheDeviceWithTheirBackupsAndThePhoneForgetsTheirRecords() throws Exception {
        String sn = System.getProperty("standin.device.sn", "SN20260001");
        // Adds the member to the device on CloudServer, and the property makes the next sign-in
        // use that member's account.
        CloudServer.join("member@example.com", sn);
        System.setProperty("standin.account", "member@example.com");
        try {
            AppRun.grantAllFilesAccess();
            MainActivity main = app.start().get();
            LoginSession session = LoginManage.getInstance().getLoginSession();
            long uid = session.getUserInfo().getUid();
            // A finished transfer-history entry for this user and device; leaving must delete it,
            // which the wait below uses as the signal that leaving is done.
            TransferHistoryDao.insert(new TransferHistory(null, uid, sn, TransferHistoryDao.getTransferType(true),
                    "report.txt", "public\\report.txt", "/sdcard/report.txt", 16, 16, 0, 1, true, false));
            // A file in the member's backup folder on the device, named by the backup path id.
            File backup = new File(DeviceServer.dir(), "backup/" + Constants.getBackupPathId() + "/photo.jpg");
            backup.getParentFile().mkdirs();
            Files.write(backup.toPath(), new byte[]{1, 2, 3});
            OneSpaceService service = MyApplication.getService();
            // The album backup is running before the leave, so the end can check that leaving
            // stopped it.
            service.startBackupAlbum();
            assertTrue(service.isAlbumBackingUp());

            View mine = AppRun.tab(main, 4).getView();
            mine.findViewById(R.id.layout_device_manage).performClick();
            DeviceManageActivity manage = app.<DeviceManageActivity>next().get();
            // Only the admin renames the device.
            manage.findViewById(R.id.layout_device_rename).performClick();
            assertEquals(manage.getString(R.string.please_login_with_admin),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_content)).getText().toString());
            // Closed so that the menu opened next is the latest dialog.
            ShadowDialog.getLatestDialog().dismiss();

            manage.findViewById(R.id.layout_login_out).performClick();
            RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu_list);
            // The leave menu fills in asynchronously; there must be two choices before one is
            // picked by its text.
            AppRun.waitFor(() -> menu.getChildCount() == 2);
            // The member picks the choice that says their backups are deleted.
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (AppRun.texts(menu.getChildAt(i)).contains("delete")) {
                    menu.getChildAt(i).performClick();
                }
            }
            AppRun.waitFor(() -> TransferHistoryDao.all(uid, sn, TransferHistoryDao.getTransferType(true), true).isEmpty());

            // The remove request names the member's own uid as the user to delete.
            assertEquals(String.valueOf(uid), CloudServer.received("/oneserver/api/v1/user/remove").get(0).get("del_uid"));
            assertNull(CloudServer.member(session.getSession(), sn));
            // The member's whole backup folder is gone, not just the photo.
            assertFalse(backup.getParentFile().exists());
            assertFalse(service.isAlbumBackingUp());
        } finally {
            // Cleared even on failure, so later tests sign in as the default account.
            System.clearProperty("standin.account");
        }
    }
}
