/*
 * Lets the user pick a profile avatar from nine bundled images or from a camera shot or gallery
 * image, then uploads the choice to the device. The grid adapter draws each slot from
 * mAvatarResList and highlights the slot whose index equals mCurPosition; the last slot (index 8)
 * also shows the custom image held in mSelectedPath. Camera and gallery requests first pass
 * through runtime permission checks, then both routes go through ClipImageActivity. The cropped
 * result's path is stored and slot 8 is selected. The confirm button turns the selected slot into
 * a File and hands it to SetUserAvatarOneDeviceApi, which deletes the uploaded file and finishes
 * the activity on success.
 */
package com.lenovo.smbedgeserver.ui.mine.accountmanage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.deviceapi.api.user.SetUserAvatarOneDeviceApi;
import com.lenovo.smbedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.mine.ClipImageActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.SpacesItemDecoration;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AvatarActivity extends MyBaseActivity {


    /**
     * The three activity-result codes and three permission-request codes all differ, so
     * onActivityResult and onRequestPermissionsResult can route each callback by value alone.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    private static final int CAMERA_OK = 111;


    /**
     * Overwritten in onCreate by the "avatarPath" extra, which may be null; only its file-name
     * suffix is used, to preselect a bundled avatar.
     */
    private String avatarPath = "avatar_1.png";


    /**
     * Index of the selected grid slot: -1 means nothing selected, 0 to 7 are bundled images, and 8
     * is the last slot, which is bundled or custom depending on mSelectedPath.
     */
    private int mCurPosition;
    /**
     * Path of the cropped custom image from ClipImageActivity; while empty, slot 8 hides its
     * checkbox and overlay image.
     */
    private String mSelectedPath;
    private UserGridListAdapter mAdapter;
    /**
     * Kept as a field because the camera writes to this file and returns no image data, so the
     * REQUEST_CAPTURE result must read it back from here.
     */
    private File tempFile;

    /**
     * Creates a uniquely named .jpg under an "image" folder on external storage. It asks the
     * camera app to write the photo there, and the result arrives in onActivityResult under
     * REQUEST_CAPTURE.
     */
    private void gotoCamera() {
        //创建拍照存储的图片文件
        tempFile = new File(FileUtils.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        this.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Opens a chooser over the external image store; the picked content Uri comes back under
     * REQUEST_PICK.
     */
    private void gotoPhoto() {
        Intent photoChooseIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(photoChooseIntent, "请选择图片"), REQUEST_PICK);

    }

    /**
     * Parallel lists: the drawable at index i is uploaded under the file name at the same index,
     * so both must keep the same order and length.
     */
    private final ArrayList<Integer> mAvatarResList = new ArrayList<>();
    private final ArrayList<String> mAvatarNameList = new ArrayList<>();

    /**
     * Fills nine entries per list in matching order; uploadAvatar and onCreate rely on index i in
     * one list naming the drawable at index i in the other.
     */
    private void initAvatar() {
        mAvatarResList.add(R.drawable.avatar_1);
        mAvatarResList.add(R.drawable.avatar_2);
        mAvatarResList.add(R.drawable.avatar_3);
        mAvatarResList.add(R.drawable.avatar_4);
        mAvatarResList.add(R.drawable.avatar_5);
        mAvatarResList.add(R.drawable.avatar_6);
        mAvatarResList.add(R.drawable.avatar_7);
        mAvatarResList.add(R.drawable.avatar_8);
        mAvatarResList.add(R.drawable.avatar_9);


        mAvatarNameList.add("avatar_1.png");
        mAvatarNameList.add("avatar_2.png");
        mAvatarNameList.add("avatar_3.png");
        mAvatarNameList.add("avatar_4.png");
        mAvatarNameList.add("avatar_5.png");
        mAvatarNameList.add("avatar_6.png");
        mAvatarNameList.add("avatar_7.png");
        mAvatarNameList.add("avatar_8.png");
        mAvatarNameList.add("avatar_9.png");


    }

    private void initViews() {
        TitleBackLayout titleBackLayout = (TitleBackLayout) $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.share_select_user);
        titleBackLayout.setOnClickBack(this);
        titleBackLayout.setRightTxtVisible(View.VISIBLE);
        titleBackLayout.setRightTxt(R.string.confirm);
        // Confirm starts the upload of whatever slot is currently selected.
        titleBackLayout.addRightTxtClickListener(clickView -> uploadAvatar());
        RecyclerView recyclerView = (RecyclerView) $(R.id.recycler_view);

        // Three columns, matching the adapter's cell size of one third of the screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        SpacesItemDecoration decoration = new SpacesItemDecoration(30, 30);
        recyclerView.addItemDecoration(decoration);
        mAdapter = new UserGridListAdapter(R.layout.item_gridview_avatar, mAvatarResList);
        recyclerView.setAdapter(mAdapter);
        // Tapping slot 8 opens the camera/gallery menu instead of selecting it; it becomes
        // selected only after a crop succeeds. Other taps move the selection and rebind every cell
        // so the old highlight clears.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // the last slot holds a custom image chosen from camera or gallery
            if (position == 8) {
                showTypeDialog();
            } else {
                mCurPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        });

        // The checkbox consumes its own clicks, so it needs this separate handler to change the
        // selection the same way an item tap does.
        mAdapter.addChildClickViewIds(R.id.cb_select);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.cb_select) {
                mCurPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Explains why the camera is needed before the system prompt; the permission request is fired
     * from the dismiss listener, so it follows whichever way the dialog closes.
     */
    private void showTipsDialog() {
        new LenovoDialog.Builder(this)
                .title(R.string.tips_request_camera)
                .content(R.string.tips_request_camera_content)
                .neutral(R.string.know).setCancelable(false).setTouchCancelable(false)
                .onNeutral((dialog, action) -> dialog.dismiss())
                .dismissListener(dialog -> ActivityCompat.requestPermissions(AvatarActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_OK))
                .show();
    }

    /**
     * Menu entry 0 is the camera and entry 1 is the gallery; each checks its permission first and,
     * if it is missing, defers the launch to onRequestPermissionsResult.
     */
    private void showTypeDialog() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.txt_camera));
        list.add(getResources().getString(R.string.txt_select_from_photo));
        new MenuDialog.Builder(this)
                .setGravity(Gravity.BOTTOM)
                // 设置文本对齐方式 Gravity.CENTER、Gravity.END、Gravity.START
                .setTxtListGravity(Gravity.CENTER)
                // 设置列表
                .setList(list)
                .setListener(new MenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String string) {
                        switch (position) {
                            case 0:
                                // Without camera permission this shows the explanation dialog and
                                // returns; gotoCamera then runs only from the CAMERA_OK permission
                                // result.
                                if (ContextCompat.checkSelfPermission(AvatarActivity.this, Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    showTipsDialog();
                                    return;
                                }
                                gotoCamera();
                                break;
                            case 1:
                                if (ContextCompat.checkSelfPermission(AvatarActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // Requests read access and returns; a grant reaches gotoPhoto
                                    // through READ_EXTERNAL_STORAGE_REQUEST_CODE.
                                    ActivityCompat.requestPermissions(AvatarActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            READ_EXTERNAL_STORAGE_REQUEST_CODE);
                                    return;
                                }
                                gotoPhoto();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .setAnimStyle(com.lenovo.smbedgeserver.R.style.BottomAnimStyle)
                .show();
    }

    /**
     * Builds the request and its callbacks first, then resolves the selection to a file. No upload
     * starts when nothing is selected.
     */
    private void uploadAvatar() {
        SetUserAvatarOneDeviceApi avatarOneDeviceApi = new SetUserAvatarOneDeviceApi(mLoginSession);
        // onStart shows the loading indicator, and both onFailure and onSuccess dismiss it.
        avatarOneDeviceApi.setListener(new SetUserAvatarOneDeviceApi.OnSetUserAvatarListener() {
            @Override
            public void onFailure(String requestTag, int errorNo, String strMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }

            @Override
            public void onStart(String requestTag) {
                showLoading(R.string.uploading);
            }

            @Override
            public void onSuccess(String requestTag, File avatarPath) {
                // Deletes the file the callback reports after a successful upload, then leaves the
                // screen.
                DeleteFileApi deleteFileApi = new DeleteFileApi();
                deleteFileApi.delete(avatarPath);
                dismissLoading();
                finish();
            }
        });
        File file = null;
        // With no selection, the user sees a toast, file stays null and the upload call below is
        // skipped.
        if (mCurPosition == -1) {
            ToastHelper.showToast(getString(R.string.tip_no_avatar));
        } else if (mCurPosition < 8) {

            String fileName = mAvatarNameList.get(mCurPosition);
            // A bundled avatar is written out as a file named from mAvatarNameList, for example
            // index 2 gives "avatar_3.png", under the session's download path.
            file = FileUtils.drawableToFile(AvatarActivity.this, mAvatarResList.get(mCurPosition), fileName, mLoginSession.getDownloadPath() + "/");
        } else {
            file = new File(mSelectedPath);
        }
        if (file != null) {
            // Sends the file's name and its byte length, narrowed to int.
            avatarOneDeviceApi.uploadAvatar(file, file.getName(), (int) file.length());
        }
    }


    /**
     * Binds each drawable id to a grid cell and derives the selected look from mCurPosition, so
     * callers only change that field and call notifyDataSetChanged.
     */
    public class UserGridListAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        private final RelativeLayout.LayoutParams layoutParams;

        UserGridListAdapter(int layoutResId, @Nullable List<Integer> data) {
            super(layoutResId, data);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Square overlay sized to a third of the screen width minus 30 px; on a 1080 px wide
            // screen, 1080 / 3 - 30 = 330 px per side.
            layoutParams.width = dm.widthPixels / 3 - 30;
            layoutParams.height = dm.widthPixels / 3 - 30;
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            // iv_icon shows the bundled drawable, and iv_icon_add is an overlay used only by slot
            // 9 for the custom image.
            ImageView icon_add = helper.getView(R.id.iv_icon_add);
            RelativeLayout layout = helper.getView(R.id.layout_nav);
            CheckBox checkBox = helper.getView(R.id.cb_select);
            helper.setImageResource(R.id.iv_icon, item);

            checkBox.setVisibility(View.VISIBLE);
            // Slot 9 is matched by its drawable id rather than by position. With a cropped image,
            // Glide loads it centre-cropped into the overlay, using a flat colour as placeholder
            // and on error.
            if (item == R.drawable.avatar_9) {
                if (!EmptyUtils.isEmpty(mSelectedPath)) {
                    checkBox.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_icon_add).setLayoutParams(layoutParams);
                    Glide.with(AvatarActivity.this)
                            .load(mSelectedPath)
                            .apply(new RequestOptions().placeholder(R.color.color_F2F2F2).error(R.color.color_F2F2F2).centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .into(icon_add);
                } else {
                    // With no custom image, the overlay is cleared and the checkbox hidden, so
                    // slot 9 looks like an ordinary add tile.
                    icon_add.setImageResource(0);
                    checkBox.setVisibility(View.GONE);
                }

            } else {
                // Clears the overlay because cell views are reused, and one that showed the custom
                // image could otherwise leak it into another slot.
                icon_add.setImageResource(0);
            }
            // Selection is recomputed on every bind from mCurPosition, so exactly one cell, or
            // none when it is -1, appears selected.
            if (mCurPosition == helper.getLayoutPosition()) {
                layout.setSelected(true);
                checkBox.setChecked(true);
            } else {
                layout.setSelected(false);
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * A null Uri is ignored; otherwise the image is handed to the crop screen, whose result
     * returns under REQUEST_CROP_PHOTO.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);
        this.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE: //调用相机后返回
                if (resultCode == RESULT_OK) {
                    // Camera results carry no Uri, so the photo is located through tempFile set in
                    // gotoCamera.
                    gotoClipActivity(Uri.fromFile(tempFile));
                }
                break;
            case REQUEST_PICK:  //调用相册后返回
                if (resultCode == RESULT_OK) {
                    // The gallery returns the picked image's content Uri in the result intent.
                    gotoClipActivity(data.getData());
                }
                break;
            case REQUEST_CROP_PHOTO:  //剪切图片返回
                if (resultCode == RESULT_OK) {
                    // The crop result must carry a data Uri before its "clipImagePath" extra is
                    // read; otherwise the current selection is left unchanged.
                    if (data.getData() == null) {
                        return;
                    }
                    mSelectedPath = data.getStringExtra("clipImagePath");
                    // A successful crop selects the custom slot, and the rebind shows the image
                    // with its checkbox visible.
                    mCurPosition = 8;
                    mAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_recyclerview);
        Intent intent = getIntent();
        if (intent != null) {
            // Starts from no selection whenever a launch intent exists; the suffix match below may
            // then pick a bundled avatar.
            avatarPath = intent.getStringExtra("avatarPath");
            mCurPosition = -1;
        }

        initAvatar();
        if (!EmptyUtils.isEmpty(avatarPath)) {

            // Selects the bundled avatar whose file name ends the given path, so
            // "users/avatar_3.png" gives index 2. No name here is a suffix of another, so at most
            // one matches; with no match the selection stays -1.
            for (String name : mAvatarNameList) {
                if (avatarPath.endsWith(name)) {
                    mCurPosition = mAvatarNameList.indexOf(name);
                }
            }

        } else {
            // With no current avatar path, the first bundled avatar is preselected.
            mCurPosition = 0;
        }
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_OK:
                // Camera permission alone does not launch the camera: write access to external
                // storage is also needed for the photo file, and it is requested next if missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(AvatarActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AvatarActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    } else {
                        gotoCamera();
                    }
                } else {
                    // On camera denial this offers the app's settings page or cancel; cancel
                    // finishes the activity, and the dismiss listener also calls finish.
                    new LenovoDialog.Builder(this)
                            .title(R.string.permission_denied)
                            .content(R.string.permission_denied_camera)
                            .positive(R.string.txt_setting)
                            .onPositive((dialog, action) -> {
                                Utils.gotoAppDetailsSettings(this);
                                dialog.dismiss();
                            })
                            .negative(R.string.cancel)
                            .onNegative((dialog, action) -> {
                                dialog.dismiss();
                                this.finish();
                            })
                            .dismissListener(dialog -> finish()).show();

                }
                break;
            // A read grant resumes the gallery pick that showTypeDialog deferred; a denial does
            // nothing.
            case READ_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoPhoto();
                }
                break;
            // Reached only after camera permission was granted, so a write grant completes the
            // camera launch.
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoCamera();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


}
