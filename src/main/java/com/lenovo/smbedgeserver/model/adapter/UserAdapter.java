/*
 * Shows the device's users in a list, each row with a circular avatar, a display name and an admin
 * tag. Whether the viewer logged in as admin is fixed at construction and decides whether the
 * client button appears. The tag appears only for admin users in both cases. Avatar URLs are built
 * from the session captured at construction.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.ArrayList;

public class UserAdapter extends BaseQuickAdapter<OneServerUserDevice, BaseViewHolder> {
    private static final String TAG = "UserAdapter";
    private final Context context;
    /**
     * Set once by the creator; when true, every row shows the client button.
     */
    private final boolean isAdminLogin;
    private final LoginSession loginSession;

    public UserAdapter(Context context, ArrayList<OneServerUserDevice> userList, boolean isAdminLogin) {
        super(R.layout.item_listview_user, userList);
        this.context = context;
        this.isAdminLogin = isAdminLogin;
        this.loginSession = LoginManage.getInstance().getLoginSession();
    }


    /**
     * ListView中的项目与列表对应的唯一CID
     *
     * @param position int 项目在列表中的位置
     * @return long 项目唯一ID
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    protected void convert(BaseViewHolder helper, OneServerUserDevice item) {
        // A new holder on each bind only groups the view lookups; it is not stored on the row.
        ViewHolder holder = new ViewHolder();
        holder.mLayoutItem = helper.getView(R.id.layout_item_user_list);
        holder.mUserAvatar = helper.getView(R.id.iv_user_avatar);
        holder.mUserClientBtn = helper.getView(R.id.btn_user_client);
        holder.mUserName = helper.getView(R.id.tv_user_name);
        holder.mIsAdminTag = helper.getView(R.id.tv_is_admin);
        String avatarUrl = OneDeviceApi.getAvatarUrl(loginSession, item.getUid());
        String nickName = item.getPlatName();
        // getUserInfo is dereferenced unconditionally, so it must be non-null for every item.
        String username = item.getUserInfo().getUsername();
        String uid = item.getUid();
        boolean isAdmin = item.isAdmin();
        boolean isLogout = item.isDelete();

        // Both the tag and the button get an explicit visibility in every branch, so recycled rows
        // never keep another user's state.
        if (isAdminLogin) {
            holder.mIsAdminTag.setVisibility(View.VISIBLE);
            holder.mUserClientBtn.setVisibility(View.VISIBLE);
            if (isAdmin) {
                holder.mIsAdminTag.setText(R.string.txt_admin);
                Drawable TextViewBg = ContextCompat.getDrawable(context, R.drawable.selector_button_lenovo_orange);
                holder.mIsAdminTag.setBackground(TextViewBg);
            } else {
                holder.mIsAdminTag.setVisibility(View.GONE);
            }
        } else {
            holder.mUserClientBtn.setVisibility(View.GONE);
            if (isAdmin) {
                holder.mIsAdminTag.setVisibility(View.VISIBLE);
                holder.mIsAdminTag.setText(R.string.txt_admin);
                Drawable TextViewBg = ContextCompat.getDrawable(context, R.drawable.selector_button_lenovo_orange);
                holder.mIsAdminTag.setBackground(TextViewBg);
            } else {
                holder.mIsAdminTag.setVisibility(View.GONE);
            }
        }

        // The name falls back from the platform name to the username, and to the uid only when
        // both are empty. Deleted users get the logged-out suffix appended to whichever name is
        // used.
        if (!EmptyUtils.isEmpty(nickName)) {
            holder.mUserName.setText(isLogout ? nickName + context.getString(R.string.txt_has_logout) : nickName);
        } else if (!EmptyUtils.isEmpty(username)) {
            holder.mUserName.setText(isLogout ? username + context.getString(R.string.txt_has_logout) : username);
        } else
            holder.mUserName.setText(isLogout ? uid + context.getString(R.string.txt_has_logout) : uid);
        if (!EmptyUtils.isEmpty(avatarUrl))
            Glide.with(context)
                    .load(avatarUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.avatar_1).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(holder.mUserAvatar);
        else Glide.with(context).load(R.drawable.avatar_1)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.mUserAvatar);
    }


    /**
     * A plain field holder for one row's views.
     */
    static class ViewHolder {
        RelativeLayout mLayoutItem;
        ImageView mUserAvatar;
        ImageView mUserClientBtn;
        TextView mUserName;
        TextView mIsAdminTag;
    }
}
