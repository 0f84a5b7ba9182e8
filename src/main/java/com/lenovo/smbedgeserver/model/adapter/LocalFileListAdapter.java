/*
 * Shows phone-local files as rows with name, modified time, size and a type icon. In selection
 * mode a checkbox replaces the per-row menu button. The selection lives in a list supplied by the
 * caller and shared with it; the adapter reads it while binding and rewrites it only in
 * selectAllItem. setSelectMode redraws all rows but selectAllItem does not, so callers redraw
 * after it. In upload mode, folder rows hide both controls.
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

public class LocalFileListAdapter extends BaseQuickAdapter<LocalFile, BaseViewHolder> {
    private final Context mContext;
    private final boolean isUpload;
    /**
     * Starts as the same list handed to the base adapter, so select-all copies exactly the shown
     * rows unless this field is reassigned.
     */
    public ArrayList<LocalFile> mFileList;
    private final ArrayList<LocalFile> mSelectedList;
    public boolean isSelectMode = false;

    public LocalFileListAdapter(final Context context, final boolean isUpload, final ArrayList<LocalFile> data, final ArrayList<LocalFile> selectData) {
        super(R.layout.item_listview_filelist_new, data);
        this.mContext = context;
        this.isUpload = isUpload;
        this.mFileList = data;
        this.mSelectedList = selectData;
    }

    /**
     * Uses the position as the id, so ids stay stable only while the order of items is unchanged.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Groups the row's views for a single bind; a new instance is made on every bind and never
     * stored.
     */
    static class ViewHolder {
        TextView mNameTxt;
        TextView mTimeTxt;
        TextView mSizeTxt;
        ImageView mIconView;
        CheckBox mSelectCb;
        ImageView mSelectBtn;
    }


    /**
     * Returns null outside selection mode, so callers must check the mode or the result before
     * using it.
     */
    public ArrayList<LocalFile> getSelectedList() {
        if (isSelectMode) {
            return mSelectedList;
        } else {
            return null;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalFile item) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mIconView = helper.getView(R.id.iv_icon);
        viewHolder.mNameTxt = helper.getView(R.id.txt_name);
        viewHolder.mSelectCb = helper.getView(R.id.cb_select);
        viewHolder.mSizeTxt = helper.getView(R.id.txt_size);
        viewHolder.mTimeTxt = helper.getView(R.id.txt_time);
        viewHolder.mSelectBtn = helper.getView(R.id.ibtn_select);
        viewHolder.mNameTxt.setText(item.getName());
        viewHolder.mIconView.setTag(item.getName());
        viewHolder.mTimeTxt.setText(FileUtils.formatTime(item.lastModified()));
        // Folders get an empty size text instead of a byte count.
        viewHolder.mSizeTxt.setText(item.isDirectory() ? "" : FileUtils.fmtFileSize(item.length()));
        showFileIcon(viewHolder.mIconView, item);
        helper.setImageResource(R.id.ibtn_select, R.drawable.file_edit_select_more);
        if (isSelectMode) {
            viewHolder.mSelectBtn.setVisibility(View.GONE);
            viewHolder.mSelectCb.setVisibility(View.VISIBLE);
            // The box is ticked when the shared selection list contains this item, compared with
            // equals.
            viewHolder.mSelectCb.setChecked(getSelectedList().contains(item));
        } else {
            viewHolder.mSelectCb.setVisibility(View.GONE);
            viewHolder.mSelectBtn.setVisibility(View.VISIBLE);
        }

        // Runs after the selection-mode block so that it overrides it: in upload mode a folder row
        // shows neither the checkbox nor the menu button.
        if (isUpload) {
            if (item.isDirectory()) {
                viewHolder.mSelectBtn.setVisibility(View.GONE);
                viewHolder.mSelectCb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pictures, GIFs and videos are loaded from the file through Glide, with the matching type
     * icon as placeholder and error image and the result cropped to fill. Folders and all other
     * files get a static icon.
     */
    private void showFileIcon(ImageView iconView, LocalFile lf) {

        if (FileUtils.isGifFile(lf.getName()) || FileUtils.isPictureFile(lf.getName())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.file_icon_pic)
                    .error(R.drawable.file_icon_pic).centerCrop();
            Glide.with(mContext)
                    .load(Uri.fromFile(lf.getFile()))
                    .apply(options)
                    .into(iconView);
        } else if (FileUtils.isVideoFile(lf.getName())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.file_icon_video)
                    .error(R.drawable.file_icon_video).centerCrop();
            Glide.with(mContext)
                    .load(Uri.fromFile(lf.getFile()))
                    .apply(options)
                    .into(iconView);
        } else {
            // Clears any pending Glide request on this recycled view, so an image started for an
            // earlier row cannot land on top of the static icon.
            Glide.with(mContext).clear(iconView);
            if (lf.isDirectory()) {
                iconView.setImageResource(R.drawable.file_icon_folder);
            } else {
                iconView.setImageResource(FileUtils.fmtFileIcon(lf.getName()));
            }
        }
    }

    /**
     * Does nothing outside selection mode or without a selection list. Otherwise it empties the
     * list and, when selectAll is true, refills it with every item in mFileList.
     */
    public void selectAllItem(final boolean selectAll) {
        if (isSelectMode && mSelectedList != null) {
            mSelectedList.clear();
            if (selectAll) {
                mSelectedList.addAll(mFileList);
            }
        }

    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        notifyDataSetChanged();
    }


}
