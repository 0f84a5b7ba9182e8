/*
 * Opens the app at PrivacyActivity and checks, in order, three things. Refusing opens a
 * think-again dialog that hides the agree and disagree buttons until it is closed. Each clickable
 * span of the link text opens WebViewActivity on its page. Agreeing opens LoginActivity and sends
 * one grant report to the cloud, none having been sent before. A second launch goes straight to
 * LoginActivity, so the consent outlasts the launch.
 */
package com.lenovo.smbedgeserver.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.mine.WebViewActivity;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/**
 * The privacy consent of the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void refusingAsksAgainTheLinksShowTheTermsAndAgreeingReportsTheGrant() {
        app.launch();
        PrivacyActivity privacy = app.<PrivacyActivity>next().get();
        View buttons = privacy.findViewById(R.id.layout_button);

        privacy.findViewById(R.id.btn_disagree).performClick();
        Dialog think = ShadowDialog.getLatestDialog();
        assertEquals(privacy.getString(R.string.txt_think_later), ((TextView) think.findViewById(R.id.txt_dialog_title)).getText().toString());
        assertEquals(View.GONE, buttons.getVisibility());
        think.findViewById(R.id.btn_dialog_right).performClick();
        // The buttons come back only after queued main-thread work runs, so the main looper is
        // drained before their visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, buttons.getVisibility());

        TextView links = privacy.findViewById(R.id.tv_link_title);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // Spans are matched by position: the first must open the licences page and the second the
        // privacy policy, each checked by its title text and by the URL the WebView last loaded.
        String[][] pages = {{"[Licences]", "https://docs.example/doc/allowance.html"},
                {"[Privacy policy]", "https://privacy.example/products/1c1caa126242f384.html"}};
        assertEquals(pages.length, spans.length);
        for (int i = 0; i < pages.length; i++) {
            spans[i].onClick(links);
            WebViewActivity page = app.<WebViewActivity>next().get();
            assertTrue(AppRun.texts(page.findViewById(R.id.layout_title)).contains(pages[i][0]));
            assertEquals(pages[i][1], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // Following the links is not consent, so no privacy report may have been sent yet.
        assertTrue(CloudServer.received("/oneserver/api/v2/client/privacy").isEmpty());

        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(app.next().get() instanceof LoginActivity);
        AppRun.waitFor(() -> !CloudServer.received("/oneserver/api/v2/client/privacy").isEmpty());
        Map<String, String> report = CloudServer.received("/oneserver/api/v2/client/privacy").get(0);
        assertEquals("srv_privacy", report.get("content"));
        assertEquals("grant", report.get("action"));

        // A later start doesn't ask again.
        app.launch();
        assertTrue(app.next().get() instanceof LoginActivity);
    }
}
