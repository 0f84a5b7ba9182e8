package com.lenovo.smbedgeserver.ui.main.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/**
 * For the tests of the device file screens: a row of a file list found by the file's name, and
 * the menus and dialogs that its actions open.
 */
public final class Rows {
    private Rows() {
    }

    /** The row of the file or folder with this name, laid out. */
    public static View row(RecyclerView list, String name) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (((OneFile) adapter.getData().get(i)).getName().equals(name)) {
                list.scrollToPosition(i);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 20000);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("No row " + name);
    }

    public static boolean has(RecyclerView list, String name) {
        for (Object file : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (((OneFile) file).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row and waits for what it loads (the lists load 350 ms after a tap). */
    public static void tap(RecyclerView list, String name) {
        row(list, name).performClick();
        idle();
    }

    /** Taps the row's select button: the menu of that one file shows. */
    public static void select(RecyclerView list, String name) {
        row(list, name).findViewById(R.id.ibtn_select).performClick();
    }

    /** Waits for the replies and for the reloads the screens start after a short delay. */
    public static void idle() {
        idle(400);
    }

    /** Waits for the replies and for what the screens start within this time. */
    public static void idle(long ms) {
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppRun.settle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the action at index of the one-file menu that select opened. */
    public static void pick(int index) {
        ((ViewGroup) dialog().findViewById(R.id.layout_manage)).getChildAt(index).performClick();
        idle();
    }

    /** Types into the input dialog and taps its OK. */
    public static void input(String text) {
        ((EditText) dialog().findViewById(R.id.et_dialog_input)).setText(text);
        dialog().findViewById(R.id.btn_dialog_right).performClick();
        idle();
    }

    /** Taps the first line of the list dialog (the confirmation of a delete or a move). */
    public static void confirmList() {
        RecyclerView lines = dialog().findViewById(R.id.rv_menu_list);
        lines.measure(0, 0);
        lines.layout(0, 0, 1080, 2000);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }
}
