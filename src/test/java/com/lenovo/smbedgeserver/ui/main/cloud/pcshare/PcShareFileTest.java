/*
 * Drives the PC share screen under Robolectric against files written into a fresh folder under
 * DeviceServer.dir(), then checks what each tap or menu choice does to the screen, to the intents
 * the app starts and to the folder on disk. Each test first calls open, which sets the shared
 * fields folder, path and list that the assertions and helpers read afterwards. The first test
 * follows each kind of file to its viewer or player. The second makes a folder, then renames,
 * describes, deletes and downloads files. The third checks the rules a new name must pass.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.pcshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.Rows;
import com.lenovo.smbedgeserver.ui.media.Media3PlayerActivity;
import com.lenovo.smbedgeserver.ui.media.PictureViewActivity;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceServer;

/**
 * On the PC share screen: opening the device's files, and managing them.
 */
@RunWith(RobolectricTestRunner.class)
public class PcShareFileTest {
    /**
     * Each app.next() call comes after the tap that opens a screen, and returns that screen's
     * controller.
     */
    @Rule
    public final AppRun app = new AppRun();
    /**
     * The folder on disk that the screen shows, set by open; assertions compare its contents with
     * the rows.
     */
    private File folder;
    /**
     * The same folder as the device names it, with backslashes and a trailing one: for Files42 it
     * is public\Files42\, so a file's device path is path plus its name, as the query parameter
     * checks expect.
     */
    private String path;
    /**
     * The screen's RecyclerView, set by open and passed to every Rows call.
     */
    private RecyclerView list;

    @Test
    public void eachKindOfFileOpensInItsViewer() throws Exception {
        // Two of the seven files are pictures, b.jpg and e.png, which is why the viewer reports a
        // total of 2.
        open("b.jpg", "e.png", "c.mp4", "d.mp3", "a.txt", "f.zip", "g.flac");
        // Taken before any tap, to match the session query parameter of the URLs the player and
        // the phone's apps receive.
        String session = LoginManage.getInstance().getLoginSession().getSession();

        // The viewer pages through the folder's two pictures, from the one tapped.
        Rows.tap(list, "e.png");
        PictureViewActivity viewer = app.<PictureViewActivity>next().get();
        // The index and total texts are joined before the comparison, so "2/2" means e.png is
        // shown as the second of the two pictures.
        assertEquals("2/2", text(viewer, R.id.text_index) + text(viewer, R.id.text_total));

        Rows.tap(list, "c.mp4");
        Media3PlayerActivity player = app.<Media3PlayerActivity>next().get();
        // The player's current item carries the URL it streams. The path and each query parameter
        // are checked separately, so the order of the parameters doesn't matter.
        Uri video = ((PlayerView) player.findViewById(R.id.play_view)).getPlayer().getCurrentMediaItem().localConfiguration.uri;
        assertEquals("/oneapi/v1/file/open", video.getPath());
        assertEquals(path + "c.mp4", video.getQueryParameter("path"));
        assertEquals(session, video.getQueryParameter("session"));
        assertEquals("c.mp4", text(player, R.id.tv_title));
        assertTrue(player.findViewById(R.id.layout_bottom).isShown() && player.findViewById(R.id.iv_state).isShown());

        // Music plays in the pop player over the list, from the same kind of URL, until closed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Rows.tap(list, "d.mp3");
        // Read by reflection from FileUtils' helper, because the shadow records the data source on
        // this MediaPlayer.
        MediaPlayer music = ReflectionHelpers.getField(FileUtils.mMediaPlayerHelper, "mMediaPlayer");
        // The music URL must equal the video URL with only the file name swapped: the same
        // /oneapi/v1/file/open path and session, with path ending in d.mp3.
        assertEquals(DataSource.toDataSource(video.toString().replace("c.mp4", "d.mp3")), shadowOf(music).getDataSource());
        assertTrue(FileUtils.mediaPopWindow.isShowing() && music.isPlaying());
        assertEquals("d.mp3", FileUtils.mediaPopWindow.getContentView().<TextView>findViewById(R.id.pop_tv_name).getText().toString());
        FileUtils.mediaPopWindow.getContentView().findViewById(R.id.pop_tv_close).performClick();
        // Closing the pop player leaves FileUtils.mediaPopWindow null.
        assertNull(FileUtils.mediaPopWindow);

        // A document is downloaded to the phone, then handed to the phone's apps.
        Rows.tap(list, "a.txt");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // open writes each file's name as its content, so reading "a.txt" back from the intent's
        // file shows the phone received the device's file.
        assertArrayEquals("a.txt".getBytes(), Files.readAllBytes(new File(view.getData().getPath()).toPath()));

        // Other files go to the phone's apps as the device's URL.
        Rows.tap(list, "f.zip");
        // A zip isn't downloaded first: the intent's data is the device URL, recognised by its
        // path parameter.
        assertEquals(path + "f.zip", started().getData().getQueryParameter("path"));

        // What can't be played online asks for a download first.
        Rows.tap(list, "g.flac");
        // viewer is used only to look up the string resource. The flac gets the download prompt
        // instead of a player.
        assertTrue(AppRun.texts(Rows.dialog().getWindow().getDecorView()).contains(viewer.getString(R.string.tips_download_video)));
    }

