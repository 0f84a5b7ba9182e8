/*
 * Drives the upload screens end to end under Robolectric. Each test seeds files on the phone,
 * starts MainActivity through the AppRun rule and opens an upload screen with Phone.add. It then
 * selects entries, taps upload and polls the device server's folder until the expected bytes
 * arrive. The helpers device and text map backslash device paths onto that folder and read a file
 * back, so waitFor conditions can poll files that appear later. The folder is shared between
 * tests, so each test first deletes its targets to keep leftovers from satisfying the waits.
 */
package com.lenovo.smbedgeserver.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceServer;

/**
 * Uploads from the phone through the add (+) menu, UploadPhotoActivity and UploadFileActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void picturesGoToThePcShareAndDocumentsToThePhoneBackupOnceTheSafeBoxAskedForItsPin() throws Exception {
        Phone phone = Phone.install();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Each file's content is a short, distinct string, so the waits below can tell every
        // uploaded file apart by its bytes alone.
        phone.add(images, "DCIM/Camera/upload-a.jpg", "image/jpeg", "AAA");
        phone.add(images, "DCIM/Camera/upload-b.jpg", "image/jpeg", "BBBB");
        phone.add(images, "Pictures/Shots/upload-c.png", "image/png", "CC");
        Uri files = MediaStore.Files.getContentUri("external");
        phone.add(files, "Documents/upload-plan.pdf", "application/pdf", "PLAN");
        phone.add(files, "Documents/upload-notes.txt", "text/plain", "NOTES");
        // Pictures are expected in the device's public folder and documents under the phone
        // backup's document path; earlier copies are deleted so the waits only see files from this
        // run.
        File share = new File(DeviceServer.dir(), "public");
        File backup = device(Constants.getDocBackupPath());
        for (File old : new File[]{new File(share, "upload-a.jpg"), new File(share, "upload-b.jpg"), new File(backup, "upload-plan.pdf")}) {
            old.delete();
        }
        MainActivity main = app.start().get();

        UploadPhotoActivity photos = Phone.add(app, main, 0);
        RecyclerView albums = photos.findViewById(R.id.listview_photo_dir);
        // Albums load asynchronously. Two rows are expected, Camera with 2 pictures and Shots with
        // 1, read as the list's bracketed texts.
        AppRun.waitFor(() -> albums.getChildCount() == 2);
        assertEquals(" [Camera] [2] [Shots] [1]", AppRun.texts(albums));
        Phone.click(albums, "Camera");
        RecyclerView grid = photos.findViewById(R.id.recycler_view);
        // Nothing is selected yet, so the upload button stays disabled until a picture is tapped.
        assertFalse(photos.findViewById(R.id.btn_upload_file).isEnabled());
        grid.getChildAt(0).performClick();
        AppRun.settle();
        grid.getChildAt(1).performClick();
        AppRun.settle();
        Phone.destination(photos, 0);
        Phone.upload(photos);
        // The photo screen finishes as soon as the upload is started, while the copy completes
        // later, hence the wait on the file contents.
        assertTrue(photos.isFinishing());
        AppRun.waitFor(() -> text(new File(share, "upload-a.jpg")).equals("AAA") && text(new File(share, "upload-b.jpg")).equals("BBBB"));
        // The device side also writes a thumbnail under thumb/public named .tb_<name>.jpg; only
        // the second picture's thumbnail is checked.
        assertTrue(new File(DeviceServer.dir(), "thumb/public/.tb_upload-b.jpg.jpg").exists());

        UploadFileActivity docs = Phone.add(app, main, 3);
        AppRun.waitFor(() -> Phone.find(docs.findViewById(R.id.recycler_view), "upload-notes.txt") != null);
        // The regex strips every bracketed text that starts with a digit, so the rows are compared
        // by file name only, in list order.
        assertEquals(" [upload-plan.pdf] [upload-notes.txt]", AppRun.texts(docs.findViewById(R.id.recycler_view)).replaceAll(" \\[[0-9][^]]*]", ""));
        docs.findViewById(R.id.txt_select).performClick();
        Phone.destination(docs, 1);
        // With this destination the upload opens SafeBoxPwdActivity instead of sending, and the
        // test reads that intent from the started-activity queue.
        docs.findViewById(R.id.btn_upload_file).performClick();
        Intent[] pin = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final variables.
        AppRun.waitFor(() -> (pin[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SafeBoxPwdActivity.class.getName(), pin[0].getComponent().getClassName());
        assertEquals("needBuild", pin[0].getStringExtra("salt"));
        // The PIN screen is left unanswered. Choosing destination 2 and uploading again sends both
        // documents to the document backup path.
        Phone.destination(docs, 2);
        Phone.upload(docs);
        AppRun.waitFor(() -> text(new File(backup, "upload-plan.pdf")).equals("PLAN") && text(new File(backup, "upload-notes.txt")).equals("NOTES"));
    }

    @Test
    public void thePhoneBackupSortsEachFileIntoTheFolderOfItsKind() throws Exception {
        // Five files, one of each kind, go under Download/upload. names[i] is expected at
        // kinds[i], so the two arrays must stay aligned.
        Phone.install();
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Download/upload");
        String[] names = {"upload-song.mp3", "upload-photo.jpg", "upload-clip.mp4", "upload-memo.txt", "upload-pack.zip"};
        String[] kinds = {Constants.getAudioBackupPath(), Constants.getPicBackupPath(), Constants.getVideoBackupPath(),
                Constants.getDocBackupPath(), Constants.getOtherBackupPath()};
        for (int i = 0; i < names.length; i++) {
            Phone.write(new File(folder, names[i]), names[i]);
            // The backup paths use backslashes, which device() turns into slashes. An earlier copy
            // is deleted so the final wait only sees this run's file.
            device(kinds[i] + "\\" + names[i]).delete();
        }
        MainActivity main = app.start().get();
        UploadFileActivity other = Phone.add(app, main, 4);
        RecyclerView list = other.findViewById(R.id.recycler_view);
        // The browser opens above external storage, so the walk taps the storage root's own name,
        // then Download, then upload, waiting for each row to load before tapping it.
        for (String dir : new String[]{folder.getParentFile().getParentFile().getName(), "Download", "upload"}) {
            AppRun.waitFor(() -> Phone.find(list, dir) != null);
            Phone.click(list, dir);
        }
        // Waits until all five rows are shown, so that select all covers every file.
        AppRun.waitFor(() -> list.getChildCount() == names.length);
        other.findViewById(R.id.txt_select).performClick();
        Phone.upload(other);
        for (int i = 0; i < names.length; i++) {
            File file = device(kinds[i] + "\\" + names[i]);
            // Each file holds its own name, so an upload- prefix proves it arrived; text returns
            // an empty string until the file exists.
            AppRun.waitFor(() -> text(file).startsWith("upload-"));
        }
    }

    @Test
    public void selectAllBesideAFolderTurnsIntoSelectNoneWhichClearsTheSelection() throws Exception {
        Phone.install();
        // One subfolder and one file, so the select-all check runs on a list that contains a
        // folder.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Download/upload-mixed");
        Phone.write(new File(folder, "upload-inner/upload-deep.txt"), "DEEP");
        Phone.write(new File(folder, "upload-top.txt"), "TOP");
        MainActivity main = app.start().get();
        UploadFileActivity other = Phone.add(app, main, 4);
        RecyclerView list = other.findViewById(R.id.recycler_view);
        for (String dir : new String[]{folder.getParentFile().getParentFile().getName(), "Download", "upload-mixed"}) {
            AppRun.waitFor(() -> Phone.find(list, dir) != null);
            Phone.click(list, dir);
        }
        // Two rows are expected: the upload-inner folder and upload-top.txt.
        AppRun.waitFor(() -> list.getChildCount() == 2);
        TextView select = other.findViewById(R.id.txt_select);
        select.performClick();
        // After the first tap the same button's label switches to select none.
        assertEquals(other.getString(R.string.panel_select_none), select.getText().toString());
        select.performClick();
        // The second tap clears the selection, so the upload button is disabled again.
        assertFalse(other.findViewById(R.id.btn_upload_file).isEnabled());
    }

    @Test
    public void aPhotoReachesTheDeviceWithTheDateItWasTaken() throws Exception {
        // The entry is created empty and then overwritten with a real 2x2 JPEG, so ExifInterface
        // has an image to save its tags into.
        File photo = Phone.install().add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/upload-taken.jpg", "image/jpeg", "");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // TAG_DATETIME takes the EXIF yyyy:MM:dd HH:mm:ss form, which is parsed with the same
        // pattern further down.
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2021:06:15 10:30:00");
        exif.saveAttributes();
        File sent = new File(DeviceServer.dir(), "public/upload-taken.jpg");
        sent.delete();
        MainActivity main = app.start().get();

        UploadPhotoActivity photos = Phone.add(app, main, 0);
        RecyclerView albums = photos.findViewById(R.id.listview_photo_dir);
        AppRun.waitFor(() -> albums.getChildCount() == 1);
        Phone.click(albums, "Camera");
        ((RecyclerView) photos.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        AppRun.settle();
        Phone.destination(photos, 0);
        Phone.upload(photos);
        // SimpleDateFormat parses in the default time zone, so the expected value is the capture
        // time read as local time, in milliseconds.
        long taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2021:06:15 10:30:00").getTime();
        // Holds until the device copy's lastModified equals that value exactly, to the
        // millisecond.
        AppRun.waitFor(() -> sent.lastModified() == taken);
    }

    /** The device stand-in's file at a device path. */
    static File device(String path) {
        // Device paths use backslashes, which are turned into slashes before resolving under the
        // server folder; for example, a\b.txt becomes a/b.txt.
        return new File(DeviceServer.dir(), path.replace('\\', '/'));
    }

    /**
     * Reads the whole file as UTF-8. Any failure, such as a file not yet written, yields an empty
     * string, so polling conditions simply stay false.
     */
    static String text(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
