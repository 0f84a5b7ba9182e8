/*
 * Drives a folder listing end to end: it starts CloudServer and DeviceServer and seeds a uniquely
 * named folder under the device's public directory with one subfolder and two files. It then signs
 * in through LenovoIDApi and trades the ticket for a cloud access token with OneServerLoginApi.
 * With that token AccessOneDeviceApi opens a device session, and ListDirOneDeviceApi lists the
 * folder. Each API reports on a listener, so each step stores its success value, or a "code
 * message" string, in an AtomicReference that await polls. The steps must run in this order
 * because each needs the token or session the previous one produced.
 */
package com.lenovo.smbedgeserver.model.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.AccessOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDirOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerLoginApi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * Signs in, logs in to the device stand-in and lists a folder as the file screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFolderListTest {

    @Test
    public void folderListsFoldersFirstWithTypesAndTheDevicePath() throws Exception {
        CloudServer.start();
        DeviceServer.start();
        // The nanoTime suffix gives each run a fresh folder, so files left by an earlier run
        // cannot change the count of three asserted below.
        String name = "List" + System.nanoTime();
        File dir = new File(DeviceServer.dir(), "public/" + name);
        // mkdirs returns false if the folder already exists, so this assert also fails at once if
        // the name collided.
        assertTrue(new File(dir, "Zed").mkdirs());
        // b.jpg gets three bytes so its size can be checked as 3 later; a.txt gets one byte.
        Files.write(new File(dir, "b.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "a.txt").toPath(), new byte[]{4});

        Context context = RuntimeEnvironment.getApplication();
        // Opens the account page first so that getStData on the next line has a ticket for this
        // realm to return.
        LenovoIDApi.showAccountPage(context, "app.realm.example", null);
        String st = LenovoIDApi.getStData(context, "app.realm.example");
        AtomicReference<Object> login = new AtomicReference<>();
        OneServerLoginApi loginApi = new OneServerLoginApi();
        loginApi.setOnListener(new OneServerLoginApi.OnServerLoginListener() {
            @Override
            public void onSuccess(String url, OneServerUserInfo userInfo, boolean hasDevices) {
                login.set(userInfo);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                login.set(code + " " + msg);
            }
        });
        loginApi.doLogin(LenovoIDApi.getUserId(context, st, "app.realm.example").getUserId(), st);
        // If onFailure stored its String, the cast throws ClassCastException. If neither callback
        // fired within about ten seconds, await returns null and getAccessToken throws instead.
        String token = ((OneServerUserInfo) await(login)).getAccessToken();

        Device device = new Device();
        device.setSn(System.getProperty("standin.device.sn", "SN20260001"));
        device.setWanIp("127.0.0.1");
        device.setLanPort(System.getProperty("standin.device.port"));
        AtomicReference<Object> access = new AtomicReference<>();
        AccessOneDeviceApi accessApi = new AccessOneDeviceApi(token, device);
        accessApi.setOnLoginListener(new AccessOneDeviceApi.OnAccessListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, LoginSession session) {
                access.set(session);
            }

            @Override
            public void onFailure(String url, int errorCode, String msg) {
                access.set(errorCode + " " + msg);
            }
        });
        accessApi.login();
        LoginSession session = (LoginSession) await(access);

        AtomicReference<Object> listed = new AtomicReference<>();
        AtomicReference<String> curPath = new AtomicReference<>();
        // Device paths use backslashes as separators and are passed without a trailing one; the
        // path reported to the listener, checked below, comes back with one appended.
        ListDirOneDeviceApi api = new ListDirOneDeviceApi(session, "public\\" + name);
        api.setOnFileListListener(new ListDirOneDeviceApi.OnFileListListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String path, ArrayList<OneFile> fileList) {
                curPath.set(path);
                listed.set(fileList);
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                listed.set(errorNo + " " + errorMsg);
            }
        });
        // With NAME_ASC and setDirType(true), folders come before files and each group is sorted
        // by name. That is why Zed, last alphabetically, is asserted at index 0, followed by a.txt
        // and then b.jpg.
        api.setOrder("NAME_ASC");
        api.setDirType(true);
        api.list("all");
        @SuppressWarnings("unchecked")
        ArrayList<OneFile> files = (ArrayList<OneFile>) await(listed);

        // The reported path ends with a backslash even though the requested path had none.
        assertEquals("public\\" + name + "\\", curPath.get());
        assertEquals(3, files.size());
        assertEquals("Zed", files.get(0).getName());
        assertTrue(files.get(0).isDirectory());
        // a.txt sorts before b.jpg under NAME_ASC, so index 1 is a.txt, and its device path is the
        // folder path, a backslash and the name.
        assertEquals("public\\" + name + "\\a.txt", files.get(1).getPath());
        assertTrue(files.get(1).isDocument());
        assertTrue(files.get(2).isPicture());
        assertEquals(3, files.get(2).getSize());
        // b.jpg lies under the public folder, so it must be flagged as a public file.
        assertTrue(files.get(2).isPublicFile());
    }

    /** Runs the main looper, where the HTTP callbacks arrive, until the result is set. */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, and idles the main looper
        // each time so that queued listener callbacks run. If nothing is set by then, it returns
        // null rather than throwing.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
