/*
 * Settings screen where a signed-in user turns backup on or off for five file categories, plus a
 * choice about network type. onCreate binds the switches once and attaches one shared listener.
 * Each onResume runs initData, which loads or creates one WechatBackup row per category (type
 * codes 1 to 5, keyed by user id and device serial) and sets the switches from those rows and the
 * session's settings. initViews must run before initData, because initData writes to the switches.
 * User taps go to the listener, which saves the change and starts or stops that category in
 * OneSpaceService, but only while auto-backup is enabled.
 */
package com.lenovo.smbedgeserver.ui.main.backup;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.WechatBackup;
import com.lenovo.smbedgeserver.db.dao.UserSettingDao;
import com.lenovo.smbedgeserver.db.dao.WechatBackupDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.widget.SwitchButton;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

public class WechatSettingActivity extends MyBaseActivity {
    private static final String TAG = WechatSettingActivity.class.getSimpleName();
    /**
     * Cached rows, one per type code (1 picture, 2 video, 3 document, 4 other, 5 cache). They stay
     * null until initData gets past its session check, and the listener dereferences them without
     * checking.
     */
    private WechatBackup mPicBackupInfo;
    private WechatBackup mVideoBackupInfo;
    private WechatBackup mDocBackupInfo;
    private WechatBackup mOtherBackupInfo;
    private WechatBackup mCacheBackupInfo;
    private SwitchButton mBackupPicSwitch;
    private SwitchButton mBackupVideoSwitch;
    private SwitchButton mBackupDocSwitch;
    private SwitchButton mBackupOtherSwitch;
    private SwitchButton mBackupCacheSwitch;
    private SwitchButton mBackupWifiSwitch;
    private OneSpaceService mService;
    private boolean isWifiBackup = true;   // 只在wifi下自动备份 开关
    /**
     * Reloaded on every resume from the session's backup settings; the category listeners check it
     * before saving anything.
     */
    private boolean isAutoBackup = false;   // 是否自动备份 开关

