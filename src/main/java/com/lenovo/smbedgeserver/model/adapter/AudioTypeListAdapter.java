/*
 * Binds audio category rows, each labelled by artist or by album depending on a flag, with an item
 * count and a matching icon.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.AudioDbType;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.ArrayList;

public class AudioTypeListAdapter extends BaseQuickAdapter<AudioDbType, BaseViewHolder> {
    private final Context mContext;
    public ArrayList<AudioDbType> mAudioDbTypeList;
    /**
     * Starts as true, so rows show artists until setIsArtist(false) is called.
     */
    private boolean isArtist = true;
    public boolean isSelectMode = false;


    @Override
    protected void convert(@NonNull BaseViewHolder helper, AudioDbType audio) {
        String ar = audio.getArtist();
        String al = audio.getAlbumName();
        if (isArtist) {
            // An empty artist or the placeholder "#" is shown as the localized unknown-artist
            // label, not as blank text.
            helper.setText(R.id.txt_name, EmptyUtils.isEmpty(ar) || "#".equals(ar) ? mContext.getString(R.string.txt_unknow_artist) : audio.getArtist());
            helper.setImageResource(R.id.iv_icon, R.drawable.file_icon_artist);
        } else {
            helper.setText(R.id.txt_name, EmptyUtils.isEmpty(al) || "#".equals(al) ? mContext.getString(R.string.txt_unknow_album) : audio.getAlbumName());
            helper.setImageResource(R.id.iv_icon, R.drawable.file_icon_album);
        }
        // The count is joined directly to the localized suffix, so a count of 12 renders as "12"
        // followed by that suffix.
        helper.setText(R.id.txt_size, audio.getCount() + mContext.getString(R.string.txt_audio_end));
    }

    public AudioTypeListAdapter(Context mContext, @Nullable ArrayList<AudioDbType> data) {
        super(R.layout.item_listview_audio_type_db, data);
        this.mContext = mContext;
        // Keeps the same list reference that was handed to the base adapter.
        this.mAudioDbTypeList = data;
    }

    /**
     * Only changes how rows are labelled the next time they bind; nothing here refreshes rows
     * already on screen.
     */
    public void setIsArtist(boolean isArtist) {
        this.isArtist = isArtist;
    }
}
