/*
 * Shows a flat grid of OneFile entries with one layout, binding each cell's icon and, in select
 * mode, a checkbox. showThumbView picks the picture: folders get a folder drawable, and pictures
 * and videos load a thumbnail URL built from the login session through Glide. Other files use the
 * icon the file reports. The selected list is the caller's own object, read only to set
 * checkboxes, and getSelectedList hands it out only while select mode is on.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.util.ArrayList;

public class RecentFileGridAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    private final Context mContext;
    private final LoginSession mLoginSession;
    /**
     * Public, and read by convert; assigning it directly skips the rebind that setSelectMode
     * triggers.
     */
    public boolean isSelectMode = false;

    private final ArrayList<OneFile> mSelectedList;
    /**
     * The same list object that was handed to the base adapter.
     */
    public ArrayList<OneFile> mFileList;

    public RecentFileGridAdapter(Context context, ArrayList<OneFile> fileList, ArrayList<OneFile> selectedList, LoginSession loginSession) {
        super(R.layout.item_gridview_filelist_photo, fileList);
        mContext = context;
        mLoginSession = loginSession;
        mFileList = fileList;
        mSelectedList = selectedList;
    }


    @Override
    protected void convert(@NonNull BaseViewHolder holder, OneFile item) {
        showThumbView(holder, item);

        if (isSelectMode) {
            // getSelectedList is non-null here because this branch only runs in select mode.
            CheckBox cb_select = holder.getView(R.id.cb_select);
            holder.setGone(R.id.cb_select, false);
            cb_select.setChecked(getSelectedList().contains(item));
        } else {
            holder.setGone(R.id.cb_select, true);
        }

    }

    private void loadView(String url, int placeholderId, ImageView view, long size) {
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderId)
                    .error(placeholderId)
                    .centerCrop();
            // DiskCacheStrategy.RESOURCE keeps the decoded, transformed thumbnail in Glide's disk
            // cache rather than the source data; one drawable is both placeholder and error image.
            Glide.with(mContext).load(new EliCacheGlideUrl(url, size))
                    .apply(options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showThumbView(BaseViewHolder holder, OneFile fileItem) {
        ImageView thumVew = (ImageView) holder.getView(R.id.iv_icon);
        // Clearing first cancels any load still bound to this recycled ImageView, so a late
        // thumbnail cannot replace a folder or type icon set below.
        Glide.with(mContext).clear(thumVew);
        if (fileItem.isDirectory()) {
            holder.setImageResource(R.id.iv_icon, R.drawable.file_icon_folder);
        } else {
            if (FileUtils.isPictureFile(fileItem.getName())) {
                String thumbUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, fileItem);
                loadView(thumbUrl, R.drawable.file_icon_pic, thumVew, fileItem.getSize());
            } else if (fileItem.isVideo()) {
                String thumbUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, fileItem);
                loadView(thumbUrl, R.drawable.file_icon_video, thumVew, fileItem.getSize());
            } else {
                holder.setImageResource(R.id.iv_icon, fileItem.getIcon());
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the position, so ids shift when items are inserted or removed and do
        // not follow a file.
        return position;
    }

    public ArrayList<OneFile> getSelectedList() {
        // Outside select mode this returns null, so callers must check the mode or the null first.
        if (isSelectMode) {
            return mSelectedList;
        }

        return null;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        notifyDataSetChanged();
    }
}
