package com.lenovo.smbedgeserver.ui.mine.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.mine.WebViewActivity;
import com.lenovo.smbedgeserver.utils.AppVersionUtils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

/**
 * The activity is the shared OnClickListener, so every button wired below is handled in onClick.
 */
public class AboutUsActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Back calls finish rather than closing the screen directly, so the overridden exit animation
     * also plays here; the title layout is stored in the inherited mRootView field.
     */
    private void initTitleLayout() {
        TitleBackLayout titleBackLayout = $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.mine_about);
        titleBackLayout.addBackClickListener(v -> finish());
        mRootView = titleBackLayout;

        titleBackLayout.setLeftTextVisible(false);
    }

    private void initViews() {
        // The title bar is set up first, then the version text and button wiring.
        initTitleLayout();

        TextView appVersion = $(R.id.app_version);
        String currentVersionText = getString(R.string.txt_app_cur_version);
        String versionName = AppVersionUtils.formatAppVersion(AppVersionUtils.getAppVersion());
        // "%s%s" joins the label and the version with no separator, so any space or colon must
        // come from the label string resource.
        appVersion.setText(String.format("%s%s", currentVersionText, versionName));

        Button btnPrivacyPolicy = $(R.id.btn_about_privacy_policy);
        Button btnLicenses = $(R.id.btn_about_licenses);
        Button btnOpenLicenses = $(R.id.btn_about_open_licenses);
        Button btnUserExperience = $(R.id.btn_about_user_experience);
        Button btnAppUpdate = $(R.id.btn_about_app_update);
        Button btnFeedback = $(R.id.btn_about_feedback);
        btnPrivacyPolicy.setOnClickListener(this);
        btnLicenses.setOnClickListener(this);
        btnOpenLicenses.setOnClickListener(this);
        btnUserExperience.setOnClickListener(this);
        btnAppUpdate.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);

        TextView btnCopyright = $(R.id.btn_about_copyright, this);
        btnCopyright.setText(Html.fromHtml(getResources().getString(R.string.txt_about_copy_right), Html.FROM_HTML_MODE_LEGACY));

        Button btnAboutTest = $(R.id.btn_about_test, this);
        // The test button stays in the layout but is hidden, so onClick never receives it.
        btnAboutTest.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because the lookups there search this
        // layout.
        setContentView(R.layout.activity_setting_about_us);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Ids that match no branch are ignored.
        int id = v.getId();
        if (id == R.id.btn_about_copyright) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The WebViewActivity branches differ only in this numeric load id (2, 0, 1 or 8) and
            // in the title string passed with it.
            intent.putExtra("mLoadId", 2);
            intent.putExtra("title", getString(R.string.title_about_copy_right));
            startActivity(intent);
        } else if (id == R.id.btn_about_privacy_policy) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("mLoadId", 0);
            intent.putExtra("title", getString(R.string.txt_about_privacy_policy));
            startActivity(intent);
        } else if (id == R.id.btn_about_licenses) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("mLoadId", 1);
            intent.putExtra("title", getString(R.string.txt_about_licenses));
            startActivity(intent);
        } else if (id == R.id.btn_about_open_licenses) {
            startActivity(new Intent(this, OpenSourceNoticeActivity.class));
        } else if (id == R.id.btn_about_user_experience) {
            startActivity(new Intent(this, UserExperienceActivity.class));
        } else if (id == R.id.btn_about_app_update) {
            startActivity(new Intent(this, AppUpdateActivity.class));
        } else if (id == R.id.btn_about_feedback) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("mLoadId", 8);
            intent.putExtra("title", getString(R.string.txt_app_setting_feedback));
            startActivity(intent);
        }
    }
}
