/*
 * Shows a dialog with a circular progress ring while an app update package is fetched, then checks
 * the file's MD5 against the hash from the update info. On a match it installs the file; on a
 * mismatch it deletes it. Either way it reports through OnDismissListener. The constructor builds
 * and shows the dialog, and downloadApk then does the work. If a file with the same name is
 * already in the download folder, downloadApk checks that file and skips the download. Every
 * outcome dismisses the dialog and calls mListener, so the listener has to be set before
 * downloadApk runs.
 */
package com.lenovo.smbedgeserver.widget.popupview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.glide.CircleProgressView;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;
import com.lenovo.smbedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.smbedgeserver.model.serverapi.bean.AppUpdateInfo;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.DownloadUtils;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.InstallUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.MD5Utils;

import java.io.File;

import me.jessyan.progressmanager.body.ProgressInfo;

public class AppDownloadView {
    private static final String TAG = "AppDownloadView";
    private final String appDownloadUrl;
    /**
     * Expected hash, compared with String.equals against MD5Utils.getFileMD5 of the local file.
     */
    private final String appMd5;
    private Dialog dialog;
    private TextView mSpeedTv;
    private CircleProgressView progressView;

    private MyBaseActivity mContext;

    public AppDownloadView(MyBaseActivity context, AppUpdateInfo appUpdateInfo) {
        appDownloadUrl = appUpdateInfo.getUrl();
        appMd5 = appUpdateInfo.getMd5();
        mContext = context;
        // If the activity or the URL is null, this returns before inView, so dialog, mSpeedTv and
        // progressView stay null.
        if (mContext == null || appDownloadUrl == null) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "UpgradePopupView: context == null");
            return;
        }
        inView(mContext);
    }

    private void inView(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        // The parent is null because setContentView below gives the view its parent in the dialog
        // window.
        @SuppressLint("InflateParams") View view = factory.inflate(R.layout.layout_app_download_view, null);
        mSpeedTv = view.findViewById(R.id.txt_dialog_speed);
        progressView = view.findViewById(R.id.progress_download);
        dialog = new Dialog(context, R.style.LenovoDialogTheme);
        Window window = dialog.getWindow();
        if (window != null) {
            // The 38dp left and right padding on the decor view keeps the dialog off the screen
            // edges, even though its width is set to MATCH_PARENT.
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
        // The back key can cancel the dialog, but touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // The dialog is shown only while the activity is alive, because showing a dialog on a
        // destroyed activity's window fails.
        if (!mContext.isDestroyed()) {
            dialog.show();
        }
    }

    private void updateUi(int progress) {
        // Posts the change to the UI thread, so download callbacks can call this from any thread.
        mContext.runOnUiThread(() -> progressView.setProgress(progress));
    }

    public void dismiss() {
        // Because of this guard, dismiss can be called more than once, or when the constructor
        // returned early and no dialog exists.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private InstallUtils mInstallUtil;

    public void downloadApk() {
        // The local file name is the text after the last '/' in the URL, so a URL ending in
        // "/files/app.apk" gives "app.apk".
        String subPath = appDownloadUrl.substring(appDownloadUrl.lastIndexOf("/") + 1);
        String savePath = Constants.PHONE_DOWNLOAD_DIR;
        File dest = new File(savePath);
        if (!dest.exists()) dest.mkdirs();

        String fullPath = savePath + File.separator + subPath;
        mInstallUtil = new InstallUtils(mContext, fullPath);
        File localFile = new File(fullPath);
        // An existing file with this name is treated as a finished download. The ring is set to
        // full and the MD5 is checked. A match installs the file. A mismatch deletes it and
        // reports (true, false), and no new download is started in this call.
        if (localFile.exists()) {
            updateUi(100);
            String md5 = MD5Utils.getFileMD5(localFile);
            if (md5.equals(appMd5)) {
                mInstallUtil.install();
                dismiss();
                mListener.onDismiss(true, true);
            } else {
                DeleteFileApi api = new DeleteFileApi();
                if (localFile.exists()) api.delete(localFile);
                dismiss();
                mListener.onDismiss(true, false);
            }
        } else {
            File saveDir =
                    new File(savePath);
            if (!saveDir.exists()) saveDir.mkdirs();
            // The target is savePath plus subPath, which is the same location as localFile, so the
            // MD5 check in the callbacks reads the file just written.
            DownloadUtils.getInstance().download(appDownloadUrl, savePath, subPath, new DownloadUtils.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    updateUi(100);
                    mSpeedTv.setText(R.string.txt_download_success);
                    // The 1.5 s delay leaves the full ring and the success text on screen before
                    // the hash check closes the dialog.
                    new Handler().postDelayed(() -> {
                        String md5 = MD5Utils.getFileMD5(localFile);
                        if (md5.equals(appMd5)) {
                            dismiss();
                            mInstallUtil.install();
                            mListener.onDismiss(true, true);
                        } else {
                            DeleteFileApi api = new DeleteFileApi();
                            if (localFile.exists()) api.delete(localFile);
                            dismiss();
                            mListener.onDismiss(true, false);
                        }
                    }, 1500);
                }

                @Override
                @SuppressLint("StringFormatMatches")
                public void onDownloading(ProgressInfo progressInfo) {
                    int progress = progressInfo.getPercent();

                    updateUi(progress);

                    // While the transfer runs, the speed is shown. A positive byte rate is
                    // formatted by fmtFileSize; 0 or a negative value is passed to the format
                    // string as the raw number.
                    if (!progressInfo.isFinish()) {
                        long speedStr = progressInfo.getSpeed();
                        String speed;
                        speed = String.format(mContext.getResources().getString(R.string.txt_app_downloading), speedStr > 0 ? FileUtils.fmtFileSize(speedStr) : speedStr);
                        mSpeedTv.setText(speed);
                    } else {
                        mSpeedTv.setText(R.string.txt_download_success);
                    }
                }

                @Override
                public void onDownloadFailed() {
                    mSpeedTv.setText(R.string.txt_app_update_fail);
                    // The partial file is deleted. Otherwise the next downloadApk would find it at
                    // fullPath and run the hash check on an incomplete file.
                    DeleteFileApi api = new DeleteFileApi();
                    if (localFile.exists()) api.delete(localFile);
                    // Posted on the main looper after 2 s, so the failure text can be read before
                    // the dialog closes. The listener then gets false for isDownload.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        dismiss();
                        mListener.onDismiss(false, true);
                    }, 2000);
                }
            });
        }
    }

    /**
     * On the hash-check paths, isDownload is true and isDownloadSuccess tells whether the MD5
     * matched. The failure path passes false for isDownload.
     */
    public interface OnDismissListener {
        void onDismiss(Boolean isDownload, Boolean isDownloadSuccess);
    }

    private OnDismissListener mListener;

    public void setOnDismissListener(final OnDismissListener listener) {
        this.mListener = listener;
    }
}
