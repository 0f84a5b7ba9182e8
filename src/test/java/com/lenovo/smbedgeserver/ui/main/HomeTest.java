/*
 * Walks the home tab through one long scenario: the first-run guide's six steps and the backup
 * prompt that follows them. It continues with the all-files-access check, a device renamed over
 * the server API, the cloud banners and the activity each entry starts. Started activities are
 * taken one at a time from Robolectric's shadow application queue, so each click is paired with
 * the intent it must start. After the rename, a second app.start() gives a new MainActivity whose
 * views are looked up again.
 */
package com.lenovo.smbedgeserver.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerDeviceNameApi;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.backup.BackupActivity;
import com.lenovo.smbedgeserver.ui.mine.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home tab, its first-run guide, the device name and banners from the cloud, and the
 * screens its entries open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void homeGuidesAFirstRunShowsTheCloudsNameAndBannersAndOpensEachEntry() throws Exception {
        MainActivity main = app.start().get();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        RecyclerView files = main.findViewById(R.id.recycle_view_file);
        RecyclerView tools = main.findViewById(R.id.recycle_view_tool);
        // steps[i] is the view the i-th guide step points at and tips[i] is that step's text; both
        // arrays must follow the order the guide shows them in.
        View[] steps = {main.findViewById(R.id.layout_shadow_public), files, main.findViewById(R.id.layout_shadow_pc_backup),
                tools.getChildAt(1), tools.getChildAt(3), main.mGuideAddLayout};
        int[] tips = {R.string.txt_guide_pc_share, R.string.txt_guide_db_file_btn, R.string.txt_guide_pc_backup_root,
                R.string.txt_guide_safe_box, R.string.txt_guide_phone_backup, R.string.txt_guide_upload_btn};
        for (int i = 0; i < steps.length; i++) {
            // While a guide step is up, the decor view holds two children: the content, and the
            // guide overlay at index 1.
            AppRun.waitFor(() -> decor.getChildCount() == 2);
            View guide = decor.getChildAt(1);
            assertEquals(" [" + main.getString(tips[i]) + "]", AppRun.texts(guide));
            // Each step closes on a tap on what it shows.
            View target = steps[i];
            // The tap is sent as a touch-up at the target's centre in window coordinates. For
            // example, a 200x100 target at (40, 300) is tapped at (140, 350).
            int[] at = new int[2];
            target.getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                    at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
            AppRun.settle();
        }
        // After the last step only the content remains, and a dialog offers to back up now.
        assertEquals(1, decor.getChildCount());
        assertTrue(OnDevice.tap(OnDevice.dialogView(), main.getString(R.string.txt_backup_now)));
        Intent backup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        // The backup screen must be told it was opened from the first-run guide.
        assertTrue(backup.getBooleanExtra("isFreshmanGuide", false));

        // Without all-files access an entry asks for it and opens nothing.
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_IGNORED);
        files.getChildAt(0).performClick();
        AppRun.settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The queue is empty after the settings intent, so the click started nothing else.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        LoginSession session = LoginManage.getInstance().getLoginSession();
        // Renames the device through the app's own API call, so the next start shows the new name
        // in the title.
        new OneServerDeviceNameApi(session.getSession(), session.getDevice().getSn(), "Studio NAS").setDeviceName();
        AppRun.settle();
        // Access is granted again before the restart, so the entries below open their screens
        // instead of the settings page.
        AppRun.grantAllFilesAccess();
        main = app.start().get();
        assertEquals(" [Studio NAS]", AppRun.texts(main.findViewById(R.id.layout_title)));
        // The banner view's first child is the ViewPager, and three banner pages are expected.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Getting started", web.getStringExtra("title"));
        assertEquals(6, web.getIntExtra("mLoadId", 0));
        files = main.findViewById(R.id.recycle_view_file);
        tools = main.findViewById(R.id.recycle_view_tool);
        // Eight entries in a fixed order that matches the expected string below.
        View[] entries = {files.getChildAt(0), files.getChildAt(1), files.getChildAt(2), files.getChildAt(3),
                tools.getChildAt(0), main.findViewById(R.id.layout_shadow_public), main.findViewById(R.id.layout_shadow_pc_backup),
                main.findViewById(R.id.layout_search)};
        StringBuilder opened = new StringBuilder();
        for (View entry : entries) {
            entry.performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each intent becomes its short class name, with the type and backupClient extras
            // appended when present; for example, " MediaActivity:PICTURE".
            opened.append(intent.getComponent().getShortClassName().replaceFirst(".*\\.", " "))
                    .append(intent.hasExtra("type") ? ":" + intent.getSerializableExtra("type") : "")
                    .append(intent.hasExtra("backupClient") ? ":" + intent.getStringExtra("backupClient") : "");
        }
        assertEquals(" MediaActivity:PICTURE MediaActivity:VIDEO AudioDbActivity:AUDIO DocDbActivity:DOC AllBackupFileActivity:PhoneClient"
                + " PcShareDirActivity AllBackupFileActivity:PcClient SearchActivity:SEARCH", opened.toString());
    }
}
