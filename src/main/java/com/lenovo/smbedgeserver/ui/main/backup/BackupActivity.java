/*
 * Runs the backup settings screen, with switches for automatic photo, video, audio, document and
 * WeChat backup to the connected device, plus a Wi-Fi switch. On each resume it reads the flags
 * from the login session's backup and user settings into fields and switches, and asks the device
 * for disk usage. When usage reaches the limit, the disk check unchecks and locks every switch and
 * stops or pauses transfers without changing the stored settings. A user toggle saves the new
 * value through the DAOs, starts or stops that type in the backup service and shows or hides its
 * directory row. Tapping a visible row opens folder selection, or for WeChat checks the safe-box
 * PIN first.
 */
package com.lenovo.smbedgeserver.ui.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blog.www.guideview.GuideBuilder;
import com.hjq.permissions.XXPermissions;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.dao.BackupFileDao;
import com.lenovo.smbedgeserver.db.dao.BackupSettingDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.system.GetDiskSpaceOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.ui.main.guide.FreshmanGuideComponent;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.widget.SwitchButton;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

/**
 * Also acts as the click listener for the title bar and the directory rows, whose ids onClick
 * dispatches on.
 */
public class BackupActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = BackupActivity.class.getSimpleName();

    private SwitchButton mPhotoBackupSBtn;
    private SwitchButton mVideoBackupSBtn;
    private SwitchButton mWifiBackupSBtn;
    private RelativeLayout mPhotoBackupDirLayout;
    private RelativeLayout mVideoBackupDirLayout;
    private RelativeLayout mAudioBackupDirLayout;
    private RelativeLayout mDocBackupDirLayout;
    private RelativeLayout mWechatBackupDirLayout;
    private SwitchButton mAudioBackupSBtn;
    private SwitchButton mDocBackupSBtn;
    private SwitchButton mWechatBackupSBtn;

    /**
     * These flags hold the last value applied for each type. The switch listener compares against
     * them, so a toggle to an unchanged value does nothing.
     */
    private boolean isAutoBackupPhoto = false;
    /**
     * After initData this holds the stored only-Wi-Fi setting, while the Wi-Fi switch shows its
     * negation.
     */
    private boolean isWifiBackup = true;
    private boolean isAutoBackupVideo = false;
    private boolean isAutoBackupAudio = false;
    private boolean isAutoBackupDoc = false;

    private boolean isAutoBackupWechat = false;

    /**
     * Taken once in onCreate and reused by every later read and write of settings in this screen.
     */
    private LoginSession mLoginSession;
    private OneSpaceService mBackupService;

    private RelativeLayout mGuideLayout;
    /**
     * Boxed flag read from the launching intent; initViews uses it to decide whether to run the
     * first-use guide for the photo switch.
     */
    private Boolean isFreshmanGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_backup);
        Intent intent = getIntent();
        if (intent != null) {
            // This must be read before initViews, which checks it.
            isFreshmanGuide = intent.getBooleanExtra("isFreshmanGuide", false);
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mBackupService = MyApplication.getService();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The disk request is only issued here and its answer comes back through a listener, so
        // initData below applies the stored settings first. A later over-limit result then
        // overrides the switches.
        getDiskSpace();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending 2-second disk-space retry, so no polling runs while the screen is
        // not in front.
        mDiskSpaceHandler.removeCallbacks(mDiskSpaceRunnable);
    }

    private void initData() {
        // With no session or missing settings, the switches and rows keep whatever state the
        // layout and earlier calls left.
        if (mLoginSession == null || mLoginSession.getUserSettings() == null ||
                mLoginSession.getBackupSettings() == null) {
            return;
        }

        isAutoBackupPhoto = mLoginSession.getBackupSettings().getAutoBackupAlbum();
        // setChecked from code is not a press, so the shared listener ignores it and nothing is
        // saved again.
        mPhotoBackupSBtn.setChecked(isAutoBackupPhoto);
        isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
        // The switch is checked when only-Wi-Fi is off. For example, a stored true shows the
        // switch unchecked.
        mWifiBackupSBtn.setChecked(!isWifiBackup);

        isAutoBackupVideo = mLoginSession.getBackupSettings().getAutoBackupVideo();
        mVideoBackupSBtn.setChecked(isAutoBackupVideo);
        isAutoBackupAudio = mLoginSession.getBackupSettings().getAutoBackupAudio();
        mAudioBackupSBtn.setChecked(isAutoBackupAudio);
        isAutoBackupDoc = mLoginSession.getBackupSettings().getAutoBackupDoc();
        mDocBackupSBtn.setChecked(isAutoBackupDoc);
        isAutoBackupWechat = mLoginSession.getBackupSettings().getAutoBackupWechat();
        mWechatBackupSBtn.setChecked(isAutoBackupWechat);
        // A directory row is visible only while its type is enabled; onClick also refuses taps on
        // disabled types.
        updateButtonView(mVideoBackupDirLayout, isAutoBackupVideo);
        updateButtonView(mPhotoBackupDirLayout, isAutoBackupPhoto);
        updateButtonView(mAudioBackupDirLayout, isAutoBackupAudio);
        updateButtonView(mDocBackupDirLayout, isAutoBackupDoc);
        updateButtonView(mWechatBackupDirLayout, isAutoBackupWechat);
    }

    private void initViews() {

        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        titleBackLayout.setLeftTextVisible(false);
        titleBackLayout.setOnClickBack(this);
        titleBackLayout.setTitle(R.string.title_backup_setting);
        tvTipsDiskSpace = (TextView) $(R.id.tv_tips_disk_space, View.GONE);

        mPhotoBackupSBtn = (SwitchButton) $(R.id.btn_auto_backup_pic);
        mVideoBackupSBtn = (SwitchButton) $(R.id.btn_auto_backup_video);
        mAudioBackupSBtn = (SwitchButton) $(R.id.btn_auto_backup_audio);
        mWifiBackupSBtn = (SwitchButton) $(R.id.btn_wifi_backup);
        mDocBackupSBtn = (SwitchButton) $(R.id.btn_auto_backup_doc);
        mGuideLayout = (RelativeLayout) $(R.id.layout_guide_photo);

        mWechatBackupSBtn = (SwitchButton) $(R.id.btn_auto_backup_wechat);

        // All six switches share one listener, which branches on the view id.
        mPhotoBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mVideoBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mAudioBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mWifiBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mDocBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);
        mWechatBackupSBtn.setOnCheckedChangeListener(checkedChangeListener);

        mPhotoBackupDirLayout = (RelativeLayout) $(R.id.layout_backup_photo, this);
        mVideoBackupDirLayout = (RelativeLayout) $(R.id.layout_backup_video, this);
        mAudioBackupDirLayout = (RelativeLayout) $(R.id.layout_backup_audio, this);
        mDocBackupDirLayout = (RelativeLayout) $(R.id.layout_backup_doc, this);
        mWechatBackupDirLayout = (RelativeLayout) $(R.id.layout_backup_wechat, this);

        // The photo switch is checked only for display; the listener ignores it because it was not
        // pressed. The guide is started after a 100 ms delay and then posted to the guide layout's
        // queue, so the switch has been laid out before showGuideView reads its position.
        if (isFreshmanGuide) {
            mPhotoBackupSBtn.setChecked(true);
            new Handler().postDelayed(() -> mGuideLayout.post(() -> {
                // Cleared before the guide shows.
                isFreshmanGuide  = false;
                showGuideView();
            }), 100);
        }

    }

    /**
     * Highlights the photo switch with a rounded, padded cut-out over a translucent overlay and
     * attaches the explanatory component below it. While the guide is shown the switch appears on;
     * dismissing it turns the switch off again. Neither change is a press, so the stored settings
     * are untouched.
     */
    private void showGuideView() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(mPhotoBackupSBtn)
                .setAlpha(150)
                .setHighTargetCorner(50)
                .setHighTargetPadding(20);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onDismiss() {
                mPhotoBackupSBtn.setChecked(false);
            }

            @Override
            public void onShown() {
                mPhotoBackupSBtn.setChecked(true);
            }
        });
        // x is the horizontal centre of the switch in its parent's coordinates.
        int x = mPhotoBackupSBtn.getLeft() + mPhotoBackupSBtn.getWidth() / 2;
        // Despite the name, this is half the screen width, i.e. the screen's horizontal centre in
        // pixels.
        int screenWidth = getResources().getDisplayMetrics().widthPixels / 2;

        // Offset of the switch centre from the screen centre, converted through
        // DisplayUtil.px2dip. For example, a left edge of 800 and a width of 120 give x = 860; on
        // a 1080-pixel screen the centre is 540, so the pixel difference is 320.
        int offsetX = DisplayUtil.px2dip(this, x - screenWidth);
        FreshmanGuideComponent component1 = new FreshmanGuideComponent(this, getString(R.string.txt_guide_photo_backup), false, offsetX);
        builder.addComponent(component1);
        builder.createGuide().show(this);
    }

    /**
     * Handles every switch. Only real user presses with a complete session and all-files access
     * change anything. Each type then writes the new flag to the session settings, saves it, and
     * starts or stops the matching service backup.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Filters out the setChecked calls made from initData, getDiskSpace and the guide, so
            // only touches are saved.
            if (!buttonView.isPressed()) {
                return;
            }
            if (null == mLoginSession) {
                return;
            }
            if (null == mLoginSession.getUserSettings()
                    || null == mLoginSession.getBackupSettings()) {
                return;
            }
            // Without all-files access the permission request is shown and the toggle is dropped.
            // The flag and stored settings stay unchanged, so the next initData puts the switch
            // back to the stored value.
            if (!XXPermissions.isGranted(BackupActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                checkStoragePermission(BackupActivity.this);
                return;
            }
            int viewId = buttonView.getId();
            if (viewId == R.id.btn_auto_backup_pic) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onCheckedChanged: pic = " + isChecked);
                // Acting only on a real change prevents starting the service twice or inserting
                // the default folder twice.
                if (isAutoBackupPhoto != isChecked) {
                    isAutoBackupPhoto = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupAlbum(isAutoBackupPhoto);
                    // The setting is saved before the service is started, so the stored value
                    // already reads as enabled when the backup begins.
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    if (isAutoBackupPhoto) {
                        updateButtonView(mPhotoBackupDirLayout, true);
                        mBackupService.startBackupAlbum();
                        // Only photo (1) and video (2) get the camera folder added as a default;
                        // audio, document and WeChat start with no folder.
                        addDefaultDir(1);
                    } else {
                        updateButtonView(mPhotoBackupDirLayout, false);
                        mBackupService.stopBackupAlbum();
                        // Turning a type off also deletes its backup transfer history for this
                        // user and device, keyed by the server type name of the file type. This
                        // uses the session fetched again from LoginManage rather than
                        // mLoginSession.
                        TransferHistoryDao.deleteBackup(LoginManage.getInstance().getLoginSession().getUserInfo().getUid(),
                                LoginManage.getInstance().getLoginSession().getDevice().getSn(),
                                OneFileType.getServerTypeName(OneFileType.PICTURE));
                    }
                }
            } else if (viewId == R.id.btn_auto_backup_video) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onCheckedChanged: video = " + isChecked);
                if (isAutoBackupVideo != isChecked) {
                    isAutoBackupVideo = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupVideo(isAutoBackupVideo);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    if (isAutoBackupVideo) {
                        mBackupService.startBackupVideo();
                        // The video branch adds the default folder before showing its row, whereas
                        // the photo branch shows the row first.
                        addDefaultDir(2);
                        updateButtonView(mVideoBackupDirLayout, true);
                    } else {
                        mBackupService.stopBackupVideo();
                        updateButtonView(mVideoBackupDirLayout, false);
                        TransferHistoryDao.deleteBackup(LoginManage.getInstance().getLoginSession().getUserInfo().getUid(),
                                LoginManage.getInstance().getLoginSession().getDevice().getSn(),
                                OneFileType.getServerTypeName(OneFileType.VIDEO));
                    }
                }
            } else if (viewId == R.id.btn_auto_backup_audio) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onCheckedChanged: audio = " + isChecked);
                if (isAutoBackupAudio != isChecked) {
                    isAutoBackupAudio = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupAudio(isAutoBackupAudio);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    if (isAutoBackupAudio) {
                        mBackupService.startBackupAudio();
                        updateButtonView(mAudioBackupDirLayout, true);
                    } else {
                        mBackupService.stopBackupAudio();
                        updateButtonView(mAudioBackupDirLayout, false);
                        TransferHistoryDao.deleteBackup(LoginManage.getInstance().getLoginSession().getUserInfo().getUid(),
                                LoginManage.getInstance().getLoginSession().getDevice().getSn(),
                                OneFileType.getServerTypeName(OneFileType.AUDIO));
                    }
                }
            } else if (viewId == R.id.btn_auto_backup_doc) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onCheckedChanged: doc = " + isChecked);
                if (isAutoBackupDoc != isChecked) {
                    isAutoBackupDoc = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupDoc(isAutoBackupDoc);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    if (isAutoBackupDoc) {
                        mBackupService.startBackupDoc();
                        updateButtonView(mDocBackupDirLayout, true);
                    } else {
                        mBackupService.stopBackupDoc();
                        updateButtonView(mDocBackupDirLayout, false);
                        TransferHistoryDao.deleteBackup(LoginManage.getInstance().getLoginSession().getUserInfo().getUid(),
                                LoginManage.getInstance().getLoginSession().getDevice().getSn(),
                                OneFileType.getServerTypeName(OneFileType.DOC));
                    }
                }
            } else if (viewId == R.id.btn_auto_backup_wechat) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onCheckedChanged: wechat = " + isChecked);
                if (isAutoBackupWechat != isChecked) {
                    isAutoBackupWechat = isChecked;
                    mLoginSession.getBackupSettings().setAutoBackupWechat(isAutoBackupWechat);
                    BackupSettingDao.update(mLoginSession.getBackupSettings());
                    if (isAutoBackupWechat) {
                        mBackupService.startBackupWechat();
                        updateButtonView(mWechatBackupDirLayout, true);
                    } else {
                        // Unlike the other types, disabling WeChat leaves its transfer history in
                        // place.
                        mBackupService.stopBackupWechat();
                        updateButtonView(mWechatBackupDirLayout, false);
                    }
                }
            } else if (viewId == R.id.btn_wifi_backup) {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "onCheckedChanged: wifi = " + isChecked);
                // There is no same-value guard here, and this writes through UserSettingDao rather
                // than BackupSettingDao. The stored only-Wi-Fi value is the opposite of the
                // switch: checking it stores false.
                isWifiBackup = isChecked;
                mLoginSession.getUserSettings().setIsBackupAlbumOnlyWifi(!isWifiBackup);
                UserSettingDao.update(mLoginSession.getUserSettings());
            }
        }
    };

    /**
     * Saves a folder record for the phone camera directory under the current user and device, with
     * the given type code. Then, for photo (1) or video (2), it passes the same path to the
     * service. Any other code inserts the record and does nothing further.
     */
    private void addDefaultDir(int backupType) {
        String path = Constants.PHONE_CAMERA_DIR;
        BackupFile mFolder = new BackupFile(null, mLoginSession.getUserInfo().getUid(),
                mLoginSession.getDevice().getSn(), path, true, backupType,
                2, 0L, 0L);
        // An id above zero counts as a successful insert; on failure the service is not told and
        // only a log line is written.
        long id = BackupFileDao.insertBackupFile(mFolder);
        switch (backupType) {
            // picture
            case 1: {
                if (id > 0) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile picture success");
                    mFolder.setId(id);
                    // The album scan is started on a new thread, while the video call below runs
                    // on the caller's thread.
                    new Thread(() -> mBackupService.addBackupAlbum(path)).start();
                } else {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile picture failed path is " + path);
                }
                break;
            }
            // video
            case 2: {
                if (id > 0) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile video success");
                    mFolder.setId(id);
                    mBackupService.addBackupVideo(path);
                } else {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile video failed path is " + path);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * GONE removes the row from layout entirely, so disabled types take no space.
     */
    private void updateButtonView(RelativeLayout view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows react only while their type is enabled. Photo, video, audio and document map to
        // backup codes 1 to 4 for folder selection, the same 1 and 2 that addDefaultDir uses;
        // WeChat goes through the PIN check instead.
        int id = v.getId();
        if (id == R.id.layout_backup_photo) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "Click backup photo, isAutoBackupPhoto is " + isAutoBackupPhoto);
            if (!isAutoBackupPhoto) {
                return;
            }
            checkPermission(1);
        } else if (id == R.id.layout_backup_video) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "click backup video, isAutoBackupVideo is " + isAutoBackupVideo);
            if (!isAutoBackupVideo) {
                return;
            }
            checkPermission(2);
        } else if (id == R.id.layout_backup_audio) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "click backup audio, isAutoBackupAudio is " + isAutoBackupAudio);
            if (!isAutoBackupAudio) {
                return;
            }
            checkPermission(3);
        } else if (id == R.id.layout_backup_doc) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "click backup doc, isAutoBackupDoc is " + isAutoBackupDoc);
            if (!isAutoBackupDoc) {
                return;
            }
            checkPermission(4);
        } else if (id == R.id.layout_backup_wechat) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "click backup wechat, isAutoBackupWechat is " + isAutoBackupWechat);
            if (!isAutoBackupWechat) {
                return;
            }
            getBoxPin();
        }
    }

    /**
     * If all-files access is missing, this only asks for it; after granting, the user has to tap
     * the row again to reach folder selection.
     */
    private void checkPermission(int backupType) {
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            gotoSelectActivity(backupType);
        } else {
            checkStoragePermission(this);
        }
    }

    /**
     * Asks the server for the safe-box PIN of the current device and routes on the answer. A
     * -40004 failure or an empty PIN opens SafeBoxPwdActivity, marked uninitialized and coming
     * from WeChat, with the salt extra "needBuild" or "noPin" respectively. A non-empty PIN opens
     * the WeChat settings, and any other failure shows the server message as a toast.
     */
    private void getBoxPin() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            return;
        }
        String session = loginSession.getSession();
        String sn = loginSession.getDevice().getSn();
        final OneServerGetSafePinApi getSafePinApi = new OneServerGetSafePinApi(session, sn);
        getSafePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {

            @Override
            public void onStart(String requestTag) {

            }

            @Override
            public void onFailure(String requestTag, int errorType, String errorMessage) {
                // the safe box has to be built before WeChat backup can be set up
                if (errorType == -40004) {
                    Intent pinIntent = new Intent(BackupActivity.this, SafeBoxPwdActivity.class);
                    pinIntent.putExtra("isInitialized", false);
                    pinIntent.putExtra("salt", "needBuild");
                    pinIntent.putExtra("fromWhere", "wechat");
                    startActivity(pinIntent);
                } else {
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorType, errorMessage));
                }
            }

            @Override
            public void onSuccess(String requestTag, String pin, String s) {
                if (EmptyUtils.isEmpty(pin)) {
                    Intent pinIntent = new Intent(BackupActivity.this, SafeBoxPwdActivity.class);
                    pinIntent.putExtra("isInitialized", false);
                    pinIntent.putExtra("salt", "noPin");
                    pinIntent.putExtra("fromWhere", "wechat");
                    startActivity(pinIntent);
                } else {
                    Intent wechatIntent = new Intent(BackupActivity.this, WechatSettingActivity.class);
                    startActivity(wechatIntent);
                }
            }
        });
        // The listener is attached before the request is issued, so every callback reaches it.
        getSafePinApi.getPin();
    }

    /**
     * Assigned in initViews and shown only while disk usage is at or above the limit.
     */
    private TextView tvTipsDiskSpace;
    /**
     * Fetched again from MyApplication each time the limit is hit, and null-checked before the
     * pause calls.
     */
    private OneSpaceService mTransferService = null;
    /**
     * Created with the activity on the main thread, so the retry runs on the UI thread and can
     * touch views.
     */
    private final Handler mDiskSpaceHandler = new Handler();
    /**
     * Stored as one instance so that removeCallbacks can match and cancel the exact runnable
     * posted earlier.
     */
    private final Runnable mDiskSpaceRunnable = this::getDiskSpace;

    private void getDiskSpace() {
        if (isNeedRefreshToken()) {
            // While the token needs refreshing, this retries every 2 seconds with no limit. The
            // retry is cancelled in onPause and started again by onResume.
            mDiskSpaceHandler.removeCallbacks(mDiskSpaceRunnable);
            mDiskSpaceHandler.postDelayed(mDiskSpaceRunnable, 2000);
        } else {
            GetDiskSpaceOneDeviceApi getDiskSpaceOneDeviceApi = new GetDiskSpaceOneDeviceApi(mLoginSession);
            getDiskSpaceOneDeviceApi.setOnGetDiskSpaceListener(new GetDiskSpaceOneDeviceApi.OnGetDiskSpaceListener() {
                @Override
                public void onStart(String requestTag) {

                }

                @Override
                public void onFailure(String requestTag, int errorType, String errorMsg) {

                }

                @Override
                public void onSuccess(String requestTag, long diskSumBytes, long diskUsedBytes, long
                        diskFreeBytes) {
                    // Guards the division below; a zero total is shown as an error and leaves the
                    // switches as they are.
                    if (diskSumBytes == 0) {
                        ToastHelper.showToast(R.string.tip_get_error);
                        return;
                    }
                    // Integer percentage, truncated. For example, 799 used of 1000 gives 79 and
                    // stays under the limit, while 800 gives 80.
                    long useDiskPercent = diskUsedBytes * 100 / diskSumBytes;

                    // backups are stopped once the disk is 80% full
                    if ((int) (useDiskPercent) >= 80) {
                        tvTipsDiskSpace.setVisibility(View.VISIBLE);
                        // These programmatic unchecks are not presses, so the listener ignores
                        // them and the stored settings still say enabled; only the running work is
                        // stopped. Making the switches unclickable blocks toggling until space is
                        // freed.
                        mPhotoBackupSBtn.setChecked(false);
                        mWifiBackupSBtn.setChecked(false);
                        mVideoBackupSBtn.setChecked(false);
                        mAudioBackupSBtn.setChecked(false);
                        mDocBackupSBtn.setChecked(false);
                        mWechatBackupSBtn.setChecked(false);
                        mPhotoBackupSBtn.setClickable(false);
                        mWifiBackupSBtn.setClickable(false);
                        mVideoBackupSBtn.setClickable(false);
                        mAudioBackupSBtn.setClickable(false);
                        mDocBackupSBtn.setClickable(false);
                        mWechatBackupSBtn.setClickable(false);
                        mBackupService.stopBackupVideo();
                        mBackupService.stopBackupAlbum();
                        mBackupService.stopBackupAudio();
                        mBackupService.stopBackupDoc();
                        mBackupService.stopBackupWechat();
                        updateButtonView(mDocBackupDirLayout, false);
                        updateButtonView(mAudioBackupDirLayout, false);
                        updateButtonView(mPhotoBackupDirLayout, false);
                        updateButtonView(mVideoBackupDirLayout, false);
                        updateButtonView(mWechatBackupDirLayout, false);
                        // Beyond the backups, ordinary downloads and uploads are paused as well.
                        mTransferService = MyApplication.getService();
                        if (mTransferService != null) {
                            mTransferService.pauseDownload();
                            mTransferService.pauseUpload();
                            mTransferService.pauseBackup();
                            mTransferService.pauseBackupVideo();
                            mTransferService.pauseBackupAudio();
                            mTransferService.pauseBackupDoc();
                            mTransferService.pauseBackupWechat();
                        }
                    } else {
                        // Below the limit, the switches are unlocked and reloaded from the stored
                        // settings. Row visibility is left as initData set it during the same
                        // resume.
                        tvTipsDiskSpace.setVisibility(View.GONE);
                        mPhotoBackupSBtn.setClickable(true);
                        mWifiBackupSBtn.setClickable(true);
                        mVideoBackupSBtn.setClickable(true);
                        mAudioBackupSBtn.setClickable(true);
                        mDocBackupSBtn.setClickable(true);
                        mWechatBackupSBtn.setClickable(true);
                        isAutoBackupPhoto = mLoginSession.getBackupSettings().getAutoBackupAlbum();
                        mPhotoBackupSBtn.setChecked(isAutoBackupPhoto);
                        isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
                        mWifiBackupSBtn.setChecked(!isWifiBackup);
                        isAutoBackupVideo = mLoginSession.getBackupSettings().getAutoBackupVideo();
                        mVideoBackupSBtn.setChecked(isAutoBackupVideo);
                        isAutoBackupAudio = mLoginSession.getBackupSettings().getAutoBackupAudio();
                        mAudioBackupSBtn.setChecked(isAutoBackupAudio);
                        isAutoBackupDoc = mLoginSession.getBackupSettings().getAutoBackupDoc();
                        mDocBackupSBtn.setChecked(isAutoBackupDoc);
                        isAutoBackupWechat = mLoginSession.getBackupSettings().getAutoBackupWechat();
                        mWechatBackupSBtn.setChecked(isAutoBackupWechat);
                    }
                }
            });
            getDiskSpaceOneDeviceApi.getSpace();
        }
    }

    /**
     * Opens the folder picker for any of the four codes 1 to 4, passing the code as the
     * "backupType" extra.
     */
    private void gotoSelectActivity(int backupType) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "backup type is " + backupType
                + ", go to select dir activity...");
        Intent intent = new Intent(this, SelectPhotoDirActivity.class);
        intent.putExtra("backupType", backupType);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
