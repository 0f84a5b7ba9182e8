/*
 * Downloads one file from the device into the session's download folder and opens it with an
 * ACTION_VIEW intent, while a dialog shows a progress ring and a cancel button. The file comes
 * either from a single OneFile or from a list at a given position. The constructor shows the
 * dialog. doDownload then builds the local name from the file's base name, modification time and
 * size. If a file with that name already exists, it is opened at once. Otherwise a HandlerThread
 * runs downloadFile, whose listener renames and opens the result. dismiss also stops the transfer
 * and deletes its temporary file.
 */
package com.lenovo.smbedgeserver.widget.popupview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.DownloadFileOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.glide.CircleProgressView;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;
import com.lenovo.smbedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.smbedgeserver.model.transfer.DownloadElement;
import com.lenovo.smbedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.MIMETypeUtils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载并打开文件的弹出窗口
 */

public class DownloadView {

    private static final String TAG = "DownloadView";
    private Dialog dialog;
    private Button mMiddleBtn;

    /**
     * Set by the first constructor. With the list constructor it stays null until it is resolved
     * from mFileList at downPosition.
     */
    private OneFile mDownloadFile = null;
    private MyBaseActivity mContext;
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    private int downPosition;
    /**
     * Created once and reused by later downloadFile calls. dismiss clears downloadFileApi but
     * keeps this element.
     */
    private DownloadElement downloadElement = null;
    private DownloadFileOneDeviceApi downloadFileApi = null;
    private CircleProgressView progressView;
    private String localFilename;
    /**
     * Ends with "/Files/", so file names are appended to it directly, without a separator.
     */
    private String savePath;

