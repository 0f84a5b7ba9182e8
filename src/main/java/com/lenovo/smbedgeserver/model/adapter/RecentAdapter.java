/*
 * Binds recent-activity records to a multi-type list and picks a layout by the item type
 * registered in the constructor. Types 3 and 4 show a file name and icon. Types 1 and 2 show up to
 * four thumbnails loaded through Glide, plus a marker when more exist. Every row also shows a time
 * line built from the record's ctime, the client name and a string resource named by the record's
 * action. The selected list is shared with the caller by reference and this adapter only reads it,
 * while setSelectMode switches all rows between checkbox and select button and rebinds them.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.ActionRecord;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.MultipleRecent;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseMultiItemQuickAdapter<MultipleRecent, BaseViewHolder> {
    private final Context mContext;
    /**
     * Used only to build thumbnail URLs for picture and video rows; it is replaced through
     * setLoginSession, and a row picks up the new session only when it binds again.
     */
    private LoginSession mLoginSession;
    /**
     * The same list object the caller passed in, so selections the caller adds or removes show up
     * on the next bind; here it is only read, through contains and size.
     */
    private final List<MultipleRecent> mSelectedList;
    /**
     * Starts false, so rows first bind with the checkbox gone and the select button shown.
     */
    private boolean isSelectMode = false;

    public RecentAdapter(Context context, LoginSession loginSession, List<MultipleRecent> data, List<MultipleRecent> checkedList) {
        // The data list goes to the base adapter, which reads each MultipleRecent's item type to
        // choose among the layouts registered below.
        super(data);
        mContext = context;
        mLoginSession = loginSession;
        mSelectedList = checkedList;
        // 4: documents, 3: audio, 1: pictures, 2: videos
        addItemType(4, R.layout.layout_recent_file);
        addItemType(3, R.layout.layout_recent_file);
        // Picture and video types share the thumbnail layout, with the slots pic_one to pic_four
        // and the more_count marker that convert fills.
        addItemType(1, R.layout.layout_recent_pic);
        addItemType(2, R.layout.layout_recent_pic);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MultipleRecent item) {
        // convert runs again for every recycled view, so each branch below sets every view it
        // touches, both when showing it and when hiding it.
        ActionRecord actionRecord = item.getRecord();
        ArrayList<OneFile> fileList = item.getRecord().getFileList();
        // A record with no files clears the name, icon and more marker that the recycled view
        // last held. The time line and the select controls bind as usual below.
        if (EmptyUtils.isEmpty(fileList)) {
            int emptyType = holder.getItemViewType();
            if (emptyType == 3 || emptyType == 4) {
                holder.setText(R.id.tv_name, "");
                holder.setImageDrawable(R.id.iv_icon, null);
            } else {
                holder.setVisible(R.id.more_count, false);
            }
        }

        // The action value is passed straight to getString below, so it must be a valid string
        // resource id, or getString throws.
        int action = item.getRecord().getAction();
        String client = item.getRecord().getClient();
        String deviceName = "";
        // Maps the client to a label: any casing of ios gives iPhone, and other values get their
        // first letter upper-cased, so android becomes Android. A client that EmptyUtils counts as
        // empty ends up as unknown.
        if (!EmptyUtils.isEmpty(client)) {
            if ("ios".equalsIgnoreCase(client)) {
                deviceName = "iPhone";
            } else {
                //首字母大写
                deviceName = client.substring(0, 1).toUpperCase() + client.substring(1);
            }
        }
        if (EmptyUtils.isEmpty(deviceName)) {
            deviceName = "unknown";
        }

        // The long literal keeps the product with 1000 in long arithmetic. The text is the
        // formatted time, two spaces, then the device label and the action text with no space
        // between them, for example the time, then Android, then the action string.
        String time = FileUtils.formatTime(actionRecord.getCtime() * 1000L) + "  " + deviceName + mContext.getResources().getString(action);
        holder.setText(R.id.tv_time, time);

        // In select mode the checkbox replaces the select button and outside it the reverse, so a
        // recycled row never shows both.
        if (isSelectMode) {
            holder.setGone(R.id.cb_select, false);
            holder.setGone(R.id.ibtn_select, true);
            final CheckBox cb_select = holder.getView(R.id.cb_select);
            // When isSelectedAll holds, every row is checked without a contains lookup; otherwise
            // each row is checked only if the shared list holds this item.
            if (isSelectedAll()) {
                cb_select.setChecked(true);
            } else {
                cb_select.setChecked(mSelectedList.contains(item));
            }
        } else {
            holder.setGone(R.id.cb_select, true);
            holder.setGone(R.id.ibtn_select, false);
        }

        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 3: // audio
                // total is the record's own count and may be larger than fileList.size(). Only the
                // first file supplies the name and icon. Above 1, txt_recent_audio formats the
                // name with the count, so a first file song.mp3 with total 3 passes song.mp3 and 3
                // to the format.
                int total = item.getTotal();
                if (!EmptyUtils.isEmpty(fileList) && total > 1) {
                    String format = mContext.getString(R.string.txt_recent_audio);
                    OneFile audioItemData = fileList.get(0);
                    String name = audioItemData.getName();
                    String nameStr = String.format(format, name, total);
                    holder.setText(R.id.tv_name, nameStr);
                    int resId = FileUtils.fmtFileIcon(audioItemData.getName());
                    holder.setImageResource(R.id.iv_icon, resId);
                } else if (!EmptyUtils.isEmpty(fileList) && total == 1) {
                    OneFile audioData = fileList.get(0);
                    holder.setText(R.id.tv_name, audioData.getName());
                    int soundId = FileUtils.fmtFileIcon(audioData.getName());
                    holder.setImageResource(R.id.iv_icon, soundId);
                }
                break;
            case 4: // documents
                // Same rule as the audio case, with txt_recent_doc as the format when fNum is
                // above 1.
                int fNum = item.getTotal();
                if (!EmptyUtils.isEmpty(fileList) && fNum > 1) {
                    String format = mContext.getString(R.string.txt_recent_doc);
                    OneFile oneFile = fileList.get(0);
                    String name = oneFile.getName();
                    String nameStr = String.format(format, name, fNum);
                    holder.setText(R.id.tv_name, nameStr);
                    int resId = FileUtils.fmtFileIcon(oneFile.getName());
                    holder.setImageResource(R.id.iv_icon, resId);
                } else if (!EmptyUtils.isEmpty(fileList) && fNum == 1) {
                    OneFile oneFile = fileList.get(0);
                    holder.setText(R.id.tv_name, oneFile.getName());
                    int resId = FileUtils.fmtFileIcon(oneFile.getName());
                    holder.setImageResource(R.id.iv_icon, resId);
                }
                break;
            case 1: // pictures
                // All four slots are hidden first so that a recycled row that showed more
                // thumbnails does not keep them; the loop then reveals one slot per file.
                holder.setVisible(R.id.pic_one, false);
                holder.setVisible(R.id.pic_two, false);
                holder.setVisible(R.id.pic_three, false);
                holder.setVisible(R.id.pic_four, false);
                if (!EmptyUtils.isEmpty(fileList)) {
                    int picAudioTotal = item.getTotal();
                    OneFile oneFile;
                    String thumbUrl;
                    // Only indexes 0 to 3 map to a slot; later files are still walked and get a
                    // URL built, but are not shown. A record with 6 files and total 9 fills all
                    // four slots and shows more_count, since 9 > 4.
                    for (int i = 0; i < fileList.size(); i++) {
                        oneFile = fileList.get(i);
                        // Each slot's load sits in its own try, so an exception on one slot is
                        // logged and the other slots still load.
                        thumbUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, oneFile);
                        if (i == 0) {
                            holder.setVisible(R.id.pic_one, true);
                            //cache image
                            try {
                                // The same file_icon_pic drawable serves as placeholder while
                                // loading and as the error image, and centerCrop fills the slot.
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_one));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (i == 1) {
                            holder.setVisible(R.id.pic_two, true);
                            //cache image
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_two));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 2) {
                            holder.setVisible(R.id.pic_three, true);
                            //cache image
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_three));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 3) {
                            holder.setVisible(R.id.pic_four, true);
                            //cache image
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_four));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Set on each pass with the same value. It depends only on total, not on
                        // how many files the list holds, so total 5 with 2 files shows two slots
                        // and the marker.
                        holder.setVisible(R.id.more_count, picAudioTotal > 4);
                    }
                }
                break;
            case 2: // videos
                // Video rows follow the picture logic but use file_icon_video as placeholder and
                // error image.
                holder.setVisible(R.id.pic_one, false);
                holder.setVisible(R.id.pic_two, false);
                holder.setVisible(R.id.pic_three, false);
                holder.setVisible(R.id.pic_four, false);
                if (!EmptyUtils.isEmpty(fileList)) {
                    int videoTotal = item.getTotal();
                    OneFile oneFile;
                    String thumbUrl;
                    for (int i = 0; i < fileList.size(); i++) {
                        oneFile = fileList.get(i);
                        thumbUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, oneFile);
                        if (i == 0) {
                            holder.setVisible(R.id.pic_one, true);
                            //cache image
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_one));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 1) {
                            holder.setVisible(R.id.pic_two, true);
                            //cache image
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_two));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 2) {
                            holder.setVisible(R.id.pic_three, true);
                            //cache image
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_three));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 3) {
                            holder.setVisible(R.id.pic_four, true);
                            //cache image
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl, oneFile.getSize()))
                                        .apply(new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video).centerCrop())
                                        .into((ImageView) holder.getView(R.id.pic_four));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        holder.setVisible(R.id.more_count, videoTotal > 4);
                    }
                }
                break;
        }

    }

    /**
     * True when the shared list's size equals the adapter's data size; which items the list holds
     * is not checked. With 10 rows and 10 selected entries, every checkbox binds checked.
     */
    private boolean isSelectedAll() {
        return mSelectedList.size() == getData().size();
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Does not rebind rows; thumbnails already shown keep their old URLs until their rows bind
     * again.
     */
    public void setLoginSession(LoginSession loginSession) {
        mLoginSession = loginSession;
    }

    /**
     * notifyDataSetChanged rebinds every row so checkboxes appear or disappear at once; the
     * selected list is left as it is, and the caller manages it.
     */
    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        notifyDataSetChanged();
    }
}
