/*
 * Tests of the Recent tab (tab 1) against the device run by DeviceServer, with Robolectric. Each
 * test first clears the device's records, which persist between tests. It then makes files in a
 * temporary folder and uploads them through the app's service, waiting until the upload list is
 * empty. The tests open records into list and grid screens, delete files and records, and page
 * through more than ten records. Helpers supply the gestures and results the screens need. pull
 * sends the drag that refreshes or loads more. back hands a screen's result to MainActivity. idle
 * runs the looper past the screens' short delays and waits for replies.
 */
package com.lenovo.smbedgeserver.ui.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.adapter.RecentAdapter;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.DeleteRecentOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.MultipleRecent;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileManage;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.local.Phone;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceServer;

/**
 * The device's recent activity (MainActivity's Recent tab and the screens of its records).
 */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {
    /**
     * Starts the app for each test and hands out the activity controllers.
     */
    @Rule
    public final AppRun app = new AppRun();
    /**
     * Holds the phone-side files to upload; each test gets its own folder.
     */
    @Rule
    public final TemporaryFolder phone = new TemporaryFolder();

    @Test
    public void recordsOfUploadsAndOpensShowTheirFilesAndAreDeletedOneByOneOrAll() throws Exception {
        MainActivity main = app.start().get();
        clearRecords();
        ArrayList<LocalFile> files = new ArrayList<>();
        // Five pictures and three other files, which the tab shows as two records: one of pictures
        // and one of the rest.
        for (String name : new String[]{"p0.png", "p1.png", "p2.png", "p3.png", "p4.png", "a.txt", "b.pdf", "c.zip"}) {
            files.add(new LocalFile(file(name)));
        }
        // Uploads all eight files through the app's own file manager, in the picture context.
        new LocalFileManage(main, null).manage(LocalFileType.PICTURE, FileManageAction.UPLOAD, files);
        // Not on Wi-Fi: upload all the same.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.waitFor(() -> MyApplication.getService().getUploadList().isEmpty());

        View recent = AppRun.tab(main, 1).getView();
        AppRun.settle();
        RecyclerView rows = recent.findViewById(R.id.recycler_view);
        // One record for the pictures and one for the three other files.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Four previews of the five pictures, and "more".
        assertTrue(row(rows, true).findViewById(R.id.pic_four).isShown());
        assertTrue(row(rows, true).findViewById(R.id.more_count).isShown());

        // The other files' record opens their list, once all-files access is granted (a tap first
        // asks for it); a file opened there is fetched by the viewer app.
        View docs = row(rows, false);
        Application application = RuntimeEnvironment.getApplication();
        // With the all-files-access app op set to errored, the app sees no access, so the first
        // tap on the record goes to settings instead of opening the list.
        shadowOf((AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), application.getPackageName(), AppOpsManager.MODE_ERRORED);
        docs.performClick();
        AppRun.settle();
        // The settings page (here the app's details, as no page for the access resolves).
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(application).getNextStartedActivity().getAction());
        // Now granted, the same tap opens the record's list screen.
        AppRun.grantAllFilesAccess();
        docs.performClick();
        ActivityController<RecentListViewActivity> list = app.next();
        AppRun.settle();
        RecyclerView listed = list.get().findViewById(R.id.recycler_view);
        assertEquals(3, listed.getAdapter().getItemCount());
        String first = ((TextView) listed.getChildAt(0).findViewById(R.id.txt_name)).getText().toString();
        // The record's title is built from the first listed file's name and the count, 3.
        assertEquals(String.format(main.getString(R.string.txt_recent_doc), first, 3), text(docs, R.id.tv_name));
        child(listed, "c.zip").performClick();
        Intent view = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer intent's data is a URL the device serves; fetching it returns the file's
        // content, which for c.zip is its own name.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            assertEquals("c.zip", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        back(main, list);
        // Opening c.zip added a third record, an "open" record, which is now the top row.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(text(rows.getChildAt(0), R.id.tv_time).endsWith(main.getString(R.string.nav_tab_open)));
        assertEquals("c.zip", text(rows.getChildAt(0), R.id.tv_name));

        // The pictures' record opens their grid, where all five are deleted from the device; the
        // record, left without files, is then dropped.
        row(rows, true).performClick();
        ActivityController<RecentGridViewActivity> grid = app.next();
        AppRun.settle();
        RecyclerView pictures = grid.get().findViewById(R.id.recycler_view);
        assertEquals(5, pictures.getAdapter().getItemCount());
        // A long press enters selection mode; select all then picks all five pictures, and the
        // confirmation text names the count 5.
        pictures.getChildAt(0).performLongClick();
        grid.get().findViewById(R.id.btn_select_all).performClick();
        Phone.click(grid.get().findViewById(R.id.layout_operate_bottom_panel), main.getString(R.string.file_manage_delete));
        Phone.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), String.format(main.getString(R.string.tips_file_manage_delete), 5));
        idle();
        assertTrue(grid.get().findViewById(R.id.layout_empty).isShown());
        // The device's picture path is written with backslashes, so they are turned into slashes
        // to find the folder on disk.
        File pics = new File(DeviceServer.dir(), Constants.getPicBackupPath().replace('\\', '/'));
        assertEquals(0, pics.list().length);
        back(main, grid);
        // The emptied pictures' record is dropped, leaving the other two.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertNull(row(rows, true));

        // One record deleted with the panel, then all.
        rows.getChildAt(0).performLongClick();
        Phone.click(recent.findViewById(R.id.layout_operate_bottom_panel), main.getString(R.string.clear_record));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text names one record to delete.
        assertTrue(AppRun.texts(confirm.getWindow().getDecorView()).contains(String.format(main.getString(R.string.format_delete_recent_record), 1)));
        confirm.findViewById(R.id.btn_dialog_right).performClick();
        AppRun.settle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertFalse(AppRun.texts(rows).contains(main.getString(R.string.nav_tab_open)));
        // The title's right button clears all records once confirmed.
        recent.findViewById(R.id.tv_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.settle();
        // Pulled down, the list comes again from the device: empty.
        pull(recent.findViewById(R.id.layout_recycler_view), 400);
        assertTrue(recent.findViewById(R.id.layout_empty).isShown());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void tenRecordsShowFirstAndPullingUpLoadsTheRest() throws Exception {
        MainActivity main = app.start().get();
        uploadTwelveRecords();

        View recent = AppRun.tab(main, 1).getView();
        AppRun.settle();
        RecyclerView rows = recent.findViewById(R.id.recycler_view);
        // The first page holds ten of the twelve records.
        assertEquals(10, rows.getAdapter().getItemCount());
        // The list is scrolled to the last loaded row before pulling up, so the pull loads the
        // next page.
        rows.scrollToPosition(9);
        idle();
        pull(recent.findViewById(R.id.layout_recycler_view), -400);
        assertEquals(12, rows.getAdapter().getItemCount());
        rows.scrollToPosition(11);
        idle();
        pull(recent.findViewById(R.id.layout_recycler_view), -400);
        // A third pull finds nothing more, shows the all-loaded toast and leaves the count at 12.
        assertEquals(main.getString(R.string.all_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows.getAdapter().getItemCount());
    }

    @Test
    public void aRecordFoundEmptyWhileAnotherIsSelectedIsDroppedAlone() throws Exception {
        MainActivity main = app.start().get();
        // The twelve upload names are all different, so each record's first file identifies its
        // upload.
        ArrayList<BaseTransferElement> uploads = uploadTwelveRecords();

        View recent = AppRun.tab(main, 1).getView();
        AppRun.settle();
        RecyclerView rows = recent.findViewById(R.id.recycler_view);
        // The files of the two records not shown yet are deleted on the device.
        ArrayList<String> shown = new ArrayList<>();
        // Collects the first file name of each of the ten records shown.
        for (MultipleRecent row : ((RecentAdapter) rows.getAdapter()).getData()) {
            shown.add(row.getRecord().getFileList().get(0).getName());
        }
        for (BaseTransferElement upload : uploads) {
            if (!shown.contains(upload.getSrcName())) {
                // These uploads went to the public root, so their files sit in the device's public
                // folder; the delete must succeed, proving the file was there.
                assertTrue(new File(DeviceServer.dir(), "public/" + upload.getSrcName()).delete());
            }
        }
        // One record is selected, then the rest are loaded: the two found empty are dropped.
        rows.getChildAt(0).performLongClick();
        rows.scrollToPosition(9);
        idle();
        pull(recent.findViewById(R.id.layout_recycler_view), -400);
        idle();
        // Ten shown, plus two loaded, minus the two found empty, leaves ten, with the selected row
        // still present.
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    /** Starting without records, a record for each way in and kind of file (3 x 4), uploaded. */
    private ArrayList<BaseTransferElement> uploadTwelveRecords() throws Exception {
        // Three actions by four extensions make twelve uploads. Each UploadElement is given its
        // action string, and each pairing becomes its own record.
        clearRecords();
        ArrayList<BaseTransferElement> uploads = new ArrayList<>();
        for (String action : new String[]{"upload", "backup", "wechat"}) {
            for (String ext : new String[]{".png", ".mp4", ".mp3", ".txt"}) {
                uploads.add(new UploadElement(file(action + ext), Constants.PATH_PUBLIC_ROOT, false, action));
            }
        }
        MyApplication.getService().addUploadTask(uploads);
        AppRun.waitFor(() -> MyApplication.getService().getUploadList().isEmpty());
        return uploads;
    }

    /** A file on the phone holding its own name, a picture for .png. */
    private File file(String name) throws Exception {
        // TemporaryFolder.newFile fails if the name already exists, so names must be unique within
        // a test.
        File file = phone.newFile(name);
        if (name.endsWith(".png")) {
            // An 8 by 8 black PNG, so picture handling gets a real image to decode.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The device keeps records between tests; each starts without any. */
    private static void clearRecords() {
        // An empty list with true is the call that clears every record of this session on the
        // device.
        new DeleteRecentOneDeviceApi(LoginManage.getInstance().getLoginSession()).delete(new ArrayList<>(), true);
        AppRun.settle();
    }

    /** The row of the pictures' record, or of another. */
    private static View row(RecyclerView rows, boolean pictures) {
        // Only rows currently laid out are searched; a row with a pic_one view belongs to the
        // pictures' record. Returns null when no laid-out row matches.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ((rows.getChildAt(i).findViewById(R.id.pic_one) != null) == pictures) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static View child(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each text is matched wrapped in brackets, so a name counts only when a whole text
            // equals it. Fails the test when no row matches.
            if (AppRun.texts(list.getChildAt(i)).contains("[" + text + "]")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No " + text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Drags the list down (dy > 0, refresh) or up (load more) and lets go. */
    private static void pull(View layout, float dy) {
        // Down at y 200, two moves and the release at 200 + dy, all at x 100 and the same time t.
        // For dy 400 the finger ends at 600 (refresh); for dy -400 it ends at -200 (load more).
        // Each event is recycled once dispatched, and idle then lets the refresh or load finish.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float y = action == MotionEvent.ACTION_DOWN ? 200 : 200 + dy;
            MotionEvent event = MotionEvent.obtain(t, t, action, 100, y, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Back from a record's screen: MainActivity gets its result, as the system hands it on. */
    private static void back(MainActivity main, ActivityController<? extends Activity> screen) {
        // Robolectric does not pass a finished screen's result back, so the screen's result code
        // and intent are delivered to MainActivity under the intent that started it.
        screen.get().onBackPressed();
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        idle();
    }

    /** Lets the screens' short delays (350 ms before a reload) pass, and waits for the replies. */
    private static void idle() {
        // One second of looper time covers the 350 ms reload delay; settle then waits for the
        // device's replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
    }
}
