/*
 * Stages five files across the WeChat folders on the emulated phone and removes two names from the
 * device's public share. It then opens the WeChat screen and walks its tabs before uploading.
 * After each tab switch the test waits for the list to reach its expected rows, and look lets a
 * pending scan finish before the next tab is tapped. Selection starts with a long click and a
 * plain click adds to it. The upload is checked by the files appearing in the share folder.
 */
package com.lenovo.smbedgeserver.ui.main.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.local.Phone;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceServer;

/**
 * The WeChat files of the phone, by tab, uploaded from WeChatActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatUploadTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theWeChatFoldersAreListedByKindAndTheChosenFilesUploaded() throws Exception {
        Phone.install();
        Phone.write(new File(Constants.WECHATPATH_WEIXIN, "wechat-photo.jpg"), "PHOTO");
        Phone.write(new File(Constants.WECHATPATH_WEIXIN, "album/wechat-deep.jpg"), "DEEP");
        Phone.write(new File(Constants.WECHATPATH_DOWNLOAD, "wechat-report.docx"), "REPORT");
        Phone.write(new File(Constants.WECHATPATH_DOWNLOAD_NEW, "wechat-clip.mp4"), "CLIP");
        Phone.write(new File(Constants.WECHATPATH_WEIXIN_NEW, "wechat-voice.mp3"), "VOICE");
        File share = new File(DeviceServer.dir(), "public");
        // Deleting these first means that, if they exist after the upload, this run put them
        // there.
        new File(share, "wechat-photo.jpg").delete();
        new File(share, "wechat-report.docx").delete();
        MainActivity main = app.start().get();

        WeChatActivity wechat = Phone.add(app, main, 5);
        RecyclerView list = wechat.findViewById(R.id.recycler_view);
        AppRun.waitFor(() -> list.getChildCount() == 4);
        // The tab layout's first child holds the tab views, so getChildAt(n) below taps the nth
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) wechat.findViewById(R.id.tab_layout)).getChildAt(0);
        look();
        tabs.getChildAt(3).performClick();
        AppRun.waitFor(() -> list.getChildCount() == 1);
        assertEquals("wechat-report.docx", names(list));
        look();
        tabs.getChildAt(4).performClick();
        AppRun.waitFor(() -> Phone.find(list, "wechat-voice.mp3") != null);
        assertEquals("wechat-voice.mp3", names(list));
        look();
        tabs.getChildAt(0).performClick();
        AppRun.waitFor(() -> list.getChildCount() == 4);
        // With nothing selected, the upload button stays disabled.
        assertFalse(wechat.findViewById(R.id.btn_upload_file).isEnabled());

        // The long click starts the selection with the photo, and the plain click below then adds
        // the report to it.
        Phone.row(list, "wechat-photo.jpg").performLongClick();
        AppRun.settle();
        Phone.row(list, "wechat-report.docx").performClick();
        AppRun.settle();
        Phone.destination(wechat, 0);
        Phone.upload(wechat);
        AppRun.waitFor(() -> new File(share, "wechat-photo.jpg").exists() && new File(share, "wechat-report.docx").exists());
        // The clip was never selected, so it must stay off the share.
        assertFalse(new File(share, "wechat-clip.mp4").exists());
    }

    /** A second with the screen as it is: a new scan starts only once the last one has shown. */
    private static void look() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Joins the name text of the attached rows with single spaces, so rows a and b give "a b".
     * Only rows that are laid out as children are counted.
     */
    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : " ").append(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText());
        }
        return names.toString();
    }
}
