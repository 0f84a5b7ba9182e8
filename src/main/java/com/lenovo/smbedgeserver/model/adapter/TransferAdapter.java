/*
 * Binds transfer tasks into a sectioned list: header rows carry a label and an optional right-side
 * control, and item rows show either an active task or a finished history record. For active
 * tasks, convert picks the status text, colour, icon and progress from the task state, and failed
 * tasks get a reason from getFailedInfo. A header click either clears the stored history, for the
 * mode set through setUpload, or asks the shared service to pause or continue every download and
 * upload after a confirmation dialog. Thumbnails come from the device for downloads and from the
 * local file for uploads.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.TransferException;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.List;

public class TransferAdapter extends BaseSectionQuickAdapter<TransferSection, BaseViewHolder> {

    /**
     * Captured once at construction and used only to build download thumbnail URLs; clearAllRecord
     * reads the current session again at click time.
     */
    private final LoginSession mLoginSession;
    private final boolean isSafeBox = false;
    /**
     * Set by setUpload and read by clearAllRecord to decide which history type is removed, so it
     * must be set before the user can press clear.
     */
    private boolean isUpload = true;
    private final Context context;
    /**
     * Receives the pause and continue calls for all downloads and uploads.
     */
    private final OneSpaceService mService;

    public TransferAdapter(Context context, OneSpaceService service, List<TransferSection> data) {
        // The first layout is for header rows, the second for task rows.
        super(R.layout.layout_transfer_header, R.layout.item_recyclerview_transfer, data);
        this.context = context;
        this.mService = service;
        this.mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, final TransferSection item) {
        TextView recordView = helper.getView(R.id.tv_header_right);
        helper.setText(R.id.tv_header_left, item.getHeader());
        if (item.isEnableHeaderControl()) {
            // The right control is gone unless this is a record header, so only the history
            // section shows it.
            helper.setGone(R.id.tv_header_right, !item.isRecordHeader());
            helper.setText(R.id.tv_header_right, item.getCtrlTitle());
            // The listener is set again on every bind, replacing the one left on a recycled
            // header.
            recordView.setOnClickListener(v -> {
                if (item.isRecordHeader()) {
                    clearAllRecord();
                } else {
                    pauseOrResumeAllTask(item);
                }
            });
        } else {
            // Headers without a control get empty text.
            helper.setText(R.id.tv_header_right, "");
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TransferSection item) {
        ProgressBar progressBar = helper.getView(R.id.progress_speed);
        BaseTransferElement transferElement = item.getTransferElement();
        String filename = transferElement.getSrcName();
        String size = Utils.formatSize(transferElement.getSize());
        ImageView ivIcon = helper.itemView.findViewById(R.id.iv_icon);
        // Records are finished entries; any other element is an active task with a state, speed
        // and progress.
        if (!transferElement.isRecord()) {
            // These defaults apply to any state not handled below; START and FAILED are the only
            // cases that fill statusText.
            int statusIconId = R.drawable.icon_task_pause;
            String statusText = "";
            // Default action label, which each handled state overwrites.
            helper.setText(R.id.tv_status_action, transferElement.isDownload() ?
                    R.string.downloading : R.string.uploading);
            switch (transferElement.getState()) {
                case WAIT:
                    statusIconId = R.drawable.icon_task_pause;
                    helper.setText(R.id.tv_status_action, R.string.waiting);
                    helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context,
                            R.color.color_40_271C0C));
                    break;
                case START:
                    statusIconId = R.drawable.icon_task_pause;
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                            R.drawable.bg_progressbar_speed));
                    int titleId = transferElement.isDownload() ? R.string.downloading :
                            R.string.uploading;
                    helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context,
                            R.color.color_40_271C0C));
                    helper.setText(R.id.tv_status_action, titleId);
                    // Only the running state shows throughput in the speed slot.
                    statusText = FileUtils.fmtFileSize(transferElement.getSpeed()) + "/s";
                    break;
                case CHECKING:
                    statusIconId = R.drawable.icon_task_pause;
                    helper.setText(R.id.tv_status_action, R.string.checking);
                    helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context,
                            R.color.color_40_271C0C));
                    break;
                case PAUSE:
                    // Paused tasks show the start icon instead of the pause icon and switch the
                    // bar to the paused drawable.
                    statusIconId = R.drawable.icon_task_start;
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                            R.drawable.bg_progressbar_speed_pause));
                    helper.setText(R.id.tv_status_action, R.string.txt_stopped);
                    helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context,
                            R.color.color_EBB973));
                    break;
                case FAILED:
                    statusIconId = R.drawable.icon_task_try;
                    int failedTitleId = transferElement.isDownload() ?
                            R.string.download_failed : R.string.upload_failed;
                    helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context,
                            R.color.red));
                    helper.setText(R.id.tv_status_action, failedTitleId);
                    // This may be null when no exception is recorded and Wi-Fi is available; a
                    // null text shows as empty.
                    statusText = getFailedInfo(transferElement);
                    break;
            }
            helper.setText(R.id.tv_filename, filename);
            helper.setText(R.id.tv_item_space, size);
            helper.setGone(R.id.tv_speed, false);
            helper.setText(R.id.tv_speed, statusText);
            helper.setImageResource(R.id.icon_status, statusIconId);
            // Progress is a 0 to 100 percentage from getLoadRatio.
            progressBar.setProgress(getLoadRatio(transferElement));
            helper.setGone(R.id.progress_speed, false);
            helper.setGone(R.id.icon_status, false);
            helper.setGone(R.id.tv_status_action, false);
        } else {
            // History rows reuse the status slot for the finish time and the speed slot for the
            // size, and they hide the progress bar and status icon.
            String statusText = FileUtils.formatTime(transferElement.getTime(), "yyyy-MM-dd HH:mm");
            helper.setText(R.id.tv_filename, filename);
            helper.setText(R.id.tv_status_action, statusText);
            helper.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context,
                    R.color.color_40_271C0C));
            helper.setText(R.id.tv_speed, size);
            helper.setGone(R.id.tv_speed, false);
            helper.setGone(R.id.progress_speed, true);
            helper.setGone(R.id.icon_status, true);
        }

        if (!FileUtils.isPictureOrVideo(transferElement.getSrcName())) {
            // Cancels any Glide load still pending on this recycled view so it cannot replace the
            // static icon set next.
            Glide.with(context).clear(ivIcon);
            helper.setImageResource(R.id.iv_icon, FileUtils.fmtFileIcon(filename));
        } else {
            if (transferElement.isDownload()) {
                // For downloads the source path is on the device, so the thumbnail URL is built
                // from it with the stored session.
                String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession,transferElement.getSrcPath());
                if (FileUtils.isPictureFile(transferElement.getSrcName()))
                    Glide.with(context)
                            .load(thumbnailUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.file_icon_pic)
                                    .error(R.drawable.file_icon_pic)
                                    .centerCrop())
                            .into(ivIcon);
                else if (FileUtils.isVideoFile(transferElement.getSrcName()))
                    Glide.with(context)
                            .load(thumbnailUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.file_icon_video)
                                    .error(R.drawable.file_icon_video)
                                    .centerCrop())
                            .into(ivIcon);
            } else {
                // For uploads the source path is a local file, so the preview is loaded from disk.
                showFileIcon(ivIcon, transferElement.getSrcPath());
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the stored history of the current mode for the signed-in
     * user and device, passing 2 in upload mode and 1 otherwise. A toast reports whether the DAO
     * call succeeded.
     */
    private void clearAllRecord() {
        int type = isUpload ? 2 : 1;
        new LenovoDialog.Builder(context)
                .title(R.string.confirm_clear_all)
                .positive(R.string.confirm)
                .onPositive((shareDialog, which) -> {
                    // The dialog closes before the clear runs, so the toast shows after it.
                    shareDialog.dismiss();
                    if (TransferHistoryDao.clear(LoginManage.getInstance().getLoginSession().getUserInfo().getUid(), LoginManage.getInstance().getLoginSession().getDevice().getSn(), type, true))
                        ToastHelper.showToast(R.string.tip_clear_success);
                    else ToastHelper.showToast(R.string.tip_clear_failed);
                })
                .negative(R.string.cancel)
                .show();
    }

    /**
     * Maps the element's stored exception to a localized message, or returns null for NONE.
     */
    private String getFailedInfo(BaseTransferElement element) {
        // Without Wi-Fi the stored exception is overwritten on the element itself, so the row
        // reports the broken Wi-Fi link whatever failed, and the element keeps that value
        // afterwards.
        if (!Utils.isWifiAvailable(context)) element.setException(TransferException.WIFI_UNAVAILABLE);
        String info = null;
        if (element.getException() == TransferException.NONE)
            return null;
        else if (element.getException() == TransferException.LOCAL_SPACE_INSUFFICIENT)
            info = context.getResources().getString(R.string.trans_local_space_insufficient);
        else if (element.getException() == TransferException.SERVER_SPACE_INSUFFICIENT)
            info = context.getResources().getString(R.string.trans_server_space_insufficient);
        else if (element.getException() == TransferException.FAILED_REQUEST_SERVER)
            info = context.getResources().getString(R.string.tip_request_failed);
        else if (element.getException() == TransferException.ENCODING_EXCEPTION)
            info = context.getResources().getString(R.string.trans_decoding_exception);
        else if (element.getException() == TransferException.IO_EXCEPTION)
            info = context.getResources().getString(R.string.trans_io_exception);
        else if (element.getException() == TransferException.FILE_NOT_FOUND)
            info = element.isDownload() ? context.getResources().getString(R.string.trans_touch_file_failed) : context.getResources().getString(R.string.file_not_found);
        else if (element.getException() == TransferException.SERVER_FILE_NOT_FOUND)
            info = context.getResources().getString(R.string.file_not_found);
        else if (element.getException() == TransferException.UNKNOWN_EXCEPTION)
            info = context.getResources().getString(R.string.trans_unknown_exception);
        else if (element.getException() == TransferException.SOCKET_TIMEOUT)
            info = context.getResources().getString(R.string.trans_socket_timeout);
        else if (element.getException() == TransferException.WIFI_UNAVAILABLE)
            info = context.getResources().getString(R.string.trans_wifi_connect_break);
        // Exceptions not listed above leave info null.
        return info;
    }

    /**
     * Percent of bytes done, computed in float, truncated and capped at 100. For example, length
     * 250 and size 1000 give 0.25 * 100 = 25. When size is 0, length 0 gives NaN, which casts to
     * 0; any other length gives infinity, which casts to Integer.MAX_VALUE and is capped to 100.
     */
    private int getLoadRatio(BaseTransferElement element) {
        int loadedRatio = (int) (element.getLength() * 1f / element.getSize() * 100);
        return loadedRatio > 100 ? 100 : loadedRatio;
    }

    private void pauseOrResumeAllTask(final TransferSection section) {
        // The action comes from the header's control text: if it equals the localized stop string
        // it pauses everything, otherwise it resumes everything. The section's title must
        // therefore be built from the same resource.
        boolean isStopAll = section.getCtrlTitle().equals(context.getString(R.string.txt_stop));
        int title = isStopAll ? R.string.tip_pause_all_transfer_task : R.string.tip_resume_all_transfer_task;
        new LenovoDialog.Builder(context)
                .title(title)
                .positive(R.string.confirm)
                .onPositive((shareDialog, which) -> {
                    shareDialog.dismiss();
                    // Both directions are paused or continued together, whatever isUpload holds.
                    if (isStopAll) {
                        mService.pauseDownload();
                        mService.pauseUpload();
                    } else {
                        mService.continueDownload();
                        mService.continueUpload();
                    }
                })
                .negative(R.string.cancel)
                .show();
    }

    /**
     * Chooses a local preview for the file at path. GIFs and pictures load with the picture
     * placeholder, videos with the video placeholder, and anything else gets a static folder or
     * type icon.
     */
    private void showFileIcon(ImageView icon, String path) {
        LocalFile file = new LocalFile(new File(path));
        // The GIF test comes first, and its options match the picture branch.
        if (FileUtils.isGifFile(file.getName())) {
            Glide.with(context)
                    .load(Uri.fromFile(file.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic)
                            .centerCrop())
                    .into(icon);
        } else if (FileUtils.isPictureFile(file.getName())) {
            Glide.with(context)
                    .load(Uri.fromFile(file.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic)
                            .centerCrop())
                    .into(icon);
        } else if (FileUtils.isVideoFile(file.getName())) {
            Glide.with(context)
                    .load(Uri.fromFile(file.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_video)
                            .error(R.drawable.file_icon_video)
                            .centerCrop())
                    .into(icon);
        } else {
            // Directories get the folder icon; other files get an icon chosen from the name.
            icon.setImageResource(file.isDirectory() ? R.drawable.file_icon_folder : FileUtils.fmtFileIcon(file.getName()));
        }
    }

    /**
     * Sets the mode used by clearAllRecord; it does not change how rows are bound.
     */
    public void setUpload(boolean upload) {
        this.isUpload = upload;
    }

}
