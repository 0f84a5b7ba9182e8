package com.lenovo.smbedgeserver.utils.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lenovo.smbedgeserver.R;

/**
 * The small audio player shown over a screen: the track name, its progress and times, and a
 * close button. Its caller fills the views and shows it.
 */
public class MediaPopWindow extends PopupWindow {

    public MediaPopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.view_pop_player, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
    }
}
