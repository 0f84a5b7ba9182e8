/*
 * Shows a bundled raw-resource notice text under a titled bar. initViews reads the whole resource
 * into one buffer sized by available(), decodes it with the platform default charset and puts it
 * in the text view. Any exception is printed and leaves the view as it was, and the stream is
 * closed in finally either way. finish plays the same slide-out transition as the other about
 * screens.
 */
package com.lenovo.smbedgeserver.ui.mine.about;

import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

import java.io.InputStream;

public class OpenSourceNoticeActivity extends MyBaseActivity {
    private void initTitleLayout() {
        TitleBackLayout titleBackLayout = $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.txt_about_open_licenses);
        titleBackLayout.addBackClickListener(v -> finish());
        mRootView = titleBackLayout;

        titleBackLayout.setLeftTextVisible(false);
    }

    private void initViews() {
        initTitleLayout();
        TextView textView = findViewById(R.id.tvTxt);
        InputStream in = null;
        try {
            in = getResources().openRawResource(R.raw.android_notice_file);
            // The buffer size comes from available() on the freshly opened resource, and a single
            // read fills it.
            byte[] buffer = new byte[in.available()];
            int readBytes = in.read(buffer);
            // A read of zero bytes leaves the text view unchanged.
            if (0 != readBytes) {
                String value = new String(buffer);
                textView.setText(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // in stays null if opening failed, so close is attempted only for a stream that was
            // actually opened.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_notice);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
