/*
 * Checks the Mine tab's account summary and disk figures against DeviceServer. The capacity it
 * reports comes from the system property standin.device.capacity, while the used bytes are what
 * its folder really holds. writeReport puts a known file there and returns the total, so each test
 * can choose a capacity that gives an exact percentage. The @After hook clears the property so
 * later tests do not inherit it. The second test only has to finish without an exception while
 * replies arrive after the activity is gone.
 */
package com.lenovo.smbedgeserver.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceServer;

/**
 * The Mine tab's account summary and the device's disk use.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Rule
    public final AppRun app = new AppRun();

    @After
    public void wholeDisk() {
        System.clearProperty("standin.device.capacity");
    }

    @Test
    public void showsTheAccountAndDiskUseAndStopsTheBackupsWhenTheDiskIsFull() throws IOException {
        long used = writeReport();
        // The capacity is four times the used bytes, so the bar should read 25: used / (used * 4)
        // = 0.25.
        System.setProperty("standin.device.capacity", String.valueOf(used * 4));
        MainActivity main = app.start().get();
        OneSpaceService service = MyApplication.getService();
        // The album backup is started before the tab loads, so the full-disk path can later be
        // seen stopping it.
        service.startBackupAlbum();
        AppRun.grantAllFilesAccess();

        View mine = AppRun.tab(main, 4).getView();
        AppRun.settle();
        assertEquals("Edge Storage", text(mine, R.id.tv_name));
        assertEquals("user@example.com", text(mine, R.id.tv_phone));
        assertEquals(main.getString(R.string.txt_admin), text(mine, R.id.tv_is_admin));
        assertEquals("1" + main.getString(R.string.txt_people), text(mine, R.id.tv_users_number));
        // The text is the used size and the capacity, each through Utils.formatSize, joined by " /
        // ".
        assertEquals(Utils.formatSize(used) + " / " + Utils.formatSize(used * 4), text(mine, R.id.tv_space));
        assertEquals(25, ((ProgressBar) mine.findViewById(R.id.space_progress)).getProgress());
        assertTrue(service.isAlbumBackingUp());

        // The disk fills to 85%: the next visit shows it in red, and the backups stop.
        System.setProperty("standin.device.capacity", String.valueOf(used * 100 / 85));
        // Switching to tab 0 and back to 4 makes the tab load again with the new capacity. Integer
        // division rounds the capacity down, so usage is at least 85 percent: if used were 65,536,
        // capacity would be 77,101 and usage about 85.0002 percent, which the bar shows as 85.
        AppRun.tab(main, 0);
        AppRun.tab(main, 4);
        AppRun.settle();
        TextView space = mine.findViewById(R.id.tv_space);
        assertTrue(space.getText().toString().endsWith(main.getString(R.string.tips_disk_space_not_enough)));
        assertEquals(ContextCompat.getColor(main, R.color.red), space.getCurrentTextColor());
        assertEquals(85, ((ProgressBar) mine.findViewById(R.id.space_progress)).getProgress());
        // Reaching 85 percent stopped the album backup that was started earlier.
        assertFalse(service.isAlbumBackingUp());
    }

    @Test
    public void repliesThatArriveAfterTheAppIsClosedAreDropped() throws IOException {
        // The same 85 percent capacity as above, so the tab's replies would take the full-disk
        // path.
        System.setProperty("standin.device.capacity", String.valueOf(writeReport() * 100 / 85));
        ActivityController<MainActivity> main = app.start();
        // The disk is 85% full. The user opens the tab and leaves before its requests are answered.
        AppRun.tabs(main.get()).getChildAt(4).performClick();
        main.pause().stop().destroy();
        // The replies are delivered only after the destroy, and the test passes if handling them
        // throws nothing.
        AppRun.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Puts a 64 KiB file on the device and returns the bytes the device then holds. */
    private static long writeReport() throws IOException {
        // Placed under public/ in the DeviceServer folder, so it counts toward the used bytes.
        File report = new File(DeviceServer.dir(), "public/report.bin");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), new byte[64 * 1024]);
        // The whole folder is summed, since any other files there count as used too.
        return size(DeviceServer.dir().toPath());
    }

    private static long size(Path dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            // Only regular files add to the sum, so directories count as zero; try-with-resources
            // closes the walk's stream.
            return paths.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }
}
