/*
 * Runs the file actions picked in the UI against one device session: attributes, delete, rename,
 * new folder, safe-box move in and out, and download. The constructor binds a shared
 * FileManageOneDeviceApi listener that shows loading text, toasts and an attributes sheet, then
 * reports to OnManageCallback. manage(action, path) handles only new-folder creation.
 * manage(action, list) splits the selection into permission and path groups, then sends it to a
 * confirmation dialog, the safe-box PIN check, a rename dialog or the download queue. The dialog
 * and PIN callbacks read the fields that the last manage(list) call filled, so that call must come
 * first.
 */
package com.lenovo.smbedgeserver.model;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.FileManageOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.smbedgeserver.model.transfer.DownloadElement;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class OneFileManage {

    private static final String TAG = OneFileManage.class.getSimpleName();

    private final MyBaseActivity mActivity;
    private final FileManageOneDeviceApi fileManageApi;
    private final OnManageCallback callback;
    private final LoginSession loginSession;
    /**
     * Set by manage(list) to the caller's own list, not a copy. ATTR success reads element 0, and
     * downloadFiles removes already-queued entries from it, which also changes the caller's list.
     */
    private ArrayList<OneFile> fileList;
    /**
     * Starts from the constructor argument. An ATTR response whose data.client is "win" sets it to
     * true, and nothing shown sets it back to false.
     */
    private boolean isWinClient;
    /**
     * Name passed back through the callback. It is null until a new-folder or rename request
     * stores the new name, and it then keeps the last stored value for every later callback.
     */
    private String msg = null;

    /**
     * Filled by manage(list). A public file goes into myPublicList when the user is admin or owns
     * it. Every other file goes into otherPcShareList.
     */
    ArrayList<OneFile> myPublicList = new ArrayList<>();
    ArrayList<OneFile> otherPcShareList = new ArrayList<>();
    /**
     * Second split of the same selection: files whose path contains Constants.getBackupPathId() go
     * into mySelectedList, and all others go into otherSelectedList.
     */
    private final ArrayList<OneFile> mySelectedList = new ArrayList<>();
    private final ArrayList<OneFile> otherSelectedList = new ArrayList<>();
    /**
     * True when the first selected file's area is 1 or 8. It then decides which split the delete
     * and move-in flows use.
     */
    private boolean isFromShareSpaceFile = false;
    /**
     * Set to true when any managed file reports isPcShare. manage does not clear it between calls.
     */
    private boolean isHavePcShareFile = false;


    /**
     * result is the success flag. desc is usually msg, but move failures pass the error
     * description instead.
     */
    public interface OnManageCallback {
        void onComplete(boolean result, String desc);
    }

    /**
     * The given session supplies the ip, port and session for the shared API. Most other methods
     * read the global LoginManage session instead.
     */
    public OneFileManage(MyBaseActivity activity, LoginSession loginSession, boolean isWinClient,
                         OnManageCallback callback) {
        mActivity = activity;
        this.loginSession = loginSession;
        this.callback = callback;
        this.isWinClient = isWinClient;

        fileManageApi = new FileManageOneDeviceApi(loginSession.getIp(), loginSession.getPort(),
                loginSession.getSession());
        // A single listener serves every attr, delete, rename and mkdir request made through
        // fileManageApi.
        fileManageApi.setOnFileManageListener(new FileManageOneDeviceApi.OnFileManageListener() {
            @Override
            public void onFailure(String tag, FileManageAction action, int errorNo, String errMsg) {
                String desc = HttpErrorNo.getDeviceMsg(errorNo, errMsg);
                mActivity.dismissLoading();
                if (action == FileManageAction.DELETE) {
                    ToastHelper.showToast(R.string.error_file_using);
                } else {
                    ToastHelper.showToast(desc);
                }
                if (callback != null) {
                    callback.onComplete(false, msg);
                }
            }

            @Override
            public void onStart(String tag, FileManageAction action) {
                // MKDIR and DOWNLOAD get no loading text. The three move actions share one
                // message.
                switch (action) {
                    case ATTR:
                        mActivity.showLoading(R.string.getting_file_attr);
                        break;
                    case DELETE:
                        mActivity.showLoading(R.string.txt_deleting);
                        break;
                    case RENAME:
                        mActivity.showLoading(R.string.renaming_file);
                        break;
                    case MOVE:
                    case MOVE_OUT:
                    case MOVE_IN:
                        mActivity.showLoading(R.string.tip_start_move_safe);
                        break;
                }
            }

            @Override
            public void onSuccess(String tag, FileManageAction action, String result) {
                // If the activity is already destroyed, it returns before the callback, so the
                // caller hears nothing.
                if (mActivity.isDestroyed()) return;

                switch (action) {
                    case ATTR:
                        mActivity.dismissLoading();
                        try {
                            // Element 0 is the file sent to attr(), because ATTR only queries
                            // list.get(0).
                            OneFile file = fileList.get(0);
                            Resources resources = mActivity.getResources();
                            JSONObject jsonObject = new JSONObject(result);
                            // Expects a "data" object with size, modtime in seconds, path and an
                            // optional client. A missing key throws, and the catch shows the
                            // JSON-error toast.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            long size = jsonData.getLong("size");
                            long modtime = jsonData.getLong("modtime");
                            String path = jsonData.getString("path");
                            if (jsonData.has("client") && "win".equals(jsonData.getString("client"))) {
                                OneFileManage.this.isWinClient = true;
                            }
                            String name = resources.getString(R.string.file_attr_name) + " " +
                                    file.getName();
                            String time = resources.getString(R.string.file_attr_time) + " " +
                                    FileUtils.formatTime(modtime * 1000L);
                            String strUpload = mActivity.getResources().getString(R.string.file_manage_upload);
                            String strRecentBackup = mActivity.getResources().getString(R.string.txt_recent_backup);
                            String strMyUpload = mActivity.getResources().getString(R.string.txt_my_upload);
                            String strMyBackup = mActivity.getResources().getString(R.string.txt_my_backup);
                            // For Windows clients, replace the second-level upload/backup folder name in the path
                            if (OneFileManage.this.isWinClient && path.contains(strUpload)) {
                                String src = "\\" + strUpload;
                                int index = path.indexOf(src);
                                String before = path.substring(0, Math.max(index, 0));
                                if (index >= 0 && !before.contains("\\")) {
                                    path = before + "\\" + strMyUpload + path.substring(index + src.length());
                                }
                            } else if (OneFileManage.this.isWinClient && path.contains(strRecentBackup)) {
                                String src = "\\" + strRecentBackup;
                                int index = path.indexOf(src);
                                String before = path.substring(0, Math.max(index, 0));
                                if (index >= 0 && !before.contains("\\")) {
                                    path = before + "\\" + strMyBackup + path.substring(index + src.length());
                                }
                            }
                            String pathText = resources.getString(R.string.file_attr_path) + " " + FileUtils.formatPath(path);
                            // Shows the formatted size followed by the exact byte count. For
                            // example, 2048 gives the formatted text, then "(2048" and the bytes
                            // suffix.
                            String sizeText = resources.getString(R.string.file_attr_size) + " " + FileUtils.fmtFileSize(size)
                                    + " (" + size + resources.getString(R.string.tail_file_attr_size_bytes) + ")";
                            List<String> list = new ArrayList<>();
                            list.add(name);
                            list.add(time);
                            list.add(sizeText);
                            list.add(pathText);
                            // Display-only sheet: selecting or cancelling a row does nothing.
                            new MenuDialog.Builder(mActivity)
                                    .setTitle(R.string.file_manage_attr)
                                    .setGravity(Gravity.BOTTOM)
                                    .setTxtListGravity(Gravity.LEFT)
                                    .setList(list)
                                    .setListener(new MenuDialog.OnListener<String>() {
                                        @Override
                                        public void onSelected(BaseDialog dialog, int position, String string) {
                                        }

                                        @Override
                                        public void onCancel(BaseDialog dialog) {

                                        }
                                    })
                                    .setAnimStyle(R.style.BottomAnimStyle)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showToast(R.string.request_error_json_exception);
                        }
                        break;
                    // Move actions that end here show no success toast.
                    case DELETE:
                        ToastHelper.showToast(R.string.tip_delete_success);
                        break;
                    case RENAME:
                        ToastHelper.showToast(R.string.rename_file_success);
                        break;
                    case MKDIR:
                        ToastHelper.showToast(R.string.new_folder_success);
                        break;
                }

                // Reports true for every action that reaches this point, including an ATTR whose
                // JSON parse failed and was caught above.
                if (callback != null) {
                    callback.onComplete(true, msg);
                }
            }
        });
    }

    /**
     * With an empty path or null action, it reports success at once. Any action other than MKDIR
     * with a valid path does nothing and never calls back.
     */
    public void manage(FileManageAction action, String currentPath) {
        if (EmptyUtils.isEmpty(currentPath) || action == null) {
            if (callback != null) {
                callback.onComplete(true, msg);
            }
            return;
        }

        // The dialog shows the formatted target path as its content and asks for the folder name.
        if (action == FileManageAction.MKDIR) {
            new LenovoDialog.Builder(mActivity).title(R.string.file_manage_new_folder).positive(
                    R.string.confirm).negative(R.string.cancel).content(FileUtils.formatPath(currentPath))
                    .contentGravity(DialogGravity.LEFT).contentColor(R.color.color_50_010101).onNegative((dialog, which) -> {
                        dialog.dismiss();
                    }).input(mActivity.getResources().getString(R.string.hint_new_folder), "", false,
                    new LenovoDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull LenovoDialog your_dialog, CharSequence input) {
                            // Input is trimmed and then checked in order: empty, leading dot, more
                            // than 25 characters, forbidden characters. For example, "  Docs  "
                            // becomes "Docs" and passes, while ".cache" is rejected. The dialog is
                            // dismissed only on the passing branch, so invalid input leaves it
                            // open.
                            String newName = input.toString().trim();
                            if (EmptyUtils.isEmpty(newName)) {
                                ToastHelper.showToast(R.string.tip_filename_not_empty);
                            } else if (newName.startsWith(".")) {
                                ToastHelper.showToast(R.string.tip_filename_not_start_point);
                            } else if (newName.length() > 25) {
                                ToastHelper.showToast(R.string.tip_filename_too_long);
                            } else if (checkFileName(newName)) {
                                ToastHelper.showToast(R.string.tip_filename_not_format);
                            } else {
                                LogUtils.d(TAG, "MkDir: " + currentPath + ", Name: " + newName);
                                // msg is stored before the request so that the callback receives
                                // the folder name.
                                msg = newName;
                                fileManageApi.mkdir(currentPath, newName);
                                your_dialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void manage(FileManageAction action, ArrayList<OneFile> list) {
        // Admin status and user id come from the global session. When it is null, the user counts
        // as non-admin and the id stays "".
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        boolean isAdmin = false;
        String myUserId = "";
        if (loginSession != null){
            isAdmin = loginSession.isAdmin();
            myUserId = loginSession.getUserInfo().getUid().toString();
        }
        // Stored before the empty check, so even an empty call replaces fileList.
        fileList = list;
        if (EmptyUtils.isEmpty(fileList) || action == null) {
            if (callback != null) {
                callback.onComplete(true, msg);
            }
            return;
        }

        // Only the first file's area is checked, so a mixed selection follows whatever its first
        // entry is.
        isFromShareSpaceFile = fileList.get(0).getFileArea() == 1 || fileList.get(0).getFileArea()==8;

        // The four lists are fields reused by the dialogs, so they are cleared so that they
        // reflect only this selection.
        myPublicList.clear();
        otherPcShareList.clear();
        mySelectedList.clear();
        otherSelectedList.clear();
        for (OneFile oneFile : fileList) {
            // Each file goes into exactly one list of each split, and the two splits are
            // independent of each other.
            if (oneFile.isPublicFile() && (isAdmin || oneFile.getUid().equals(myUserId))) {
                myPublicList.add(oneFile);
            } else {
                otherPcShareList.add(oneFile);
            }
            boolean isSafeBox = oneFile.getPath().contains(Constants.getBackupPathId());
            if (oneFile.isPcShare()) {
                isHavePcShareFile = true;
            }
            if (isSafeBox) {
                mySelectedList.add(oneFile);
            } else {
                otherSelectedList.add(oneFile);
            }

        }

        switch (action) {
            case ATTR:
                // Queries only the first file, using the show-hidden setting of the constructor's
                // session.
                fileManageApi.attr(list.get(0), this.loginSession.getUserSettings().getShowHiddenFiles());
                break;
            case DELETE: {
                // Share-space files use the permission split, and other files use the path split.
                // An empty allowed list shows the refusal dialog. Otherwise the confirmation
                // dialog shows the allowed and excluded counts.
                if (isFromShareSpaceFile) {
                    if (EmptyUtils.isEmpty(myPublicList)) {
                        showNoPermissionDialog(action);
                    } else {
                        showFileManageDialog(action, myPublicList.size(), otherPcShareList.size());
                    }
                } else {
                    if (EmptyUtils.isEmpty(mySelectedList)) {
                        showNoPermissionDialog(action);
                    } else {
                        showFileManageDialog(action, mySelectedList.size(), otherSelectedList.size());
                    }
                }
            }
            break;
            case RENAME: {
                // Files keep their extension from the last dot onward, for example
                // "photo.final.JPG" gives ".JPG". Directories and names without a dot give "".
                String defaultType = "";
                OneFile oneFile = list.get(0);
                String oldName = oneFile.getName();
                if (!oneFile.isDirectory()) {
                    if (oldName.lastIndexOf(".") >= 0) {
                        defaultType = oldName.substring(oldName.lastIndexOf("."));
                    }
                }
                String finalDefaultType = defaultType;
                new LenovoDialog.Builder(mActivity).title(R.string.tip_rename_file).positive(R.string.confirm).negative(
                        R.string.cancel).onNegative((dialog, which) -> dialog.dismiss()).input(mActivity.getResources().getString(R.string.hint_rename_file), oldName, false,
                        oneFile.isDirectory(), (dialog, input) -> {
                            String currType = "";
                            String newName = input.toString();

                            // Splits the input at the last dot: "notes.txt" gives base "notes" and
                            // type ".txt". ".bashrc" gives an empty base and is rejected as empty.
                            // The length limit applies to the base only, but forbidden characters
                            // are checked on the whole name.
                            if (newName.lastIndexOf(".") >= 0) {
                                currType = newName.substring(newName.lastIndexOf("."));
                            }

                            String fileName = newName;
                            if (newName.lastIndexOf(".") >= 0) {
                                fileName = newName.substring(0, newName.lastIndexOf("."));
                            }

                            if (EmptyUtils.isEmpty(fileName)) {
                                ToastHelper.showToast(R.string.tip_filename_not_empty);
                                return;
                            } else if (fileName.startsWith(".")) {
                                ToastHelper.showToast(R.string.tip_filename_not_start_point);
                                return;
                            } else if (fileName.length() > 25) {
                                ToastHelper.showToast(R.string.tip_filename_too_long);
                                return;
                            } else if (checkFileName(newName)) {
                                ToastHelper.showToast(R.string.tip_filename_not_format);
                                return;
                            }

                            // The dialog closes only once validation passes. Each early return
                            // keeps it open for correction.
                            dialog.dismiss();
                            if (!oneFile.isDirectory()) {
                                // Extensions are compared case-insensitively: ".JPG" to ".jpg"
                                // renames directly, while ".txt" to ".md" first asks for
                                // confirmation. An unchanged name sends no request and gets no
                                // callback.
                                if (!finalDefaultType.equalsIgnoreCase(currType)) {
                                    showRenameTypeDialog(oneFile, newName);
                                } else {
                                    if (!oldName.equals(newName)) {
                                        msg = newName;
                                        fileManageApi.rename(oneFile, newName);
                                    }
                                }
                            } else {
                                if (!oldName.equals(newName)) {
                                    msg = newName;
                                    fileManageApi.rename(oneFile, newName);
                                }
                            }
                        }).show();
            }
            break;
            case MOVE:
                // A plain MOVE sends the whole selection into the safe box with no permission
                // check or confirmation.
                move(fileList, true);
                break;
            case MOVE_OUT:
                // Move-out confirms with the path-split counts, and confirming moves only
                // mySelectedList.
                showFileManageDialog(action, mySelectedList.size(), otherSelectedList.size());
                break;
            case MOVE_IN:
                // Move-in applies the same permission check as delete, then checks the safe-box
                // PIN before asking for confirmation.
                if (isFromShareSpaceFile) {
                    if (EmptyUtils.isEmpty(myPublicList)) {
                        showNoPermissionDialog(action);
                    } else {
                        getBoxPin(action);
                    }
                } else {
                    if (EmptyUtils.isEmpty(mySelectedList)) {
                        showNoPermissionDialog(action);
                    } else {
                        getBoxPin(action);
                    }
                }

                break;
            case DOWNLOAD:
                // Asks first only when Wi-Fi is unavailable and the user's "warn when not on
                // Wi-Fi" setting is on. Otherwise it queues at once.
                if (!Utils.isWifiAvailable(mActivity) && this.loginSession.getUserSettings().getIsTipTransferNotWifi()) {
                    new LenovoDialog.Builder(mActivity).title(R.string.tips).content(R.string.confirm_download_not_wifi).positive(R.string.confirm).onPositive((dialog1, which1) -> {
                        dialog1.dismiss();
                        downloadFiles();
                    }).negative(R.string.cancel).onNegative((dialog1, which1) -> dialog1.dismiss()).show();
                } else {
                    downloadFiles();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the name holds any forbidden character, either an ASCII one such as \ / :
     * * ? " < > | or a full-width or CJK look-alike. Callers treat true as invalid.
     */
    private boolean checkFileName(String newName) {
        return newName.contains("\\") || newName.contains("/") || newName.contains(":") ||
                newName.contains("*") || newName.contains("?") || newName.contains("\"") ||
                newName.contains("<") || newName.contains(">") || newName.contains("|") ||
                newName.contains("｜") || newName.contains("〈") || newName.contains("〉") ||
                newName.contains("＼") || newName.contains("／") || newName.contains("*") ||
                newName.contains("？") || newName.contains("?") || newName.contains("”") ||
                newName.contains("“") || newName.contains("：") || newName.contains("/") ||
                newName.contains("、") || newName.contains("〃") || newName.contains("＂") ||
                newName.contains("＜") || newName.contains("∶") || newName.contains("＊") ||
                newName.contains("＊");
    }

    /**
     * Queues downloads into the global session's download path. The start toast appears even when
     * the service is null, and in that case nothing is queued.
     */
    private void downloadFiles() {
        String downloadDir = LoginManage.getInstance().getLoginSession().getDownloadPath();
        OneSpaceService service = MyApplication.getService();
        List<DownloadElement> list = null;
        if (service != null) {
            list = service.getDownloadList();
        }
        ToastHelper.showToast(R.string.tip_start_download);
        ArrayList<OneFile> listDownload = new ArrayList<>();
        // Locks on the list object while entries may be removed through the iterator.
        synchronized (fileList) {
            Iterator<OneFile> it = fileList.iterator();
            while (it.hasNext()) {
                OneFile oneFile = it.next();
                // Paths starting with "safebox\" go to the box download task and are skipped, so
                // they never enter listDownload.
                if (oneFile.getPath().startsWith("safebox\\")) {
                    if (service != null) {
                        service.addBoxDownloadTask(oneFile, downloadDir);
                    }
                    continue;
                }
                if (service != null) {
                    // A file whose path matches the source of any download that is not yet
                    // complete is removed from fileList and not queued again. Completed entries do
                    // not block re-downloading.
                    for (DownloadElement element : list) {
                        if (element.getState() == TransferState.COMPLETE) {
                            continue;
                        }
                        if (element.getSrcPath().equals(oneFile.getPath())) {
                            it.remove();
                            oneFile = null;
                            break;
                        }
                    }
                    if (oneFile != null) {
                        service.addDownloadTask(oneFile, downloadDir);
                        listDownload.add(oneFile);
                    }
                }
            }
        }

        // Writes a history row with zero progress and the current time for each newly queued file,
        // on a background thread, so the database insert stays off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                for (OneFile oneFile : listDownload) {
                    DownloadElement element = new DownloadElement(oneFile, downloadDir);
                    long userId = LoginManage.getInstance().getLoginSession().getUserInfo().getUid();
                    String deviceId = LoginManage.getInstance().getLoginSession().getDevice().getSn();
                    if (oneFile.getPath().startsWith("safebox\\")) {
                        SafeBoxTrans trans = new SafeBoxTrans(null, userId, deviceId,
                                SafeBoxTransferDao.getTransferType(true), element.getSrcName(), element.getSrcPath(),
                                element.getToPath(), element.getSize(), 0L, 0L,
                                System.currentTimeMillis(), false);
                        SafeBoxTransferDao.insert(trans);
                    } else {
                        TransferHistory history = new TransferHistory(null, userId, deviceId,
                                TransferHistoryDao.getTransferType(true), element.getSrcName(), element.getSrcPath(),
                                element.getToPath(), element.getSize(), 0L, 0L,
                                System.currentTimeMillis(), false,false);
                        TransferHistoryDao.insert(history);
                    }
                }
            }
        }.start();

        // Reports success right away, without waiting for the history thread or the downloads.
        if (callback != null) {
            callback.onComplete(true, msg);
        }
    }

    /**
     * Checks the safe-box PIN on the server before a move-in. A null global session returns
     * without any dialog or callback.
     */
    private void getBoxPin(FileManageAction action) {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null) return;
        String tokenId = session.getSession();
        String deviceId = session.getDevice().getSn();
        OneServerGetSafePinApi safePinApi = new OneServerGetSafePinApi(tokenId, deviceId);
        safePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @Override
            public void onFailure(String flag, int errNo, String reMsg) {
                // Error -40004 opens SafeBoxPwdActivity with salt "needBuild". Any other error
                // shows the decoded server message.
                if (errNo == -40004) {
                    Intent intent1 = new Intent(mActivity, SafeBoxPwdActivity.class);
                    intent1.putExtra("isInitialized", false);
                    intent1.putExtra("salt", "needBuild");
                    intent1.putExtra("fromWhere", "safeBox");
                    mActivity.startActivity(intent1);
                } else {
                    String desc = HttpErrorNo.getServerMsg(errNo, reMsg);
                    ToastHelper.showToast(desc);
                }
            }

            @Override
            public void onStart(String flag) {

            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSuccess(String flag, String response, String salt) {
                // An empty response opens SafeBoxPwdActivity with salt "noPin". Otherwise the same
                // permission check as manage is repeated before the confirmation dialog.
                if (EmptyUtils.isEmpty(response)){
                    Intent intent1 = new Intent(mActivity, SafeBoxPwdActivity.class);
                    intent1.putExtra("isInitialized", false);
                    intent1.putExtra("salt", "noPin");
                    intent1.putExtra("fromWhere", "safeBox");
                    mActivity.startActivity(intent1);
                }else {
                    if (isFromShareSpaceFile) {
                        if (EmptyUtils.isEmpty(myPublicList)) {
                            showNoPermissionDialog(action);
                        } else {
                            showFileManageDialog(action, myPublicList.size(), otherPcShareList.size());
                        }
                    } else {
                        if (EmptyUtils.isEmpty(mySelectedList)) {
                            showNoPermissionDialog(action);
                        } else {
                            showFileManageDialog(action, mySelectedList.size(), otherSelectedList.size());
                        }
                    }
                }
            }
        });
        safePinApi.getPin();
    }

    /**
     * Uses its own API instance built from the global session. A null session returns silently,
     * and an empty list shows the "select a file" toast.
     */
    private void move(ArrayList<OneFile> files, boolean isMoveIn) {
        LoginSession session = LoginManage.getInstance().getLoginSession();
        if (session == null) return;
        if (files.isEmpty()) {
            ToastHelper.showToast(R.string.panel_hint_select_file);
            return;
        }
        // The copy keeps the request's list fixed even if a later manage call clears the shared
        // field lists.
        ArrayList<OneFile> list = new ArrayList<>(files);
        // Only the first file's path decides the destination. For example, if "a.mp3" comes first,
        // a .jpg later in the selection also goes to the audio folder. isMoveIn chooses the
        // safe-box folders, and false chooses the backup folders.
        String command = list.get(0).getPath();

        String toPath;
        if (FileUtils.isAudioFile(command)) {
            toPath = isMoveIn ? Constants.getSafeAudioPath() : Constants.getAudioBackupPath();
        } else if (FileUtils.isVideoFile(command)) {
            toPath = isMoveIn ? Constants.getSafeVideoPath() : Constants.getVideoBackupPath();
        } else if (FileUtils.isDoc(command)) {
            toPath = isMoveIn ? Constants.getSafeDocPath() : Constants.getDocBackupPath();
        } else if (FileUtils.isPictureFile(command)) {
            toPath = isMoveIn ? Constants.getSafePicPath() : Constants.getPicBackupPath();
        } else {
            toPath = isMoveIn ? Constants.getSafeOtherPath() : Constants.getOtherBackupPath();
        }
        FileManageOneDeviceApi api = new FileManageOneDeviceApi(session);
        String path = toPath;
        api.setOnFileManageListener(new FileManageOneDeviceApi.OnFileManageListener() {
            // Unlike the shared listener, failures here pass the decoded description to the
            // callback.
            @Override
            public void onFailure(String tag, FileManageAction action, int errorNo, String errMsg) {
                String desc = HttpErrorNo.getDeviceMsg(errorNo, errMsg);
                ToastHelper.showToast(desc);
                if (callback != null) {
                    callback.onComplete(false, desc);
                }
            }

            @Override
            public void onStart(String tag, FileManageAction action) {

            }

            @Override
            public void onSuccess(String tag, FileManageAction action, String response) {
                // Success reuses the start-move text and passes msg to the callback.
                ToastHelper.showToast(R.string.tip_start_move_safe);
                if (callback != null) {
                    callback.onComplete(true, msg);
                }
            }
        });
        api.move(list, path);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showFileManageDialog(FileManageAction action, int count, int otherCount) {
        String title;
        if (otherCount <= 0) {
            title = String.format(mActivity.getResources().getString(R.string.title_file_manage_tip2),
                    count);
        } else {
            title = String.format(mActivity.getResources().getString(R.string.title_file_manage_tip1),
                    count + otherCount, otherCount);
        }
        String tip = "";
        switch (action) {
            case DELETE:
                tip = String.format(mActivity.getResources().getString(R.string.tips_file_manage_delete), count);
                break;
            case MOVE_IN:
            case MOVE_OUT:
                tip = String.format(mActivity.getResources().getString(R.string.tips_file_manage_move), count);
                break;
            default:
                break;
        }
        // The sheet holds only the red action line, so position 0 is the confirmation.
        List<String> list = new ArrayList<>();
        list.add(tip);
        new MenuDialog.Builder(mActivity)
                .setTitle(title)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.color_271C0C, false)
                .setList(list)
                .setListener(new MenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String string) {
                        // The field lists are read when the user taps, not when the dialog opened.
                        if (position == 0) {
                            switch (action) {
                                case DELETE:
                                    if (isFromShareSpaceFile) {
                                        fileManageApi.delete(myPublicList);
                                    }else {
                                        fileManageApi.delete(mySelectedList);
                                    }
                                    break;
                                case MOVE_OUT:
                                    move(mySelectedList, false);
                                    break;
                                case MOVE_IN:
                                    if (isFromShareSpaceFile) {
                                        move(myPublicList, true);
                                    } else {
                                        move(mySelectedList, true);
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }

    private void showNoPermissionDialog(FileManageAction action) {

        // Defaults to the delete refusal text. Only MOVE_IN switches to the move text.
        int tipRes = R.string.tips_file_manage_refuse_delete;
        switch (action) {
            case DELETE:
                tipRes = R.string.tips_file_manage_refuse_delete;
                break;
            case MOVE_IN:
                tipRes = R.string.tips_file_manage_refuse_move;
                break;
        }
        new LenovoDialog.Builder(mActivity).content(tipRes).neutral(R.string.tv_i_know_le).onNeutral((dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Confirmation for an extension change. Cancel sends no request and no callback, and confirm
     * still skips a name equal to the current one.
     */
    private void showRenameTypeDialog(OneFile file, String newName) {
        new LenovoDialog.Builder(mActivity).title(R.string.title_1).content(R.string.tips_file_cannot_use).positive(
                R.string.confirm).onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (!file.getName().equals(newName)) {
                        msg = newName;
                        fileManageApi.rename(file, newName);
                    }
                }).negative(R.string.cancel).onNegative((dialog, which) -> dialog.dismiss()).show();
    }

}
