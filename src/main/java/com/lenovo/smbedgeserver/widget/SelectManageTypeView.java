/*
 * A full-screen popup menu that offers upload categories and, on the PC-share page, a "new folder"
 * action in a grid, with a line showing the device's free disk space. The constructor builds the
 * item list, grid, animations and popup, and starts an asynchronous disk-space query whose result
 * can turn off grid clicks. A grid tap goes through doUploadActivity, which either opens the
 * upload or WeChat screen or creates a folder through OneFileManage, and then dismisses the menu.
 * Callers open it with showPopupCenter, which calls showTypeView, and close it with dismiss. The
 * out-animation's end callback hides the content and fires the caller's dismiss listener.
 */
package com.lenovo.smbedgeserver.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.XXPermissions;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.system.GetDiskSpaceOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.ActionMenu;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileTypeItem;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.main.backup.WeChatActivity;
import com.lenovo.smbedgeserver.utils.BarHeightUtils;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;

public class SelectManageTypeView {
    private static final String TAG = "SelectManageTypeView";
    /**
     * The order of the entries fixes the grid positions that doUploadActivity switches on: 0
     * picture, 1 video, 2 audio, 3 doc, 4 other, 5 WeChat, and 6 new folder, which exists only on
     * the PC-share page.
     */
    private final ArrayList<FileTypeItem> itemList = new ArrayList<>();
    private final Animation mInAnim;
    private final Animation mOutAnim;
    private final GridView mGridView;
    private final PopupWindow mPopupMenu;
    private final ImageView mClose;
    private final RelativeLayout mBackLayout;
    private final TextView mDiskSpaceTv;
    private final MyBaseActivity context;
    /**
     * Both flags are computed once in the constructor from the host activity's toString and are
     * passed on to every upload or WeChat screen opened from here.
     */
    private final boolean isFromBoxPage;
    private final boolean isFromPcSharePage;
    private final String curPath;
    private final int redColor;
    private final int textMainColor;
    private PopupWindow.OnDismissListener listener;
    /**
     * Default grid handler: it runs the action for the tapped position and then closes the menu.
     * setOnItemClickListener can replace it, and a disk usage of 80% or more removes it from the
     * grid.
     */
    private AdapterView.OnItemClickListener manageListener = (arg0, arg1, position, arg3) -> {
        doUploadActivity(position);
        dismiss();
    };
    /**
     * Set true by showTypeView only when a login session exists, and set false by dismiss.
     */
    private boolean isShow = false;
    private OnNewFolderListener newFolderListener;

