/*
 * Work starts on the first onResume only. A settings trip opens one page and reports when the user
 * returns. A request first prompts for the ordinary permissions still denied, then opens the
 * settings page of each denied special permission, one at a time, moving on each time the user
 * returns. A missing settings page counts as a cancelled return. finish removes the fragment, then
 * reports the granted permissions with whether all are, and the denied ones with doNotAskAgain.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the XXPermissions stand-in: a fragment without a view that carries one request or one
 * trip to the settings page, receives the activity's result and reports it.
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;
    private static final String READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private List<String> permissions = Collections.emptyList();
    private OnPermissionCallback callback;
    private OnPermissionPageCallback pageCallback;
    private int nextSpecial;
    private boolean started;

    static void request(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        attach(activity, fragment);
    }

    static void openSettings(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.pageCallback = callback;
        attach(activity, fragment);
    }

    private static void attach(Activity activity, PermissionFragment fragment) {
        fragment.setRetainInstance(true);
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started) {
            return;
        }
        started = true;
        if (pageCallback != null) {
            openPage(XXPermissions.settingsIntent(getActivity(), permissions));
            return;
        }
        List<String> prompted = new ArrayList<>();
        for (String permission : permissions) {
            if (XXPermissions.isSpecial(permission) || XXPermissions.isGranted(getActivity(), permission)) {
                continue;
            }
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                // Before Android 11 all-files access is asked for as the storage permissions.
                prompted.add(READ_STORAGE);
                prompted.add(WRITE_STORAGE);
            } else {
                prompted.add(permission);
            }
        }
        if (prompted.isEmpty()) {
            askNextSpecial();
        } else {
            requestPermissions(prompted.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            askNextSpecial();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (pageCallback != null) {
            finish();
        } else {
            askNextSpecial();
        }
    }

    /** Opens the settings page of the next special permission still denied, or reports. */
    private void askNextSpecial() {
        while (nextSpecial < permissions.size()) {
            String permission = permissions.get(nextSpecial++);
            if (XXPermissions.isSpecial(permission) && !XXPermissions.isGranted(getActivity(), permission)) {
                openPage(XXPermissions.settingsIntent(getActivity(), Collections.singletonList(permission)));
                return;
            }
        }
        finish();
    }

    private void openPage(Intent intent) {
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }

    private void finish() {
        Activity activity = getActivity();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (pageCallback != null) {
            if (XXPermissions.isGranted(activity, permissions.toArray(new String[0]))) {
                pageCallback.onGranted();
            } else {
                pageCallback.onDenied();
            }
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (String permission : permissions) {
            if (XXPermissions.isGranted(activity, permission)) {
                granted.add(permission);
                continue;
            }
            denied.add(permission);
            // A denied permission that the prompt would no longer show is left to the settings page.
            if (XXPermissions.isSpecial(permission) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !activity.shouldShowRequestPermissionRationale(
                    Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) ? WRITE_STORAGE : permission)) {
                doNotAskAgain = true;
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, doNotAskAgain);
        }
    }
}
