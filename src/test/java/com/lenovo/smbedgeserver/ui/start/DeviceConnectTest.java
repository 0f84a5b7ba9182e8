/*
 * Signs in, binds a second device through the cloud bind API, then goes Mine > device manage >
 * device list and switches to that device. The row of the current device must show the
 * current-login label and start nothing. The other row must reopen MainActivity with the session
 * on the new serial. Relaunching must reconnect to that serial with exactly one more device-list
 * request.
 */
package com.lenovo.smbedgeserver.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerBindApi;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.mine.devicemanage.DeviceManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/**
 * Switching device from Mine > device manage, and a later start reconnecting to the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void aSwitchedToDeviceIsTheOneALaterStartReconnects() {
        MainActivity main = app.start().get();
        // The bind uses the signed-in user's access token, so it must come after app.start().
        // Waiting for the cloud to record it makes sure the binding exists before the list, which
        // expects two rows, is opened.
        new OneServerBindApi(LoginManage.getInstance().getOneServerUserInfo().getAccessToken(), "SN2026SW01", null).bind();
        AppRun.waitFor(() -> !CloudServer.received("/oneserver/api/v1/user/bind").isEmpty());

        AppRun.tab(main, 4).getView().findViewById(R.id.layout_device_manage).performClick();
        DeviceManageActivity manage = app.<DeviceManageActivity>next().get();
        manage.findViewById(R.id.layout_device_trans).performClick();
        DeviceListActivity list = app.<DeviceListActivity>next().get();
        RecyclerView devices = list.findViewById(R.id.recycler_view);
        // Rows fill asynchronously. Index 0 is asserted to be the current device and index 1 the
        // newly bound one, so the order of the list matters here.
        AppRun.waitFor(() -> devices.getChildCount() == 2);
        Button current = devices.getChildAt(0).findViewById(R.id.btn_login_device);
        Button other = devices.getChildAt(1).findViewById(R.id.btn_login_device);
        assertEquals(list.getString(R.string.device_cur_login), current.getText().toString());
        assertEquals(list.getString(R.string.device_change_login), other.getText().toString());
        current.performClick();
        // peekNextStartedActivity gives null only when no activity was started, so tapping the
        // current device must open nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        other.performClick();
        assertTrue(app.next().get() instanceof MainActivity);
        assertEquals("SN2026SW01", LoginManage.getInstance().getLoginSession().getDevice().getSn());

        // Counting device-list requests before the relaunch lets the last line prove the restart
        // made exactly one more, e.g. 3 before gives 4 after.
        int listed = CloudServer.received("/oneserver/api/v1/user/devices").size();
        app.launch();
        assertTrue(app.next().get() instanceof MainActivity);
        assertEquals("SN2026SW01", LoginManage.getInstance().getLoginSession().getDevice().getSn());
        assertEquals(listed + 1, CloudServer.received("/oneserver/api/v1/user/devices").size());
    }
}
