/*
 * Shows the privacy consent screen. The link title gets two underlined, blue, clickable ranges
 * that open WebViewActivity with different mLoadId values. Agreeing reports a
 * "srv_privacy"/"grant" event with the current user id and device serial, clears two preference
 * flags, and replaces this screen with LoginActivity. Disagreeing hides the button row and opens a
 * dialog that either returns to the screen or exits the app. The row reappears whenever that
 * dialog is dismissed.
 */
package com.lenovo.smbedgeserver.ui.start;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerReportApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.mine.WebViewActivity;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import org.jetbrains.annotations.NotNull;

public class PrivacyActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "PrivacyActivity";
    private LinearLayout mContentLayout;

    private SpannableString getClickableSpan() {
        SpannableString privacyLink = new SpannableString(getString(R.string.txt_privacy_link_title));
        // The ranges 12–23 and 24–30 are fixed character offsets, so txt_privacy_link_title must
        // be at least 30 characters in every locale; otherwise setSpan throws
        // IndexOutOfBoundsException.
        privacyLink.setSpan(new UnderlineSpan(), 12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan licenses = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                Intent intent = new Intent(PrivacyActivity.this, WebViewActivity.class);
                // mLoadId 1 selects the licenses page; the privacy span below passes 0 for the
                // privacy policy.
                intent.putExtra("mLoadId", 1);
                intent.putExtra("title", getString(R.string.txt_about_licenses));
                startActivity(intent);
            }
        };
        privacyLink.setSpan(licenses, 12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyLink.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyLink.setSpan(new UnderlineSpan(), 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                Intent intent = new Intent(PrivacyActivity.this, WebViewActivity.class);
                intent.putExtra("mLoadId", 0);
                intent.putExtra("title", getString(R.string.txt_about_privacy_policy));
                startActivity(intent);
            }
        };
        privacyLink.setSpan(privacy, 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyLink.setSpan(new ForegroundColorSpan(Color.BLUE), 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return privacyLink;
    }

    private void gotoLoginActivity() {
        // Both lookups fall back to empty strings, so the report gets non-null ids even when no
        // user or device session exists yet.
        OneServerUserInfo currentLoginUser = LoginManage.getInstance().getOneServerUserInfo();
        String userId = "";
        if (currentLoginUser != null) {
            userId = currentLoginUser.getUid();
        }

        Device currentDevice = null;
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();

        if (loginSession != null) {
            currentDevice = loginSession.getDevice();
        }
        String deviceSn = "";
        if (currentDevice != null) {
            deviceSn = currentDevice.getSn();
        }

        OneServerReportApi reportApi = new OneServerReportApi();
        // Nothing here checks the report's outcome before moving on to the next screen.
        reportApi.report(userId, Constants.getBackupPathId(), deviceSn, "srv_privacy", "grant");
        // Both flags are cleared before leaving. finish() then removes this screen from the back
        // stack, so Back from LoginActivity does not return here.
        SharedPreferencesHelper.put("showLenovoPrivacyUpdateDialog", false);
        Intent intent = new Intent(this, LoginActivity.class);
        SharedPreferencesHelper.put("isNeedPrivateGuide", false);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        Button btnAgree = (Button) $(R.id.btn_agree);
        btnAgree.setOnClickListener(this);
        Button btnDisagree = (Button) $(R.id.btn_disagree);
        btnDisagree.setOnClickListener(this);
        mContentLayout = (LinearLayout) $(R.id.layout_button);
        TextView tvLinkTitle = (TextView) $(R.id.tv_link_title);
        tvLinkTitle.setText(getClickableSpan());
        // ClickableSpan taps are delivered only when LinkMovementMethod is set on the TextView.
        tvLinkTitle.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void showThinkDialog() {
        // "Check once" only dismisses the dialog. The negative button exits the app through
        // MyApplication.exit. The dismiss listener runs for either choice and restores the button
        // row hidden in onClick.
        new LenovoDialog.Builder(this).title(R.string.txt_think_later).positive(R.string.txt_check_once).onPositive((dialog, which) -> {
            dialog.dismiss();
        }).negative(R.string.txt_logout_app).onNegative((dialog, which) -> {
            dialog.dismiss();
            MyApplication.exit();
        }).dismissListener(dialog -> {
            mContentLayout.setVisibility(View.VISIBLE);
        }).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_agree) {
            gotoLoginActivity();
        } else if (id == R.id.btn_disagree) {
            // The button row is hidden while the dialog is open and shown again by the dialog's
            // dismiss listener.
            mContentLayout.setVisibility(View.GONE);
            showThinkDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        setNeedAddEliListener(false);
        initViews();
    }

    @Override
    protected void onStart() {
        // Adds nothing beyond the superclass call.
        super.onStart();
    }
}
