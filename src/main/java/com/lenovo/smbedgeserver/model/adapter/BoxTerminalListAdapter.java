/*
 * Lists terminals with a display name, a partly masked account and a round client icon. The icon
 * is a PC image when the client is "win" and a phone image otherwise. Glide loads and circle-crops
 * the icon.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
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

public class BoxTerminalListAdapter extends BaseQuickAdapter<BoxTerminalBean, BaseViewHolder> {

    private final Context context;
    public boolean isSelectMode = false;

    public BoxTerminalListAdapter(Context context, ArrayList<BoxTerminalBean> data) {
        super(R.layout.item_listview_box_terminal, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BoxTerminalBean boxTerminalBean) {
        // A new holder is made on every bind; it only groups the three views looked up just below.
        ViewHolder viewHolder = new ViewHolder();



        viewHolder.mClientIcon = helper.getView(R.id.iv_client_icon);
        viewHolder.mClientName = helper.getView(R.id.txt_terminal_name);
        viewHolder.mBoxInitAccount = helper.getView(R.id.txt_box_init_no);

        BoxTerminalBean bean = boxTerminalBean;

        String userName = bean.getDisplayName();
        String userAccount = bean.getOuname();
        String hideAccount = "";
        // Accounts are masked before display, and an empty account leaves the masked text empty.
        if (EmptyUtils.isEmpty(userAccount)) {
            // nothing to mask
        } else if (userAccount.contains("@")) {
            String startAcctName = userAccount.substring(0, userAccount.lastIndexOf("@"));
            String startHideAccount = startAcctName.substring(0, 1);
            String endHideAccount = startAcctName.substring(startAcctName.length() - 1);
            hideAccount = startHideAccount + "xxxx" + endHideAccount + userAccount.substring(userAccount.lastIndexOf("@"));

        } else {
            // Otherwise the first three characters and everything from index 7 on are kept. For
            // example, "13812345678" becomes "138xxxx5678". Accounts of 7 characters or fewer end
            // up as their first three characters plus "xxxx"; "ab" becomes "abxxxx".
            hideAccount = userAccount.substring(0, Math.min(3, userAccount.length())) + "xxxx"
                    + userAccount.substring(Math.min(7, userAccount.length()));
        }
        String clientName = bean.getClient();
        // Text is set in both branches so a recycled row never keeps a previous terminal's name or
        // account.
        if (!EmptyUtils.isEmpty(userName)) {
            viewHolder.mClientName.setText(userName);
        } else {
            viewHolder.mClientName.setText("");
        }
        if (!EmptyUtils.isEmpty(userAccount)) {
            viewHolder.mBoxInitAccount.setText(hideAccount);
        } else {
            viewHolder.mBoxInitAccount.setText("");
        }

        // Only the exact client value "win" gets the PC icon; any other value, including null,
        // gets the phone icon.
        if ("win".equals(clientName)) {

            Glide.with(context)
                    .load(R.drawable.icon_client_pc)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.mClientIcon);



        } else {

            Glide.with(context)
                    .load(R.drawable.icon_client_phone)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.mClientIcon);

        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView mClientIcon;
        TextView mClientName;
        TextView mBoxInitAccount;
    }
}
