/*
 * Binds each Device to a list row showing its name and a login button. The button's label, colour,
 * background and clickability depend on two values set from outside: whether the list is in
 * device-switching mode, and the serial of the device currently logged in. In switching mode, the
 * row whose serial equals that serial gets a non-clickable "current" button and every other row
 * gets a "change" button. Outside switching mode, every row gets the same login button. Both
 * setters only store their values, so the caller must refresh the adapter before rows already on
 * screen change.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    private final Context mContext;
    private boolean isChange = false;
    private String mCurDeviceSn;

    public DeviceListAdapter(final Context context, final int layoutResId,
                             @Nullable final List<Device> data ) {
        super(layoutResId,data);
        this.mContext = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Device item) {
        int normalColor = ContextCompat.getColor(mContext,R.color.color_EBB973);
        int disableColor = ContextCompat.getColor(mContext,R.color.white);
        String deviceName = item.getName();
        // A null or empty device name falls back to the app name, so the row title is never blank.
        if (EmptyUtils.isEmpty(deviceName)){
            deviceName = mContext.getString(R.string.app_name);
        }
        helper.setText(R.id.tv_device_name,deviceName);
        Button btnLoginDevice = helper.getView(R.id.btn_login_device);
        // Every branch sets clickability, text, colour and background, so a recycled row never
        // keeps the styling of a device it showed earlier.
        if (isChange){
            // With no current serial set, no row matches and every row shows the change button.
            if (item.getSn().equals(mCurDeviceSn)){
                btnLoginDevice.setClickable(false);
                helper.setText(R.id.btn_login_device, R.string.device_cur_login);
                helper.setTextColor(R.id.btn_login_device,disableColor);
                helper.setBackgroundResource(R.id.btn_login_device,R.drawable.bg_button_device_disable);
            }else {
                btnLoginDevice.setClickable(true);
                helper.setText(R.id.btn_login_device, R.string.device_change_login);
                helper.setTextColor(R.id.btn_login_device,normalColor);
                helper.setBackgroundResource(R.id.btn_login_device,R.drawable.bg_button_cancel);
            }
        }else {
            btnLoginDevice.setClickable(true);
            helper.setText(R.id.btn_login_device, R.string.device_user_login);
            helper.setTextColor(R.id.btn_login_device,normalColor);
            helper.setBackgroundResource(R.id.btn_login_device,R.drawable.bg_button_cancel);
        }

    }

    public void setIsChange(boolean isChange){
        this.isChange =isChange;
    };

    public void setmCurDeviceSn(String curSn){
        this.mCurDeviceSn =curSn;
    };

}
