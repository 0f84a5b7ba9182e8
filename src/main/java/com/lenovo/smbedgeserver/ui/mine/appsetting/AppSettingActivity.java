/*
 * Drives the app settings screen: showing and clearing the cache, three switches and a link to the
 * permission screen. The download and mobile-backup switches edit the login session's user
 * settings and save them through UserSettingDao. The privacy switch opens a dialog that either
 * keeps consent or reports a revocation and exits the app. All three switches share one listener
 * that acts only on changes the user makes by touch, so setChecked calls from code change nothing.
 */
package com.lenovo.smbedgeserver.ui.mine.appsetting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.glide.GlideCatchUtil;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerReportApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.SwitchButton;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;

public class AppSettingActivity extends MyBaseActivity {

    /**
     * Starts as the session's only-Wi-Fi backup setting, which the switch shows inverted; after a
     * tap it holds the switch state and the setting is saved as its negation. Example: switch on
     * gives isChecked true, and only-Wi-Fi is stored as false.
     */
    private boolean isWifiBackup = true;

    private SwitchButton mDownloadSwitcher;

    private SwitchButton mSwitchPrivacyBtn;

    private TextView mCacheSizeText;


    private LoginSession mLoginSession;


    private void getCacheSize() {
        String cacheSize = GlideCatchUtil.getInstance().getCacheSize();
        // Maps the empty-cache text to "0 MB" so the clean dialog can spot an empty cache by
        // comparing with that string.
        if ("0.0 Byte".equals(cacheSize)) {
            cacheSize = "0 MB";
        }
        mCacheSizeText.setText(cacheSize);
    }

