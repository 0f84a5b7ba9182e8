/*
 * Shows a sectioned list of box transfers. Rows are either in-progress tasks, with a status label,
 * speed or failure text, a progress bar and an action icon, or finished records, with a timestamp
 * and size. Picture and video rows get thumbnails. Downloads load them from the device's thumbnail
 * URL through the login session, and uploads load them from the local source file. A header's
 * right-hand control opens a confirmation dialog. Confirming either pauses or resumes all box
 * downloads and uploads through the service, or clears stored records through the DAO. Views are
 * recycled, so each bind resets text, colour, visibility and images for both row kinds.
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
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TransferSection;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.TransferException;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.List;

public class BoxTransferAdapter extends BaseSectionQuickAdapter<TransferSection, BaseViewHolder> {

    private final Context context;
    /**
     * Used only by the header control, to pause or continue box downloads and uploads together.
     */
    private final OneSpaceService mService;
    /**
     * Decides the confirmation text and the record type cleared by clearAllRecord. It stays true
     * unless setUpload(false) is called.
     */
    private boolean isUpload = true;


    /**
     * Taken once at construction and reused for every thumbnail URL; clearAllRecord instead reads
     * the session again at click time.
     */
    private final LoginSession mLoginSession;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TransferSection section) {

        ProgressBar progressBar = baseViewHolder.getView(R.id.progress_speed);
        BaseTransferElement transferElement = section.getTransferElement();
        String name = transferElement.getSrcName();
        String sizeTxt = Utils.formatSize(transferElement.getSize());
        ImageView fileIconImageView = baseViewHolder.itemView.findViewById(R.id.iv_icon);

        // Rows that are not records are live tasks; records take the else branch.
        if (!transferElement.isRecord()) {

            //设置传输类型
            int transferTypeRes = transferElement.isDownload() ? R.string.downloading : R.string.uploading;
            baseViewHolder.setText(R.id.tv_status_action, transferTypeRes);

            //设置不同状态
            int icon = R.drawable.icon_task_pause;
            TransferState state = transferElement.getState();
            // Stays empty except in START, which shows a speed, and FAILED, which shows a reason
            // that may be null when no exception is recorded.
            String speed = "";
            switch (state) {
                case START:
                    //继续传输
                    icon = R.drawable.icon_task_pause;
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed));
                    transferTypeRes = transferElement.isDownload() ? R.string.downloading : R.string.uploading;

                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));
                    baseViewHolder.setText(R.id.tv_status_action, transferTypeRes);
                    // Bytes per second formatted by FileUtils, with "/s" appended.
                    speed = FileUtils.fmtFileSize(transferElement.getSpeed()) + "/s";
                    break;

                case CHECKING:// show checking
                    baseViewHolder.setText(R.id.tv_status_action, R.string.checking);

                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));

                    break;
                case FAILED:// show try again
                    icon = R.drawable.icon_task_try;
                    transferTypeRes = transferElement.isDownload() ? R.string.download_failed : R.string.upload_failed;

                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.red));
                    baseViewHolder.setText(R.id.tv_status_action, transferTypeRes);
                    // The failure reason is shown in the speed slot.
                    speed = getFailedInfo(transferElement);

                    break;
                case WAIT:
                    baseViewHolder.setText(R.id.tv_status_action, R.string.waiting);
                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));

                    break;
                case PAUSE:
                    icon = R.drawable.icon_task_start;
                    // START sets the normal drawable again, so a recycled row does not keep this
                    // pause styling.
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed_pause));
                    baseViewHolder.setText(R.id.tv_status_action, R.string.txt_stopped);
                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_EBB973));
                    break;

            }
            baseViewHolder.setText(R.id.tv_filename, name);
            baseViewHolder.setText(R.id.tv_item_space, sizeTxt);
            // All live-row views are made visible again because the recycled view may last have
            // shown a record with them hidden.
            baseViewHolder.setGone(R.id.tv_speed, false);
            baseViewHolder.setText(R.id.tv_speed, speed);
            baseViewHolder.setImageResource(R.id.icon_status, icon);
            progressBar.setProgress(getLoadRatio(transferElement));
            baseViewHolder.setGone(R.id.progress_speed, false);
            baseViewHolder.setGone(R.id.icon_status, false);
            baseViewHolder.setGone(R.id.tv_status_action, false);
        } else {
            // Records show their completion time in the status slot, formatted to minute
            // precision.
            String time = FileUtils.formatTime(transferElement.getTime(), "yyyy-MM-dd HH:mm");
            baseViewHolder.setText(R.id.tv_filename, name);
            baseViewHolder.setText(R.id.tv_status_action, time);
            baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));
            // Records show the file size in the speed slot, and hide the progress bar and action
            // icon.
            baseViewHolder.setText(R.id.tv_speed, sizeTxt);
            baseViewHolder.setGone(R.id.tv_speed, false);
            baseViewHolder.setGone(R.id.progress_speed, true);
            baseViewHolder.setGone(R.id.icon_status, true);


        }

        // Thumbnails are used only for names recognized as picture or video. Everything else gets
        // a type icon from the file name.
        if(FileUtils.isPictureOrVideo(transferElement.getSrcName())){
            if (transferElement.isDownload()){
                // The thumbnail is requested from the device by the remote source path, using the
                // session captured at construction.
                String url = OneDeviceApi.genThumbnailUrl(mLoginSession, transferElement.getSrcPath());

                if (FileUtils.isPictureFile(transferElement.getSrcName())){
                    Glide.with(context)
                            .load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.file_icon_pic).error(R.drawable.file_icon_pic).centerCrop())
                            .into(fileIconImageView);

                }else if(FileUtils.isVideoFile(transferElement.getSrcName())){
                    Glide.with(context)
                            .load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.file_icon_video).error(R.drawable.file_icon_video).centerCrop())
                            .into(fileIconImageView);

                }
            }else {
                showFileIcon(fileIconImageView,transferElement.getSrcPath());

            }

        }else {
            // Cancels any Glide load still bound to this recycled view, so a late thumbnail cannot
            // replace the type icon set next.
            Glide.with(context).clear(fileIconImageView);
            baseViewHolder.setImageResource(R.id.iv_icon, FileUtils.fmtFileIcon(name));

        }
    }


    @Override
    protected void convertHeader(BaseViewHolder helper, TransferSection item) {
        TextView ctrlTitle = helper.getView(R.id.tv_header_right);
        helper.setText(R.id.tv_header_left, item.getHeader());
        if (item.isEnableHeaderControl()) {
            // The right-hand control is hidden unless this is a record header.
            helper.setGone(R.id.tv_header_right, !item.isRecordHeader());
            helper.setText(R.id.tv_header_right, item.getCtrlTitle());
            // One listener serves both header kinds. Record headers clear stored records, and
            // other headers pause or resume all tasks.
            ctrlTitle.setOnClickListener(view -> {
                if (!item.isRecordHeader()) {
                    pauseOrResumeAllTask(item);
                } else {
                    clearAllRecord();
                }
            });
        } else {
            helper.setText(R.id.tv_header_right, "");
        }
    }

    public BoxTransferAdapter(Context context, OneSpaceService mService, List<TransferSection> data) {
        super(R.layout.layout_transfer_header, R.layout.item_recyclerview_transfer, data);
        this.context = context;
        this.mService = mService;
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    /**
     * Asks for confirmation, then clears stored records for the current user and device. It shows
     * a success or failure toast from the DAO's result.
     */
    private void clearAllRecord() {
        int tip = isUpload ? R.string.confirm_clear_all : R.string.confirm_delete;
        // Upload mode clears record type 2, and any other mode clears type 1.
        int type = isUpload ? 2 : 1;
        new LenovoDialog.Builder(context).title(tip)
            .positive(R.string.confirm).onPositive((LenovoDialog dialogInterface, DialogAction dialogAction) -> {
                dialogInterface.dismiss();
                // The user ID and device serial are read fresh from the login manager at confirm
                // time.
                boolean isOk = SafeBoxTransferDao.clear(LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue(), LoginManage.getInstance().getLoginSession().getDevice().getSn(), type, true);
                if (isOk) {
                    ToastHelper.showToast(R.string.tip_clear_success);
                } else {
                    ToastHelper.showToast(R.string.tip_clear_failed);
                }
            })
            .negative(R.string.cancel).show();
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * Maps a task's exception to a localized message. If Wi-Fi is unavailable when the row binds,
     * the element's exception is first overwritten with WIFI_UNAVAILABLE, which changes the stored
     * element as well as the text. Returns null for NONE and for any exception not listed.
     */
    private String getFailedInfo(BaseTransferElement element) {
        if (!Utils.isWifiAvailable(context)) {
            element.setException(TransferException.WIFI_UNAVAILABLE);
        }

        TransferException exception = element.getException();
        String msg = null;
        if (exception == TransferException.NONE) {
            return null;
        } else if (exception == TransferException.LOCAL_SPACE_INSUFFICIENT) {
            msg = context.getResources().getString(R.string.trans_local_space_insufficient);
        } else if (exception == TransferException.SERVER_SPACE_INSUFFICIENT) {
            msg = context.getResources().getString(R.string.trans_server_space_insufficient);
        } else if (exception == TransferException.FAILED_REQUEST_SERVER) {
            msg = context.getResources().getString(R.string.tip_request_failed);
        } else if (exception == TransferException.ENCODING_EXCEPTION) {
            msg = context.getResources().getString(R.string.trans_decoding_exception);
        } else if (exception == TransferException.IO_EXCEPTION) {
            msg = context.getResources().getString(R.string.trans_io_exception);
        } else if (exception == TransferException.FILE_NOT_FOUND) {
            // A missing file reads differently by direction: downloads use the touch-file message,
            // and uploads say the file was not found.
            if (element.isDownload()) {
                msg = context.getResources().getString(R.string.trans_touch_file_failed);
            } else {
                msg = context.getResources().getString(R.string.file_not_found);
            }
        } else if (exception == TransferException.SERVER_FILE_NOT_FOUND) {
            msg = context.getResources().getString(R.string.file_not_found);
        } else if (exception == TransferException.UNKNOWN_EXCEPTION) {
            msg = context.getResources().getString(R.string.trans_unknown_exception);
        } else if (exception == TransferException.SOCKET_TIMEOUT) {
            msg = context.getResources().getString(R.string.trans_socket_timeout);
        } else if (exception == TransferException.WIFI_UNAVAILABLE) {
            msg = context.getResources().getString(R.string.trans_wifi_connect_break);
        }
        return msg;
    }

    /**
     * Transferred length over size as a truncated percent, capped at 100. For example, 300 of 1200
     * bytes gives 25. With size 0, float division gives Infinity when the length is positive,
     * which is capped to 100, or NaN when the length is 0, which casts to 0.
     */
    private int getLoadRatio(BaseTransferElement element) {
        int ratio = (int) (((float) element.getLength() / (float) element.getSize()) * 100);
        return ratio > 100 ? 100 : ratio;
    }

    private void pauseOrResumeAllTask(TransferSection item) {
        // Pause or resume is chosen by comparing the header's control title with the localized
        // "stop" string, so the title must match it exactly.
        boolean isPause = item.getCtrlTitle().equals(context.getString(R.string.txt_stop));
        int tip = isPause ? R.string.tip_pause_all_transfer_task : R.string.tip_resume_all_transfer_task;

        new LenovoDialog.Builder(context).title(tip)
                .positive(R.string.confirm).onPositive((LenovoDialog dialogInterface, DialogAction dialogAction) -> {
                    dialogInterface.dismiss();
                    if (isPause) {
                        // Downloads and uploads are paused or resumed together, never one without
                        // the other.
                        mService.pauseBoxDownload();
                        mService.pauseBoxUpload();
                    } else {
                        mService.continueBoxDownload();
                        mService.continueBoxUpload();
                    }
                })
                .negative(R.string.cancel).show();
    }

    /**
     * Loads an upload's icon from its local path. GIFs, pictures and videos are loaded by Glide
     * from a file URI with a type placeholder; other paths get a folder icon for directories and a
     * type icon from the name otherwise.
     */
    private void showFileIcon(ImageView fileIconImageView, String srcPath) {
        LocalFile file = new LocalFile(new File(srcPath));

        if (FileUtils.isGifFile(file.getName())) {

            Glide.with(context)
                    .load(Uri.fromFile(file.getFile()))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_pic).error(R.drawable.file_icon_pic).centerCrop())
                    .into(fileIconImageView);
        } else if (FileUtils.isPictureFile(file.getName())) {

            Glide.with(context)
                    .load(Uri.fromFile(file.getFile()))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_pic).error(R.drawable.file_icon_pic).centerCrop())
                    .into(fileIconImageView);
        } else if (FileUtils.isVideoFile(file.getName())) {

            Glide.with(context)
                    .load(Uri.fromFile(file.getFile()))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_video).error(R.drawable.file_icon_video).centerCrop())
                    .into(fileIconImageView);
        } else {
            fileIconImageView.setImageResource(file.isDirectory() ? R.drawable.file_icon_folder : FileUtils.fmtFileIcon(file.getName()));
        }

    }

}
