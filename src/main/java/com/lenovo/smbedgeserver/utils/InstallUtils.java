/*
 * Opens a package file in the system installer: install turns the stored path into a content URI
 * through the app's FileProvider, then starts a view intent with the package-archive MIME type.
 */
package com.lenovo.smbedgeserver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded package file to the system installer, through the app's file provider.
 */
public class InstallUtils {
    private final Context context;
    private final String apkPath;

    public InstallUtils(Context context, String apkPath) {
        this.context = context;
        this.apkPath = apkPath;
    }

    public void install() {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if the file is not under a path that provider shares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
