/*
 * Shared base for the box transfer tabs: a four-entry control-menu title list, the activity field
 * subclasses assign, a back hook returning false (not handled) and a typed findViewById helper.
 */
package com.lenovo.smbedgeserver.ui.trans.boxtrans;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.smbedgeserver.R;

public class BaseBoxFragment extends Fragment {

    protected static final int[] TRANS_CONTROL_TITLE = {R.string.stop_transfer_tasks, R.string.clear_transfer_tasks, R.string.retry_failed_tasks, R.string.clear_failed_tasks};
    protected BoxTransActivity transActivity;

    public boolean onBackPressed() {
        return false;
    }

    public <T extends View> T $(View view, int id) {
        return view.findViewById(id);
    }
}
