/*
 * Checks the backup browser from two entries: computer backups from the main screen's shortcut and
 * phone backups from the first tool entry. Each tap opens one level, from client to folder to
 * files, and waitFor polls the bracketed texts until the next level shows. The second test opens a
 * computer file's properties through the row's one-file menu.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.allbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.OnDevice;
import com.lenovo.smbedgeserver.ui.main.cloud.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The backups on the device by client, a computer's and the phones'.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupBrowseTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void backupsShowByClientAndOpenFolderByFolder() throws Exception {
        AppRun.grantAllFilesAccess();
        app.start();
        // A later start registers this phone's backup folder on the device.
        MainActivity main = app.start().get();
        OnDevice.put("backup/" + Constants.getBackupPathId() + "/DCIM/a.jpg", new byte[]{1}, 1600000000000L);
        main.findViewById(R.id.layout_shadow_pc_backup).performClick();
        AllBackupFileActivity pc = app.<AllBackupFileActivity>next().get();
        AppRun.settle();
        // No computer is registered yet, so only the title and the empty text show, even though a
        // phone backup file exists.
        assertEquals(" [PC backup] [" + pc.getString(R.string.txt_empty_pc_backup) + "]", AppRun.texts(pc.getWindow().getDecorView()));
        pc.finish();

        // Registering a client named Office PC under id pc0001 makes its folder backup/pc0001 show
        // as one row with that name.
        OnDevice.register("pc0001", "Office PC", "win");
        OnDevice.put("backup/pc0001/Work/report.docx", new byte[]{2}, 1600000000000L);
        OnDevice.put("backup/pc0001/Work/plan.xlsx", new byte[]{2}, 1600000000000L);
        main.findViewById(R.id.layout_shadow_pc_backup).performClick();
        pc = app.<AllBackupFileActivity>next().get();
        AppRun.settle();
        RecyclerView list = pc.findViewById(R.id.recycler_view);
        assertEquals(" [Office PC]", AppRun.texts(list));
        list.getChildAt(0).performClick();
        AppRun.waitFor(() -> " [Work]".equals(AppRun.texts(list)));
        list.getChildAt(0).performClick();
        // The files come in name order, with plan.xlsx before report.docx.
        AppRun.waitFor(() -> " [plan.xlsx] [report.docx]".equals(AppRun.texts(list)));
        pc.finish();

        ((RecyclerView) main.findViewById(R.id.recycle_view_tool)).getChildAt(0).performClick();
        AllBackupFileActivity phones = app.<AllBackupFileActivity>next().get();
        AppRun.settle();
        RecyclerView phoneList = phones.findViewById(R.id.recycler_view);
        assertEquals(" [" + Constants.DEVICE_MODEL + "]", AppRun.texts(phoneList));
        phoneList.getChildAt(0).performClick();
        AppRun.waitFor(() -> " [DCIM]".equals(AppRun.texts(phoneList)));
    }

    @Test
    public void theAttributesOfAComputersFileWithUploadInItsNameShow() throws Exception {
        AppRun.grantAllFilesAccess();
        // A single start is used here because only a computer backup is browsed.
        MainActivity main = app.start().get();
        OnDevice.register("pc0001", "Office PC", "win");
        OnDevice.put("backup/pc0001/Work/Photos to Upload.docx", new byte[]{2}, 1600000000000L);
        main.findViewById(R.id.layout_shadow_pc_backup).performClick();
        AllBackupFileActivity pc = app.<AllBackupFileActivity>next().get();
        AppRun.settle();
        RecyclerView list = pc.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        AppRun.waitFor(() -> " [Work]".equals(AppRun.texts(list)));
        list.getChildAt(0).performClick();
        AppRun.waitFor(() -> " [Photos to Upload.docx]".equals(AppRun.texts(list)));
        // "Upload" stands in the name with no backslash before it: the properties show all the same.
        Rows.select(list, "Photos to Upload.docx");
        // Index 3 of the one-file menu opens a dialog, and the Properties entry is tapped in it.
        Rows.pick(3);
        assertTrue(OnDevice.tap(OnDevice.dialogView(), "Properties"));
        String properties = AppRun.texts(Rows.dialog().getWindow().getDecorView());
        // The assertion's message is the whole dialog text, so a failure shows what did appear.
        assertTrue(properties, properties.contains("[Name: Photos to Upload.docx]"));
    }
}