    public SelectManageTypeView(MyBaseActivity context, String curPath) {
        this.context = context;
        // The storage permission request only starts here; construction goes on without waiting
        // for the result.
        if (!XXPermissions.isGranted(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            context.checkStoragePermission(context);
        }
        this.curPath = curPath;
        redColor = ContextCompat.getColor(context, R.color.red);
        textMainColor = ContextCompat.getColor(context, R.color.color_271C0C);

        // The host screen is identified by searching the activity's toString for class names. If
        // neither name matches, the menu behaves as a normal upload menu.
        String fromPage = context.toString();
        isFromBoxPage = fromPage.contains("SafeBoxFileActivity");
        isFromPcSharePage = fromPage.contains("PcShareDirActivity");
        itemList.add(new FileTypeItem(R.string.file_type_pic, R.drawable.upload_icon_pic, R.drawable.upload_icon_pic,
                LocalFileType.PICTURE, ActionMenu.UPLOAD_PIC));
        itemList.add(new FileTypeItem(R.string.file_type_video, R.drawable.upload_icon_video,
                R.drawable.upload_icon_video, LocalFileType.VIDEO, ActionMenu.UPLOAD_VIDEO));
        itemList.add(new FileTypeItem(R.string.file_type_audio, R.drawable.upload_icon_music,
                R.drawable.upload_icon_music, LocalFileType.AUDIO, ActionMenu.UPLOAD_AUDIO));
        itemList.add(new FileTypeItem(R.string.item_type_doc, R.drawable.upload_icon_file,
                R.drawable.upload_icon_file, LocalFileType.DOC, ActionMenu.UPLOAD_DOC));
        itemList.add(new FileTypeItem(R.string.upload_type_other, R.drawable.upload_icon_other,
                R.drawable.upload_icon_other, LocalFileType.OTHER, ActionMenu.UPLOAD_OTHER));
        itemList.add(new FileTypeItem(R.string.item_type_wechat, R.drawable.upload_icon_wechat,
                R.drawable.upload_icon_wechat, LocalFileType.WECHAT, ActionMenu.UPLOAD_OTHER));
        // The new-folder item is always built, but it is added only for the PC-share page, so the
        // grid then has seven cells instead of six.
        FileTypeItem newTypeItem = new FileTypeItem(R.string.file_manage_new_folder, R.drawable.icon_new_folder,
                R.drawable.icon_new_folder, "mkdir", ActionMenu.MKDIR);
        if (isFromPcSharePage) {
            itemList.add(newTypeItem);
        }
        @SuppressLint("InflateParams")
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_manage_type, null);
        mDiskSpaceTv = contentView.findViewById(R.id.tv_space_disk);
        mBackLayout = contentView.findViewById(R.id.layout_menu);
        mBackLayout.setOnClickListener(v -> dismiss());
        PopupMenuAdapter mAdapter = new PopupMenuAdapter();
        mGridView = contentView.findViewById(R.id.grid_view);
        // Three columns give six items two full rows. The PC-share page's seven items use four
        // columns, which gives rows of 4 and 3.
        mGridView.setNumColumns(3);
        if (isFromPcSharePage) {
            mGridView.setNumColumns(4);
        }
        mGridView.setAdapter(mAdapter);
        mGridView.setFocusableInTouchMode(true);
        mGridView.setOnItemClickListener(manageListener);
        mGridView.setFocusable(true);
        // Runs asynchronously, so the disk-space text and the click handler may change after the
        // constructor returns. mDiskSpaceTv and mGridView must already be assigned here, because
        // the callbacks use them.
        getDiskSpace();
        mClose = contentView.findViewById(R.id.iv_close);
        mClose.setOnClickListener(v -> dismiss());
        mInAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_appear);
        mInAnim.setDuration(300);
        mOutAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_disappear);
        // Dismissal is completed when this animation ends: the caller's listener fires and the
        // content is hidden then, not at the moment dismiss() is called.
        mOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                if (listener != null) {
                    listener.onDismiss();
                }
                mBackLayout.setVisibility(View.INVISIBLE);
            }
        });
        mOutAnim.setDuration(300);
        // The popup covers the whole window. showPopupCenter later narrows its height to the
        // visible area.
        mPopupMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupMenu.setAnimationStyle(R.style.popwin_anim_style);
        mPopupMenu.setTouchable(true);
        Resources res = context.getResources();
        // A drawable with no bitmap gives the popup a background object while drawing nothing
        // behind the layout.
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(res, (Bitmap) null));
    }

    /**
     * Positions 0 to 3 pick their file type, and any other non-special position keeps the PRIVATE
     * default. Positions 5 (WeChat) and 6 (new folder) perform their own action and skip the
     * upload screen.
     */
    private void doUploadActivity(int position) {
        LocalFileType type = LocalFileType.PRIVATE;
        switch (position) {
            case 0:
                type = LocalFileType.PICTURE;
                break;
            case 1:
                type = LocalFileType.VIDEO;
                break;
            case 2:
                type = LocalFileType.AUDIO;
                break;
            case 3:
                type = LocalFileType.DOC;
                break;
            case 5:
                Intent intent = new Intent(context, WeChatActivity.class);
                intent.putExtra("isFromBoxPage", isFromBoxPage);
                intent.putExtra("isFromPublicPage", isFromPcSharePage);
                intent.putExtra("publicToPath", curPath);
                context.startActivity(intent);
                break;
            case 6:
                showNewFolder();
                break;
            default:
                break;
        }
        // This guard stops WeChat and new folder from also opening the upload screen after their
        // own action.
        if (position != 5 && position != 6) {
            context.gotoUploadActivity(type, isFromBoxPage, isFromPcSharePage, curPath);
        }
    }

    /**
     * With no login session, no query is sent and the text keeps its layout default.
     */
    private void getDiskSpace() {
        LoginSession curSession = LoginManage.getInstance().getLoginSession();
        if (curSession == null) {
            return;
        }
        GetDiskSpaceOneDeviceApi api = new GetDiskSpaceOneDeviceApi(curSession);
        api.setOnGetDiskSpaceListener(new GetDiskSpaceOneDeviceApi.OnGetDiskSpaceListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, long total, long used, long remain) {
                String remainSize = Utils.formatSize(remain);
                // A total of zero is treated as a failed reading, which also prevents a division
                // by zero in the percentage below.
                if (total == 0) {
                    mDiskSpaceTv.setText(R.string.tip_disk_space_failure);
                    mDiskSpaceTv.setTextColor(redColor);
                } else {
                    mDiskSpaceTv.setTextColor(textMainColor);
                    // Integer percentage of space used, rounded down. For example, used 850 with
                    // total 1000 gives 85. The multiply is done in long, so large byte counts do
                    // not overflow int.
                    int pro = (int) ((used * 100) / total);
                    // Below 1% and between 1% and 79% show the same text. Only the 80% branch
                    // differs.
                    if (pro < 1) {
                        mDiskSpaceTv.setText(String.format("%s%s", context.getResources()
                                .getString(R.string.upload_select_space), remainSize));
                        mDiskSpaceTv.setTextColor(textMainColor);
                    } else if (pro >= 80) {
                        // At 80% or more, grid taps are turned off by removing the click listener,
                        // and the text gets a warning suffix in red. manageListener itself stays
                        // unchanged.
                        mGridView.setOnItemClickListener(null);
                        mDiskSpaceTv.setText(String.format("%s%s%s", context.getResources()
                                .getString(R.string.upload_select_space), remainSize,
                                context.getResources().getString(R.string.tips_disk_space_not_enough)));
                        mDiskSpaceTv.setTextColor(redColor);
                    } else {
                        mDiskSpaceTv.setText(String.format("%s%s", context.getResources()
                                .getString(R.string.upload_select_space), remainSize));
                        mDiskSpaceTv.setTextColor(textMainColor);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                // On failure the user gets a toast with the device error message, and the inline
                // text shows the generic failure string in red.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                mDiskSpaceTv.setText(R.string.tip_disk_space_failure);
                mDiskSpaceTv.setTextColor(redColor);
            }
        });

        api.getSpace();
    }

    /**
     * Turns the close icon back from 90 to 0 degrees around its centre over 300 ms, slowing at the
     * end. fillAfter keeps the final angle once the animation ends.
     */
    private void rotateCloseAnim(View view) {
        RotateAnimation rotateAnim = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(300);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(rotateAnim);
    }

    /**
     * The opening counterpart: it turns 0 to 90 degrees over 400 ms, speeding up. fillAfter leaves
     * the icon at 90 degrees until rotateCloseAnim runs.
     */
    private void rotateOpenAnim(View view) {
        RotateAnimation rotateAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(400);
        rotateAnim.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(rotateAnim);
    }

    /**
     * 设置OnDismissListener,当窗口销毁的时候一些清理性工作需要做
     *
     * @param onDismissListener 传入由调制方提供的Listener.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        listener = onDismissListener;
    }

    /**
     * Replaces both the stored handler and the grid's handler. A later disk-space result of 80% or
     * more can still clear the grid's handler.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        manageListener = listener;
        mGridView.setOnItemClickListener(listener);
    }


    public void setOnNewFolderBuildListener(OnNewFolderListener listener) {
        this.newFolderListener = listener;
    }

    /**
     * Creates the folder under curPath, or under a fixed public root when curPath is empty. The
     * menu closes only after the operation reports back, and only if a new-folder listener is set.
     * Otherwise it stays open.
     */
    private void showNewFolder() {
        LoginSession curSession = LoginManage.getInstance().getLoginSession();
        OneFileManage fileManage = new OneFileManage(context, curSession, false,
                (opCode, path) -> {
                    if (newFolderListener != null) {
                        newFolderListener.onBuildNewFolder(opCode);
                        dismiss();
                    }
                });
        if (EmptyUtils.isEmpty(curPath)) {
            fileManage.manage(FileManageAction.MKDIR, "public\\");
        } else {
            fileManage.manage(FileManageAction.MKDIR, curPath);
        }
    }

    /**
     * 关闭弹出菜单
     */
    public void dismiss() {
        // The close icon rotation and the fade-out start first. The popup window itself is then
        // dismissed at once, and the caller's listener waits for the fade to end.
        rotateCloseAnim(mClose);
        mBackLayout.startAnimation(mOutAnim);
        isShow = false;
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * 显示弹出菜单
     */
    public void showPopupCenter(@NonNull View parent) {
        // The popup is placed just below the status bar. Its height is the decor view's measured
        // height minus that top offset and the navigation bar. For example, 2400 − 80 − 120 gives
        // 2200 px.
        showTypeView();
        Rect rect = new Rect();
        Window window = context.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        int navigationBarHeight = BarHeightUtils.getNavigationBarHeightIfRoom(context);
        int height = window.getDecorView().getMeasuredHeight() - top - navigationBarHeight;
        mPopupMenu.setHeight(height);
        mPopupMenu.showAtLocation(parent, Gravity.TOP, 0, top);
        // Focus, outside touch and soft-input mode are set after the popup is shown, so update()
        // is needed to apply them to the visible window.
        mPopupMenu.setFocusable(true);
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupMenu.update();
    }

    public void showTypeView() {
        // With no session, the content is not animated in and isShow stays false. showPopupCenter
        // still shows the popup window.
        LoginSession curSession = LoginManage.getInstance().getLoginSession();
        if (curSession == null) {
            return;
        }
        mBackLayout.startAnimation(mInAnim);
        mBackLayout.setVisibility(View.VISIBLE);
        rotateOpenAnim(mClose);
        isShow = true;
    }

    /**
     * Callback for the new-folder action. It receives the operation result code from OneFileManage
     * as a success flag.
     */
    public interface OnNewFolderListener {
        /**
         * 新建文件夹监听
         */
        void onBuildNewFolder(boolean isSuccess);
    }

    /**
     * Binds itemList to grid cells. getItemId returns the position, which matches the indexes
     * doUploadActivity expects.
     */
    private final class PopupMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the holder stored in their tag, so layout inflation and view
            // lookup happen only once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_popup, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mTypeTxt = convertView.findViewById(R.id.txt_type);
                holder.mIconImageView = convertView.findViewById(R.id.iv_icon);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FileTypeItem item = itemList.get(position);
            holder.mTypeTxt.setText(item.getTitle());
            StateListDrawable seletorDrawable = new StateListDrawable();
            Drawable selectedDrawable = ContextCompat.getDrawable(context, item.getNormalIcon());
            Drawable pressedDrawable = ContextCompat.getDrawable(context, item.getPressedIcon());
            // The state drawable is rebuilt on every bind. The empty state set matches any state,
            // so it must be added last, or it would hide the selected and pressed states.
            seletorDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
            seletorDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            seletorDrawable.addState(new int[]{}, selectedDrawable);
            holder.mIconImageView.setImageDrawable(seletorDrawable);
            return convertView;
        }

        private final class ViewHolder {
            TextView mTypeTxt;
            ImageView mIconImageView;
        }
    }
}