    public DownloadView(MyBaseActivity context, OneFile oneFile) {
        // A null activity or file makes the constructor return before inView, so no dialog is
        // created.
        if (context == null || oneFile == null) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "UpgradePopupView: context == null");
            return;
        }
        mContext = context;
        mDownloadFile = oneFile;

        inView(mContext);
    }

    public DownloadView(MyBaseActivity context, ArrayList<OneFile> mDatas, int i) {
        // An empty list is handled the same way as a null activity.
        if (context == null || EmptyUtils.isEmpty(mDatas)) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "UpgradePopupView: context == null");
            return;
        }
        mContext = context;
        downPosition = i;
        mFileList.addAll(mDatas);

        inView(mContext);
    }

    private void downloadFile() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (mDownloadFile == null) {
            // downPosition must be a valid index into mFileList when the download starts.
            mDownloadFile = mFileList.get(downPosition);
        }
        if (downloadElement == null) {
            downloadElement = new DownloadElement(mDownloadFile, savePath);
        }
        downloadElement.setCheck(false);
        if (downloadFileApi == null) {
            downloadFileApi = new DownloadFileOneDeviceApi(loginSession, downloadElement);
        }

        downloadFileApi.setOnDownloadFileListener(new OnTransferFileListener<DownloadElement>() {

            @Override
            public void onStart(String path, DownloadElement downloadElement) {

            }

            @Override
            public void onComplete(String path, DownloadElement downloadElement) {
                // The percent is computed in long arithmetic before the cast. For example, 512 of
                // 2048 bytes gives 51200 / 2048 = 25. A size of 0 counts as 100 so the division is
                // skipped.
                int progress = (int) (downloadElement.getSize() == 0 ? 100 : downloadElement.getLength() * 100 / downloadElement.getSize());
                if (progress == 100 || downloadElement.getState().equals(TransferState.COMPLETE)) {
                    updateUi(100);
                    // The finished file is expected under the device file's name inside savePath.
                    // It is renamed to localFilename so that a later doDownload finds it; if the
                    // rename fails, the old file is opened instead.
                    File oldFile = new File(savePath + mDownloadFile.getName());
                    File newFile = new File(savePath + localFilename);
                    File tFile = oldFile;
                    if (oldFile.renameTo(newFile)) {
                        tFile = newFile;
                    }
                    openFile(tFile);
                }
                // Runs whether or not the transfer finished, so the dialog closes and the
                // transfer's temporary file is removed in both cases.
                dismiss();
            }

            @Override
            public void onTransmission(String path, DownloadElement downloadElement) {
                // Same percent formula as in onComplete.
                int progress = (int) (downloadElement.getSize() == 0 ? 100 : downloadElement.getLength() * 100 / downloadElement.getSize());
                updateUi(progress);
            }
        });
        downloadFileApi.download(false);
    }

    private void inView(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View view = factory.inflate(R.layout.layout_download_view, null);

        TextView title = view.findViewById(R.id.txt_dialog_title);
        title.setText(R.string.txt_download_open);

        mMiddleBtn = view.findViewById(R.id.btn_dialog_mid);
        // Cancel: the transfer is stopped, the dialog is closed, and then the listener gets the
        // button. mListener must be set before the button can be pressed.
        mMiddleBtn.setOnClickListener(v -> {
            if (downloadFileApi != null) downloadFileApi.stopDownload();
            dismiss();
            mListener.onItemClick(mMiddleBtn);
        });
        progressView = view.findViewById(R.id.progress_download);
        dialog = new Dialog(context, R.style.LenovoDialogTheme);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(DisplayUtil.dip2px(context, 38.0F), 0, DisplayUtil.dip2px(context, 38.0F), 0);
        }
        WindowManager.LayoutParams params = window != null ? window.getAttributes() : null;
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (window != null) {
            window.setAttributes(params);
        }
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        if (!mContext.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * The MIME type comes from the file name's extension. FLAG_ACTIVITY_NEW_TASK is needed because
     * the activity is started from the application context, not from an activity.
     */
    private void openFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String type = MIMETypeUtils.getMIMEType(file.getName());
            intent.setDataAndType(Uri.fromFile(file), type);

            MyApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
        }
    }

    private void updateUi(int progress) {

        // Posts the change to the UI thread, because transfer callbacks can arrive off the main
        // thread.
        mContext.runOnUiThread(() -> {
            progressView.setProgress(progress);
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The API is stopped and set to null, so a second dismiss skips this block. The temporary
        // file is looked up at the element's toPath plus tmpName.
        if (downloadFileApi != null) {
            downloadFileApi.stopDownload();
            downloadFileApi = null;
            if (downloadElement != null) {
                try {
                    String path = downloadElement.getToPath() + File.separator + downloadElement.getTmpName();
                    DeleteFileApi api = new DeleteFileApi();
                    File file = new File(path);

                    api.delete(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void doDownload() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (mDownloadFile == null) {
            mDownloadFile = mFileList.get(downPosition);
        }
        // Reads the session's download path, so a login session must exist before this is called.
        savePath = loginSession.getDownloadPath() + "/Files/";
        String fileName = "";
        String prefix = "";
        // Only the last path segment is used. For example, "docs/report.pdf" gives fileName
        // "report" and prefix ".pdf", so localFilename is "report-" + formatted time + "_" +
        // formatted size + ".pdf". With no dot in the name, both parts stay empty, and the local
        // name starts with "-" and has no base name.
        String fname = new File(mDownloadFile.getName()).getName();
        if (fname.lastIndexOf(".") >= 0) {
            fileName = fname.substring(0, fname.lastIndexOf("."));
            prefix = fname.substring(fname.lastIndexOf("."));
        }
        localFilename = fileName + "-" + FileUtils.fmtDownloadTime(mDownloadFile.getModTime()) + "_" + FileUtils.fmtFileSize(mDownloadFile.getSize()) + prefix;
        File localFile = new File(savePath + localFilename);
        // A copy with the same name, time and size is opened at once, without contacting the
        // device.
        if (localFile.exists()) {
            updateUi(100);
            openFile(localFile);
            dismiss();
        } else {
            // downloadFile runs on its own looper thread, not on the caller's thread. The message
            // is sent with no delay, and quitSafely still delivers messages already due. The
            // thread therefore handles this message and then ends.
            HandlerThread thread = new HandlerThread("downloadFile");
            thread.start();
            Handler childHandler = new Handler(thread.getLooper(), new ChildCallback());
            Message message = new Message();
            message.what = 1;
            childHandler.sendMessage(message);
            thread.quitSafely();
        }
    }

    private class ChildCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 1 starts a download; returning false lets the handler go on with its
            // own default handling.
            if (msg.what == 1) {
                downloadFile();
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Button button);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mListener = listener;

    }
}
