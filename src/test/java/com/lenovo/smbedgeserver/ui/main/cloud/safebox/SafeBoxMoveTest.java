package com.lenovo.smbedgeserver.ui.main.cloud.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.Rows;
import com.lenovo.smbedgeserver.ui.main.cloud.document.DocDbActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * J14: moving the phone's backed-up files into the safe box from the documents screen, once the
 * box has its PIN, and out again from the safe box.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxMoveTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void ownFilesMoveInOnceTheBoxHasAPinAndMoveOutAgain() throws Exception {
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        String name = "Report" + System.nanoTime();
        File backup = new File(DeviceServer.dir(), "backup/" + Constants.getBackupPathId() + "/Documents");
        File box = new File(DeviceServer.dir(), "safebox/" + Constants.getBackupPathId() + "/Documents");
        assertTrue(backup.mkdirs() || backup.isDirectory());
        Files.write(new File(backup, name + ".pdf").toPath(), new byte[]{1});
        Files.write(new File(backup, name + ".doc").toPath(), new byte[]{2, 3});
        File computer = new File(DeviceServer.dir(), "PC-" + name);
        assertTrue(computer.mkdirs());
        Files.write(new File(computer, name + "-shared.pdf").toPath(), new byte[]{4});

        View home = AppRun.tab(main, 0).getView();
        RecyclerView types = home.findViewById(R.id.recycle_view_file);
        types.measure(0, 0);
        types.layout(0, 0, 1080, 1000);
        types.findViewHolderForAdapterPosition(3).itemView.performClick();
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
        SafeBoxPwdActivity pin = app.<SafeBoxPwdActivity>next().get();
        pin.<EditText>findViewById(R.id.edit_pvt_input).setText("abc123");
        pin.<EditText>findViewById(R.id.edit_pvt_input_again).setText("abc123");
        pin.findViewById(R.id.btn_confirm).performClick();
        Rows.idle();
        assertTrue(pin.isFinishing());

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

        // Out again, from the safe box that Home's tool opens with the PIN.
        RecyclerView tools = home.findViewById(R.id.recycle_view_tool);
        tools.measure(0, 0);
        tools.layout(0, 0, 1080, 1000);
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        Rows.idle();
        pin = app.<SafeBoxPwdActivity>next().get();
        pin.<EditText>findViewById(R.id.edit_pvt_input).setText("abc123");
        pin.findViewById(R.id.btn_confirm).performClick();
        Rows.idle();
        SafeBoxFileActivity safeBox = app.<SafeBoxFileActivity>next().get();
        list = safeBox.findViewById(R.id.recycler_view);
        Rows.idle();
        Rows.tap(list, "Documents");
        Rows.select(list, name + ".pdf");
        Rows.pick(2);
        Rows.confirmList();
        assertTrue(new File(backup, name + ".pdf").isFile());
        assertFalse(new File(box, name + ".pdf").exists());
    }
}