    @Test
    public void filesAreFiledRenamedDescribedDeletedAndDownloaded() throws Exception {
        // Five files, so the lists compared below are short enough to spell out in full.
        PcShareDirActivity screen = open("a.txt", "b.jpg", "c.mp4", "d.mp3", "e.png");
        LoginSession session = LoginManage.getInstance().getLoginSession();

        // A new folder, once its name is given.
        screen.findViewById(R.id.ibtn_title_upload).performClick();
        // The add button opens a popup whose grid holds the menu. Position 6 is the item that asks
        // for a folder name, as the Letters folder made next shows.
        GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_view);
        menu.performItemClick(null, 6, 6);
        // A name of a single space is refused as empty.
        Rows.input(" ");
        assertEquals(screen.getString(R.string.tip_filename_not_empty), ShadowToast.getTextOfLatestToast());
        Rows.input("Letters");
        assertTrue(new File(folder, "Letters").isDirectory() && Rows.has(list, "Letters"));

        Rows.select(list, "a.txt");
        Rows.pick(2);
        Rows.input("notes.txt");
        // File.list() gives no set order, so the names are sorted before the comparison; a.txt is
        // gone and notes.txt is present.
        assertArrayEquals(new String[]{"Letters", "b.jpg", "c.mp4", "d.mp3", "e.png", "notes.txt"}, sorted(folder.list()));
        assertTrue(Rows.has(list, "notes.txt"));

        Rows.select(list, "notes.txt");
        // Menu position 3 of a selected row shows its properties.
        Rows.pick(3);
        String properties = AppRun.texts(Rows.dialog().getWindow().getDecorView());
        // Size 5 B because the content is still the five bytes of "a.txt", carried across the
        // rename. The whole dialog text is passed as the failure message.
        assertTrue(properties, properties.contains("[Name: notes.txt]") && properties.contains("[Size: 5 B (5 bytes)]"));
        Rows.dialog().dismiss();

        // Two files chosen with a long press and a tap, then deleted from the action bar.
        Rows.row(list, "b.jpg").performLongClick();
        Rows.tap(list, "c.mp4");
        // In the action bar, child 1 deletes and child 0 downloads.
        screen.<android.view.ViewGroup>findViewById(R.id.layout_root_manage).getChildAt(1).performClick();
        Rows.confirmList();
        assertArrayEquals(new String[]{"Letters", "d.mp3", "e.png", "notes.txt"}, sorted(folder.list()));
        assertFalse(Rows.has(list, "b.jpg"));

