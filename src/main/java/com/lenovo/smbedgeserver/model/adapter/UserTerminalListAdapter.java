/*
 * Lists a user's logged-in terminals, each with a name, a round client icon and a checkbox.
 * Checked state is not kept on the rows. It is read from the selection list passed in, which is
 * held by reference, so rebinding after that list changes redraws the boxes.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.ArrayList;

public class UserTerminalListAdapter extends BaseQuickAdapter<BoxTerminalBean, BaseViewHolder> {
    /**
     * Shared with the creator. Membership is tested with contains, so it relies on BoxTerminalBean
     * equality.
     */
    private final ArrayList<BoxTerminalBean> mSelectedList;
    private final Context context;
    public boolean isSelectMode = false;

    public UserTerminalListAdapter(Context context, ArrayList<BoxTerminalBean> loginTerminalAvatarList, ArrayList<BoxTerminalBean> mSelectedList) {
        super(R.layout.item_listview_user_terminal, loginTerminalAvatarList);
        this.context = context;
        this.mSelectedList = mSelectedList;
    }


    /**
     * ListView中的项目与列表对应的唯一CID
     *
     * @param position int 项目在列表中的位置
     * @return long 项目唯一ID
     */
    @Override
    public long getItemId(int position) {
        // Position-based ids change when terminals are added or removed.
        return position;
    }

    @Override
    protected void convert(BaseViewHolder helper, BoxTerminalBean item) {
        ViewHolder holder = new ViewHolder();
        holder.mClientIcon = helper.getView(R.id.iv_client_icon);
        holder.mClientName = helper.getView(R.id.txt_terminal_name);
        holder.checkBox = helper.getView(R.id.cb_select);
        String nickName = item.getDisplayName();
        String client = item.getClient();

        if (!EmptyUtils.isEmpty(nickName)) {
            holder.mClientName.setText(nickName);
        } else {
            // The name is cleared explicitly so a recycled row does not keep a previous terminal's
            // name.
            holder.mClientName.setText("");
        }

        holder.checkBox.setChecked(mSelectedList.contains(item));

        // Only the exact client value "win" gets the PC icon; any other value, null included, gets
        // the phone icon.
        if ("win".equals(client)) {
            Glide.with(context).load(R.drawable.icon_client_pc)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.mClientIcon);
        } else {
            Glide.with(context).load(R.drawable.icon_client_phone)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.mClientIcon);
        }
    }


    static class ViewHolder {
        CheckBox checkBox;
        ImageView mClientIcon;
        TextView mClientName;
    }
}
