/*
 * Binds local phone files into list rows, showing each file's name, modified time, size and an
 * icon or image thumbnail. Each row's look depends on the shared isSelectMode flag. In select
 * mode, a checkbox shows whether the file is in the caller-supplied selected list; otherwise a
 * select button shows. setSelectMode flips the flag and redraws every row, while selectAllItem
 * fills or empties the selected list from the full file list. When the adapter serves an upload,
 * folder rows hide both controls so they cannot be picked.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.util.ArrayList;

public class WechatFileListAdapter extends BaseQuickAdapter<LocalFile, BaseViewHolder> {

    public ArrayList<LocalFile> mFileList; // 文件列表
    public boolean isSelectMode = false; // 是否是选择模式
    private final ArrayList<LocalFile> mSelectedList; // 选中的文件列表

    private final boolean isUpload; // 是否是上传操作
    private final Context mContext;

    /**
     * Both lists are stored by reference, so later changes by the caller or by selectAllItem are
     * what rows read on their next bind.
     */
    public WechatFileListAdapter(Context context,
                                 boolean isUpload,
                                 ArrayList<LocalFile> incomingFileList,
                                 ArrayList<LocalFile> selectedFileList) {
        super(R.layout.item_listview_filelist, incomingFileList);
        mContext = context;
        this.isUpload = isUpload;
        mFileList = incomingFileList;
        mSelectedList = selectedFileList;
    }

    private void showFileIcon(ImageView imageView, LocalFile localFile) {
        // Cancels any load still pending on a recycled view, so an earlier row's image cannot land
        // on this row.
        Glide.with(mContext).clear(imageView);
        // The name checks run before the folder test, so a folder whose name looks like an image
        // or video still goes to Glide.
        if(FileUtils.isGifFile(localFile.getName()) ||
                FileUtils.isPictureFile(localFile.getName())) {
            // The picture icon shows while the file loads and stays if decoding fails.
            Glide.with(mContext)
                    .load(Uri.fromFile(localFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic)
                            .centerCrop()
                    )
                    .into(imageView);
        } else if(FileUtils.isVideoFile(localFile.getName())) {
            // Glide draws a frame from the local video file, with the video icon as placeholder
            // and on error.
            Glide.with(mContext)
                    .load(Uri.fromFile(localFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_video)
                            .error(R.drawable.file_icon_video)
                            .centerCrop()
                    )
                    .into(imageView);
        } else if(localFile.isDirectory()) {
            imageView.setImageResource(R.drawable.file_icon_folder);
        } else { // 其他文件
            // Other files get an icon that FileUtils picks from the name.
            imageView.setImageResource(FileUtils.fmtFileIcon(localFile.getName()));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, LocalFile localFile) {
        // A fresh holder is filled on every bind; the views themselves come from the library's
        // holder.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mIconView = holder.getView(R.id.iv_icon);
        viewHolder.mNameTxt = holder.getView(R.id.txt_name);
        viewHolder.mSelectCb = holder.getView(R.id.cb_select);
        viewHolder.mSizeTxt = holder.getView(R.id.txt_size);
        viewHolder.mTimeTxt = holder.getView(R.id.txt_time);
        viewHolder.mSelectBtn = holder.getView(R.id.ibtn_select);
        viewHolder.mNameTxt.setText(localFile.getName());
        viewHolder.mIconView.setTag(localFile.getName());
        viewHolder.mTimeTxt.setText(FileUtils.formatTime(localFile.lastModified()));
        viewHolder.mSizeTxt.setText(
                localFile.isDirectory() ? "" : FileUtils.fmtFileSize(localFile.length())
        );
        showFileIcon(viewHolder.mIconView, localFile);
        // Rows only change on rebind, which setSelectMode triggers for all rows.
        if (isSelectMode) {
            viewHolder.mSelectBtn.setVisibility(View.GONE);
            viewHolder.mSelectCb.setVisibility(View.VISIBLE);
            // getSelectedList is non-null here because isSelectMode is true; contains relies on
            // LocalFile equality.
            viewHolder.mSelectCb.setChecked(getSelectedList().contains(localFile));
        } else {
            viewHolder.mSelectCb.setVisibility(View.GONE);
            viewHolder.mSelectBtn.setVisibility(View.VISIBLE);
        }
        // Runs after the mode branch, so for upload folders it overrides whichever control that
        // branch showed.
        if (isUpload && localFile.isDirectory()) { // 上传目标文件时，文件夹不能选中
            viewHolder.mSelectBtn.setVisibility(View.GONE);
            viewHolder.mSelectCb.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when it moves.
        return i;
    }

    // 非选择模式下返回 null
    public ArrayList<LocalFile> getSelectedList() {
        if (isSelectMode) return mSelectedList;
        else return null;
    }

    public void selectAllItem(boolean ifSelect) {
        // Does nothing outside select mode or without a selected list; only the list changes, and
        // no rows are redrawn here.
        if (!isSelectMode || mSelectedList == null) return;
        mSelectedList.clear();
        // Clearing first means select-all adds no duplicates and deselect leaves the list empty.
        if (ifSelect) mSelectedList.addAll(mFileList);
    }

    public void setSelectMode(boolean flag) {
        isSelectMode = flag;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views; one is built per convert call and not kept.
     */
    static class ViewHolder {
        ImageView mIconView; // 文件图标
        TextView mNameTxt; // 文件名称
        TextView mSizeTxt;
        TextView mTimeTxt;
        CheckBox mSelectCb; // 文件是否被选中的多选框
        ImageView mSelectBtn; // 选择按钮
    }
}
