package com.lenovo.smbedgeserver.ui.capture;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;

import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;

/**
 * Base of the QR scan screen, on zxing-lite's camera scan: the subclass names the layout, which
 * holds the camera preview, the viewfinder and the flashlight button, and sets the scan up in
 * initCameraScan. A phone without a camera gets no scan; a code can still be read from a picture.
 */
public abstract class ThreeCaptureActivity extends MyBaseActivity implements CameraScan.OnScanResultCallback {
    /**
     * The code CaptureActivity asks for the camera with.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    protected PreviewView previewView;
    protected View ivFlashlight;
    private CameraScan mCameraScan;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        previewView = findViewById(R.id.previewView);
        ivFlashlight = findViewById(com.king.zxing.R.id.ivFlashlight);
        ivFlashlight.setOnClickListener(v -> {
            if (mCameraScan != null) {
                boolean isTorch = !mCameraScan.isTorchEnabled();
                mCameraScan.enableTorch(isTorch);
                ivFlashlight.setSelected(isTorch);
            }
        });
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            initCameraScan();
        }
    }

    /**
     * Binds the scan to the preview and to this screen's results; subclasses configure and start
     * it after calling this.
     */
    public void initCameraScan() {
        mCameraScan = new DefaultCameraScan(this, previewView);
        mCameraScan.setOnScanResultCallback(this);
    }

    public CameraScan getCameraScan() {
        return mCameraScan;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA && mCameraScan != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mCameraScan.startCamera();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCameraScan != null) {
            mCameraScan.release();
        }
        super.onDestroy();
    }
}
