/*
 * Tests the phone's automatic backups. Switches in BackupActivity start uploads of camera, music,
 * video and chat download folders into this phone's backup folder in the device server's
 * directory. The Wi-Fi switch and a device over 80% full hold those uploads back; the capacity is
 * set through a system property that is cleared after each test. The camera and chat download
 * folders persist between tests, so they are emptied before each one. Other tests delete the
 * backup folder and relaunch to reach the rebuild screen, checking that uploads already recorded
 * in BackupFileDao are not sent twice.
 */
package com.lenovo.smbedgeserver.ui.main.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.dao.BackupFileDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.local.Phone;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.ui.start.DeviceListActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceServer;

/**
 * The phone's automatic backups to its backup folder on the device, and the rebuild
 * of that folder after it was removed.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Rule
    public final AppRun app = new AppRun();

    /** The phone's folders stand where the first test's storage was, so each test empties them. */
    @Before
    public void emptyPhone() throws IOException {
        deleteTree(new File(Constants.PHONE_CAMERA_DIR));
        deleteTree(new File(Constants.WECHATPATH_DOWNLOAD));
    }

    @After
    public void wholeDisk() {
        // Restores the full capacity even if a test failed before clearing the property itself.
        System.clearProperty("standin.device.capacity");
    }

    @Test
    public void theSwitchesBackUpCameraPhotosAndAChosenMusicFolderToThePhonesBackupFolder() throws Exception {
        Phone phone = Phone.install();
        // Ages of 2000 and 1000 seconds date the files in the past; notes.txt is not an image and
        // must stay behind.
        phoneFile(Constants.PHONE_CAMERA_DIR, "a.jpg", 2000);
        phoneFile(Constants.PHONE_CAMERA_DIR, "b.png", 1000);
        phoneFile(Constants.PHONE_CAMERA_DIR, "notes.txt", 1000);
        phone.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/one.mp3", "audio/mpeg", "one");
        phone.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/two.mp3", "audio/mpeg", "two");
        MainActivity main = app.start().get();
        ActivityController<BackupActivity> screen = openBackupSettings(main);
        BackupActivity backup = screen.get();

        // Without all-files access a switch asks for it on the settings page, and nothing is on.
        Application context = RuntimeEnvironment.getApplication();
        // Setting MANAGE_EXTERNAL_STORAGE to ignored makes the app see all-files access as denied.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        tap(backup, R.id.btn_auto_backup_pic);
        AppRun.settle();
        // The settings intent carries package:<app package> as its data.
        assertEquals("package:" + context.getPackageName(), shadowOf(context).getNextStartedActivity().getDataString());
        assertFalse(LoginManage.getInstance().getLoginSession().getBackupSettings().getAutoBackupAlbum());
        AppRun.grantAllFilesAccess();
        // Pausing and resuming reloads the switches after access is granted, and the photo switch
        // must still be off.
        screen.pause().resume();
        AppRun.settle();
        assertFalse(((CompoundButton) backup.findViewById(R.id.btn_auto_backup_pic)).isChecked());

        // Tapping the Wi-Fi switch lets backups run on Robolectric's mobile network; without that
        // tap, as the next test shows, they wait.
        tap(backup, R.id.btn_wifi_backup);
        tap(backup, R.id.btn_auto_backup_pic);
        tap(backup, R.id.btn_auto_backup_audio);
        assertEquals(View.VISIBLE, backup.findViewById(R.id.layout_backup_photo).getVisibility());
        // The audio row lists music folders. The single Music folder shows its 2 tracks, and
        // tapping its state button chooses it.
        backup.findViewById(R.id.layout_backup_audio).performClick();
        SelectPhotoDirActivity folders = app.<SelectPhotoDirActivity>next().get();
        RecyclerView list = folders.findViewById(R.id.listview_photo_dir);
        AppRun.waitFor(() -> list.getChildCount() == 1);
        assertEquals(" [Music] [2]", AppRun.texts(list));
        AppRun.tap(list.getChildAt(0).findViewById(R.id.btn_state));

        // This phone's folder is backup/<backup path id>. Photos land in Pictures and music in
        // Music, while the text file is skipped.
        File folder = onDevice("backup", Constants.getBackupPathId());
        String[] sent = {"Pictures/a.jpg", "Pictures/b.png", "Music/one.mp3", "Music/two.mp3"};
        AppRun.waitFor(() -> Stream.of(sent).allMatch(path -> new File(folder, path).isFile()));
        assertFalse(new File(folder, "Pictures/notes.txt").exists());

        // The home's phone backups list this phone's folder.
        RecyclerView tools = AppRun.tab(main, 0).getView().findViewById(R.id.recycle_view_tool);
        tools.getChildAt(0).performClick();
        Activity backups = app.next().get();
        AppRun.settle();
        assertTrue(AppRun.texts(backups.getWindow().getDecorView()).contains("[" + Constants.DEVICE_MODEL + "]"));
    }

    @Test
    public void onlyOnWifiAndADeviceFullerThan80PercentHoldTheBackupsBack() throws IOException {
        AppRun.grantAllFilesAccess();
        File photo = phoneFile(Constants.PHONE_CAMERA_DIR, "a.jpg", 0);
        MainActivity main = app.start().get();
        ActivityController<BackupActivity> screen = openBackupSettings(main);
        BackupActivity backup = screen.get();

        // The phone is on mobile data (Robolectric's network) and backups wait for Wi-Fi.
        tap(backup, R.id.btn_auto_backup_pic);
        // The album list holds the one photo, which shows the backup queued it.
        AppRun.waitFor(() -> MyApplication.getService().getAlbumBackupListSize() == 1);
        // A second's pause gives an upload time to happen before asserting that it did not.
        sleep(1000);
        assertFalse(onDevice("backup", Constants.getBackupPathId(), "Pictures", photo.getName()).exists());

        // The device fills past 80%: every switch shows off and can't be used, the backups stop,
        // and the settings stay as the user left them.
        File report = new File(DeviceServer.dir(), "public/report.bin");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), new byte[1024]);
        System.setProperty("standin.device.capacity", "1024");
        // Resuming the screen makes it check the device's free space again.
        screen.pause().resume();
        AppRun.settle();
        assertEquals(View.VISIBLE, backup.findViewById(R.id.tv_tips_disk_space).getVisibility());
        for (int id : new int[]{R.id.btn_wifi_backup, R.id.btn_auto_backup_pic, R.id.btn_auto_backup_video,
                R.id.btn_auto_backup_audio, R.id.btn_auto_backup_doc, R.id.btn_auto_backup_wechat}) {
            CompoundButton button = backup.findViewById(id);
            assertFalse(button.isChecked() || button.isClickable());
        }
        assertEquals(View.GONE, backup.findViewById(R.id.layout_backup_photo).getVisibility());
        assertFalse(MyApplication.getService().isAlbumBackingUp());
        // The stored album setting stays true while its switch shows off.
        assertTrue(LoginManage.getInstance().getLoginSession().getBackupSettings().getAutoBackupAlbum());

        // With room again the switches come back as they were.
        System.clearProperty("standin.device.capacity");
        screen.pause().resume();
        AppRun.settle();
        assertEquals(View.GONE, backup.findViewById(R.id.tv_tips_disk_space).getVisibility());
        CompoundButton photos = backup.findViewById(R.id.btn_auto_backup_pic);
        assertTrue(photos.isChecked() && photos.isClickable());
    }

    @Test
    public void weChatBackupAsksForASafeBoxPasswordThenBacksUpTheChosenKinds() throws IOException {
        AppRun.grantAllFilesAccess();
        // All chat folders are created, but the three files go only into the download folder.
        for (String folder : new String[]{Constants.WECHATPATH_WEIXIN, Constants.WECHATPATH_WEIXIN_NEW,
                Constants.WECHATPATH_DOWNLOAD_NEW, Constants.WECHATPATH_WEIXIN_CACHE}) {
            new File(folder).mkdirs();
        }
        File picture = phoneFile(Constants.WECHATPATH_DOWNLOAD, "chat.jpg", 2000);
        File picture2 = phoneFile(Constants.WECHATPATH_DOWNLOAD, "chat2.png", 1000);
        // A PDF sits beside the two pictures; with only the picture switch on, it must not be
        // sent.
        File doc = phoneFile(Constants.WECHATPATH_DOWNLOAD, "terms.pdf", 1000);
        MainActivity main = app.start().get();
        BackupActivity backup = openBackupSettings(main).get();
        tap(backup, R.id.btn_wifi_backup);
        tap(backup, R.id.btn_auto_backup_wechat);

        // No safe box yet: its password is set first, typed the same twice.
        backup.findViewById(R.id.layout_backup_wechat).performClick();
        SafeBoxPwdActivity password = app.<SafeBoxPwdActivity>next().get();
        ((EditText) password.findViewById(R.id.edit_pvt_input)).setText("abc123");
        ((EditText) password.findViewById(R.id.edit_pvt_input_again)).setText("abc124");
        password.findViewById(R.id.btn_confirm).performClick();
        assertEquals(password.getString(R.string.box_pvt_not_same), ((TextView) password.findViewById(R.id.tv_tips_pvt_format)).getText().toString());
        ((EditText) password.findViewById(R.id.edit_pvt_input_again)).setText("abc123");
        sleep(1100);
        password.findViewById(R.id.btn_confirm).performClick();
        AppRun.settle();
        // A matching pair sets the password and closes the screen.
        assertTrue(password.isFinishing());

        backup.findViewById(R.id.layout_backup_wechat).performClick();
        WechatSettingActivity wechat = app.<WechatSettingActivity>next().get();
        tap(wechat, R.id.switch_backup_pic);
        // The chat picture path uses backslashes, which become slashes for the local File.
        String folder = Constants.getWechatPicPath().replace('\\', '/');
        File first = onDevice(folder, picture.getName());
        File second = onDevice(folder, picture2.getName());
        AppRun.waitFor(() -> first.isFile() && second.isFile());
        assertFalse(onDevice(Constants.getWechatDocPath().replace('\\', '/'), doc.getName()).exists());
    }

    @Test
    public void aRemovedBackupFolderIsRebuiltAtTheNextStartWhereTheBackupsGoOn() throws IOException {
        AppRun.grantAllFilesAccess();
        File older = phoneFile(Constants.PHONE_CAMERA_DIR, "older.jpg", 2000);
        MainActivity main = app.start().get();
        BackupActivity backup = openBackupSettings(main).get();
        tap(backup, R.id.btn_wifi_backup);
        tap(backup, R.id.btn_auto_backup_pic);
        File folder = onDevice("backup", Constants.getBackupPathId());
        AppRun.waitFor(() -> new File(folder, "Pictures/" + older.getName()).isFile());
        // The phone records the upload once the device has answered it.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        // The record for the camera folder must carry older.jpg's lastModified, which is what
        // later keeps it from being sent again.
        AppRun.waitFor(() -> BackupFileDao.getBackupInfo(session.getUserInfo().getUid(), session.getDevice().getSn(),
                Constants.PHONE_CAMERA_DIR, 1).getTime() == older.lastModified());

        // Removed on the device: the next start has it rebuilt, and then backs up what is new.
        deleteTree(folder);
        // The relaunch finds the folder missing and opens RemoveBackupRootActivity.
        app.launch();
        RemoveBackupRootActivity rebuild = app.<RemoveBackupRootActivity>next().get();
        AppRun.settle();
        // Taken now: the old process's folder watches are gone (a new file while they stop races them).
        File newer = phoneFile(Constants.PHONE_CAMERA_DIR, "newer.jpg", 1000);
        // The complete icon and the success dialog show the rebuild finished; the dialog's middle
        // button goes on to MainActivity.
        assertEquals(View.VISIBLE, rebuild.findViewById(R.id.iv_progress_complete).getVisibility());
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(rebuild.getString(R.string.tip_remove_backup_root_success)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_mid).performClick();
        assertTrue(app.next().get() instanceof MainActivity);
        AppRun.waitFor(() -> new File(folder, "Pictures/" + newer.getName()).isFile());
        // What the phone's records say was backed up before is not sent again.
        assertFalse(new File(folder, "Pictures/" + older.getName()).exists());

        // Removed again, the user may leave for the device list instead, and log in again there.
        deleteTree(folder);
        app.launch();
        // Backing out of the rebuild screen leads to the device list. Logging in to the first
        // device starts MainActivity, and the folder exists again.
        app.<RemoveBackupRootActivity>next().get().onBackPressed();
        DeviceListActivity list = app.<DeviceListActivity>next().get();
        RecyclerView devices = list.findViewById(R.id.recycler_view);
        AppRun.waitFor(() -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.btn_login_device).performClick();
        assertTrue(app.next().get() instanceof MainActivity);
        assertTrue(folder.isDirectory());
    }

    @Test
    public void aVideoRecordedAfterTheNextStartIsBackedUpToo() throws IOException {
        AppRun.grantAllFilesAccess();
        // first.mp4 is sent during the first run, which proves the video backup is working before
        // the restart.
        File first = phoneFile(Constants.PHONE_CAMERA_DIR, "first.mp4", 1000);
        BackupActivity backup = openBackupSettings(app.start().get()).get();
        tap(backup, R.id.btn_wifi_backup);
        tap(backup, R.id.btn_auto_backup_video);
        File folder = onDevice(Constants.getVideoBackupPath().replace('\\', '/'));
        AppRun.waitFor(() -> new File(folder, first.getName()).isFile());

        // At the next start the video backup goes on from its stored folder and watches it.
        app.start();
        // clip.mp4 is written after the restart, so only the new start's folder watch can send it.
        File clip = phoneFile(Constants.PHONE_CAMERA_DIR, "clip.mp4", 0);
        AppRun.waitFor(() -> new File(folder, clip.getName()).isFile());
    }

    /** Home, Tools, Backup settings. */
    private ActivityController<BackupActivity> openBackupSettings(MainActivity main) {
        // Tools must list four entries before the fourth one, the backup settings, is clicked.
        RecyclerView tools = AppRun.tab(main, 0).getView().findViewById(R.id.recycle_view_tool);
        AppRun.waitFor(() -> tools.getChildCount() == 4);
        tools.getChildAt(3).performClick();
        ActivityController<BackupActivity> screen = app.next();
        AppRun.settle();
        return screen;
    }

    static void tap(Activity screen, int id) {
        AppRun.tap(screen.findViewById(id));
    }

    /** A file on the phone, changed the given seconds ago. */
    static File phoneFile(String folder, String name, long age) throws IOException {
        // The age is in seconds, so an age of 2000 sets lastModified to now minus 2,000,000 ms;
        // the content is the file name itself.
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(System.currentTimeMillis() - age * 1000);
        return file;
    }

    static File onDevice(String... path) {
        // Joins the parts with slashes under the server folder; for example, onDevice("backup",
        // id) gives <dir>/backup/<id>.
        return new File(DeviceServer.dir(), String.join("/", path));
    }

    private static void deleteTree(File folder) throws IOException {
        // A missing folder makes the delete a no-op.
        if (!folder.exists()) {
            return;
        }
        try (Stream<java.nio.file.Path> all = Files.walk(folder.toPath())) {
            // Reverse path order visits children before their parents, so each directory is
            // already empty when it is deleted.
            all.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
