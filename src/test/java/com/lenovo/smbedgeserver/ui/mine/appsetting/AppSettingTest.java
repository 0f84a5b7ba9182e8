/*
 * Tests drive the app-settings screen from the Mine tab and check what it changes, using
 * Robolectric and the AppRun rule. The first test writes files into the download, cache and SD
 * cache folders, then checks the reported cache size and which files the clean-up removes. It then
 * flips two switches, keeps and then revokes the privacy consent, and checks the process kill and
 * the one "ban" report. It finishes by relaunching to confirm the switches were stored. The second
 * test reads the permission reports that CloudServer received at REPORTS; it compares only those
 * that arrived after an index taken before its actions.
 */
package com.lenovo.smbedgeserver.ui.mine.appsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.start.PrivacyActivity;
import com.lenovo.smbedgeserver.widget.SwitchButton;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.CloudServer;

/**
 * Mine > App settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {
    /**
     * Endpoint where the app posts privacy and permission reports; CloudServer.received hands each
     * one back as a map whose content, action and sn keys the assertions read.
     */
    private static final String REPORTS = "/oneserver/api/v2/client/privacy";

    /**
     * Gives each test a fresh app run; its start, next and launch return the activity controllers
     * the tests drive.
     */
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void switchesAreSavedTheCacheIsClearedAndRevokingConsentReportsAndExits() throws Exception {
        MainActivity main = app.start().get();
        // The partial download and the finished photo sit in the session's download folder, so the
        // clean-up can be seen to remove one and keep the other.
        File downloads = new File(LoginManage.getInstance().getLoginSession().getDownloadPath());
        File partial = new File(downloads, ".movie.mp4.tmp");
        File photo = new File(downloads, "photo.jpg");
        File cached = new File(main.getExternalCacheDir(), "thumbnail.0");
        File sdCached = new File(Constants.getSdPath(), "cache/share.tmp");
        // Files.write does not create missing folders, so the cache folder under the SD path is
        // made first.
        sdCached.getParentFile().mkdirs();
        Files.write(sdCached.toPath(), new byte[10]);
        Files.write(partial.toPath(), new byte[10]);
        Files.write(photo.toPath(), new byte[10]);
        // 3 << 20 is 3 × 1,048,576 = 3,145,728 bytes, exactly 3 MB, so the screen must show
        // between 3.00MB and 3.09MB once the small files are added.
        Files.write(cached.toPath(), new byte[3 << 20]);
        // The settings screen is opened only after the files exist, because the size it shows is
        // read when it opens.
        AppSettingActivity setting = open(main);
        TextView size = setting.findViewById(R.id.cache_size);
        // With the little that other screens left in the cache.
        assertTrue(size.getText().toString().matches("3\\.0\\dMB"));

        SwitchButton noPrompt = setting.findViewById(R.id.switch_download);
        SwitchButton mobileBackup = setting.findViewById(R.id.switch_backup_net);
        // Both switches start off, so one tap each turns them on; the relaunch at the end checks
        // that this state persisted.
        assertFalse(noPrompt.isChecked() || mobileBackup.isChecked());
        AppRun.tap(noPrompt);
        AppRun.tap(mobileBackup);

        setting.findViewById(R.id.btn_app_setting_clean_cash).performClick();
        // The right button confirms the clean-up dialog; after it, the size label must read "0 MB"
        // at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertEquals("0 MB", size.getText().toString());
        assertFalse(partial.exists() || sdCached.exists());
        assertTrue(photo.exists());
        // The thumbnail in the external cache folder may still be in the middle of deletion when
        // the dialog closes, so it is polled rather than asserted.
        AppRun.waitFor(() -> !cached.exists());

        // Keeping the consent turns the switch back on and reports nothing.
        SwitchButton privacy = setting.findViewById(R.id.switch_privacy);
        // Consent was given at the first start, so the privacy switch starts on; each tap opens a
        // dialog whose right button keeps consent and left button revokes it.
        assertTrue(privacy.isChecked());
        AppRun.tap(privacy);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertTrue(privacy.isChecked());
        AppRun.tap(privacy);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
        // Revoking consent kills the app's own process, which Robolectric's ShadowProcess records
        // instead of carrying out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Lets the report request reach CloudServer before the received list is read.
        AppRun.settle();
        List<Map<String, String>> reports = CloudServer.received(REPORTS);
        Map<String, String> ban = reports.get(reports.size() - 1);
        assertEquals(List.of("srv_privacy", "ban", "SN20260001"), List.of(ban.get("content"), ban.get("action"), ban.get("sn")));
        // A count of exactly one shows that only the revoke produced a srv_privacy "ban"; the
        // earlier keep produced none.
        assertEquals(1, reports.stream().filter(r -> "ban".equals(r.get("action")) && "srv_privacy".equals(r.get("content"))).count());

        // The next start asks for the consent again; the switches are as they were set.
        app.launch();
        // After revoking, a fresh launch shows PrivacyActivity first rather than the main screen.
        assertTrue(app.next().get() instanceof PrivacyActivity);
        setting = open(app.start().get());
        assertTrue(((SwitchButton) setting.findViewById(R.id.switch_download)).isChecked());
        assertTrue(((SwitchButton) setting.findViewById(R.id.switch_backup_net)).isChecked());
    }

    /**
     * App settings > Permissions.
     */
    @Test
    public void eachPermissionIsReportedAtStartAndOnReturnFromItsSettingsPage() {
        MainActivity main = app.start().get();
        AppRun.settle();
        // At the first start the app reports all four items: storage is granted, camera and
        // install are not, and privacy consent is given.
        assertEquals(Map.of("app_perm_storage", "grant", "app_perm_camera", "ban", "app_perm_install", "ban", "srv_privacy", "grant"), actions(0));

        open(main).findViewById(R.id.layout_permission).performClick();
        PermissionActivity permissions = app.<PermissionActivity>next().get();
        // Reports received up to now are skipped, so only those caused by returning from the
        // settings pages are compared.
        int before = CloudServer.received(REPORTS).size();
        // Back from the storage page without granting it; camera and install granted on theirs.
        returnFromPage(permissions, R.id.layout_storage);
        // Camera and install are granted before their pages return, so the check made on return
        // sees the new state.
        shadowOf(permissions.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        returnFromPage(permissions, R.id.layout_camera);
        shadowOf(permissions.getPackageManager()).setCanRequestPackageInstalls(true);
        returnFromPage(permissions, R.id.layout_install);
        AppRun.settle();
        assertEquals(Map.of("app_perm_storage", "ban", "app_perm_camera", "grant", "app_perm_install", "grant"), actions(before));
        // The first report after the saved index carries the device's serial number.
        assertEquals("SN20260001", CloudServer.received(REPORTS).get(before).get("sn"));
    }

    /**
     * Taps a permission row and expects the app to open its own app-details settings page. Idling
     * the main looper first lets that start be recorded. The page then returns RESULT_CANCELED, as
     * the system's settings page would.
     */
    private static void returnFromPage(PermissionActivity permissions, int row) {
        permissions.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page = shadowOf(permissions).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.intent.getAction());
        shadowOf(permissions).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
    }

    /** The action of each report that reached the cloud from the given one on, by its content. */
    private static Map<String, String> actions(int from) {
        // Reports from index `from` to the end are keyed by content, so a later report for the
        // same content replaces an earlier one. The map holds each item's latest action, and from
        // 0 covers all reports.
        Map<String, String> actions = new HashMap<>();
        List<Map<String, String>> reports = CloudServer.received(REPORTS);
        for (Map<String, String> report : reports.subList(from, reports.size())) {
            actions.put(report.get("content"), report.get("action"));
        }
        return actions;
    }

    private AppSettingActivity open(MainActivity main) {
        // Tab 4 is the Mine tab; its app-settings row opens AppSettingActivity, which next()
        // returns.
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_app_setting).performClick();
        return app.<AppSettingActivity>next().get();
    }
}
