/*
 * Follows the safe box through Home's tools under Robolectric. On the first visit the box is built
 * on the device and its new PIN is sent to the cloud. On later visits the PIN is checked before
 * the box opens. Files placed on disk in the box are then browsed, downloaded, deleted and moved
 * out to the phone's backup folder. The transfers screen shows the downloads and the move, and the
 * move's record is deleted there. Each step waits with Rows.idle or AppRun.waitFor, because
 * loading and transfers finish after the taps.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.safebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.Rows;
import com.lenovo.smbedgeserver.ui.trans.boxtrans.BoxOtherFragment;
import com.lenovo.smbedgeserver.ui.trans.boxtrans.BoxTransActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * The safe box from Home's tools: built and given its PIN at the first visit, opened with the
 * PIN later; its files browsed, downloaded, deleted and moved out, and its transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxTest {
    /**
     * PIN requests go here; "/modify" is appended for setting a PIN.
     */
    private static final String PIN = "/oneserver/api/v2/client/safebox/pin";

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void theBoxIsBuiltThenOpenedWithItsPinAndItsFilesManaged() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        // The box's folder on disk, under the phone's backup path id. It exists only once the
        // first PIN is set.
        File box = new File(DeviceServer.dir(), "safebox/" + Constants.getBackupPathId());

        // None yet: the device builds it, then the cloud keeps the new PIN for this phone.
        SafeBoxPwdActivity pin = openBox(main);
        // The first-visit tip tells the two visits apart; the later visit shows
        // tips_safe_box_check.
        assertEquals(pin.getString(R.string.tips_safe_box_first), text(pin, R.id.tv_tips_word));
        pin.<EditText>findViewById(R.id.edit_pvt_input).setText("abc123");
        pin.<EditText>findViewById(R.id.edit_pvt_input_again).setText("abc123");
        pin.findViewById(R.id.btn_confirm).performClick();
        Rows.idle();
        // Setting the PIN both closes the PIN screen and creates the box folder on the device.
        assertTrue(pin.isFinishing() && box.isDirectory());
        // The first PIN-modify request names this phone's backup path id.
        assertEquals(Constants.getBackupPathId(), CloudServer.received(PIN + "/modify").get(0).get("uuid"));

        // Files written straight into the box on disk: one folder and four files, so the list
        // below can be spelled out in full.
        File trips = new File(box, "Trips");
        assertTrue(trips.mkdir());
        Files.write(new File(trips, "x.jpg").toPath(), new byte[]{9});
        for (String name : new String[]{"a.txt", "b.jpg", "c.pdf", "d.doc"}) {
            Files.write(new File(box, name).toPath(), name.getBytes());
        }

        // Later it asks for the PIN: a wrong one is refused.
        pin = openBox(main);
        assertEquals(pin.getString(R.string.tips_safe_box_check), text(pin, R.id.tv_tips_word));
        // One character off the PIN that was set.
        pin.<EditText>findViewById(R.id.edit_pvt_input).setText("abc124");
        pin.findViewById(R.id.btn_confirm).performClick();
        Rows.idle();
        assertEquals(pin.getString(R.string.tip_pvt_error), text(pin, R.id.tv_tips_pvt_format));
        // The error shows and the screen stays open for another try.
        assertFalse(pin.isFinishing());
        pin.<EditText>findViewById(R.id.edit_pvt_input).setText("abc123");
        pin.findViewById(R.id.btn_confirm).performClick();
        Rows.idle();
        SafeBoxFileActivity screen = app.<SafeBoxFileActivity>next().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Rows.idle();
        // The title's text and the list's texts are joined: the Trips folder comes first, then the
        // four files.
        assertEquals(" [Safe box] [Trips] [a.txt] [b.jpg] [c.pdf] [d.doc]", AppRun.texts(list.getRootView().findViewById(R.id.all_file_title)) + AppRun.texts(list));

        // Into a folder and back.
        Rows.tap(list, "Trips");
        assertTrue(Rows.has(list, "x.jpg") && !Rows.has(list, "a.txt"));
        // Back from inside a folder returns to the box's top level instead of closing the screen.
        screen.onBackPressed();
        Rows.idle();
        assertTrue(Rows.has(list, "a.txt") && !screen.isFinishing());

        // Two downloaded, after the prompt for not being on Wi-Fi.
        Rows.row(list, "a.txt").performLongClick();
        Rows.tap(list, "b.jpg");
        // Child 0 of the action bar downloads, after the Wi-Fi prompt accepted next.
        screen.<ViewGroup>findViewById(R.id.layout_root_manage).getChildAt(0).performClick();
        Rows.dialog().findViewById(R.id.btn_dialog_right).performClick();
        File downloads = new File(LoginManage.getInstance().getLoginSession().getDownloadPath());
        // Waits until both downloads have landed in the session's download path.
        AppRun.waitFor(() -> new File(downloads, "a.txt").isFile() && new File(downloads, "b.jpg").isFile());
        assertArrayEquals("b.jpg".getBytes(), Files.readAllBytes(new File(downloads, "b.jpg").toPath()));

        Rows.select(list, "c.pdf");
        // Menu position 1 deletes the selected file; confirmList confirms.
        Rows.pick(1);
        Rows.confirmList();
        assertFalse(new File(box, "c.pdf").exists() || Rows.has(list, "c.pdf"));

        // Out to the phone's backup folder.
        Rows.select(list, "d.doc");
        Rows.pick(2);
        Rows.confirmList();
        // The move out is checked 3000 ms later, once the device has made it.
        Rows.idle(3000);
        // The file lands in the Documents folder of this phone's backup path.
        assertTrue(new File(DeviceServer.dir(), "backup/" + Constants.getBackupPathId() + "/Documents/d.doc").isFile());
        assertFalse(new File(box, "d.doc").exists() || Rows.has(list, "d.doc"));

        // The transfers: none up, two down, and the device's move, which is deleted there.
        screen.findViewById(R.id.ibtn_title_trans).performClick();
        BoxTransActivity trans = app.<BoxTransActivity>next().get();
        View shown = trans.findViewById(R.id.frame_layout_transfer);
        // The tab layout's first child holds the tabs: 0 up, 1 down and 2 the device's moves.
        ViewGroup tabs = (ViewGroup) trans.<ViewGroup>findViewById(R.id.tab_layout).getChildAt(0);
        Rows.idle(1500);
        // Nothing was uploaded, so the first tab is empty.
        assertEquals(" [No transfers]", AppRun.texts(shown));
        tabs.getChildAt(1).performClick();
        Rows.idle(1500);
        String downloaded = AppRun.texts(shown);
        // The texts are also the failure message; both downloads are listed under Downloaded.
        assertTrue(downloaded, downloaded.startsWith(" [Downloaded] [Clear record]") && downloaded.contains("[a.txt]") && downloaded.contains("[b.jpg]"));
        tabs.getChildAt(2).performClick();
        Rows.idle(3500);
        String moved = AppRun.texts(shown);
        assertTrue(moved, moved.startsWith(" [Completed] [Clear record] [d.doc]"));
        RecyclerView moves = null;
        // Only the BoxOtherFragment sets the variable; every other fragment leaves it unchanged.
        for (Fragment tab : trans.getSupportFragmentManager().getFragments()) {
            moves = tab instanceof BoxOtherFragment ? tab.getView().findViewById(R.id.recycler_view) : moves;
        }
        // Laid out by hand so that findViewHolderForAdapterPosition returns rows.
        moves.measure(0, 0);
        moves.layout(0, 0, 1080, 2000);
        // Position 1 is d.doc's row; the texts show Completed and Clear record before it.
        moves.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertTrue(AppRun.texts(Rows.dialog().getWindow().getDecorView()).contains(trans.getString(R.string.confirm_delete)));
        Rows.dialog().findViewById(R.id.btn_dialog_right).performClick();
        Rows.idle();
        // With the move's record deleted, the tab shows no transfers.
        assertEquals(" [No transfers]", AppRun.texts(shown));
    }

    /** Home > tools > safe box, which asks the cloud for the box's PIN first. */
    private SafeBoxPwdActivity openBox(MainActivity main) {
        RecyclerView tools = AppRun.tab(main, 0).getView().findViewById(R.id.recycle_view_tool);
        tools.measure(0, 0);
        tools.layout(0, 0, 1080, 1000);
        // Position 1 of Home's tools grid is the safe box, which opens the PIN screen once the
        // cloud has answered.
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        Rows.idle();
        return app.<SafeBoxPwdActivity>next().get();
    }

    private static String text(Activity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }
}
