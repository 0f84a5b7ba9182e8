package com.lenovo.smbedgeserver.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.SharedPreferencesHelper;
import com.lenovo.smbedgeserver.db.dao.OneServerUserInfoDao;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/**
 * Signing in through the sign-in SDK and the cloud account server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void anAccountNewToTheCloudSignsInAndIsToldItHasNoDeviceYet() {
        System.setProperty("standin.account", "second@example.com");
        try {
            DeviceListActivity list = app.start(DeviceListActivity.class).get();
            AppRun.waitFor(() -> list.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
            assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("[No device yet]"));

            Map<String, String> login = CloudServer.received("/oneserver/api/v2/oauth/partner").get(0);
            String st = LenovoIDApi.getStData(list, "app.realm.example");
            assertEquals(LenovoIDApi.getUserId(list, st, "app.realm.example").getUserId(), login.get("plat_id"));
            assertEquals("second", OneServerUserInfoDao.lastUser().getNickname());
            assertFalse(SharedPreferencesHelper.get("isNeedLogin", true));
        } finally {
            // Cleared even when an assertion fails, so the account property does not carry over
            // into later tests in the same JVM.
            System.clearProperty("standin.account");
        }
    }
}
