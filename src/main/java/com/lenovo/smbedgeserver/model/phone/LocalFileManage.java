/*
 * Handles local-file actions started from an activity: rename, delete, share, show attributes and
 * upload. `manage` is the single entry point. It stores the type, action and file list in fields,
 * then either opens a confirmation or input dialog or acts directly. Rename and delete run a
 * `LocalFileManageTask`, whose progress comes back through `listener`. Upload writes transfer
 * records to the database and queues them on the service. Most paths end by reporting to
 * `OnManageCallback`, but the share path and the early-return branches do not.
 */
package com.lenovo.smbedgeserver.model.phone;

import android.content.res.Resources;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.phone.api.ShareFileApi;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileManage {
    private static final String TAG = "LocalFileManage";

    private final MyBaseActivity mActivity;
    private final OnManageCallback callback;
    private List<LocalFile> fileList;
    /**
     * Token handed to the callback. Only the rename path assigns it (the new name); otherwise it
     * stays null or keeps the last rename's value, because the field lives as long as this object.
     */
    private String msg = null;
    private LocalFileManageTask fileManageTask;
    private FileManageAction mAction;
    /**
     * Root that `updateUploadPath` inspects and then overwrites with a per-category folder.
     * `setUploadPath` should set it before `manage(UPLOAD)` when the default is not wanted.
     */
    private String mUploadPath = Constants.getOtherBackupPath();
    // 本地文件类型
    private LocalFileType mLocalFileType;

    public LocalFileManage(MyBaseActivity activity, OnManageCallback callback) {
        this.mActivity = activity;
        this.callback = callback;
    }

    // 回调
    private final LocalFileManageTask.OnLocalFileManageListener listener = new LocalFileManageTask.OnLocalFileManageListener() {
        @Override
        public void onStart(FileManageAction action) {
            // Only delete and rename get a loading indicator. Attribute display calls `onComplete`
            // directly and never passes through here.
            switch (action) {
                case DELETE:
                    mActivity.showLoading(R.string.txt_deleting);
                    break;
                case RENAME:
                    mActivity.showLoading(R.string.renaming_file);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onComplete(boolean ret, FileManageAction action, String token) {
            // The loading dialog is dismissed for every action, even ones that never showed it;
            // the callback at the end also fires on both success and failure.
            mActivity.dismissLoading();
            if (ret) {
                switch (action) {
                    case DELETE:
                        ToastHelper.showToast(R.string.tip_delete_success);
                        break;
                    case RENAME:
                        ToastHelper.showToast(R.string.rename_file_success);
                        break;
                    case ATTR:
                        try {
                            Resources resources = mActivity.getResources();
                            // Attributes are always shown for the first selected file only. A file
                            // that no longer exists still gets a dialog, with values taken from
                            // `File` (length 0 for a missing file).
                            File file = fileList.get(0).getFile();
                            List<String> title = new ArrayList<>();
                            List<String> content = new ArrayList<>();
                            String[] fileAttr = new String[3];
                            title.add(resources.getString(R.string.file_attr_path));
                            content.add(file.getAbsolutePath());
                            title.add(resources.getString(R.string.file_attr_size));
                            content.add(FileUtils.fmtFileSize(file.length()) + " ("
                                    + file.length() + resources.getString(R.string.tail_file_attr_size_bytes) + ")");
                            title.add(resources.getString(R.string.file_attr_time));
                            content.add(FileUtils.formatTime(file.lastModified()));

                            // Each row is the label, a space and the value. For example, a
                            // 2048-byte file gives a size row of the formatted size followed by
                            // "(2048" plus the bytes suffix and ")".
                            fileAttr[0] = resources.getString(R.string.file_attr_path) + " " + file.getAbsolutePath();
                            fileAttr[1] = resources.getString(R.string.file_attr_size) + " " + FileUtils.fmtFileSize(file.length()) + " ("
                                    + file.length() + resources.getString(R.string.tail_file_attr_size_bytes) + ")";
                            fileAttr[2] = resources.getString(R.string.file_attr_time) + " " + FileUtils.formatTime(file.lastModified());

                            ArrayList<ListItemGenerator> items = new ArrayList<>();
                            for (String valueStr : fileAttr) {
                                items.add(new ListItemGenerator(valueStr, R.color.black80, false));
                            }
                            new LenovoDialog.Builder(mActivity)
                                    .title(R.string.file_manage_attr)
                                    .itemsCuston(items)
                                    .hideButton()
                                    .show();
                        } catch (Exception e) {
                            // Any failure while reading resources or the file ends in a toast
                            // only, and control still reaches the callback below with `ret` true.
                            e.printStackTrace();
                            ToastHelper.showToast(R.string.request_error_json_exception);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ToastHelper.showToast(R.string.operate_failed);
            }
            // 回调
            if (callback != null) {
                callback.onComplete(ret, msg);
            }
        }
    };

    /**
     * Runs in two phases: first it writes one database record per file, then it rebuilds upload
     * elements from those records and hands them to the service. Success is reported to the
     * callback regardless of how many tasks were queued.
     */
    private void doUpload() {
        OneSpaceService service = MyApplication.getService();
        ArrayList<TransferHistory> transList = new ArrayList<>();
        ArrayList<SafeBoxTrans> boxTransList = new ArrayList<>();
        final ArrayList<BaseTransferElement> taskList = new ArrayList<>();
        final ArrayList<BaseTransferElement> boxTaskList = new ArrayList<>();
        // Throws if no session, user or device is present. `manage` checks login before calling
        // this, but only for the UPLOAD action.
        long uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
        String sn = LoginManage.getInstance().getLoginSession().getDevice().getSn();
        for (LocalFile localFile : fileList) {
            // 更新文件存储路径
            mUploadPath = updateUploadPath(localFile.getName());
            UploadElement e = new UploadElement(localFile.getFile(), mUploadPath);
            e.setOverwrite(false);
            // Millisecond timestamps are used as record ids, so files processed within the same
            // millisecond receive the same id.
            long id = System.currentTimeMillis();
            // Safe-box uploads go to their own table and their own service queue; every other
            // `LocalFileType` shares the general transfer history.
            if (mLocalFileType.equals(LocalFileType.SAFEBOX)) {
                SafeBoxTrans trans = new SafeBoxTrans(id, uid, sn,
                        SafeBoxTransferDao.getTransferType(false),
                        e.getSrcName(), e.getSrcPath(), e.getToPath(),
                        e.getSize(), 0L, 0L, System.currentTimeMillis(), false);
                boxTransList.add(trans);
            } else {
                TransferHistory h = new TransferHistory(id, uid, sn,
                        TransferHistoryDao.getTransferType(false),
                        e.getSrcName(), e.getSrcPath(), e.getToPath(),
                        e.getSize(), 0L, 0L, System.currentTimeMillis(), false, false);
                transList.add(h);
            }
        }
        if (!EmptyUtils.isEmpty(transList)) {
            TransferHistoryDao.insert(transList);
        }
        if (!EmptyUtils.isEmpty(boxTransList)) {
            SafeBoxTransferDao.insert(boxTransList);
        }
        // Elements are rebuilt from the stored records so that each queued task carries the
        // record's id, pid and length. Files deleted since selection are skipped silently.
        for (TransferHistory h : transList) {
            File file = new File(h.getSrcPath());
            if (file.exists()) {
                BaseTransferElement e = new UploadElement(file, h.getToPath());
                e.setId(h.getId());
                e.setPid(h.getPid());
                e.setLength(h.getLength());
                taskList.add(e);
            }
        }
        for (SafeBoxTrans trans : boxTransList) {
            File file = new File(trans.getSrcPath());
            if (file.exists()) {
                BaseTransferElement e = new UploadElement(file, trans.getToPath());
                e.setId(trans.getId());
                e.setPid(trans.getPid());
                e.setLength(trans.getLength());
                boxTaskList.add(e);
            }
        }
        if (!EmptyUtils.isEmpty(taskList)) {
            service.addUploadTask(taskList);
        }
        if (!EmptyUtils.isEmpty(boxTaskList)) {
            service.addBoxUploadTask(boxTaskList);
        }
        if (callback != null) {
            callback.onComplete(true, msg);
        }
    }

    /**
     * Maps a file name to a category folder, checking in order: audio, picture, video, document,
     * other. A "backup\\" root picks a backup folder. A "safebox\\" root picks a WeChat or plain
     * safe-box folder, depending on whether it contains the WeChat root. Any other root is
     * returned unchanged.
     */
    private String updateUploadPath(String name) {
        if (mUploadPath.contains("backup\\")) {
            if (FileUtils.isAudioFile(name)) {
                // Overwriting the field means the next file is classified against this new value
                // rather than the root originally set.
                mUploadPath = Constants.getAudioBackupPath();
            } else if (FileUtils.isPictureFile(name)) {
                mUploadPath = Constants.getPicBackupPath();
            } else if (FileUtils.isVideoFile(name)) {
                mUploadPath = Constants.getVideoBackupPath();
            } else if (FileUtils.isDoc(name)) {
                mUploadPath = Constants.getDocBackupPath();
            } else {
                mUploadPath = Constants.getOtherBackupPath();
            }
        } else if (mUploadPath.contains("safebox\\")) {
            if (mUploadPath.contains(Constants.getWechatRootPath())) { // 微信加密箱
                if (FileUtils.isAudioFile(name)) {
                    mUploadPath = Constants.getWechatAudioPath();
                } else if (FileUtils.isPictureFile(name)) {
                    mUploadPath = Constants.getWechatPicPath();
                } else if (FileUtils.isVideoFile(name)) {
                    mUploadPath = Constants.getWechatVideoPath();
                } else if (FileUtils.isDoc(name)) {
                    mUploadPath = Constants.getWechatDocPath();
                } else {
                    mUploadPath = Constants.getWechatOtherPath();
                }
            } else {  // 加密箱
                if (FileUtils.isAudioFile(name)) {
                    mUploadPath = Constants.getSafeAudioPath();
                } else if (FileUtils.isPictureFile(name)) {
                    mUploadPath = Constants.getSafePicPath();
                } else if (FileUtils.isVideoFile(name)) {
                    mUploadPath = Constants.getSafeVideoPath();
                } else if (FileUtils.isDoc(name)) {
                    mUploadPath = Constants.getSafeDocPath();
                } else {
                    mUploadPath = Constants.getSafeOtherPath();
                }
            }
        }
        return mUploadPath;
    }

    /**
     * 操作
     */
    public void manage(final LocalFileType type, final FileManageAction action, final ArrayList<LocalFile> files) {
        // Stored before validation, so even the early-return path below leaves these fields
        // describing the latest call.
        mLocalFileType = type;
        mAction = action;
        fileList = files;
        // An empty selection or null action counts as success: the callback gets true and no
        // dialog is shown.
        if (EmptyUtils.isEmpty(files) || action == null) {
            if (callback != null) {
                callback.onComplete(true, msg);
            }
            return;
        }
        switch (action) {
            case RENAME:
                // Rename works on the first file only; the whole list is still passed to the task.
                final LocalFile lcFile = files.get(0);
                new LenovoDialog.Builder(mActivity)
                        .title(R.string.tip_rename_file)
                        .positive(R.string.confirm)
                        .negative(R.string.cancel)
                        .onNegative((dialog1, action1) ->
                                dialog1.dismiss())
                        .input(mActivity.getResources().getString(R.string.hint_rename_file), lcFile.getName(),
                                false, lcFile.isDirectory(), (dialog1, input) -> {
                                    String newName = input.toString();
                                    // The pattern in `replaceFirst` is a regex, so "." matches any
                                    // character. Because the name starts with a dot, exactly one
                                    // leading character is removed: "..a" becomes ".a".
                                    if (newName.startsWith(".")) {
                                        newName = newName.replaceFirst(".", "");
                                    }
                                    // An unchanged name starts no task, so neither the listener
                                    // nor the callback runs for that confirmation.
                                    if (!lcFile.getName().equals(newName)) {
                                        fileManageTask = new LocalFileManageTask(files, mAction, newName, listener);
                                        fileManageTask.execute(0);
                                        // Set after `execute`, so this relies on the task
                                        // reporting completion after this line runs, or the
                                        // callback would see the old token.
                                        msg = newName;
                                    }
                                    dialog1.dismiss();
                                })
                        .show();
                break;
            case DELETE:
                new LenovoDialog.Builder(mActivity)
                        .title(R.string.title_delete_file)
                        .content(R.string.tip_delete_file)
                        .positive(R.string.confirm)
                        .onPositive((dialog1, action22) -> {
                            dialog1.dismiss();
                            // The task is created only after confirmation; cancelling just closes
                            // the dialog and never reaches the callback.
                            fileManageTask = new LocalFileManageTask(files, mAction, null, listener);
                            fileManageTask.execute(0);
                        })
                        .negative(R.string.cancel)
                        .onNegative((dialog1, action2) ->
                                dialog1.dismiss())
                        .show();
                break;
            case SHARE:
                // One directory anywhere in the selection blocks the whole share, and the return
                // skips the callback.
                for (LocalFile localFile : files) {
                    if (localFile.isDirectory()) {
                        ToastHelper.showToast(R.string.error_share_not_allow);
                        return;
                    }
                }
                // 文件分享
                ShareFileApi api = new ShareFileApi();
                api.share(files, mActivity);
                break;
            case ATTR:
                // Reuses the listener's completion path with success forced true, which both shows
                // the attribute dialog and notifies the callback.
                listener.onComplete(true, action, null);
                break;
            case UPLOAD:
                LoginManage lm = LoginManage.getInstance();
                // Not being logged in is reported by toast only; the callback is not invoked.
                if (!lm.isLogin()) {
                    ToastHelper.showToast(R.string.please_login_first);
                    return;
                }
                LoginSession loginSession = lm.getLoginSession();
                // The extra confirmation appears only when Wi-Fi is unavailable and the user's
                // setting asks for a warning; otherwise the upload starts immediately.
                if (!Utils.isWifiAvailable(mActivity) && loginSession.getUserSettings().getIsTipTransferNotWifi()) {
                    new LenovoDialog.Builder(mActivity)
                            .title(R.string.tips)
                            .content(R.string.confirm_upload_not_wifi)
                            .positive(R.string.confirm)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                                doUpload();
                            })
                            .negative(R.string.cancel)
                            .onNegative((dialog, which) ->
                                    dialog.dismiss())
                            .show();
                } else {
                    doUpload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置上传路径
     */
    public void setUploadPath(String path) {
        // Takes effect on the next upload; because `updateUploadPath` rewrites the field, call
        // this again before each upload that needs a specific root.
        mUploadPath = path;
    }

    /**
     * Receives the action's success flag and the token from `msg`, which is the new file name
     * after a rename.
     */
    public interface OnManageCallback {
        void onComplete(boolean result, String token);
    }
}