        // Two downloaded, after the prompt for not being on Wi-Fi.
        Rows.row(list, "d.mp3").performLongClick();
        Rows.tap(list, "e.png");
        screen.<android.view.ViewGroup>findViewById(R.id.layout_root_manage).getChildAt(0).performClick();
        // The download waits on this prompt; its right button accepts it.
        assertEquals(screen.getString(R.string.confirm_download_not_wifi), text(Rows.dialog(), R.id.txt_dialog_content));
        Rows.dialog().findViewById(R.id.btn_dialog_right).performClick();
        long uid = session.getUserInfo().getUid();
        String sn = session.getDevice().getSn();
        // Downloads finish in the background, so this polls the transfer history for this user and
        // device until it holds two records of the type getTransferType(true) gives, one for each
        // file.
        AppRun.waitFor(() -> TransferHistoryDao.all(uid, sn, TransferHistoryDao.getTransferType(true), true).size() == 2);
        for (String name : new String[]{"d.mp3", "e.png"}) {
            // Each downloaded file must hold its own name as bytes, as open wrote it.
            assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(session.getDownloadPath(), name).toPath()));
        }
    }

    @Test
    public void aNewNameMustBePlainAndShortAndANewExtensionConfirmed() throws Exception {
        PcShareDirActivity screen = open("notes.txt");
        Rows.select(list, "notes.txt");
        Rows.pick(2);
        // Each pair is a refused name and the name of the string its toast must show: ".txt" has
        // an empty base, "..txt" starts with a dot, 26 letters plus ".txt" make 30 characters, and
        // "a?b.txt" holds a "?".
        String[][] refused = {{".txt", "tip_filename_not_empty"}, {"..txt", "tip_filename_not_start_point"},
                {"abcdefghijklmnopqrstuvwxyz.txt", "tip_filename_too_long"}, {"a?b.txt", "tip_filename_not_format"}};
        for (String[] name : refused) {
            Rows.input(name[0]);
            // The string is looked up by resource name at run time. The refused name is the
            // failure message.
            assertEquals(name[0], screen.getString(screen.getResources().getIdentifier(name[1], "string", screen.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // None of the refused names changed the folder.
        assertArrayEquals(new String[]{"notes.txt"}, folder.list());

        Rows.input("notes.pdf");
        // Changing the extension from .txt to .pdf asks for confirmation before the rename goes
        // ahead.
        assertEquals(screen.getString(R.string.tips_file_cannot_use), text(Rows.dialog(), R.id.txt_dialog_content));
        Rows.dialog().findViewById(R.id.btn_dialog_right).performClick();
        Rows.idle();
        assertArrayEquals(new String[]{"notes.pdf"}, folder.list());
    }

    /**
     * Opens the PC share screen from Home, and in it a new folder public\...\ that holds the
     * files, each with its name as its content.
     */
    private PcShareDirActivity open(String... files) throws IOException {
        // The phone's storage, where downloads go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The nanoTime suffix gives each call its own folder name, so files from any earlier call
        // can't appear in the list.
        String name = "Files" + System.nanoTime();
        path = "public\\" + name + "\\";
        folder = new File(DeviceServer.dir(), "public/" + name);
        // mkdirs returns false if the folder already exists, so this also proves the folder is
        // new.
        assertTrue(folder.mkdirs());
        for (String file : files) {
            Files.write(new File(folder, file).toPath(), file.getBytes());
        }
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        // Home is tab 0; its public card opens the PC share screen.
        AppRun.tab(main, 0).getView().findViewById(R.id.layout_shadow_public).performClick();
        PcShareDirActivity screen = app.<PcShareDirActivity>next().get();
        list = screen.findViewById(R.id.recycler_view);
        // The root list must load before the taps below can find the public row.
        Rows.idle();
        Rows.tap(list, "public");
        // Taps down from the root, public first and then the new folder, so the list ends up
        // showing its files.
        Rows.tap(list, name);
        return screen;
    }

    /** The next screen of another app the app starts. */
    private static Intent started() {
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] intent = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call to
        // started() sees the next activity the app starts. waitFor keeps polling while a download
        // runs first.
        AppRun.waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static String text(Activity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return dialog.<TextView>findViewById(id).getText().toString();
    }

    /**
     * Sorts the given array in place and returns that same array.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
