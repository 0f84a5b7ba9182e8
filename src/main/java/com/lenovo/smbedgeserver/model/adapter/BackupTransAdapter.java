/*
 * Renders a sectioned list of backup jobs. Section headers come from one layout and job rows from
 * another. Each row picks an icon from the backup type. It shows "completed" when no items remain.
 * Otherwise it shows a progress bar, a done/total counter and a status label chosen from the job's
 * transfer state. Rows are recycled, so every bind sets the visibility of the views it uses
 * instead of relying on layout defaults.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.BackupTrans;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TransBackupSection;
import com.lenovo.smbedgeserver.model.transfer.TransferState;

import java.util.List;

public class BackupTransAdapter extends BaseSectionQuickAdapter<TransBackupSection, BaseViewHolder> {

    private final Context context;


    /**
     * The count from the backup job is treated as the number of items still left, so progress and
     * the counter are both worked out as total minus count.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, TransBackupSection section) {

        ProgressBar progressBar = baseViewHolder.getView(R.id.progress_speed);
        BackupTrans backupTrans = section.getBackupTrans();
        String name = backupTrans.getBackupName();
        // The size slot is never used for backups and is always hidden.
        baseViewHolder.setGone(R.id.tv_item_space, true);
        int backupType = backupTrans.getBackupType();
        // Types outside 0–5 keep this folder icon as the default.
        int icRes = R.drawable.icon_trans_folder;
        switch (backupType) {
            case 0:
                icRes = R.drawable.icon_trans_folder;
                break;
            case 1:
                icRes = R.drawable.icon_trans_pic;
                break;
            case 2:
                icRes = R.drawable.icon_trans_video;
                break;
            case 3:
                icRes = R.drawable.icon_trans_yinpin;
                break;
            case 4:
                icRes = R.drawable.icon_trans_file;
                break;
            case 5:
                icRes = R.drawable.icon_trans_wechat;
                break;
        }

        baseViewHolder.setImageResource(R.id.iv_icon, icRes);
        // Default label, overridden below for completed jobs and for each handled state.
        baseViewHolder.setText(R.id.tv_status_action, R.string.txt_backup_ing);

        // Counter text of items done over total, clamped at zero. For example, total 10 and count
        // 4 gives "6/10".
        String callBack = Math.max(backupTrans.getTotal() - backupTrans.getCount(), 0) + "/" + backupTrans.getTotal();
        // Zero items left counts as finished: the label turns to "completed" and the speed,
        // progress and status-icon views are all hidden.
        if (backupTrans.getCount() == 0) {
            baseViewHolder.setText(R.id.tv_status_action, R.string.completed);
            baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));

            baseViewHolder.setGone(R.id.tv_speed, true);
            baseViewHolder.setGone(R.id.progress_speed, true);
            baseViewHolder.setGone(R.id.icon_status, true);
            baseViewHolder.setGone(R.id.layout_icon_status, true);
        } else {
            // States not matched by the switch keep the pause icon and the default "backing up"
            // label.
            int icon = R.drawable.icon_task_pause;
            TransferState state = backupTrans.getState();

            // Re-shown because a recycled row may last have displayed a completed job with these
            // views hidden.
            baseViewHolder.setGone(R.id.icon_status, false);
            baseViewHolder.setGone(R.id.layout_icon_status, false);
            switch (state) {
                case START:
                    // The normal progress drawable is set again because a recycled row may still
                    // carry the pause drawable.
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed));
                    baseViewHolder.setGone(R.id.progress_speed, false);
                    progressBar.setProgress(getLoadRatio(backupTrans));
                    baseViewHolder.setText(R.id.tv_speed, callBack);
                    baseViewHolder.setGone(R.id.tv_speed, false);
                    baseViewHolder.setText(R.id.tv_status_action, R.string.txt_backup_ing);
                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));
                    break;
                case PAUSE:
                    // Paused rows switch to the pause-styled drawable, hide the counter and offer
                    // a start icon.
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed_pause));
                    baseViewHolder.setGone(R.id.tv_speed, true);
                    icon = R.drawable.icon_task_start;
                    baseViewHolder.setText(R.id.tv_status_action, R.string.txt_stopped);
                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_EBB973));
                    break;

                case NOT_WIFI:
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed));
                    baseViewHolder.setGone(R.id.progress_speed, false);
                    progressBar.setProgress(getLoadRatio(backupTrans));
                    baseViewHolder.setText(R.id.tv_speed, callBack);
                    // The counter text is filled in but kept hidden while waiting for Wi-Fi.
                    baseViewHolder.setGone(R.id.tv_speed, true);
                    baseViewHolder.setText(R.id.tv_status_action, R.string.txt_backup_no_wifi);
                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));

                    icon = R.drawable.icon_task_start;
                    break;
                case NOT_NETWORK:
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progressbar_speed));
                    baseViewHolder.setGone(R.id.progress_speed, false);
                    progressBar.setProgress(getLoadRatio(backupTrans));
                    baseViewHolder.setText(R.id.tv_speed, callBack);
                    // As with the no-Wi-Fi case, the counter is set but hidden, and a start icon
                    // is offered.
                    baseViewHolder.setGone(R.id.tv_speed, true);
                    baseViewHolder.setText(R.id.tv_status_action, R.string.txt_backup_no_network);
                    baseViewHolder.setTextColor(R.id.tv_status_action, ContextCompat.getColor(context, R.color.color_40_271C0C));

                    icon = R.drawable.icon_task_start;
                    break;
            }
            baseViewHolder.setImageResource(R.id.icon_status, icon);
        }
        baseViewHolder.setText(R.id.tv_filename, name);

    }


    @Override
    protected void convertHeader(BaseViewHolder helper, TransBackupSection item) {
        helper.setText(R.id.tv_header_left, item.getHeader());
        // When header control is disabled, the right-hand header text is blanked so a recycled
        // header shows no stale control title.
        if (!item.isEnableHeaderControl()) {
            helper.setText(R.id.tv_header_right, "");
        }

    }

    public BackupTransAdapter(Context context, List<TransBackupSection> data) {
        super(R.layout.layout_transfer_header, R.layout.item_recyclerview_transfer, data);
        this.context = context;
    }


    /**
     * Percent of items done, truncated to an int. For example, total 8 and count 3 gives (5/8)*100
     * = 62.5, which becomes 62. A total of 0 reports 100, and results above 100 are capped.
     */
    private int getLoadRatio(BackupTrans backupTrans) {
        float process = backupTrans.getCount();
        float total = backupTrans.getTotal();
        if (total == 0) {
            return 100;
        }
        int ratio = (int) (((total - process) / total) * 100);
        return ratio > 100 ? 100 : ratio;
    }

}
