/*
 * Shows three rows that each open the system permission page for one group: storage (write and
 * read), camera, or package installation. When that page returns, the callback reports "grant" or
 * "ban" for the group to the server, along with the user uid, backup path id and device serial
 * number. The screen needs both a login session and server user info and closes right away without
 * them.
 */
package com.lenovo.smbedgeserver.ui.mine.appsetting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerReportApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

public class PermissionActivity extends MyBaseActivity {

    private LoginSession mLoginSession;
    private OneServerUserInfo userInfo;
    /**
     * Taken from the session once in onCreate; may be null, in which case reports send an empty
     * serial number.
     */
    private Device device;

    private void initTitleLayout() {
        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.txt_app_setting_switch_permission);
        titleBackLayout.addBackClickListener(v -> finish());
    }

    private void initViews() {
        initTitleLayout();
        $(R.id.layout_storage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage asks for both the write and read permissions as one request, and both
                // are reported under the single storage key.
                XXPermissions.startPermissionActivity(
                        PermissionActivity.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                        new OnPermissionPageCallback() {

                            @Override
                            public void onDenied() {
                                // Keeps the library's default denied handling and then reports the
                                // denial.
                                OnPermissionPageCallback.super.onDenied();
                                new OneServerReportApi().report(userInfo != null ? userInfo.getUid() : "", Constants.getBackupPathId(), device != null ? device.getSn() : "", "app_perm_storage", "ban");
                            }

                            @Override
                            public void onGranted() {
                                new OneServerReportApi().report(userInfo != null ? userInfo.getUid() : "", Constants.getBackupPathId(), device != null ? device.getSn() : "", "app_perm_storage", "grant");
                            }
                        });
            }
        });
        $(R.id.layout_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(PermissionActivity.this, "android.permission.CAMERA", new OnPermissionPageCallback() {

                    @Override
                    public void onDenied() {
                        OnPermissionPageCallback.super.onDenied();
                        new OneServerReportApi().report(userInfo != null ? userInfo.getUid() : "", Constants.getBackupPathId(), device != null ? device.getSn() : "", "app_perm_camera", "ban");
                    }

                    @Override
                    public void onGranted() {
                        new OneServerReportApi().report(userInfo != null ? userInfo.getUid() : "", Constants.getBackupPathId(), device != null ? device.getSn() : "", "app_perm_camera", "grant");
                    }
                });
            }
        });
        $(R.id.layout_install, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(PermissionActivity.this, "android.permission.REQUEST_INSTALL_PACKAGES", new OnPermissionPageCallback() {

                    @Override
                    public void onDenied() {
                        //延迟1.5s上报
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike storage and camera, install denial skips the library's
                                // default denied handling and only reports, 1500 ms later on the
                                // main thread.
                                new OneServerReportApi().report(userInfo != null ? userInfo.getUid() : "", Constants.getBackupPathId(), device != null ? device.getSn() : "", "app_perm_install", "ban");
                            }
                        }, 1500);
                    }

                    @Override
                    public void onGranted() {
                        new OneServerReportApi().report(userInfo != null ? userInfo.getUid() : "", Constants.getBackupPathId(), device != null ? device.getSn() : "", "app_perm_install", "grant");
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        userInfo = LoginManage.getInstance().getOneServerUserInfo();
        // Checked before setContentView, so the rows and their reports are never set up without
        // user info.
        if (mLoginSession == null || userInfo == null) {
            finish();
            return;
        }
        device = mLoginSession.getDevice();
        setContentView(R.layout.activity_permission);
        initViews();
    }
}
