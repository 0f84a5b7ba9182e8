/*
 * Shows a switch that turns analytics reporting on or off and keeps the choice in shared
 * preferences under "ludp". initViews reads the stored flag, which defaults to false, and sets the
 * switch before attaching the listener. That way restoring the saved state does not trigger enable
 * or disable calls. Every later toggle updates both the tracker and the stored flag. onCreate also
 * loads the login session into the inherited mLoginSession field.
 */
package com.lenovo.smbedgeserver.ui.mine.about;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.SwitchButton;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

public class UserExperienceActivity extends MyBaseActivity {

    /**
     * Tracker state and the stored flag are always changed together, so the switch reflects the
     * preference on the next visit.
     */
    final private CompoundButton.OnCheckedChangeListener mListener = (buttonView, isChecked) -> {
                if (isChecked) {
                    AnalyticsTracker.getInstance().enableReport();
                    SharedPreferencesHelper.put("ludp", true);
                } else {
                    AnalyticsTracker.getInstance().disableReport();
                    SharedPreferencesHelper.put("ludp", false);
                }
            };

    private void initTitleLayout() {
        TitleBackLayout titleBackLayout = $(R.id.layout_title);
        titleBackLayout.setTitle(R.string.txt_about_user_experience);
        titleBackLayout.addBackClickListener(v -> finish());
        mRootView = titleBackLayout;

        titleBackLayout.setLeftTextVisible(false);
    }

    private void initViews() {
        initTitleLayout();
        SwitchButton userExperience = $(R.id.switch_user_experience);
        boolean isLudp = SharedPreferencesHelper.get("ludp", false);
        // Only a true flag changes the switch; for false, it is left in whatever state the layout
        // gives it.
        if(isLudp){
            userExperience.setChecked(true);
        }
        // The listener is attached last, so the setChecked call above does not fire it.
        userExperience.setOnCheckedChangeListener(mListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide replaces the default exit animation, matching the
        // back action in the title bar.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience);
        // 获取LoginSession
        mLoginSession = LoginManage.getInstance().getLoginSession();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
