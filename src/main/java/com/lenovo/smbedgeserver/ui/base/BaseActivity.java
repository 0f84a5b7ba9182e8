/*
 * Sets up a portrait-only screen, styles the status and navigation bars, and keeps a loading
 * indicator and the current login session for subclasses. The $ helpers find a view in this
 * activity or inside a given parent view, and can set a click listener and visibility in the same
 * call. Every showLoading overload forwards to the LoadingView obtained in onCreate, so none may
 * run before onCreate. mLoginSession is read again on each onResume, so it holds the session from
 * the last time the screen came to the front.
 */
package com.lenovo.smbedgeserver.ui.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.widget.LoadingView;

public class BaseActivity extends FragmentActivity {
    /**
     * Assigned from LoadingView.getInstance() in onCreate and null before that.
     */
    private LoadingView mLoadingView;
    protected LoginSession mLoginSession;
    protected View mRootView;

    /**
     * The unchecked cast takes the caller's expected type, so a mismatch throws ClassCastException
     * where the result is assigned. An id missing from the current layout gives null, and the
     * overloads below then dereference it, so the id must exist.
     */
    public <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    public <T extends View> T $(int id, int visibility) {
        final T view = $(id);
        view.setVisibility(visibility);
        return view;
    }

    public <T extends View> T $(int id, View.OnClickListener listener) {
        final T view = $(id);
        view.setOnClickListener(listener);
        return view;
    }

    public <T extends View> T $(int id, View.OnClickListener listener, int visibility) {
        final T view = $(id);
        view.setOnClickListener(listener);
        view.setVisibility(visibility);
        return view;
    }

    public void showLoading() {
        mLoadingView.show(this);
    }

    public void showLoading(int msgResId, boolean touchOutsideCancelable) {
        mLoadingView.show(this, msgResId, touchOutsideCancelable);
    }

    public void showLoading(int msgResId) {
        mLoadingView.show(this, msgResId);
    }

    public void showLoading(int msgResId, int iconResId, int timeout, boolean backKeyCancelable) {
        mLoadingView.show(this, msgResId, iconResId, timeout, backKeyCancelable);
    }

    public void showLoading(int msgResId, int timeout, DialogInterface.OnDismissListener dismissListener) {
        mLoadingView.show(this, msgResId, timeout, dismissListener);
    }

    public void showLoading(int msgResId, boolean backKeyCancelable, DialogInterface.OnDismissListener dismissListener) {
        mLoadingView.show(this, msgResId, -1, backKeyCancelable, -1, dismissListener);
    }

    /**
     * Searches only the subtree of the given view, which suits inflated dialogs or list rows
     * rather than the activity layout.
     */
    public <T extends View> T $(View view, int id) {
        return view.findViewById(id);
    }

    public <T extends View> T $(View view, int id, int visibility) {
        final T childView = $(view, id);
        childView.setVisibility(visibility);
        return childView;
    }

    public <T extends View> T $(View view, int id, View.OnClickListener listener) {
        final T childView = $(view, id);
        childView.setOnClickListener(listener);
        return childView;
    }

    public <T extends View> T $(View view, int id, View.OnClickListener listener, int visibility) {
        final T childView = $(view, id);
        childView.setOnClickListener(listener);
        childView.setVisibility(visibility);
        return childView;
    }

    /**
     * Does nothing unless the indicator reports that it is showing, so repeated calls, or a call
     * with no prior showLoading, change nothing.
     */
    public void dismissLoading() {
        if (mLoadingView.isShown())
            mLoadingView.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止自动旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs after super.onCreate. Any ImmersionBar call a subclass makes after this one
        // replaces these colours, as CaptureActivity does.
        ImmersionBar.with(this)
                .statusBarDarkFont(true) //设置状态栏icon的颜色，true为黑色深色，否则为白色
                .statusBarColor(R.color.color_F2F2F2)
                .navigationBarDarkIcon(true) //修改虚拟导航按键的颜色，true为黑色深色，否则为白色
                .navigationBarColor(R.color.transparent)
                .init();

        mLoadingView = LoadingView.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so a login or logout done on another screen is
        // picked up when the user returns here.
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }
}
