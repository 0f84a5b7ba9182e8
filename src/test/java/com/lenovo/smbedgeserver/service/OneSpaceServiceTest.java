/*
 * Exercises the upload and download queues of OneSpaceService, taken from MyApplication after the
 * main looper has run the app's start-up. The upload test points the session at a free local port
 * with nothing behind it, so the task stays in flight; it then checks that pause holds, continue
 * resumes and cancel empties the queue. The download test signs in against CloudServer, takes the
 * first bound device and opens a session on DeviceServer. It installs that session in LoginManage
 * and checks the downloaded bytes and the finished TransferHistory row. Both await helpers poll
 * the looper for about ten seconds.
 */
package com.lenovo.smbedgeserver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.DeviceInfo;
import com.lenovo.smbedgeserver.db.bean.OneServerUserInfo;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.bean.UserInfo;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.AccessOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerLoginApi;
import com.lenovo.smbedgeserver.model.transfer.BaseTransferElement;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * The transfer queues of the service the app binds at start.
 */
@RunWith(RobolectricTestRunner.class)
public class OneSpaceServiceTest {

    @Test
    public void pausedUploadStaysPausedUntilContinuedAndCancelDropsIt() throws Exception {
        OneSpaceService service = service();
        int port;
        // Port 0 makes the system pick a free port. Try-with-resources closes the socket at once,
        // so the port number is known but nothing keeps listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A device that does not answer, so the upload keeps running until it is stopped.
        Device device = new Device();
        device.setLanPort(String.valueOf(port));
        UserInfo user = new UserInfo("1001", "SN1", 1, 1001, 0, 0, false, true);
        // addUploadTask receives only the task list, so the session is installed in LoginManage
        // before the task is queued.
        LoginManage.getInstance().setLoginSession(new LoginSession(user, null, device, "session", 0));
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        ArrayList<BaseTransferElement> tasks = new ArrayList<>();
        // The destination is the device's public folder, written with the device's backslash
        // separator.
        tasks.add(new UploadElement(file, "public\\"));

        service.addUploadTask(tasks);
        // Index 0 is taken to be the task just added.
        UploadElement element = service.getUploadList().get(0);
        // Waits for START first, so the pause acts on a running transfer rather than one still
        // waiting in the queue.
        await(() -> element.getState() == TransferState.START);
        // Tasks are addressed by the local file path, the same key that continueUpload and
        // cancelUpload use.
        service.pauseUpload(file.getPath());
        // The three-second sleep gives the task time to leave PAUSE if the pause did not hold; the
        // state must still read PAUSE afterwards.
        Thread.sleep(3000);
        assertEquals(TransferState.PAUSE, element.getState());
        service.continueUpload(file.getPath());
        await(() -> element.getState() == TransferState.START);
        // Cancel must remove the task from the list at once, since the emptiness is asserted
        // without waiting.
        service.cancelUpload(file.getPath());
        assertTrue(service.getUploadList().isEmpty());
    }

    @Test
    public void downloadLandsInTheDownloadFolderAndIsListedAsFinished() throws Exception {
        OneSpaceService service = service();
        CloudServer.start();
        DeviceServer.start();
        // The ticket here comes from CloudServer.ticket for the account named by a system
        // property, not from LenovoIDApi. ticketAccount(st)[0] supplies the user id that doLogin
        // takes.
        String st = CloudServer.ticket(System.getProperty("standin.account", "user@example.com"));
        AtomicReference<Object> login = new AtomicReference<>();
        OneServerLoginApi loginApi = new OneServerLoginApi();
        loginApi.setOnListener(new OneServerLoginApi.OnServerLoginListener() {
            @Override
            public void onSuccess(String url, OneServerUserInfo userInfo, boolean hasDevices) {
                login.set(userInfo.getAccessToken());
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                login.set(code);
            }
        });
        loginApi.doLogin(CloudServer.ticketAccount(st)[0], st);
        String token = (String) await(login);
        AtomicReference<Object> devices = new AtomicReference<>();
        OneServerListDeviceApi listApi = new OneServerListDeviceApi(token);
        listApi.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, ArrayList<DeviceInfo> deviceList) {
                // Only the first bound device is used. An empty list throws inside the callback
                // and leaves devices unset, so await fails its assertion.
                devices.set(deviceList.get(0).getDevice());
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                devices.set(code);
            }
        });
        listApi.list();
        Device device = (Device) await(devices);
        // The tunnel maps the device to this port on the phone.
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
            public void onFailure(String url, int code, String msg) {
                access.set(code);
            }
        });
        accessApi.login();
        LoginSession session = (LoginSession) await(access);
        // addDownloadTask receives only the file and the target folder, so the session is
        // installed in LoginManage before the task is queued.
        LoginManage.getInstance().setLoginSession(session);
        // The file is created in DeviceServer's directory, and the OneFile below describes it by
        // its backslash device path, its name and its real length.
        File onDevice = new File(DeviceServer.dir(), "public/report.txt");
        onDevice.getParentFile().mkdirs();
        Files.write(onDevice.toPath(), "quarterly report".getBytes(StandardCharsets.UTF_8));
        OneFile file = new OneFile();
        file.setPath("public\\report.txt");
        file.setName("report.txt");
        file.setSize(onDevice.length());

        service.addDownloadTask(file, session.getDownloadPath());
        // A finished download leaves the download list, so an empty list is taken as completion
        // before the content check.
        await(() -> service.getDownloadList().isEmpty());
        File local = new File(session.getDownloadPath(), "report.txt");
        assertEquals("quarterly report", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // An empty list alone does not show that the history row is present. The test therefore
        // polls until exactly one finished record exists for this user, device and the transfer
        // type for true before reading it.
        await(() -> TransferHistoryDao.all(session.getUserInfo().getUid(), device.getSn(),
                TransferHistoryDao.getTransferType(true), true).size() == 1);
        List<TransferHistory> finished = TransferHistoryDao.all(session.getUserInfo().getUid(), device.getSn(),
                TransferHistoryDao.getTransferType(true), true);
        assertEquals("public\\report.txt", finished.get(0).getSrcPath());
    }

    private static OneSpaceService service() {
        // Idles the main looper first so the service bound at application start is in place before
        // MyApplication.getService is read; assertNotNull fails otherwise.
        shadowOf(Looper.getMainLooper()).idle();
        OneSpaceService service = MyApplication.getService();
        assertNotNull(service);
        return service;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart, running the main looper between checks. The final
        // assertTrue turns a timeout into a test failure rather than a silent null.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        // Unlike the await of the other tests, this one fails the test on timeout, through the
        // BooleanSupplier overload.
        await(() -> result.get() != null);
        return result.get();
    }
}
