/*
 * Lists local photo directories with a cover, a name and a photo count, and in backup mode a
 * switch showing whether each directory is in the backup list. The backup list is the caller's
 * list of folder paths, matched against the folder part of each cover path; the adapter only reads
 * it. The constructor without that list leaves it empty, so no switch starts checked.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.phone.PhotoDirectory;
import com.lenovo.smbedgeserver.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoDirAdapter extends BaseQuickAdapter<PhotoDirectory, BaseViewHolder> {
    private final Context mContext;
    private ArrayList<String> backUpList = new ArrayList<>();
    private final boolean isBackup;

    @Override
    protected void convert(BaseViewHolder helper, PhotoDirectory directory) {
        // Folder part of the cover path, for example /sdcard/DCIM/Camera/a.jpg gives
        // /sdcard/DCIM/Camera; this is the key looked up in backUpList.
        String currentKey = directory.getCoverPath().substring(0, directory.getCoverPath().lastIndexOf("/"));
        File image = new File(directory.getCoverPath());

        int type = directory.getMediaType();
        // Media types 1 and 2 load the cover file itself, and 3 and 4 show a folder icon; any
        // other type sets no image, so a recycled view keeps its previous one.
        switch (type) {
            case 1:
            case 2:
                Glide.with(mContext).load(Uri.fromFile(image)).apply(new RequestOptions().error(R.drawable.icon_file_pic_default).centerCrop()).into((ImageView) helper.getView(R.id.photo_cover));
                break;
            case 3:
            case 4:
                Glide.with(mContext).load(R.drawable.file_icon_folder).apply(new RequestOptions().error(R.drawable.file_icon_unknown).centerInside()).into((ImageView) helper.getView(R.id.photo_cover));
                break;
            default:
                break;
        }
        SwitchButton mSwitchBtn = helper.getView(R.id.btn_state);
        // Switch state is set even when the switch is hidden outside backup mode.
        mSwitchBtn.setChecked(backUpList.contains(currentKey));

        // Backup mode shows the switch and hides the right button; otherwise the reverse.
        if (isBackup) {
            helper.setVisible(R.id.btn_state, true);
            helper.setVisible(R.id.btn_right, false);
        } else {
            helper.setVisible(R.id.btn_state, false);
            helper.setVisible(R.id.btn_right, true);
        }


        helper.setText(R.id.photo_name, directory.getName());
        // The count is the size of the directory's photo list.
        helper.setText(R.id.photo_num, String.valueOf(directory.getPhotos().size()));
    }

    public PhotoDirAdapter(Context context, List<PhotoDirectory> directories, ArrayList<String> checkList1, boolean isBackup) {
        super(R.layout.item_listview_photo, directories);
        this.mContext = context;
        this.isBackup = isBackup;
        // Stores the caller's list reference in place of the field's empty list.
        this.backUpList = checkList1;
    }

    public PhotoDirAdapter(Context context, List<PhotoDirectory> datas, boolean isBackup) {
        super(R.layout.item_listview_photo, datas);
        this.mContext = context;
        // backUpList stays the empty list from its field initializer.
        this.isBackup = isBackup;
    }

}
