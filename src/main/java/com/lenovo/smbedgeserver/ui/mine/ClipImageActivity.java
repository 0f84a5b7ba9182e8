/*
 * Crop screen for an image passed in as the launching intent's data Uri. On each resume it shows
 * only clipViewLayout2 and loads that Uri into it. The OK button crops through clipViewLayout2,
 * writes the result as a JPEG in a cache folder under Constants.getSdPath(), and finishes with
 * RESULT_OK carrying the file path in the "clipImagePath" extra and the file Uri as data. Back and
 * cancel finish without setting a result, so the caller gets RESULT_CANCELED. initView must run
 * before onResume, because onResume uses the views it looks up.
 */
package com.lenovo.smbedgeserver.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.mine.avatar.ClipViewLayout;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends MyBaseActivity implements View.OnClickListener {

    private ClipViewLayout clipViewLayout1;
    private ClipViewLayout clipViewLayout2;

    private final int type = 2;


    /**
     * 裁剪
     */
    private void generateUriAndReturn() {
        //调用返回剪切图
        Bitmap zoomedCropBitmap = clipViewLayout2.clip();
        // A null crop leaves the screen open with nothing written and no result set.
        if (zoomedCropBitmap == null) {
            return;
        }
        String tempPath = Constants.getSdPath() + "/" + "cache";
        String state = Environment.getExternalStorageState();
        // The folder is only created when external storage is mounted. Otherwise the write below
        // is still tried, and a failure to open the file lands in the catch, leaving saved false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = new File(tempPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }
        // The millisecond timestamp gives names like cropped_<millis>.jpg, so each crop goes to a
        // separate file in the same folder.
        String temp = tempPath + File.separator + "cropped_" + System.currentTimeMillis() + ".jpg";
        Uri mSaveUri = Uri.fromFile(new File(temp));
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            boolean saved = false;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality is 90 out of 100. compress returns false if the bitmap could not be
                    // written, which also keeps the screen open.
                    saved = zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether compress succeeded, returned
                // false or threw.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // When saving fails, the screen stays open and no result is set.
            if (!saved) {
                return;
            }
            Intent it = new Intent();
            it.putExtra("clipImagePath", temp);
            it.setData(mSaveUri);
            setResult(RESULT_OK, it);
            finish();
        }
    }

    private void initTitleLayout() {
        int globalTextColor = ContextCompat.getColor(this, R.color.white);
        TitleBackLayout titleLayout = (TitleBackLayout) $(R.id.layout_title);
        titleLayout.addBackClickListener(v -> finish());
        titleLayout.setLeftTextVisible(false);
        titleLayout.setBackBtnRes(R.drawable.nav_back_white);
        titleLayout.setBackground(R.color.black);
        titleLayout.setTitleColor(globalTextColor);
        titleLayout.setRightTxtColor(R.color.white);
        titleLayout.setTitleLineVisible(false);
        titleLayout.setTitle(getString(R.string.tv_scale));
    }


    /**
     * Looks up both crop views and wires back, cancel and OK to onClick. It is called from
     * onCreate after setContentView, since the lookups need the inflated layout.
     */
    public void initView() {
        initTitleLayout();
        clipViewLayout1 = ((ClipViewLayout) findViewById(R.id.clipViewLayout1));
        clipViewLayout2 = ((ClipViewLayout) findViewById(R.id.clipViewLayout2));
        ImageView backImg = ((ImageView) findViewById(R.id.iv_back));
        TextView cancel = ((TextView) findViewById(R.id.btn_cancel));
        TextView ok = ((TextView) findViewById(R.id.bt_ok));
        backImg.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.bt_ok:
                generateUriAndReturn();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        ImmersionBar.with(this)
                .statusBarAlpha(1f)
                .statusBarColor(R.color.black)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .navigationBarColor(R.color.black).init();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs again on every resume, so the intent's Uri is passed to setImageSrc each time
        // the screen comes back to the foreground.
        clipViewLayout2.setVisibility(View.VISIBLE);
        clipViewLayout1.setVisibility(View.GONE);
        Uri data = getIntent().getData();
        clipViewLayout2.setImageSrc(data);
    }
}
