/*
 * Binds files from the device's file listing to rows, building thumbnail URLs from the current
 * login session and loading them through Glide. It supports a selection mode with checkboxes and
 * highlights search terms in names. The selection list is supplied and shared by the caller;
 * selectAllItem fills it from mFileList and convert reads it. Highlighting appears only after both
 * setSearchResult(true) and setSearchFilter with a non-empty array. Like setLoginSession and
 * setCheckAble, these setters do not redraw rows, while setSelectMode does.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneFileListAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {

    private final Context mContext;
    private final ArrayList<OneFile> mSelectedList;
    public ArrayList<OneFile> mFileList;
    private LoginSession mLoginSession;
    public boolean isSelectMode = false;

    /**
     * When false, the row button shows a different icon; selection behaviour is unaffected.
     */
    private boolean checkAble = true;

    private boolean isSearchResult = false;

    /**
     * Empty by default, so no highlighting happens until a filter is set.
     */
    private String[] mSearchFilter = new String[0];

    public OneFileListAdapter(Context context, LoginSession loginSession, @Nullable ArrayList<OneFile> data, ArrayList<OneFile> selectData) {
        super(R.layout.item_listview_filelist_new, data);
        this.mContext = context;
        this.mLoginSession = loginSession;
        this.mFileList = data;
        this.mSelectedList = selectData;
    }

    /**
     * Outside selection mode or without a selection list this does nothing. Otherwise it clears
     * the list and, when selectAll is true, refills it from mFileList; it does not redraw rows.
     */
    public void selectAllItem(final boolean selectAll) {
        if (isSelectMode && mSelectedList != null) {
            mSelectedList.clear();
            if (selectAll) {
                mSelectedList.addAll(this.mFileList);
            }
        }

    }


    public void setCheckAble(boolean checkAble) {
        this.checkAble = checkAble;
    }

    @Override
    protected void convert(BaseViewHolder helper, OneFile item) {
        String mPath = item.getPath();
        helper.setText(R.id.txt_name, item.getName());
        // Appends the current-phone label to a folder name when its path starts with safebox
        // followed by one backslash, does not end with a backslash, and contains the backup path
        // id.
        if (item.isDirectory() && mPath.startsWith("safebox\\") && isTopRoot(mPath) && mPath.contains(Constants.getBackupPathId())) {
            helper.setText(R.id.txt_name, item.getName() + mContext.getResources().getString(R.string.currrent_phone));
        }
        helper.setText(R.id.txt_time, item.getFmtTime());
        helper.setText(R.id.txt_size, item.getFmtSize());
        // The status icon is hidden for every item with a non-empty path and shown only when the
        // path is null or empty.
        helper.setGone(R.id.iv_status, !EmptyUtils.isEmpty(mPath));
        if (!checkAble) {
            helper.setImageResource(R.id.ibtn_select, R.drawable.icon_right);
        } else {
            helper.setImageResource(R.id.ibtn_select, R.drawable.file_edit_select_more);
        }
        if (isSelectMode) {
            helper.setGone(R.id.ibtn_select,true);
            helper.setGone(R.id.cb_select,false);
            CheckBox checkBox = helper.getView(R.id.cb_select);
            // When the selection count equals the item count, every box is ticked without a
            // lookup. Otherwise the item is looked up in the selection list by equals.
            if (isSelectedAll()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(mSelectedList.contains(item));
            }
        } else {
            helper.setGone(R.id.ibtn_select,false);
            helper.setGone(R.id.cb_select,true);
        }

        // Runs after the selection block and overrides it for folders: both controls and the size
        // are hidden. The time line is reused for a user-deleted notice when getIsUserDelete
        // returns 1.
        if (item.isDirectory()) {
            helper.setGone(R.id.ibtn_select,true);
            helper.setGone(R.id.cb_select,true);
            helper.setGone(R.id.txt_time,true);
            if (item.getIsUserDelete() == 1) {
                helper.setGone(R.id.txt_time,false);
                helper.setText(R.id.txt_time, R.string.tips_user_delete);
            }
            helper.setGone(R.id.txt_size,true);
        } else {
            helper.setGone(R.id.txt_time,false);
            helper.setGone(R.id.txt_size,false);
        }
        showThumbView(helper, item);

        // Each non-empty query is quoted so regex characters match literally, and is matched
        // ignoring case; every occurrence gets the highlight colour. For the name
        // "Report_report.pdf" and filter {"rep"}, spans cover characters 0–3 and 7–10.
        if (isSearchResult && mSearchFilter.length > 0) {
            SpannableString spannableString = new SpannableString(item.getName());
            for (String query : mSearchFilter) {
                if (!query.isEmpty()) {
                    Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(item.getName());
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        int highlightColor = ContextCompat.getColor(mContext, R.color.color_EBB973);
                        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            helper.setText(R.id.txt_name, spannableString);
        }
    }

    /**
     * Compares counts only, not contents, so any selection of the same size as the data counts as
     * all.
     */
    private boolean isSelectedAll() {
        return this.mSelectedList.size() == getData().size();
    }

    /**
     * A path counts as top-level here when it does not end with a backslash.
     */
    private boolean isTopRoot(String mPath) {
        return !mPath.endsWith("\\");
    }

    /**
     * Wraps the URL and file length in EliCacheGlideUrl and caches the decoded resource on disk.
     * Any exception while building the request is printed, and the view keeps its current image.
     */
    private void loadView(String url, int defaultThumb, ImageView iv, long mFileLength) {
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(defaultThumb)
                    .error(defaultThumb).centerCrop();
            Glide.with(mContext)
                    .load(new EliCacheGlideUrl(url, mFileLength))
                    .apply(options.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showThumbView(BaseViewHolder helper, OneFile file) {
        ImageView iv = helper.getView(R.id.iv_icon);
        // Later checks overwrite earlier ones: folder icon, then shared-folder icon, then safe-box
        // icon for a top-level safe-box folder, so the safe-box icon wins when more than one
        // applies.
        if (file.isDirectory()) {
            helper.setImageResource(R.id.iv_icon, R.drawable.file_icon_folder);
            if (file.isPcShare()) {
                helper.setImageResource(R.id.iv_icon, R.drawable.file_icon_folder_share);
            }
            String path = file.getPath();
            if (file.isSafeBox() && isTopRoot(path)) {
                helper.setImageResource(R.id.iv_icon, R.drawable.file_icon_safe_box);
            }
        } else if (FileUtils.isPictureFile(file.getName())) {
            int defaultResId = file.isPcShare() ? R.drawable.file_icon_pic_share : R.drawable.file_icon_pic;
            // The thumbnail URL is built from the session stored in this adapter, so it follows
            // whatever setLoginSession last supplied.
            String thumbnail = OneDeviceApi.genThumbnailUrl(mLoginSession, file);
            // small safe box pictures are loaded from the original file
            if (file.isSafeBox() && file.getSize() < Constants.KB_100) {
                thumbnail = OneDeviceApi.genDownloadUrl(mLoginSession, file);
            }
            loadView(thumbnail, defaultResId, iv, file.getSize());
        } else if (file.isVideo()) {
            int defaultResId = file.isPcShare() ? R.drawable.file_icon_video_share : R.drawable.file_icon_video;
            loadView(OneDeviceApi.genThumbnailUrl(mLoginSession, file), defaultResId, iv, file.getSize());
        } else {
            // Cancels any pending Glide load on the recycled view so a late thumbnail cannot
            // replace the static type icon.
            Glide.with(mContext).clear(iv);
            helper.setImageResource(R.id.iv_icon, file.getIcon());
        }
    }

    /**
     * Returns null outside selection mode, so callers must check before using the list.
     */
    public ArrayList<OneFile> getSelectedList() {
        if (isSelectMode) {
            return mSelectedList;
        } else {
            return null;
        }
    }

    /**
     * Rows already drawn keep URLs from the old session until they are bound again.
     */
    public void setLoginSession(LoginSession mLoginSession) {
        this.mLoginSession = mLoginSession;
    }

    public void setSearchFilter(String[] filter) {
        this.mSearchFilter = filter;
    }

    public void setSearchResult(boolean isSearch) {
        this.isSearchResult = isSearch;
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        notifyDataSetChanged();
    }


}
