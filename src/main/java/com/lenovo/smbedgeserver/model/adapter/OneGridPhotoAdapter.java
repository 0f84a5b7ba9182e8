/*
 * Shows a photo timeline as a sectioned grid, with date headers between cells that each hold a
 * thumbnail or type icon and a selection checkbox. Pictures and videos get thumbnails that Glide
 * loads from a URL built by OneDeviceApi from the current LoginSession, and other files get the
 * static icon the file reports. The selected list is the caller's own list object: the caller and
 * selectAllItem change it, and each bind reads it to set the checkbox. setSelectMode redraws every
 * cell, while selectAllItem only changes the list, so checkboxes reflect it on the next bind.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.GridPhotoSection;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.util.ArrayList;

public class OneGridPhotoAdapter extends BaseSectionQuickAdapter<GridPhotoSection, BaseViewHolder> {
    private static final String TAG = "OneGridPhotoAdapter";
    private final Context mContext;
    /**
     * Same list object the base adapter holds as its data; convert binds nothing while it is
     * empty.
     */
    private final ArrayList<GridPhotoSection> mGridPhotoSectionList;
    /**
     * Selected sections, kept as the reference the caller passed in, so changes are visible on
     * both sides.
     */
    private final ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList;
    /**
     * May be null, in which case both preview methods show a static icon instead of a thumbnail.
     */
    private LoginSession mLoginSession;
    /**
     * Public field; assigning it directly skips the redraw that setSelectMode performs.
     */
    public boolean isSelectMode = false;


    @Override
    protected void convert(BaseViewHolder baseViewHolder, GridPhotoSection section) {
        // A new holder is built on every bind; it only groups the two views and is never stored or
        // reused.
        OneGridPhotoAdapter.ViewHolder holder = new OneGridPhotoAdapter.ViewHolder();
        holder.mIconView = baseViewHolder.getView(R.id.iv_icon);
        holder.mSelectCb = baseViewHolder.getView(R.id.cb_select);
        if (mGridPhotoSectionList.size() > 0) {
            OneFile f = section.getOneFile();
            if (FileUtils.isPictureFile(f.getName())) {
                showPicturePreview(holder.mIconView, f);
            } else if (FileUtils.isVideoFile(f.getName())) {
                showVideoPreview(holder.mIconView, f);
            } else {
                // Cancels any Glide load still pending on this recycled view, so a late thumbnail
                // cannot replace the icon set next.
                Glide.with(mContext).clear(holder.mIconView);
                holder.mIconView.setImageResource(f.getIcon());
            }

            if (isSelectMode) {
                baseViewHolder.setVisible(R.id.cb_select, true);
                // isSelectedAll compares counts only, so a selected list the same size as the data
                // checks every box.
                if (isSelectedAll()) {
                    holder.mSelectCb.setChecked(true);
                } else {
                    // Membership uses GridPhotoSection equality, so it depends on how that class
                    // compares sections.
                    boolean isSelected = mSelectedGridPhotoSectionList.contains(section);
                    holder.mSelectCb.setChecked(isSelected);
                }
            } else {
                baseViewHolder.setVisible(R.id.cb_select, false);

            }
        }
    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder baseViewHolder, GridPhotoSection section) {
        // A header containing the txt_1970 string is shown with the unknown-date label instead of
        // its own text.
        if (section.getHeader().contains(mContext.getString(R.string.txt_1970))) {
            baseViewHolder.setText(R.id.header, mContext.getString(R.string.unknown_photo_date));
        } else {
            baseViewHolder.setText(R.id.header, section.getHeader());
        }
    }

    public OneGridPhotoAdapter(Context context, LoginSession loginSession, ArrayList<GridPhotoSection> list,
                               ArrayList<GridPhotoSection> selectedList) {
        // Header layout comes first and item layout second, as the base section adapter expects.
        super(R.layout.layout_timeline_header, R.layout.item_gridview_filelist_photo, list);
        this.mContext = context;
        this.mGridPhotoSectionList = list;
        this.mLoginSession = loginSession;
        this.mSelectedGridPhotoSectionList = selectedList;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    private boolean isSelectedAll() {
        // Only sizes are compared, not which sections are in the list.
        return (mSelectedGridPhotoSectionList).size() == getData().size();
    }

    public ArrayList<GridPhotoSection> getSelectedList() {
        // Outside select mode callers get null rather than a possibly stale selection.
        return isSelectMode ? mSelectedGridPhotoSectionList : null;
    }

    public void selectAllItem(boolean isSelectAll) {
        if (!isSelectMode || mSelectedGridPhotoSectionList == null) {
            return;
        }
        // Clears and optionally refills with every section of the data list, without notifying, so
        // visible checkboxes update only on the next bind or refresh.
        mSelectedGridPhotoSectionList.clear();
        if (isSelectAll) {
            mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
        }
    }

    public void setLoginSession(LoginSession session) {
        // No redraw happens; only cells bound after this use the new session.
        this.mLoginSession = session;
    }

    public void setSelectMode(boolean selectMode) {
        this.isSelectMode = selectMode;
        // Rebinds every cell so each checkbox is shown or hidden for the new mode.
        notifyDataSetChanged();
    }


    private void loadView(String url, int resourceId, ImageView iv, long totalSize) {
        // The cache key object gets both the URL and the file size, and RESOURCE stores the
        // decoded, center-cropped result on disk; the same drawable serves as placeholder and as
        // error image.
        Glide.with(mContext)
                .load(new EliCacheGlideUrl(url, totalSize))
                .apply(new RequestOptions().placeholder(resourceId)
                        .error(resourceId)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        new EliCacheGlideUrl(url, totalSize).getCacheKey();
                        // Returning false leaves the failure to Glide, which then shows the error
                        // drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the drawable into the view itself.
                        return false;
                    }
                })
                .into(iv);
    }

    private void showPicturePreview(ImageView iv, OneFile file) {
        // Without a session no thumbnail URL can be built, so the generic picture icon is shown.
        if (mLoginSession == null) {
            iv.setImageResource(R.drawable.file_icon_pic);
            return;
        }
        String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, file);
        // Any exception is only printed, leaving the view with whatever it showed before.
        try {
            loadView(thumbnailUrl, R.drawable.file_icon_pic, iv, file.getSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVideoPreview(ImageView iv, OneFile file) {
        try {
            if (mLoginSession == null) {
                iv.setImageResource(R.drawable.file_icon_video);
                return;
            }
            String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, file);
            // Same request as loadView, but with the video icon as placeholder and error image and
            // no listener.
            Glide.with(mContext)
                    .load(new EliCacheGlideUrl(thumbnailUrl, file.getSize()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_video)
                            .error(R.drawable.file_icon_video)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(iv);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder for the icon and checkbox views that convert fills on each bind.
     */
    static class ViewHolder {
        // 文件类型icon
        ImageView mIconView;
        // 选择模式下的选择框
        CheckBox mSelectCb;

    }
}
