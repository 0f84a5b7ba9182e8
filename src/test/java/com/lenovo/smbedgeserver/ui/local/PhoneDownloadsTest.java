/*
 * Walks the phone download folder screen. Phone.install mounts storage and the media index, and
 * MainActivity's download tool opens LocalFilesActivity on the session's download path, seeded
 * with two files and one subfolder. The test enters and leaves the subfolder and opens a file by
 * tapping it. In selection mode it shares two files, checks that a folder in the selection blocks
 * sharing, then deletes with the folder deselected.
 */
package com.lenovo.smbedgeserver.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's download folder, from the home tools, with its files opened, shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDownloadsTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theDownloadFolderIsBrowsedAndItsFilesOpenedSharedAndDeleted() throws Exception {
        Phone.install();
        MainActivity main = app.start().get();
        // The seed files go under the download path of the login session that the started app
        // holds.
        File downloads = new File(LoginManage.getInstance().getLoginSession().getDownloadPath());
        File notes = Phone.write(new File(downloads, "downloads-notes.txt"), "NOTES");
        File report = Phone.write(new File(downloads, "downloads-report.pdf"), "REPORT");
        Phone.write(new File(downloads, "downloads-trip/downloads-map.txt"), "MAP");
        AppRun.grantAllFilesAccess();
        Phone.click(main.findViewById(R.id.recycle_view_tool), main.getString(R.string.item_tool_download));
        LocalFilesActivity screen = app.<LocalFilesActivity>next().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View title = screen.findViewById(R.id.layout_title);
        // Three rows are expected: the two files and the downloads-trip folder, whose own file is
        // not listed at the top level.
        AppRun.waitFor(() -> list.getChildCount() == 3);

        Phone.click(list, "downloads-trip");
        AppRun.waitFor(() -> Phone.find(list, "downloads-map.txt") != null);
        // The title shows the current folder name in brackets and returns to the root label after
        // back.
        assertTrue(AppRun.texts(title).contains("[downloads-trip]"));
        screen.onBackPressed();
        AppRun.waitFor(() -> list.getChildCount() == 3);
        assertTrue(AppRun.texts(title).contains("[Phone downloads]"));

        Phone.click(list, "downloads-notes.txt");
        // Tapping a file outside selection mode starts ACTION_VIEW on its file URI.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(notes), open.getData());

        // Two files are shared together; with the folder among them nothing is shared.
        Phone.row(list, "downloads-notes.txt").performLongClick();
        // The long click has put the list in selection mode with notes selected; this tap adds the
        // report.
        tap(list, "downloads-report.pdf");
        View panel = screen.findViewById(R.id.layout_operate_bottom_panel);
        Phone.click(panel, "Share");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> sent = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(sent.contains(Uri.fromFile(notes)) && sent.contains(Uri.fromFile(report)) && sent.size() == 2);
        // Adding the folder to the selection makes Share show a toast and start no activity.
        tap(list, "downloads-trip");
        Phone.click(panel, "Share");
        assertEquals(screen.getString(R.string.error_share_not_allow), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A second tap removes the folder again, leaving the two files selected. Delete then
        // removes only those, so one row, the folder, remains and its file is untouched.
        tap(list, "downloads-trip");
        Phone.click(panel, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.waitFor(() -> list.getChildCount() == 1);
        assertFalse(notes.exists() || report.exists());
        assertTrue(new File(downloads, "downloads-trip/downloads-map.txt").exists());
    }

    /** Taps the row that shows text, once the list shows the last change of its rows. */
    private static void tap(RecyclerView list, String text) {
        // Waits until no adapter updates are pending, so the row found by its text reflects the
        // latest selection state when it is tapped.
        AppRun.waitFor(() -> !list.hasPendingAdapterUpdates());
        Phone.click(list, text);
    }

}
