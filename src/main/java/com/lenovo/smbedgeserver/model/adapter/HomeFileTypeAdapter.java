/*
 * Binds each HomeType to a cell by putting its text into the name view and its icon resource into
 * the image view; it keeps no state beyond the data list.
 */
package com.lenovo.smbedgeserver.model.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.deviceapi.bean.HomeType;

import java.util.List;

public class HomeFileTypeAdapter extends BaseQuickAdapter<HomeType, BaseViewHolder> {
    public HomeFileTypeAdapter(final int layoutResId,
                               @Nullable final List<HomeType> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeType item) {
        helper.setText(R.id.tv_item_name, item.getItemText());
        helper.setImageResource(R.id.iv_icon, item.getItemIcon());
    }
}
