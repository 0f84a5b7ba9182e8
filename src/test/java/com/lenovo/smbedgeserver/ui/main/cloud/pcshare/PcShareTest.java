/*
 * Checks the PC share space against files placed on the device with OnDevice.put, using the screen
 * opened from the main screen's public card. The first test lists the root folders, opens one,
 * makes a folder and uploads a phone document into it. The second checks what the bottom panel
 * offers for delete and rename as the signed-in user's admin flag changes. AppRun.texts gives the
 * texts shown as bracketed items, each with a space before it, e.g. " [public] [Studio]", which
 * the assertions compare directly or search.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.pcshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.local.Phone;
import com.lenovo.smbedgeserver.ui.local.UploadFileActivity;
import com.lenovo.smbedgeserver.ui.main.OnDevice;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceServer;

/**
 * The PC share space, from the home card: its folders, a folder opened, a new folder made.
 */
@RunWith(RobolectricTestRunner.class)
public class PcShareTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theShareListsItsFoldersOpensOneAndMakesANewFolder() throws Exception {
        // Two files under public, one in a Docs subfolder, and one file under Studio, all with the
        // same time value.
        OnDevice.put("public/b.jpg", new byte[]{1}, 1600000000000L);
        OnDevice.put("public/Docs/a.txt", new byte[]{2}, 1600000000000L);
        OnDevice.put("Studio/c.txt", new byte[]{3}, 1600000000000L);
        // A document in the phone's media store, which the upload screen lists later.
        Phone.install().add(MediaStore.Files.getContentUri("external"), "Documents/share-plan.txt", "text/plain", "PLAN");
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        main.findViewById(R.id.layout_shadow_public).performClick();
        PcShareDirActivity share = app.<PcShareDirActivity>next().get();
        AppRun.settle();
        RecyclerView list = share.findViewById(R.id.recycler_view);
        // The root lists only the top folders, public and Studio.
        assertEquals(" [public] [Studio]", AppRun.texts(list));

        list.getChildAt(0).performClick();
        // Opening public lists its folder Docs and the file b.jpg; the wait covers the load.
        AppRun.waitFor(() -> " [Docs] [b.jpg]".equals(AppRun.texts(list)));

        share.findViewById(R.id.ibtn_title_upload).performClick();
        AppRun.settle();
        // Menu item 6 opens the folder name dialog; confirming it empty shows the not-empty toast.
        OnDevice.menu(6);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input);
        OnDevice.dialog(R.id.btn_dialog_right);
        assertEquals(share.getString(R.string.tip_filename_not_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Plans");
        OnDevice.dialog(R.id.btn_dialog_right);
        // The folder exists on disk as soon as it is confirmed, but the list refreshes later,
        // hence the wait before the full comparison.
        assertTrue(new File(DeviceServer.dir(), "public/Plans").isDirectory());
        AppRun.waitFor(() -> AppRun.texts(list).contains("Plans"));
        assertEquals(" [Docs] [Plans] [b.jpg]", AppRun.texts(list));

        // The new folder is its maker's: its add button shows, and a document sent from there lands in it.
        Phone.row(list, "Plans").performClick();
        AppRun.settle();
        // In a folder its user made, the add button is visible.
        assertEquals(View.VISIBLE, share.findViewById(R.id.ibtn_title_upload).getVisibility());
        share.findViewById(R.id.ibtn_title_upload).performClick();
        AppRun.settle();
        // Menu item 3 opens the screen for sending phone documents.
        OnDevice.menu(3);
        UploadFileActivity docs = app.<UploadFileActivity>next().get();
        // Waits until the media store document appears in the list.
        AppRun.waitFor(() -> Phone.find(docs.findViewById(R.id.recycler_view), "share-plan.txt") != null);
        docs.findViewById(R.id.txt_select).performClick();
        Phone.upload(docs);
        File sent = new File(DeviceServer.dir(), "public/Plans/share-plan.txt");
        // The upload runs in the background. The length check, 4 for "PLAN", shows the whole
        // content has arrived, not just that the file exists.
        AppRun.waitFor(() -> sent.exists() && sent.length() == "PLAN".length());
    }

    @Test
    public void onlyAnAdminOrItsOwnerDeletesAPublicFileAndNoOneAComputersFile() throws Exception {
        // Two public files, so deleting one still leaves a file to test with as a member; Studio
        // holds d.txt.
        OnDevice.put("public/b.jpg", new byte[]{1}, 1600000000000L);
        OnDevice.put("public/c.jpg", new byte[]{1}, 1600000000000L);
        OnDevice.put("Studio/d.txt", new byte[]{3}, 1600000000000L);
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        main.findViewById(R.id.layout_shadow_public).performClick();
        PcShareDirActivity share = app.<PcShareDirActivity>next().get();
        AppRun.settle();
        RecyclerView list = share.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        // Both conditions are awaited: two rows, and b.jpg among them.
        AppRun.waitFor(() -> list.getChildCount() == 2);
        AppRun.waitFor(() -> AppRun.texts(list).contains("b.jpg"));
        list.getChildAt(0).performLongClick();
        View panel = share.findViewById(R.id.layout_operate_bottom_panel);
        String delete = share.getString(R.string.file_manage_delete);
        // Delete must be found and tapped in the panel for the admin who signed in.
        assertTrue(OnDevice.tap(panel, delete));
        // The confirmation text is formatted with a count of 1, for the single selected file.
        assertTrue(OnDevice.tap(OnDevice.dialogView(), share.getString(R.string.tips_file_manage_delete, 1)));
        assertFalse(new File(DeviceServer.dir(), "public/b.jpg").exists());
        AppRun.waitFor(() -> " [c.jpg]".equals(AppRun.texts(list)));

        // A member who doesn't own c.jpg may not delete or rename it.
        LoginManage.getInstance().getLoginSession().getUserInfo().setAdmin(0);
        list.getChildAt(0).performLongClick();
        // The selection counts one item, yet the panel offers neither delete nor rename.
        assertEquals(share.getString(R.string.panel_selected_item, 1), ((TextView) share.findViewById(R.id.text_count)).getText().toString());
        assertFalse(OnDevice.tap(panel, delete));
        assertFalse(OnDevice.tap(panel, share.getString(R.string.file_manage_rename)));
        share.onBackPressed();
        share.onBackPressed();
        // Two back presses bring the list back to the root, where Studio shows again.
        AppRun.waitFor(() -> AppRun.texts(list).contains("Studio"));

        // A computer's files are not deleted here, even by the admin.
        LoginManage.getInstance().getLoginSession().getUserInfo().setAdmin(1);
        // Row 1 of the root is Studio.
        list.getChildAt(1).performClick();
        AppRun.waitFor(() -> AppRun.texts(list).contains("d.txt"));
        list.getChildAt(0).performLongClick();
        assertFalse(OnDevice.tap(panel, delete));
        // c.jpg survived the member's attempt.
        assertTrue(new File(DeviceServer.dir(), "public/c.jpg").exists());
    }
}
