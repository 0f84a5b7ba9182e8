/*
 * Base for the transfer-tab fragments: it holds the host MainActivity reference, which
 * BackupFragment assigns, a findViewById shortcut, and a back-press hook that by default does not
 * consume the event.
 */
package com.lenovo.smbedgeserver.ui.trans.maintrans;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.MainActivity;

public class BaseNavFragment extends Fragment {
    //传输任务控制菜单名称
    static final int[] TRANS_CONTROL_TITLE = {R.string.stop_transfer_tasks,
            R.string.clear_transfer_tasks, R.string.retry_failed_tasks,
            R.string.clear_failed_tasks};
    MainActivity transActivity;

    public <T extends View> T $(View view, int viewID) {
        return view.findViewById(viewID);
    }

    public boolean onBackPressed() {
        return false;
    }
}