    /**
     * Set at the start of each initData call and left null if no session exists; the
     * network-switch branch checks it before writing settings.
     */
    private LoginSession mLoginSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_wechat_setting);
        // Kept for the whole activity; the listener calls it to add or stop a backup category.
        mService = MyApplication.getService();
        // Binding views here, before onResume, guarantees the switches exist when initData sets
        // their checked state.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume lets the switches pick up settings changed on other screens
        // while this one was in the background.
        initData();
    }

    private void initData() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session, user or device, the method returns early. The switches keep their
        // current state and the rows from any earlier resume stay cached.
        if (null == mLoginSession || null == mLoginSession.getUserInfo() || null == mLoginSession.getDevice()){
            return;
        }
        long uid = mLoginSession.getUserInfo().getUid().intValue();
        String device_sn = mLoginSession.getDevice().getSn();
        // 文件类型，1-图片；2-视频；3-文档；4-其他；5-缓存
        mPicBackupInfo = WechatBackupDao.query(uid, device_sn, 1);
        if (null == mPicBackupInfo){
            mPicBackupInfo = new WechatBackup(uid, device_sn, Constants.WECHATPATH_DOWNLOAD, 1, 2, 0L, false);
            long id = WechatBackupDao.insert(mPicBackupInfo);
            if (id > 0) {
                mPicBackupInfo = WechatBackupDao.query(uid, device_sn, 1);
            } else {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "wechat addBackupFile: failed id is " + id);
            }
        }
        mVideoBackupInfo = WechatBackupDao.query(uid, device_sn, 2);
        if (null == mVideoBackupInfo){
            mVideoBackupInfo = new WechatBackup(uid, device_sn, Constants.WECHATPATH_DOWNLOAD, 2, 2, 0L, false);
            long id = WechatBackupDao.insert(mVideoBackupInfo);
            if (id > 0) {
                mVideoBackupInfo = WechatBackupDao.query(uid, device_sn, 2);
            } else {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "wechat addBackupFile: failed id is " + id);
            }
        }
        mDocBackupInfo = WechatBackupDao.query(uid, device_sn, 3);
        if (null == mDocBackupInfo){
            mDocBackupInfo = new WechatBackup(uid, device_sn, Constants.WECHATPATH_DOWNLOAD, 3, 2, 0L, false);
            long id = WechatBackupDao.insert(mDocBackupInfo);
            if (id > 0) {
                mDocBackupInfo = WechatBackupDao.query(uid, device_sn, 3);
            } else {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "wechat addBackupFile: failed id is " + id);
            }
        }
        mOtherBackupInfo = WechatBackupDao.query(uid, device_sn, 4);
        if (null == mOtherBackupInfo){
            mOtherBackupInfo = new WechatBackup(uid, device_sn, Constants.WECHATPATH_DOWNLOAD, 4, 2, 0L, false);
            long id = WechatBackupDao.insert(mOtherBackupInfo);
            if (id > 0) {
                mOtherBackupInfo = WechatBackupDao.query(uid, device_sn, 4);
            } else {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "wechat addBackupFile: failed id is " + id);
            }
        }
        mCacheBackupInfo = WechatBackupDao.query(uid, device_sn, 5);
        if (null == mCacheBackupInfo){
            mCacheBackupInfo = new WechatBackup(uid, device_sn, Constants.WECHATPATH_DOWNLOAD, 5, 2, 0L, false);
            long id = WechatBackupDao.insert(mCacheBackupInfo);
            if (id > 0) {
                mCacheBackupInfo = WechatBackupDao.query(uid, device_sn, 5);
            } else {
                LogUtils.p(EliLogLevel.DEBUG, TAG, "wechat addBackupFile: failed id is " + id);
            }
        }
        // The session stores "back up only on Wi-Fi", and the switch shows the opposite of that
        // value.
        isWifiBackup = mLoginSession.getUserSettings().getIsBackupAlbumOnlyWifi();
        // setChecked here is a programmatic change, so the listener's isPressed check ignores it
        // and nothing is saved again.
        mBackupWifiSwitch.setChecked(!isWifiBackup);   // Switchbutton 状态 和 备份设置里的数据是取反的关系

        isAutoBackup = mLoginSession.getBackupSettings().getAutoBackupWechat();
        // The category switches match the stored open flag directly, with no inversion.
        mBackupPicSwitch.setChecked(mPicBackupInfo.getOpen());
        mBackupVideoSwitch.setChecked(mVideoBackupInfo.getOpen());
        mBackupDocSwitch.setChecked(mDocBackupInfo.getOpen());
        mBackupOtherSwitch.setChecked(mOtherBackupInfo.getOpen());
        mBackupCacheSwitch.setChecked(mCacheBackupInfo.getOpen());
    }

    private void initViews() {
        // Every switch shares one listener, which tells them apart by view id.
        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.wechat_backup_setting);
        titleBackLayout.setOnClickBack(this);

        mBackupPicSwitch = (SwitchButton) $(R.id.switch_backup_pic);
        mBackupPicSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupVideoSwitch = (SwitchButton) $(R.id.switch_backup_video);
        mBackupVideoSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupDocSwitch = (SwitchButton) $(R.id.switch_backup_doc);
        mBackupDocSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupOtherSwitch = (SwitchButton) $(R.id.switch_backup_other);
        mBackupOtherSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupWifiSwitch = (SwitchButton) $(R.id.switch_backup_net);
        mBackupWifiSwitch.setOnCheckedChangeListener(checkedChangeListener);
        mBackupCacheSwitch = (SwitchButton) $(R.id.switch_backup_cache);
        mBackupCacheSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only changes made by the user's hand get past this guard. The programmatic
            // setChecked calls in initData and in the revert branches below exit here.
            if (!buttonView.isPressed())
                return;
            // 文件类型，1-图片；2-视频；3-文档；4-其他；5-缓存
            switch (buttonView.getId()) {
                case R.id.switch_backup_pic:
                    // When auto-backup is on, the row is updated in the database first and then
                    // the service is told to add or stop the picture category. When it is off, the
                    // change is undone and a toast is shown instead.
                    if (isAutoBackup){
                        mPicBackupInfo.setOpen(isChecked);
                        // Turning a category off also resets its stored time to 0, so a closed row
                        // always holds 0.
                        if (!isChecked){
                            mPicBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mPicBackupInfo);
                        if (isChecked){
                            mService.addBackupWechatType(LocalFileType.PICTURE);
                        } else {
                            mService.stopBackupWechat(LocalFileType.PICTURE);
                        }
                    } else {
                        // Puts the switch back to its previous state, because the category cannot
                        // change while auto-backup is disabled.
                        mBackupPicSwitch.setChecked(!isChecked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Same flow as the picture branch, for type 2 and LocalFileType.VIDEO.
                case R.id.switch_backup_video:
                    if (isAutoBackup){
                        mVideoBackupInfo.setOpen(isChecked);
                        if (!isChecked){
                            mVideoBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mVideoBackupInfo);
                        if (isChecked){
                            mService.addBackupWechatType(LocalFileType.VIDEO);
                        } else {
                            mService.stopBackupWechat(LocalFileType.VIDEO);
                        }
                    } else {
                        mBackupVideoSwitch.setChecked(!isChecked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Same flow as the picture branch, for type 3 and LocalFileType.DOC.
                case R.id.switch_backup_doc:
                    if (isAutoBackup){
                        mDocBackupInfo.setOpen(isChecked);
                        if (!isChecked){
                            mDocBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mDocBackupInfo);
                        if (isChecked){
                            mService.addBackupWechatType(LocalFileType.DOC);
                        } else {
                            mService.stopBackupWechat(LocalFileType.DOC);
                        }
                    } else {
                        mBackupDocSwitch.setChecked(!isChecked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Same flow as the picture branch, for type 4 and LocalFileType.OTHER.
                case R.id.switch_backup_other:
                    if (isAutoBackup){
                        mOtherBackupInfo.setOpen(isChecked);
                        if (!isChecked){
                            mOtherBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mOtherBackupInfo);
                        if (isChecked){
                            mService.addBackupWechatType(LocalFileType.OTHER);
                        } else {
                            mService.stopBackupWechat(LocalFileType.OTHER);
                        }
                    } else {
                        mBackupOtherSwitch.setChecked(!isChecked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                // Same flow as the picture branch, for type 5 and LocalFileType.WECHAT_CACHE.
                case R.id.switch_backup_cache:
                    if (isAutoBackup){
                        mCacheBackupInfo.setOpen(isChecked);
                        if (!isChecked){
                            mCacheBackupInfo.setTime(0L);
                        }
                        WechatBackupDao.update(mCacheBackupInfo);
                        if (isChecked){
                            mService.addBackupWechatType(LocalFileType.WECHAT_CACHE);
                        } else {
                            mService.stopBackupWechat(LocalFileType.WECHAT_CACHE);
                        }
                    } else {
                        mBackupCacheSwitch.setChecked(!isChecked);
                        ToastHelper.showToast(R.string.tip_backup_enable_wx);
                    }
                    break;
                case R.id.switch_backup_net://是否只在wifi下上传
                    // mLoginSession is null when initData found no session, and then there are no
                    // user settings to write.
                    if (null == mLoginSession) {
                        break;
                    }
                    // Here isWifiBackup takes the switch state, while initData loads it from the
                    // stored flag. The value saved is the negation: turning the switch on stores
                    // "only on Wi-Fi" as false. This branch does not check isAutoBackup and does
                    // not call the service.
                    isWifiBackup = isChecked;
                    mLoginSession.getUserSettings().setIsBackupAlbumOnlyWifi((!isWifiBackup));
                    UserSettingDao.update(mLoginSession.getUserSettings());
                    break;
            }
        }
    };
}
