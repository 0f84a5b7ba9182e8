package com.lenovo.smbedgeserver.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.smbedgeserver.AppRun;

import com.lenovo.smbedgeserver.model.LoginManage;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceServer;

/**
 * For the browsing tests: files put on the device stand-in's folder, and taps on the menus and
 * dialogs the screens open.
 */
public final class OnDevice {
    private OnDevice() {
    }

    /** Puts a file with these bytes at a device path ("public/a.jpg"), last changed at a time (ms). */
    public static File put(String path, byte[] bytes, long time) throws Exception {
        File f = new File(DeviceServer.dir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        f.setLastModified(time);
        return f;
    }

    /**
     * Registers a backup folder on the device as another client (a computer: "win") does when it
     * starts backing up, with the signed-in account's session.
     */
    public static void register(String uuid, String name, String client) throws Exception {
        String session = LoginManage.getInstance().getLoginSession().getSession();
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("standin.device.port")
                + "/oneapi/v1/file/backup").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(("{\"method\":\"set\",\"session\":\"" + session + "\",\"params\":{\"uuid\":\"" + uuid
                + "\",\"name\":\"" + name + "\",\"client\":\"" + client + "\"}}").getBytes(StandardCharsets.UTF_8));
        if (!new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"result\":true")) {
            throw new AssertionError("Not registered");
        }
    }

    /** Taps the row at a position of the list or grid in the popup shown last. */
    public static void menu(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> list = find(popup.getContentView());
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.settle();
    }

    /** Taps a button of the dialog shown last (R.id.btn_dialog_left, _mid or _right). */
    public static void dialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        AppRun.settle();
    }

    /**
     * Taps the view under root that shows this text, or its nearest clickable parent there; false
     * if none shows it or it can't be tapped.
     */
    public static boolean tap(View root, String text) {
        View view = shows(root, text);
        while (view != null && view != root && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null || !view.isClickable()) {
            return false;
        }
        view.performClick();
        AppRun.settle();
        return true;
    }

    private static View shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shows(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The window of the dialog shown last. */
    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
