/*
 * Checks the cloud account flow against CloudServer. A LenovoIDApi ticket and user id are
 * exchanged for an OneServerUserInfo by OneServerLoginApi. Its access token lists the bound
 * devices through OneServerListDeviceApi, and OneServerRefreshTokenApi trades the refresh token
 * for a new access token. Each API answers on a listener, so results go into an AtomicReference
 * collected by await, which runs the main looper until a value appears. The last assertions show
 * that the new token works and the old one is refused with 401.
 */
package com.lenovo.smbedgeserver.model.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.db.bean.DeviceInfo;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerLoginApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerRefreshTokenApi;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/**
 * Sign-in, device list and token refresh against the cloud stand-in, through the code's own URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {

    @Test
    public void signInListsTheBoundDeviceAndRefreshRetiresTheOldToken() throws Exception {
        CloudServer.start();
        Context context = RuntimeEnvironment.getApplication();
        LenovoIDApi.showAccountPage(context, "app.realm.example", null);
        String st = LenovoIDApi.getStData(context, "app.realm.example");
        // getUserId takes the ticket from getStData as input, so the ticket must be fetched first.
        String userId = LenovoIDApi.getUserId(context, st, "app.realm.example").getUserId();

        AtomicReference<Object> login = new AtomicReference<>();
        OneServerLoginApi loginApi = new OneServerLoginApi();
        loginApi.setOnListener(new OneServerLoginApi.OnServerLoginListener() {
            @Override
            public void onSuccess(String url, OneServerUserInfo userInfo, boolean hasDevices) {
                login.set(hasDevices ? userInfo : "no devices");
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                login.set(code + " " + msg);
            }
        });
        loginApi.doLogin(userId, st);
        OneServerUserInfo user = (OneServerUserInfo) await(login);

        @SuppressWarnings("unchecked")
        ArrayList<DeviceInfo> devices = (ArrayList<DeviceInfo>) listDevices(user.getAccessToken());
        assertEquals(1, devices.size());
        assertEquals(System.getProperty("standin.device.sn", "SN20260001"), devices.get(0).getSn());
        // The single bound device must carry the serial the device tests use, and its Device must
        // report isAgora.
        assertTrue(devices.get(0).getDevice().isAgora());

        AtomicReference<Object> refreshed = new AtomicReference<>();
        OneServerRefreshTokenApi refreshApi = new OneServerRefreshTokenApi(user.getRefreshToken());
        refreshApi.setOnRefreshListener(new OneServerRefreshTokenApi.OnRefreshListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String refreshToken, String accessToken, long atExpiresIn, long rtExpiresIn) {
                refreshed.set(accessToken);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                refreshed.set(code);
            }
        });
        refreshApi.refresh();
        String accessToken = (String) await(refreshed);
        // The refresh must issue an access token different from the one given at login.
        assertNotEquals(user.getAccessToken(), accessToken);
        assertEquals(1, ((ArrayList<?>) listDevices(accessToken)).size());
        // After the refresh the old token must be refused. listDevices then returns the boxed
        // code, and assertEquals compares it with 401 autoboxed as an Integer.
        assertEquals(401, listDevices(user.getAccessToken()));
    }

    /** The device list, or the failure code. */
    private static Object listDevices(String accessToken) throws InterruptedException {
        // Each call gets a fresh reference, so a result from an earlier call cannot end this wait.
        AtomicReference<Object> result = new AtomicReference<>();
        OneServerListDeviceApi api = new OneServerListDeviceApi(accessToken);
        api.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, ArrayList<DeviceInfo> deviceList) {
                result.set(deviceList);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                result.set(code);
            }
        });
        api.list();
        return await(result);
    }

    /** Runs the main looper, where the HTTP callbacks arrive, until the result is set. */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        // Same bounded wait as in the other tests: about ten seconds of 50 ms sleeps with the main
        // looper idled each time, returning null on timeout.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
