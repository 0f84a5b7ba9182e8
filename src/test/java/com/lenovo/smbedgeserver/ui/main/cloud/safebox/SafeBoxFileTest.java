package com.lenovo.smbedgeserver.ui.main.cloud.safebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.Rows;
import com.lenovo.smbedgeserver.ui.main.cloud.document.DocDbActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * Moving the phone's backed-up files into the safe box from the documents screen, once the
 * box has its PIN, and out again from the safe box; the rules for opening the safe box's files.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxFileTest {
    @Rule
    public final AppRun app = new AppRun();
    private View home;

    @Test
    public void ownFilesMoveInOnceTheBoxHasAPinAndMoveOutAgain() throws Exception {
        start();
        String name = "Report" + System.nanoTime();
        File backup = new File(DeviceServer.dir(), "backup/" + Constants.getBackupPathId() + "/Documents");
        File box = new File(DeviceServer.dir(), "safebox/" + Constants.getBackupPathId() + "/Documents");
        assertTrue(backup.mkdirs() || backup.isDirectory());
        Files.write(new File(backup, name + ".pdf").toPath(), new byte[]{1});
        Files.write(new File(backup, name + ".doc").toPath(), new byte[]{2, 3});
        File computer = new File(DeviceServer.dir(), "PC-" + name);
        assertTrue(computer.mkdirs());
        Files.write(new File(computer, name + "-shared.pdf").toPath(), new byte[]{4});

        tapHome(R.id.recycle_view_file, 3);
        DocDbActivity docs = app.<DocDbActivity>next().get();
        RecyclerView list = docs.findViewById(R.id.recycler_view);
        Rows.idle();

        // A computer's shared file can't be moved in alone.
        Rows.select(list, name + "-shared.pdf");
        assertFalse(((ViewGroup) Rows.dialog().findViewById(R.id.layout_manage)).getChildAt(2).isEnabled());
        Rows.dialog().dismiss();

        // The box is built and given its PIN first.
        Rows.select(list, name + ".pdf");
        Rows.pick(2);
        pin("abc123", true);

        // With the shared file chosen too, only the phone's own moves.
        Rows.row(list, name + ".pdf").performLongClick();
        Rows.tap(list, name + "-shared.pdf");
        docs.<ViewGroup>findViewById(R.id.layout_root_manage).getChildAt(2).performClick();
        Rows.idle();
        assertTrue(AppRun.texts(Rows.dialog().getWindow().getDecorView()).contains(docs.getString(R.string.title_file_manage_tip1, 2, 1)));
        Rows.confirmList();
        // The list reloads, out of select mode, 3 s later.
        Rows.idle(3000);
        assertTrue(new File(box, name + ".pdf").isFile() && !new File(backup, name + ".pdf").exists());
        assertTrue(new File(computer, name + "-shared.pdf").isFile());
        assertEquals(2, CloudServer.received("/oneserver/api/v2/client/safebox/pin").size());

        // More: the properties of the other one.
        Rows.select(list, name + ".doc");
        Rows.pick(3);
        Rows.dialog().findViewById(R.id.layout_file_attr).performClick();
        Rows.idle();
        assertTrue(AppRun.texts(Rows.dialog().getWindow().getDecorView()).contains("[Size: 2 B (2 bytes)]"));
        Rows.dialog().dismiss();
        docs.finish();

        list = openSafeBox("abc123");
        Rows.tap(list, "Documents");
        Rows.select(list, name + ".pdf");
        Rows.pick(2);
        Rows.confirmList();
        assertTrue(new File(backup, name + ".pdf").isFile());
        assertFalse(new File(box, name + ".pdf").exists());
    }

    @Test
    public void safeBoxFilesOpenOnlyDownloadedAndUpTo100MbAndNoneWithoutTheDevice() throws Exception {
        start();
        String name = "Secret" + System.nanoTime();
        File box = new File(DeviceServer.dir(), "safebox/" + Constants.getBackupPathId() + "/" + name);
        assertTrue(box.mkdirs());
        Files.write(new File(box, "small.jpg").toPath(), new byte[]{5, 6});
        try (RandomAccessFile big = new RandomAccessFile(new File(box, "big.mp4"), "rw")) {
            big.setLength(100 * 1024 * 1024 + 1);
        }
        tapHome(R.id.recycle_view_tool, 1);
        pin("abc123", true);
        RecyclerView list = openSafeBox("abc123");
        Rows.tap(list, name);

        // Even a picture is downloaded, then handed to the phone's apps.
        Rows.tap(list, "small.jpg");
        Intent[] view = new Intent[1];
        AppRun.waitFor(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertArrayEquals(new byte[]{5, 6}, Files.readAllBytes(new File(view[0].getData().getPath()).toPath()));

        Rows.tap(list, "big.mp4");
        assertTrue(AppRun.texts(Rows.dialog().getWindow().getDecorView()).contains(list.getContext().getString(R.string.tips_download_big_file)));
        Rows.dialog().dismiss();

        EliNetHelper.getInstance().disConnect();
        Rows.tap(list, "small.jpg");
        assertEquals(list.getContext().getString(R.string.m2m_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The app from its start, with its storage (where downloads go) and all-files access. */
    private void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        home = AppRun.tab(main, 0).getView();
    }

    /** Taps an item of Home's file types (Documents is 3) or tools (the safe box is 1). */
    private void tapHome(int grid, int position) {
        RecyclerView items = home.findViewById(grid);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1000);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        Rows.idle();
    }

    /** Fills the PIN screen the app opened and confirms; a new PIN is typed twice. */
    private void pin(String pin, boolean isNew) {
        SafeBoxPwdActivity screen = app.<SafeBoxPwdActivity>next().get();
        screen.<EditText>findViewById(R.id.edit_pvt_input).setText(pin);
        if (isNew) {
            screen.<EditText>findViewById(R.id.edit_pvt_input_again).setText(pin);
        }
        screen.findViewById(R.id.btn_confirm).performClick();
        Rows.idle();
        assertTrue(screen.isFinishing());
    }

    /** Opens the safe box with Home's tool and its PIN, and returns its list. */
    private RecyclerView openSafeBox(String pin) {
        tapHome(R.id.recycle_view_tool, 1);
        pin(pin, false);
        RecyclerView list = app.<SafeBoxFileActivity>next().get().findViewById(R.id.recycler_view);
        Rows.idle();
        return list;
    }
}