    private void initTitleLayout() {
        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.tool_app_setting);
        titleBackLayout.addBackClickListener(v -> finish());
        mRootView = titleBackLayout;
        titleBackLayout.setLeftTextVisible(false);
    }


    private void initViews() {
        initTitleLayout();

        ((Button) $(R.id.btn_app_setting_clean_cash)).setOnClickListener(v -> {
            // Clearing needs a login because it reads the session's download path.
            if (isLogin(true)) {
                showCleanCashDialog();
            }
        });
        mDownloadSwitcher = (SwitchButton) $(R.id.switch_download);
        mDownloadSwitcher.setOnCheckedChangeListener(mListener);

        mCacheSizeText = (TextView) $(R.id.cache_size);

        SwitchButton backupNetSwitchBtn = (SwitchButton) $(R.id.switch_backup_net);
        if (mLoginSession != null) {
            // With no session the backup switch keeps its default state, and the listener ignores
            // taps on it.
            isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
            backupNetSwitchBtn.setChecked(!isWifiBackup);
        }
        backupNetSwitchBtn.setOnCheckedChangeListener(mListener);

        // Consent is tracked as "guide still needed", defaulting to true, so the switch shows it
        // inverted: checked means no guide is needed.
        boolean isNeedPrivateGuide = SharedPreferencesHelper.get("isNeedPrivateGuide", true);
        mSwitchPrivacyBtn = (SwitchButton) $(R.id.switch_privacy);
        mSwitchPrivacyBtn.setChecked(!isNeedPrivateGuide);
        mSwitchPrivacyBtn.setOnCheckedChangeListener(mListener);
        ((RelativeLayout) $(R.id.layout_permission)).setOnClickListener(v -> startActivity(new Intent(this, PermissionActivity.class)));
    }

    private boolean isLogin(boolean needToast) {
        if (LoginManage.getInstance().isLogin()) {
            return true;
        } else {
            if (needToast) {
                ToastHelper.showToast(R.string.please_login_first);
            }

            return false;
        }
    }

    private void setCurrentUserInfo() {
        if (isLogin(false)) {
            mDownloadSwitcher.setEnabled(true);
            // The switch shows the inverse of the "tip on non-Wi-Fi transfer" setting.
            boolean open = !mLoginSession.getUserSettings().getIsTipTransferNotWifi();
            mDownloadSwitcher.setChecked(open);
        }
    }

    private void showCleanCashDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.txt_sure_clean_cash)
                .positive(R.string.confirm)
                .negative(R.string.cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    //缓存大小为0时跳过清理
                    if (!"0 MB".equals(mCacheSizeText.getText())) {
                        // Clears both the disk and memory image caches before removing files.
                        GlideCatchUtil.getInstance().clearCacheDiskSelf();
                        //清除内存缓存
                        GlideCatchUtil.getInstance().clearCacheMemory();
                        // Only top-level files whose names start with a dot in the download folder
                        // are deleted; visible files and folders stay.
                        String filePath = LoginManage.getInstance().getLoginSession().getDownloadPath();
                        File m = new File(filePath);
                        if (m.exists()) {
                            File[] files = m.listFiles();
                            if (files != null && files.length >= 1) {
                                for (File file : files) {
                                    String name = file.getName();
                                    boolean isFile = file.isFile();
                                    if (isFile & name.startsWith(".")) {
                                        new File(file.getAbsolutePath()).delete();
                                    }
                                }
                            }
                        }

                        // Deletes each entry directly inside the cache folder; non-empty
                        // subfolders remain because File.delete removes only empty folders.
                        String path = Constants.getSdPath() + "/cache";
                        File mFileCache = new File(path);
                        if (mFileCache.exists()) {
                            if (mFileCache.isDirectory()) {
                                for (File file : mFileCache.listFiles()) {
                                    file.delete();
                                }
                            }
                        }
                    }

                    // The success toast and "0 MB" are shown even when the cache was already empty
                    // and the cleanup was skipped.
                    dialog.dismiss();
                    ToastHelper.showToast(getString(R.string.tips_clear_success));
                    mCacheSizeText.setText("0 MB");

                }).show();
    }

    private void showPrivacyDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.txt_revoke_title)
                .content(R.string.txt_revoke_content)
                .positive(R.string.txt_privacy_continue)
                .negative(R.string.txt_revoke)
                .onNegative((dialog, which) -> {
                    //撤销
                    OneServerUserInfo userInfo = LoginManage.getInstance().getOneServerUserInfo();
                    Device device = mLoginSession.getDevice();
                    // Missing user info or device is sent as an empty string, so the report is
                    // still made.
                    new OneServerReportApi().report(userInfo != null ? userInfo.getUid() : "", Constants.getBackupPathId(), device != null ? device.getSn() : "", "srv_privacy", "ban");
                    SharedPreferencesHelper.put("isNeedPrivateGuide", true);
                    // 应用退出
                    MyApplication.exit();
                })
                .onPositive((dialog, which) -> {
                    //保持
                    mSwitchPrivacyBtn.setChecked(true);
                    // On keep, the switch is set back to checked from code; the listener ignores
                    // it because it was not pressed.
                    dialog.dismiss();
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_of_app);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on each resume so values changed elsewhere appear when the user comes back.
        setCurrentUserInfo();

        getCacheSize();
    }

    private final CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skips changes made by setChecked from code, such as in setCurrentUserInfo or the
            // privacy keep button, so those neither save settings nor reopen the dialog.
            if (!buttonView.isPressed()) {
                return;
            }
            if (buttonView.getId() == R.id.switch_download) {
                if (mLoginSession == null) {
                    return;
                }
                // The switch means "do not tip", so the stored tip setting is the inverse of the
                // checked state.
                mLoginSession.getUserSettings().setIsTipTransferNotWifi(!isChecked);

                UserSettingDao.update(mLoginSession.getUserSettings());
            } else if (buttonView.getId() == R.id.switch_backup_net) {
                if (mLoginSession == null) {
                    return;
                }
                isWifiBackup = isChecked;
                mLoginSession.getUserSettings().setIsBackupAlbumOnlyWifi(!isWifiBackup);

                UserSettingDao.update(mLoginSession.getUserSettings());
            } else if (buttonView.getId() == R.id.switch_privacy) {
                // Any tap on the privacy switch opens the dialog without saving the new state; the
                // dialog decides the outcome.
                showPrivacyDialog();
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Plays a slide-out animation on every close, including the back button in the title bar.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }
}
