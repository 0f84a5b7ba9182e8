/*
 * Drives real transfers between the app and the device server, whose files lie under
 * DeviceServer.dir(), and reads the transfer tab only through its rendered texts. Two tests point
 * the session device at a local port that is closed or stalls, so uploads stay in progress long
 * enough to pause, cancel and continue, then restore the real port. The third downloads a file
 * through a browser and finds it in that browser's transfer screen. count and menu turn the texts
 * and the title-bar menu into plain checks.
 */
package com.lenovo.smbedgeserver.ui.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.Rows;
import com.lenovo.smbedgeserver.ui.local.Phone;
import com.lenovo.smbedgeserver.ui.local.UploadFileActivity;
import com.lenovo.smbedgeserver.ui.trans.othertrans.TransActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceServer;

/**
 * The transfer queues, in MainActivity's transfer tab and in the transfer screen of the
 * browsers.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferQueueTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void uploadsArePausedCancelledAndContinuedAndTheirRecordsCleared() throws Exception {
        Phone phone = Phone.install();
        Uri files = MediaStore.Files.getContentUri("external");
        // Backslashes in the app's doc backup path become slashes, so the files the device
        // receives can be read from the local disk.
        File backup = new File(DeviceServer.dir(), Constants.getDocBackupPath().replace('\\', '/'));
        for (String name : new String[]{"queue-a.pdf", "queue-b.txt", "queue-c.txt"}) {
            phone.add(files, "Documents/" + name, name.endsWith("pdf") ? "application/pdf" : "text/plain", name);
        }
        MainActivity main = app.start().get();
        UploadFileActivity docs = Phone.add(app, main, 3);
        // The documents are sorted off the main thread.
        AppRun.waitFor(() -> Phone.find(docs.findViewById(R.id.recycler_view), "queue-c.txt") != null);
        // The device goes out of reach: each block is sent again every 2 s, the upload runs on.
        Device device = LoginManage.getInstance().getLoginSession().getDevice();
        String port = device.getLanPort();
        // A ServerSocket on port 0, closed at once, leaves a free local port that nothing listens
        // on, so every upload call to the device fails.
        try (ServerSocket gone = new ServerSocket(0)) {
            device.setLanPort(String.valueOf(gone.getLocalPort()));
        }
        docs.findViewById(R.id.txt_select).performClick();
        Phone.upload(docs);

        View page = AppRun.tab(main, 3).getView();
        AppRun.waitFor(() -> count(page, "[Uploading]") == 4);
        View badge = AppRun.tabs(main).getChildAt(3).findViewById(R.id.rtv_msg_tip);
        // The badge counts unfinished tasks: three here, two once one is cancelled, hidden when
        // all are done.
        AppRun.waitFor(() -> AppRun.texts(badge).equals(" [3]"));
        assertEquals(" [Pause all tasks] [Clear all tasks] [Retry failed tasks] [Clear failed tasks] [Cancel]", menu(page, -1));
        // Row 0 is the first menu entry, Pause all tasks here; the call above only read the
        // entries.
        menu(page, 0);
        AppRun.waitFor(() -> count(page, "[Paused]") == 3);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Long pressing a row and confirming cancels that upload, so queue-c.txt never reaches the
        // backup folder, as checked below.
        Phone.row(list, "queue-c.txt").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.waitFor(() -> count(page, "[Paused]") == 2 && AppRun.texts(badge).equals(" [2]"));

        device.setLanPort(port);
        // With the real port back, row 0 of the same menu has become Continue all tasks.
        assertTrue(menu(page, -1).startsWith(" [Continue all tasks]"));
        menu(page, 0);
        AppRun.waitFor(() -> count(page, "[Uploaded]") == 1 && count(page, "queue-") == 2);
        // Each document's content is its own name, so the uploaded queue-a.pdf must read exactly
        // 'queue-a.pdf'.
        assertEquals("queue-a.pdf", new String(Files.readAllBytes(new File(backup, "queue-a.pdf").toPath())));
        assertTrue(new File(backup, "queue-b.txt").exists());
        assertFalse(new File(backup, "queue-c.txt").exists());
        AppRun.waitFor(() -> badge.getVisibility() == View.GONE);
        Phone.click(page, "Clear record");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.waitFor(() -> AppRun.texts(page).endsWith("[No transfers]"));
    }

    @Test
    public void anUploadPausedWhileItsBlockIsOnTheWayIsSentWholeWhenContinued() throws Exception {
        Phone phone = Phone.install();
        phone.add(MediaStore.Files.getContentUri("external"), "Documents/queue-d.txt", "text/plain", "queue-d.txt");
        File sent = new File(DeviceServer.dir(), Constants.getDocBackupPath().replace('\\', '/') + "/queue-d.txt");
        MainActivity main = app.start().get();
        UploadFileActivity docs = Phone.add(app, main, 3);
        AppRun.waitFor(() -> Phone.find(docs.findViewById(R.id.recycler_view), "queue-d.txt") != null);
        // The device takes the upload's block and doesn't answer; every other call it turns away.
        Device device = LoginManage.getInstance().getLoginSession().getDevice();
        String port = device.getLanPort();
        AtomicReference<Socket> block = new AtomicReference<>();
        View page;
        try (ServerSocket stalled = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    // Accepts calls until one whose request line names /file/upload and keeps that
                    // socket open without answering; every other call is closed at once. The loop
                    // also ends by IOException when the server socket closes.
                    while (block.get() == null) {
                        Socket call = stalled.accept();
                        String line = new BufferedReader(new InputStreamReader(call.getInputStream())).readLine();
                        if (line != null && line.contains("/file/upload")) {
                            block.set(call);
                        } else {
                            call.close();
                        }
                    }
                } catch (IOException closed) {
                }
            }).start();
            device.setLanPort(String.valueOf(stalled.getLocalPort()));
            docs.findViewById(R.id.txt_select).performClick();
            docs.findViewById(R.id.btn_upload_file).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
            AppRun.waitFor(() -> block.get() != null);
            page = AppRun.tab(main, 3).getView();
            menu(page, 0);
            AppRun.waitFor(() -> count(page, "[Paused]") == 1);
            // Paused, the block then fails.
            block.get().close();
        }
        device.setLanPort(port);
        assertTrue(menu(page, -1).startsWith(" [Continue all tasks]"));
        menu(page, 0);
        // The file on the device must be whole: 'queue-d.txt' is 11 characters, so the length must
        // be exactly 11.
        AppRun.waitFor(() -> sent.exists() && sent.length() == "queue-d.txt".length());
    }

    @Test
    public void theTransferScreenOfABrowserShowsTheFinishedDownload() throws Exception {
        Phone.install();
        // The device file holds GUIDE, and the same bytes must later be found in the session's
        // download path.
        Phone.write(new File(DeviceServer.dir(), "public/queue-guide.pdf"), "GUIDE");
        MainActivity main = app.start().get();
        Phone.click(main.getWindow().getDecorView(), "Documents");
        Activity browser = app.next().get();
        RecyclerView list = browser.findViewById(R.id.recycler_view);
        AppRun.waitFor(() -> Phone.find(list, "queue-guide.pdf") != null);
        // The list reloads once more as the screen settles; a long press meanwhile is dropped.
        Rows.idle();
        Phone.row(list, "queue-guide.pdf").performLongClick();
        AppRun.settle();
        Phone.click(browser.findViewById(R.id.layout_operate_bottom_panel), "Download");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.settle();
        browser.findViewById(R.id.ibtn_title_trans).performClick();
        TransActivity trans = app.<TransActivity>next().get();
        ((ViewGroup) ((ViewGroup) trans.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        View page = trans.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(page).contains("[Downloaded] [Clear record] [queue-guide.pdf]"));
        String downloads = LoginManage.getInstance().getLoginSession().getDownloadPath();
        assertEquals("GUIDE", new String(Files.readAllBytes(new File(downloads, "queue-guide.pdf").toPath())));
    }

    /**
     * Pattern.quote makes the brackets literal, and limit -1 keeps trailing empty pieces, so n
     * matches always give n+1 parts, e.g. 'x [Paused] y [Paused]' gives three parts and a count of
     * 2.
     */
    private static int count(View page, String text) {
        return AppRun.texts(page).split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** Opens the control menu of the transfer tab and taps its row, or only reads it (-1). */
    private static String menu(View page, int row) {
        page.findViewById(R.id.layout_title).findViewById(R.id.ibtn_title_trans).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The texts are read before any row is tapped, so the return value shows the entries as
        // the menu offered them.
        String texts = AppRun.texts(menu.getWindow().getDecorView());
        if (row < 0) {
            menu.dismiss();
        } else {
            ((ViewGroup) menu.findViewById(R.id.layout_list)).getChildAt(row).performClick();
        }
        return texts;
    }
}
