package com.lenovo.smbedgeserver.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;

/**
 * Shows a short toast from any thread, in the app's own toast view.
 */
public class ToastHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        showToast(MyApplication.getAppContext().getString(resId));
    }

    /**
     * Calls from a worker thread are posted to the main thread.
     */
    public static void showToast(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> showToast(text));
            return;
        }
        Context context = MyApplication.getAppContext();
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_view_toast, null);
        ((TextView) view.findViewById(R.id.tvTxt)).setText(text);
        toast.setView(view);
        toast.show();
    }
}
