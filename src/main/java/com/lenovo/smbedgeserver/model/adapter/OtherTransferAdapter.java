/*
 * Lists copy and move tasks from the device in sections, with rows showing progress or final
 * state, the source name and file count, and an end time. Headers may carry a clear-all control.
 * The caller passes finished tasks to setFinishedTaskList, which keeps their pids. The header
 * control asks for confirmation in a dialog, then has TaskManageOneDeviceApi delete all those pids
 * using the session captured at construction. The outcome of that delete is reported only by
 * toast; this adapter does not change its own list.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.transfer.TaskManageOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.backup.OtherTransferSection;
import com.lenovo.smbedgeserver.model.transfer.OtherTransferElement;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OtherTransferAdapter extends BaseSectionQuickAdapter<OtherTransferSection, BaseViewHolder> {

    private final Context context;
    /**
     * Read from LoginManage once in the constructor, so a later login is not seen by this adapter.
     */
    private final LoginSession mLoginSession;
    /**
     * Pids of finished tasks, filled only by setFinishedTaskList and sent in full by
     * clearAllRecord.
     */
    private final ArrayList<String> pidList = new ArrayList<>();


    @Override
    protected void convert(BaseViewHolder baseViewHolder, OtherTransferSection section) {
        OtherTransferElement taskElement = section.getTransferElement();
        int state = taskElement.getState();
        long total = taskElement.getSize();
        long loaded = taskElement.getLength();
        // Integer percent in long arithmetic, for example 512 loaded of 1024 gives 100*512/1024 =
        // 50; a total of 0 keeps it 0. This value drives the text, while the bar uses
        // getLoadRatio.
        long ratio = 0;
        if (total > 0) {
            ratio = 100 * loaded / total;
        }

        ProgressBar progressBar = baseViewHolder.getView(R.id.progress_speed);
        progressBar.setVisibility(View.VISIBLE);
        TextView tvPercent = baseViewHolder.getView(R.id.tv_percent);
        tvPercent.setVisibility(View.VISIBLE);
        // Bar and percent are first made visible for every row, so a state not handled by the
        // switch keeps this default look.
        progressBar.setProgress(this.getLoadRatio(taskElement));
        // Colour is reset on each bind because failed rows turn it red and row views are recycled.
        baseViewHolder.setTextColor(R.id.tv_percent, ContextCompat.getColor(this.context, R.color.color_EBB973));
        switch (state) {
            case 0:
            case 1:
                baseViewHolder.setGone(R.id.tv_path, true);
                tvPercent.setVisibility(View.GONE);
                String progressStr;
                // A type of "mv" in any letter case picks the move label; any other type picks the
                // copy label.
                if ("mv".equalsIgnoreCase(taskElement.getType())) {
                    progressStr = this.context.getString(R.string.file_manage_move);
                } else {
                    progressStr = this.context.getString(R.string.file_manage_copy);
                }

                // At 100 or more, a fixed full-percent string replaces the computed number.
                if (ratio >= 100L) {
                    progressStr = MessageFormat.format("{0}{1}", progressStr, this.context.getString(R.string.txt_100_percent));
                    tvPercent.setText(progressStr);
                } else {
                    progressStr = MessageFormat.format("{0}{1}%", progressStr, ratio);
                    tvPercent.setText(progressStr);
                }
                break;
            case 3:
                // 状态3-取消
                baseViewHolder.setGone(R.id.tv_path, false);
                tvPercent.setText(this.context.getString(R.string.txt_cancel));
                tvPercent.setVisibility(View.VISIBLE);
                break;
            // State 4 shows the time line and hides both the bar and the percent text.
            case 4:
                baseViewHolder.setGone(R.id.tv_path, false);
                progressBar.setVisibility(View.GONE);
                tvPercent.setVisibility(View.GONE);
                break;
            case -1:
                // 状态-1-失败
                baseViewHolder.setGone(R.id.tv_path, true);
                tvPercent.setVisibility(View.VISIBLE);
                // A task-level error code is used first, then per-file failures, and otherwise a
                // generic failure label.
                if (taskElement.getErrCode() != 0) {
                    tvPercent.setText(HttpErrorNo.getDeviceMsg(taskElement.getErrCode(), this.context.getString(R.string.txt_failed)));
                    progressBar.setVisibility(View.GONE);
                } else if (taskElement.getErrCode() == 0 && !EmptyUtils.isEmpty(taskElement.getTaskFailed())) {
                    try {
                        // Each pass overwrites the text, so the message of the last failed entry
                        // is the one left showing.
                        for (int i = 0; i < taskElement.getTaskFailed().size(); i++) {
                            tvPercent.setText(HttpErrorNo.getDeviceMsg(taskElement.getTaskFailed().get(i).getErrno(), taskElement.getTaskFailed().get(i).getErrMsg()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvPercent.setText(this.context.getString(R.string.txt_failed));
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    tvPercent.setText(this.context.getString(R.string.txt_failed));
                    progressBar.setVisibility(View.GONE);
                }
                baseViewHolder.setTextColor(R.id.tv_percent, ContextCompat.getColor(this.context, R.color.red));
                break;
        }
        // Only the first source path names the row; it is split on backslashes and the last
        // segment is kept, so a\b\c.txt shows as c.txt.
        String path = taskElement.getSrcPath().get(0);
        // End time is stored in seconds and converted to milliseconds for formatting.
        String showTime = FileUtils.formatTime(taskElement.getEndTime() * 1000L, "yyyy-MM-dd HH:mm");
        baseViewHolder.setText(R.id.tv_path, showTime);
        String[] paths = path.split("\\\\");
        String showPath = FileUtils.getShowPath(paths[paths.length - 1]);
        int totalCount = taskElement.getTotal();
        // With several files the name is quoted and followed by the total count, built from two
        // string resources.
        if (totalCount > 1) {
            baseViewHolder.setText(R.id.tv_filename, "“" + showPath + "”" + this.context.getString(R.string.txt_mor_file) + totalCount + this.context.getString(R.string.txt_file));
        } else {
            baseViewHolder.setText(R.id.tv_filename, showPath);
        }

    }

    @Override
    protected void convertHeader(BaseViewHolder helper, OtherTransferSection item) {
        TextView tvHeaderRight = helper.getView(R.id.tv_header_right);
        helper.setText(R.id.tv_header_left, item.getHeader());
        if (item.isEnableHeaderControl()) {
            // The control is shown only on record headers.
            helper.setGone(R.id.tv_header_right, !item.isRecordHeader());
            helper.setText(R.id.tv_header_right, item.getCtrlTitle());
            // The listener is set again on each bind; an empty pidList gives a toast instead of
            // the dialog.
            tvHeaderRight.setOnClickListener(v -> {
                if (pidList.size() == 0) {
                    ToastHelper.showToast(R.string.tips_record_empty);
                } else {
                    showClearAllRecordDialog();
                }
            });
        } else {
            // Headers without control get blank right text, which clears what a recycled view
            // showed.
            helper.setText(R.id.tv_header_right, "");
        }
    }

    private void clearAllRecord() {
        TaskManageOneDeviceApi one = new TaskManageOneDeviceApi(mLoginSession);
        one.setOnDeleteTaskLisListener(new TaskManageOneDeviceApi.OnDeleteTaskLisListener() {
            @Override
            public void onStart(String mFileName) {
            }

            @Override
            public void onSuccess(String msg) {
                ToastHelper.showToast(R.string.tip_clear_success);
            }

            @Override
            public void onFailure(String path, int errCode, String errMsg) {
                ToastHelper.showToast(R.string.tip_clear_failed);
            }
        });
        // Sends every stored pid with the "delete" action; the callbacks above only show toasts.
        one.delete(pidList, "delete");
    }


    public OtherTransferAdapter(Context ctx, List<OtherTransferSection> data) {
        super(R.layout.layout_transfer_header, R.layout.item_recyclerview_other_transfer, data);
        this.context = ctx;
        this.mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    private int getLoadRatio(OtherTransferElement element) {
        // Float percent clamped to 100, for example 1536 of 1024 gives 150, shown as 100. A size
        // of 0 makes the division Infinity, clamped to 100, or NaN when length is also 0, which
        // casts to 0.
        int per = (int) (element.getLength() / (float) element.getSize() * 100);
        return per > 100 ? 100 : per;
    }

    private void showClearAllRecordDialog() {
        new LenovoDialog.Builder(context)
                .title(R.string.confirm_clear_all)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    // The dialog is dismissed before the delete request starts.
                    dialog.dismiss();
                    clearAllRecord();
                }).negative(R.string.cancel)
                .show();
    }

    /**
     * Replaces the entries already present with the given pids. A null or empty list leaves pidList empty.
     */
    public void setFinishedTaskList(List<OtherTransferSection> finishedList) {
        // Cleared first so tasks missing from the new list drop out of pidList.
        pidList.clear();
        ArrayList<String> cache = new ArrayList<>();
        if (!EmptyUtils.isEmpty(finishedList)) {
            for (int loop = 0; loop < (finishedList).size(); loop++) {
                String pid = finishedList.get(loop).getTransferElement().getPid();
                cache.add(pid);
            }
            pidList.addAll(cache);
        }

    }

}
