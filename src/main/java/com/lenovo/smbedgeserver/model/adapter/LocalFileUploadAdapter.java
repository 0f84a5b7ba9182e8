/*
 * Shows phone-local files for upload either as list rows or as grid cells, chosen once in the
 * constructor. List rows show name, time, size, icon, and a menu button or checkbox; grid cells
 * show only the icon and checkbox. The selection is a list owned by the caller, which the adapter
 * only reads to tick checkboxes while selection mode is on. Icons load through Glide with the
 * application context, so loads are not tied to one screen's lifecycle. setSelectMode redraws
 * every item.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.util.ArrayList;

public class LocalFileUploadAdapter extends BaseQuickAdapter<LocalFile, BaseViewHolder> {
    private final ArrayList<LocalFile> mSelectedList;
    private final boolean isListView;
    public boolean isSelectMode = false;

    public LocalFileUploadAdapter(final int layoutResId, final ArrayList<LocalFile> data, final ArrayList<LocalFile> selectData, final boolean isListView) {
        super(layoutResId, data);
        this.mSelectedList = selectData;
        this.isListView = isListView;
    }

    /**
     * Yields null when selection mode is off; convert only calls it inside its selection-mode
     * branches.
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
        CheckBox checkBox = helper.getView(R.id.cb_select);
        if (isListView) {
            helper.setText(R.id.txt_name, item.getName());
            helper.setText(R.id.txt_time, FileUtils.formatTime(item.lastModified()));
            // Folders show an empty size instead of a byte count.
            helper.setText(R.id.txt_size, item.isDirectory() ? "" : FileUtils.fmtFileSize(item.length()));
            ImageView imageView = helper.getView(R.id.iv_icon);
            showFileIcon(imageView, item);
            if (isSelectMode) {
                helper.setVisible(R.id.ibtn_select, false);
                helper.setVisible(R.id.cb_select, true);
                // The box is ticked when the caller's selection list contains this item.
                checkBox.setChecked(getSelectedList().contains(item));
            } else {
                helper.setVisible(R.id.ibtn_select, true);
                helper.setVisible(R.id.cb_select, false);
            }
            // Runs after the selection block and hides both controls for folders in list mode, so
            // a folder cannot be picked from its row. Grid cells have no such rule.
            if (item.isDirectory()){
                helper.setGone(R.id.ibtn_select,true);
                helper.setGone(R.id.cb_select,true);
            }
        } else {
            ImageView imageView = helper.getView(R.id.iv_icon);
            showFileIcon(imageView, item);
            if (isSelectMode) {
                helper.setVisible(R.id.cb_select, true);
                checkBox.setChecked(getSelectedList().contains(item));
            } else {
                helper.setVisible(R.id.cb_select, false);
            }
        }

    }

    /**
     * Pictures, GIFs and videos load from the file with a type icon as placeholder and error
     * image, cropped to fill. Other files get a static icon.
     */
    private void showFileIcon(ImageView iconView, LocalFile lf) {
        if (FileUtils.isGifFile(lf.getName()) || FileUtils.isPictureFile(lf.getName())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.file_icon_pic)
                    .error(R.drawable.file_icon_pic).centerCrop();
            Glide.with(MyApplication.getAppContext())
                    .load(Uri.fromFile(lf.getFile()))
                    .apply(options)
                    .into(iconView);
        } else if (FileUtils.isVideoFile(lf.getName())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.file_icon_video)
                    .error(R.drawable.file_icon_video).centerCrop();
            Glide.with(MyApplication.getAppContext())
                    .load(Uri.fromFile(lf.getFile()))
                    .apply(options)
                    .into(iconView);
        } else {
            // Cancels any earlier Glide load on the reused view before the static folder or type
            // icon is set, so a late image cannot replace it.
            Glide.with(MyApplication.getAppContext()).clear(iconView);
            if (lf.isDirectory()) {
                iconView.setImageResource(R.drawable.file_icon_folder);
            } else {
                iconView.setImageResource(FileUtils.fmtFileIcon(lf.getName()));
            }
        }
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        notifyDataSetChanged();
    }

    /**
     * Position serves as the id, valid only while item order is unchanged.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }


}
