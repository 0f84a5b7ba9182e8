/*
 * Base for the transfer-screen fragments: it holds the owning TransActivity, the control-menu
 * title resources, a default back handler and a typed view lookup.
 */
package com.lenovo.smbedgeserver.ui.trans.othertrans;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.smbedgeserver.R;

public class BaseNavFragment extends Fragment {
    TransActivity transActivity;

    static final int[] TRANS_CONTROL_TITLE = new int[]{R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks,
            R.string.retry_failed_tasks,
            R.string.clear_failed_tasks};

    public boolean onBackPressed() {
        // Returning false reports that the back press was not handled here.
        return false;
    }

    /**
     * T is inferred from the assignment target, so callers need no cast.
     */
    public <T extends View> T $(View rootView, int viewId) {
        return rootView.findViewById(viewId);
    }

}
