/*
 * Checks for a newer app build and drives its download. Each onResume queries the update API when
 * the network is up; otherwise it shows the txt_new_version text and a network dialog. A non-null
 * result turns the version line into a highlighted, clickable prompt, and tapping it opens an
 * upgrade popup. The download starts only after the storage permission request: on grant
 * AppDownloadView downloads and reports checksum or network trouble when it is dismissed, and on
 * refusal a dialog offers settings or leaving. When the screen is launched with an "updateInfo"
 * extra, the permission step runs once on the first resume without waiting for a tap.
 */
package com.lenovo.smbedgeserver.ui.mine.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerAppUpdateApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.AppUpdateInfo;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.ActivityCollector;
import com.lenovo.smbedgeserver.utils.AppVersionUtils;
import com.lenovo.smbedgeserver.utils.NetCheckUtil;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.popupview.AppDownloadView;
import com.lenovo.smbedgeserver.widget.popupview.UpgradePopupView;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUpdateActivity extends MyBaseActivity {
    final private static String TAG = "AppUpdateActivity";
    /**
     * onResume runs again after returning from any screen, such as permission settings; this flag
     * makes sure the launch extra starts the download flow only once.
     */
    private boolean isFirst = true;
    private TextView upgradeInfoTv;
    private ProgressBar mDownloadProgressBar;
    /**
     * The popup and the two dialogs are kept in fields so that repeated triggers reuse the check
     * against an instance that is already showing instead of stacking windows.
     */
    private UpgradePopupView mUpgradePopupView = null;
    private LenovoDialog netNotWorkDialog = null;
    private LenovoDialog mMd5ErrorDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume, so coming back with the network restored fetches the
        // update info again.
        if (NetCheckUtil.isNetworkAvailable(this)) {
            getAppUpdateInfo();
        } else {
            upgradeInfoTv.setText(R.string.txt_new_version);
            showNetNotWorkDialog();
        }

        Intent intent = getIntent();
        if (intent != null && isFirst) {
            isFirst = false;
            boolean hasUpdateInfo = intent.hasExtra("updateInfo");
            if (hasUpdateInfo) {
                // The extra is read only when present; the object is passed to the same permission
                // step used by the popup's confirm button.
                AppUpdateInfo updateInfo = (AppUpdateInfo) intent.getSerializableExtra("updateInfo");
                checkStoragePermission(updateInfo);
            }
        }
    }

    private void getAppUpdateInfo() {
        // A new API object is created per call, and its listener must be set before getUpdateInfo
        // starts the request.
        OneServerAppUpdateApi oneServerAppUpdateApi = new OneServerAppUpdateApi();
        oneServerAppUpdateApi.setOnConfigListener(new OneServerAppUpdateApi.OnGetAppUpdateInfoListener() {

            // Failures and request start are ignored, so the version line keeps whatever text it
            // already had.
            @Override
            public void onFailure(String errorCode, int errCode, String errorMessage) {

            }

            @Override
            public void onStart(String requestUrl) {

            }

            @Override
            public void onSuccess(String requestUrl, AppUpdateInfo data) {

                // A null result shows the txt_new_version text and leaves the line without a click
                // listener.
                if (data == null) {
                    upgradeInfoTv.setText(R.string.txt_new_version);
                    return;
                }
                showNewView();
                // Each successful response replaces the click listener, and each tap builds a
                // fresh popup for the same data.
                upgradeInfoTv.setOnClickListener(view -> {
                    // Taps are ignored while the screen is not in the foreground or while a popup
                    // is still showing, so a double tap cannot open two popups.
                    if (!ActivityCollector.isForeground(AppUpdateActivity.this) || (mUpgradePopupView != null && mUpgradePopupView.isShowing())) {
                        return;
                    }
                    mUpgradePopupView = new UpgradePopupView(AppUpdateActivity.this, data, Boolean.FALSE);
                    mUpgradePopupView.setOnItemClickListener(view1 -> {
                        // Only the right button continues to the permission request and download;
                        // any other button does nothing here.
                        if (view1.getId() == R.id.btn_dialog_right) {
                            checkStoragePermission(data);
                        }
                    });
                });
            }
        });
        oneServerAppUpdateApi.getUpdateInfo();
    }

    private void initView() {
        TitleBackLayout titleBackLayout = $(R.id.layout_title);
        titleBackLayout.setOnClickBack(this);
        titleBackLayout.setBackTitle(R.string.txt_back);
        titleBackLayout.setTitle(R.string.title_about);
        TextView appVersion = $(R.id.app_version);
        String versionName = AppVersionUtils.formatAppVersion(AppVersionUtils.getAppVersion());
        appVersion.setText(versionName);
        upgradeInfoTv = $(R.id.version_info);
        // showNewView sets this progress bar invisible when an update is found.
        mDownloadProgressBar = $(R.id.download_progress, View.INVISIBLE);

    }

    private void checkStoragePermission(AppUpdateInfo updateInfo) {

        // XXPermissions asks for MANAGE_EXTERNAL_STORAGE; the result arrives in onGranted, or in
        // onDenied, which forwards to onGranted with allGranted false.
        XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {

                        // allGranted false is reached both for a partial grant and from onDenied,
                        // and in both cases shows the settings or cancel dialog.
                        if (allGranted) {
                            AppDownloadView appDownloadView = new AppDownloadView(AppUpdateActivity.this, updateInfo);
                            // When status is true, the only follow-up is the checksum dialog,
                            // shown when isValid is false. When status is false, the listener
                            // checks the network and, if it is down, resets the text and shows the
                            // network dialog.
                            appDownloadView.setOnDismissListener((status, isValid) -> {
                                if (status) {
                                    if (!isValid) {
                                        //md5校验失败
                                        showMd5ErrorDialog();
                                    }
                                    return;
                                }

                                if (!NetCheckUtil.isNetworkAvailable(AppUpdateActivity.this)) {
                                    upgradeInfoTv.setText(R.string.txt_new_version);
                                    showNetNotWorkDialog();
                                }
                            });

                            // The download starts only after the dismiss listener is attached, so
                            // its outcome is never missed.
                            appDownloadView.downloadApk();
                        } else {
                            new LenovoDialog.Builder(AppUpdateActivity.this)
                                    .title(R.string.permission_denied)
                                    .content(R.string.permission_denied_storage)
                                    .positive(R.string.txt_setting)
                                    .onPositive((dialog, which) -> {
                                        // Opens the system permission page for the same
                                        // permission; on return onResume fetches update info
                                        // again, but isFirst is already false, so the launch extra
                                        // is not processed again.
                                        XXPermissions.startPermissionActivity(AppUpdateActivity.this, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"});
                                        dialog.dismiss();
                                    })
                                    .negative(R.string.cancel)
                                    .onNegative((dialog, which) -> {
                                        dialog.dismiss();
                                        // Cancel dismisses the dialog and closes the screen, since
                                        // no download is possible without the permission.
                                        finish();
                                    })
                                    .show();
                        }

                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Denial runs the default handling, then offers the same settings or
                        // cancel dialog as a partial grant.
                        OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                        onGranted(permissions, false);

                    }
                });
    }

    private void showMd5ErrorDialog() {
        // Showing a dialog on an activity that is finishing can fail, so the method returns early.
        if (isFinishing()) {
            return;
        }
        // A new dialog is built only when none exists yet or the previous one has been closed.
        if (mMd5ErrorDialog == null || !mMd5ErrorDialog.getDialog().isShowing()) {
            mMd5ErrorDialog = new LenovoDialog.Builder(this)
                    .title(R.string.tips)
                    .content(R.string.txt_app_md5_error)
                    .neutral(R.string.know)
                    .onNeutral((dialog, which) -> dialog.dismiss())
                    .dismissListener(dialog -> {

                    })
                    .show();
            mMd5ErrorDialog.show();
        }
    }

    private void showNetNotWorkDialog() {
        if (isFinishing()) {
            return;
        }

        // Same rule as the checksum dialog: network and no-update paths can fire together, but
        // only one instance shows.
        if (netNotWorkDialog == null || !netNotWorkDialog.getDialog().isShowing()) {
            netNotWorkDialog = new LenovoDialog.Builder(this)
                    .title(R.string.tips)
                    .content(R.string.network_not_available)
                    .neutral(R.string.know)
                    .onNeutral((dialog, which) -> dialog.dismiss())
                    .dismissListener(dialog -> {

                    })
                    .show();
            netNotWorkDialog.show();
        }
    }

    private void showNewView() {
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
        // Two strings joined with ", "; for example, a 12-character first part and a 7-character
        // phrase give a 21-character line.
        String showInfo = getResources().getString(R.string.txt_app_ver_have_new) + ", " + getResources().getString(R.string.txt_app_go_upgrade);
        SpannableString spannableString = new SpannableString(showInfo);
        // highlight the upgrade phrase
        String upgradePhrase = getResources().getString(R.string.txt_app_go_upgrade);
        // The search is case-insensitive and colors every occurrence; in the example above the
        // span covers indices 14 to 21.
        Pattern pattern = Pattern.compile(upgradePhrase, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(showInfo);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            int color = ContextCompat.getColor(this, R.color.color_EBB973);
            // With exclusive-exclusive flags, text inserted at either edge of the match is not
            // colored.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        upgradeInfoTv.setText(spannableString);
        // Makes the line respond to taps, so the listener set in onSuccess receives them.
        upgradeInfoTv.setClickable(true);
    }

}
