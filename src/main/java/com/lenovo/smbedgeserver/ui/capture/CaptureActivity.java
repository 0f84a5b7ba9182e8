/*
 * Scans a QR code and returns either a device serial or an invite code to the caller through
 * setResult, then finishes. Codes come from the live camera analyzer configured in initCameraScan,
 * or from a gallery image picked via gotoPicture and decoded on a background thread in
 * handleAlbumPic. Both paths end in handleDecode. Camera permission is checked in every onStart
 * and requested only after the user dismisses an explanatory dialog. Storage permission is
 * requested when the user taps pick-from-gallery, and a grant resumes the pick. The title comes
 * from the "title" extra, with a string resource as fallback.
 */
package com.lenovo.smbedgeserver.ui.capture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.king.zxing.config.CameraConfig;
import com.king.zxing.util.CodeUtils;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.IntentRequestCode;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.UriToPathUtil;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

public class CaptureActivity extends ThreeCaptureActivity {
    public static final String TAG = "CaptureActivity";
    /**
     * Stays null if getIntent() returned null, because onCreate assigns it only inside that null
     * check.
     */
    private String titleTxt;

    /**
     * Request codes that let onRequestPermissionsResult tell the storage prompt apart from the
     * camera prompt.
     */
    private static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 2;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Black bars with light icons to match the dark camera preview. Called after
        // super.onCreate so that these settings are the last ones applied.
        ImmersionBar.with(this)
                .statusBarAlpha(1f)
                .statusBarColor(R.color.black)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .navigationBarColor(R.color.black)
                .init();

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // A missing or empty extra falls back to the generic QR upload string.
            if (!EmptyUtils.isEmpty(title)) {
                this.titleTxt = title;
            } else {
                this.titleTxt = getResources().getString(R.string.upload_type_qr);
            }
        }

        initView();
    }

    private void initView() {
        TitleBackLayout titleBarView = findViewById(R.id.layout_title);
        titleBarView.setTitleColor(ContextCompat.getColor(this, R.color.white));
        titleBarView.setShadowRadius(0);
        titleBarView.setBackBtnRes(R.drawable.nav_back_white);
        titleBarView.setBackground(R.color.black);
        titleBarView.setRightTxtColor(R.color.white);
        titleBarView.setTitle(titleTxt);
        titleBarView.setTitleLineVisible(false);
        titleBarView.setOnClickBack(this);
        titleBarView.setRightTxtVisible(View.VISIBLE);
        titleBarView.setRightTxt(R.string.pre_select_from_pic);
        // Picking an image needs write-storage permission. If it is not held, the pick is started
        // later from onRequestPermissionsResult, but only when the user grants it.
        titleBarView.addRightTxtClickListener(v -> {
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                gotoPicture();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, so while the camera is
        // denied, the tips dialog appears on every return, including after a visit to the settings
        // screen.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            showTipsDialog();
        }
    }

    private void showTipsDialog() {
        // The camera request is tied to the dismiss listener rather than the button, so it fires
        // once the dialog closes. Back and outside touches are disabled, so the neutral button is
        // the only way to close it.
        new LenovoDialog.Builder(this)
                .title(R.string.tips_request_camera)
                .content(R.string.tips_request_camera_content)
                .neutral(R.string.know)
                .setCancelable(false)
                .setTouchCancelable(false)
                .onNeutral((dialog, which) -> dialog.dismiss())
                .dismissListener(dialog -> ActivityCompat.requestPermissions(CaptureActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA))
                .show();
    }

    /**
     * 初始化CameraScan
     */
    @Override
    public void initCameraScan() {
        super.initCameraScan();
        // 初始化解码配置
        DecodeConfig decodeConfig = new DecodeConfig();
        // Reads QR codes only, from a centred area sized 0.8 of the preview with zero offsets.
        // Because full-area scanning is off, codes outside that rectangle are not read.
        decodeConfig.setHints(DecodeFormatManager.QR_CODE_HINTS)//只识别二维码
                .setSupportVerticalCode(true)//设置是否支持扫垂直条码
                .setSupportLuminanceInvert(true)//是否支持识别反色码（黑白反色的码）
                .setAreaRectRatio(0.8f)//设置识别区域比例，范围0~1
                .setAreaRectVerticalOffset(0)//设置识别区域垂直方向偏移量
                .setAreaRectHorizontalOffset(0)//设置识别区域水平方向偏移量
                .setFullAreaScan(false);//设置是否全区域识别
        // 初始化配置
        getCameraScan()
                .setPlayBeep(true)//设置是否播放音效
                .setVibrate(true)//设置是否震动
                .setCameraConfig(new CameraConfig())//设置相机配置
                .setNeedAutoZoom(true)//二维码太小时可自动缩放
                .setNeedTouchZoom(true)//多指触摸放大缩小
                .setDarkLightLux(45f)//设置光线较暗阈值
                .setBrightLightLux(100f)//设置光线足够明亮阈值
                .bindFlashlightView(ivFlashlight)//绑定闪光灯视图
                .setOnScanResultCallback(this)//设置扫码结果回调
                .setAnalyzer(new MultiFormatAnalyzer(decodeConfig))//设置自定义解码器
                .setAnalyzeImage(true)//设置是否分析图片
                .startCamera() ;//启动预览
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_CAMERA:
                // An empty grantResults array, as from an interrupted request, counts as a denial.
                // Settings keeps the activity open, and onStart checks again on return. Cancel
                // closes the scanner.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new LenovoDialog.Builder(this)
                            .title(R.string.permission_denied)
                            .content(R.string.permission_denied_camera)
                            .positive(R.string.txt_setting)
                            .onPositive((dialog, which) -> {
                                Utils.gotoAppDetailsSettings(CaptureActivity.this);
                                dialog.dismiss();
                            }).negative(R.string.cancel)
                            .onNegative((dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            }).show();
                }
                break;
            case PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                // A denial simply leaves the user on the scanner, with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoPicture();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onScanResultCallback(@NonNull Result result) {
        // Live camera results go to the same handler that gallery images use.
        String qrJson = result.getText();
        handleDecode(qrJson);
        return false;
    }

    public void handleDecode(String result) {
        if (EmptyUtils.isEmpty(result)) {//内容为空
            ToastHelper.showToast(R.string.pre_qr_json_failed);
            return;
        }

        // The formats are checked in this order, so text matching more than one takes the first
        // matching branch. Example: "ver=1_SN=ABC123" splits into ["ver=1","ABC123"], which gives
        // sn "ABC123" with isBindDevice true. Only element 1 is used, so anything after a second
        // "_SN=" is dropped. The -1 limit keeps trailing empties, so "ver=1_SN=" yields an empty
        // sn.
        if (result.startsWith("ver=") && result.contains("_SN=")) {
            String[] qrList = result.split("_SN=", -1);
            String sn = qrList[1];
            Intent intent = new Intent();
            intent.putExtra("isBindDevice", true);
            intent.putExtra("sn", sn);
            setResult(RESULT_OK, intent);
            finish();
        } else if (result.contains("lenovo_")) {
            String[] qrList = result.split("lenovo_", -1);
            String inviteCode = qrList[1];
            Intent intent = new Intent();
            intent.putExtra("isBindDevice", false);
            intent.putExtra("inviteCode", inviteCode);
            setResult(RESULT_OK, intent);
            finish();
        } else if (result.toLowerCase().startsWith("z12m")) {
            Intent intent = new Intent();
            intent.putExtra("isBindDevice", true);
            intent.putExtra("sn", result);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Unrecognised content shows a toast and keeps the scanner open for another try.
            ToastHelper.showToast(R.string.pre_qr_scan_failed);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only successful picks that carry data and come from the gallery request started
        // in gotoPicture.
        if (resultCode == RESULT_OK && data != null && requestCode == IntentRequestCode.REQUEST_CODE_PICK_PICTURE) {
            handleAlbumPic(data);
        }
    }

    private void handleAlbumPic(Intent data) {
        String imgPath;
        if (data.getDataString().contains("content")) {
            // 获取图片的绝对路径
            imgPath = UriToPathUtil.getRealFilePath(this, data.getData());
        } else {
            imgPath = data.getDataString().replace("file://", "");
        }
        // If no path can be resolved, the method returns quietly with no toast.
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        //开启线程识别图片
        asyncThread(() -> {
            // Decoding runs off the main thread. The result is posted back with runOnUiThread
            // because handleDecode shows toasts and may call setResult and finish.
            final String result = CodeUtils.parseCode(imgPath);
            runOnUiThread(() -> handleDecode(result));
        });
    }

    private void asyncThread(Runnable runnable) {
        // Starts a new thread on every call, with no pooling.
        new Thread(runnable).start();
    }

    private void gotoPicture() {
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_PICK);

        innerIntent.setType("image/*");
        // Wraps the pick in a chooser with a title. The chosen image comes back in
        // onActivityResult under REQUEST_CODE_PICK_PICTURE.
        Intent wrapperIntent = Intent.createChooser(innerIntent,
                getResources().getString(R.string.pre_scan_selected_path));
        startActivityForResult(wrapperIntent, IntentRequestCode.REQUEST_CODE_PICK_PICTURE);
    }
}
