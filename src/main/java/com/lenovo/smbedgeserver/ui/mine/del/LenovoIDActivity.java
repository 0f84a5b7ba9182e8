/*
 * Shows the current server user's nickname under a titled header and opens DelActivity when that
 * row is tapped. It closes at once if no server user info is available.
 */
package com.lenovo.smbedgeserver.ui.mine.del;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

public class LenovoIDActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_id);
        // The nickname shown below comes from this object; without it there is nothing to display,
        // so the screen finishes.
        OneServerUserInfo serverUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        if (serverUserInfo == null) {
            finish();
            return;
        }
        initView(serverUserInfo);
    }

    private void initView(OneServerUserInfo serverUserInfo) {
        TitleBackLayout layoutTitle = (TitleBackLayout) $(R.id.layout_title);
        layoutTitle.setTitle(R.string.txt_lenovo_id);
        layoutTitle.setOnClickBack(this);
        layoutTitle.setTitleLineVisible(false);

        TextView tvId = (TextView) $(R.id.tv_id);
        tvId.setText(serverUserInfo.getNickname());
        RelativeLayout relativeLayout = (RelativeLayout) $(R.id.layout_id);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the deletion flow; DelActivity does its own checks of the session and
                // sign-in status and may close at once.
                startActivity(new Intent(LenovoIDActivity.this, DelActivity.class));
            }
        });
    }
}
