package com.lenovo.smbedgeserver.ui.main.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.OnDevice;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the device's lists share: a pull up loads the next page until all are loaded, a pull
 * down loads them anew, and a device that refuses the connection is told in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void aPullUpLoadsTheNextPageUntilAllAreLoadedAndAPullDownLoadsAnew() throws Exception {
        for (int i = 0; i < 101; i++) {
            OnDevice.put(String.format("public/d%03d.txt", i), new byte[]{1}, 1600000000000L - i * 1000L);
        }
        MainActivity main = app.start().get();
        ((RecyclerView) main.findViewById(R.id.recycle_view_file)).getChildAt(3).performClick();
        Activity docs = app.next().get();
        Rows.idle();
        RecyclerView list = docs.findViewById(R.id.recycler_view);
        View pull = docs.findViewById(R.id.layout_recycler_view);
        assertEquals(100, list.getAdapter().getItemCount());
        pull(pull, -400);
        assertEquals(101, list.getAdapter().getItemCount());
        pull(pull, -400);
        assertEquals(docs.getString(R.string.all_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(101, list.getAdapter().getItemCount());

        // By name, the order a new user has: it comes first.
        OnDevice.put("public/a.txt", new byte[]{1}, 1700000000000L);
        pull(pull, 400);
        assertEquals(100, list.getAdapter().getItemCount());
        assertTrue(Rows.has(list, "a.txt"));
    }

    @Test
    public void eachListTellsWhenTheDeviceRefusesTheConnection() throws Exception {
        MainActivity main = app.start().get();
        try (ServerSocket free = new ServerSocket(0)) {
            LoginManage.getInstance().getLoginSession().getDevice().setLanPort(String.valueOf(free.getLocalPort()));
        }
        RecyclerView files = main.findViewById(R.id.recycle_view_file);
        View[] entries = {files.getChildAt(0), files.getChildAt(2), files.getChildAt(3), main.findViewById(R.id.layout_shadow_public),
                main.findViewById(R.id.layout_shadow_pc_backup)};
        Dialog last = null;
        for (View entry : entries) {
            entry.performClick();
            Activity screen = app.next().get();
            Rows.idle();
            assertNotSame(last, last = Rows.dialog());
            assertEquals(" [" + screen.getString(R.string.tips) + "] [" + screen.getString(R.string.request_connection_refused) + "] ["
                    + screen.getString(R.string.confirm) + "]", AppRun.texts(OnDevice.dialogView()));
            screen.finish();
        }
    }

    /**
     * A drag over a pull-refresh layout, down (dy > 0) or up, then waits for the load that starts
     * 350 ms after the release and for the header or footer to close 300 ms after it.
     */
    private static void pull(View layout, float dy) {
        long now = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
        Rows.idle();
        Rows.idle();
    }
}
