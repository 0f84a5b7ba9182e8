/*
 * Exercises the About screen reached from Mine: its web pages and notices, the user experience
 * switch and the app update. The release list comes from the system property standin.releases, a
 * comma list of entries such as release:3:1.2, whose middle number is the one shown as the new
 * version; the @After hook clears it. The update tests read the requests CloudServer recorded and
 * the files under Constants.PHONE_DOWNLOAD_DIR to see what was checked and downloaded. Events are
 * counted from log lines under the AnalyticsTracker tag.
 */
package com.lenovo.smbedgeserver.ui.mine.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.mine.WebViewActivity;
import com.lenovo.smbedgeserver.widget.SwitchButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.CloudServer;

/**
 * Mine > About: the pages, the user experience programme and the app update.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule
    public final AppRun app = new AppRun();

    @After
    public void releases() {
        System.clearProperty("standin.releases");
    }

    @Test
    public void eachEntryOpensItsPageAndTheNoticesShowTheBundledFile() throws Exception {
        AboutUsActivity about = open(app.start().get());
        // The version label comes from the app, and the btn_about_test entry stays hidden.
        assertEquals("Version V1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.btn_about_test).getVisibility());
        // Each row holds an entry's id, the title its web page shows and the URL that page must
        // load.
        Object[][] pages = {{R.id.btn_about_copyright, "[Copyright]", "https://docs.example/doc/policy.html"},
                {R.id.btn_about_privacy_policy, "[Privacy policy]", "https://privacy.example/products/1c1caa126242f384.html"},
                {R.id.btn_about_licenses, "[Licences]", "https://docs.example/doc/allowance.html"},
                {R.id.btn_about_feedback, "[Feedback]", "https://feedback.example/storage-feedback"}};
        for (Object[] page : pages) {
            about.findViewById((int) page[0]).performClick();
            WebViewActivity web = app.<WebViewActivity>next().get();
            // The title bar's texts must match the entry, and the WebView must have loaded the
            // row's URL last.
            assertEquals(" " + page[1], AppRun.texts(web.findViewById(R.id.layout_title)));
            assertEquals(page[2], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            // Finishing the page returns to About for the next entry.
            web.finish();
        }

        about.findViewById(R.id.btn_about_open_licenses).performClick();
        OpenSourceNoticeActivity notices = app.<OpenSourceNoticeActivity>next().get();
        // The notices screen must show the raw resource android_notice_file verbatim, read here as
        // UTF-8.
        String file = new String(about.getResources().openRawResource(R.raw.android_notice_file).readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(file, ((TextView) notices.findViewById(R.id.tvTxt)).getText().toString());
    }

    @Test
    public void leavingTheProgrammeStopsTheEventsAndJoiningStartsThem() {
        MainActivity main = app.start().get();
        AboutUsActivity about = open(main);
        // Opening About logs one pageview/about event while the user is in the programme.
        assertEquals(1, events("about"));
        about.findViewById(R.id.btn_about_user_experience).performClick();
        UserExperienceActivity programme = app.<UserExperienceActivity>next().get();
        SwitchButton join = programme.findViewById(R.id.switch_user_experience);
        // The switch starts on, so a new user begins inside the programme.
        assertTrue(join.isChecked());
        // Turns the programme off.
        join.performClick();
        programme.finish();
        about.finish();

        about = open(main);
        // The count is still one, because the second visit came after leaving the programme and
        // was not logged.
        assertEquals(1, events("about"));
        about.findViewById(R.id.btn_about_user_experience).performClick();
        programme = app.<UserExperienceActivity>next().get();
        join = programme.findViewById(R.id.switch_user_experience);
        assertFalse(join.isChecked());
        // Joins again, so the next About visit brings the count to 2.
        join.performClick();
        open(main);
        assertEquals(2, events("about"));
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // Version code 3 is the one the offer shows and the one the download file name uses.
        System.setProperty("standin.releases", "release:1:1.0,release:3:1.2");
        File apk = new File(Constants.PHONE_DOWNLOAD_DIR, "smartstorage-3.apk");
        // The first start shows the guide and checks nothing; the next one offers the release.
        app.start();
        assertTrue(CloudServer.received("/smb-android-update/smartstorage.json").isEmpty());
        // A damaged file already sits where the code-3 package is saved, so the update has to
        // notice it and remove it.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "damaged".getBytes(StandardCharsets.UTF_8));
        app.start();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(" [A new version is available] [New version: 3] [Next time] [Update now]", AppRun.texts(offer.getWindow().getDecorView()));
        // Update now opens AppUpdateActivity.
        offer.findViewById(R.id.btn_dialog_right).performClick();

        // The package left from before is damaged: it goes, and the user is told.
        AppUpdateActivity update = app.<AppUpdateActivity>next().get();
        AppRun.settle();
        // The damaged package was deleted when the update screen opened.
        assertFalse(apk.exists());
        assertEquals(" [Note] [The downloaded package is damaged] [OK]", AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // btn_dialog_mid closes the single-button note.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_mid).performClick();

        TextView info = update.findViewById(R.id.version_info);
        assertEquals("A new version is available, tap to update", info.getText().toString());
        // Tapping the info line offers the update again, this time with a Cancel button.
        info.performClick();
        offer = ShadowDialog.getLatestDialog();
        assertEquals("Cancel", ((TextView) offer.findViewById(R.id.btn_dialog_left)).getText().toString());
        offer.findViewById(R.id.btn_dialog_right).performClick();
        // Polls until an ACTION_VIEW intent is started, which hands the package to the installer.
        Intent install = waitForInstaller();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file now holds what CloudServer serves for code 3 in place of the damaged bytes, and
        // a single request shows it was downloaded once.
        assertEquals("Edge Storage 1.2 (3)\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, CloudServer.received("/smb-android-update/smartstorage-3.apk").size());
    }

    @Test
    public void onlyANewerReleaseIsOfferedHomeAsksOnceAndAWithdrawnPackageFails() {
        String json = "/smb-android-update/smartstorage.json";
        // The first start only shows the guide; the second start makes the one home check counted
        // below.
        app.start();
        ActivityController<MainActivity> home = app.start();
        assertEquals(1, CloudServer.received(json).size());
        // Not again on coming back within 30 minutes.
        home.pause().resume();
        AppRun.settle();
        // Resuming home within the interval sends no second request for the list.
        assertEquals(1, CloudServer.received(json).size());

        AboutUsActivity about = open(home.get());
        about.findViewById(R.id.btn_about_app_update).performClick();
        ActivityController<AppUpdateActivity> update = app.next();
        AppRun.settle();
        TextView info = update.get().findViewById(R.id.version_info);
        // The default release list holds nothing newer than the app.
        assertEquals("This is the latest version", info.getText().toString());
        // Each return to the screen asks again; a newer beta is not offered, a newer release is.
        System.setProperty("standin.releases", "release:1:1.0,beta:5:2.0");
        // Each pause and resume of the update screen fetches the list again; beta:5 is not offered
        // even though its code is higher.
        update.pause().resume();
        AppRun.settle();
        assertEquals("This is the latest version", info.getText().toString());
        System.setProperty("standin.releases", "release:1:1.0,release:2:1.1");
        // Release code 2 is now newer, and tapping the info line opens its offer dialog.
        update.pause().resume();
        AppRun.settle();
        info.performClick();

        // The package is withdrawn before the download.
        System.setProperty("standin.releases", "release:1:1.0");
        // The download is confirmed only after the list no longer holds code 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.settle();
        Dialog download = ShadowDialog.getLatestDialog();
        // The progress dialog reports the failure and then closes on its own.
        assertEquals(" [Updating the app] [The update failed]", AppRun.texts(download.getWindow().getDecorView()));
        AppRun.waitFor(() -> !download.isShowing());
        // No partial package is left behind and no installer was started.
        assertFalse(new File(Constants.PHONE_DOWNLOAD_DIR, "smartstorage-2.apk").exists());
        assertNull(shadowOf(update.get().getApplication()).getNextStartedActivity());
    }

    private AboutUsActivity open(MainActivity main) {
        // Opens About from the Mine tab at index 4.
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_about_us).performClick();
        return app.<AboutUsActivity>next().get();
    }

    /** The analytics events of the given page view. */
    private static long events(String page) {
        // Counts log lines under AnalyticsTracker whose message is exactly pageview/ plus the
        // page.
        return ShadowLog.getLogsForTag("AnalyticsTracker").stream().filter(log -> log.msg.equals("pageview/" + page)).count();
    }

    private static Intent waitForInstaller() {
        // A one-element array, so the lambda can store the intent it finds.
        Intent[] started = new Intent[1];
        AppRun.waitFor(() -> {
            // getNextStartedActivity takes each intent off the queue, so intents that are not VIEW
            // are skipped and polling goes on.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
