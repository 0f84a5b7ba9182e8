/*
 * Lists the phone's files of one kind from MediaStore and groups them by folder. getPhotoDirs
 * reads the kind and the GIF flag from the bundle, runs queryFiles and then groupByDir on a new
 * thread, and hands the folder list to the callback on the activity's UI thread. queryFiles picks
 * the content URI and filter for the kind, sorts newest modified first, and keeps only paths that
 * are existing files. groupByDir keeps that order inside each folder and in the folder order.
 */
package com.lenovo.smbedgeserver.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's media files, read from the system's media index, and their folders.
 * Kinds: 1 picture, 2 video, 3 audio, 4 document.
 */
public class MediaStoreHelper {
    /**
     * The document kind (4) matches exactly these MIME types, with one placeholder each in the
     * query's selection.
     */
    private static final String[] DOC_MIME_TYPES = {
            "application/pdf", "text/plain", "application/msword", "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> directories);
    }

    /**
     * Reads the folders of the kind args names ("backupType", 1 by default; "SHOW_GIF" false
     * leaves GIFs out) off the main thread, and hands them to the callback on it.
     */
    public static void getPhotoDirs(Activity activity, Bundle args, PhotosResultCallback callback) {
        int type = args.getInt("backupType", 1);
        // Missing keys fall back to pictures, with GIFs included.
        boolean showGif = args.getBoolean("SHOW_GIF", true);
        // The query uses the application context, while the activity is used only to get back onto
        // the UI thread.
        Context context = activity.getApplicationContext();
        new Thread(() -> {
            List<PhotoDirectory> dirs = groupByDir(queryFiles(context, type, showGif), type);
            activity.runOnUiThread(() -> callback.onResultCallback(dirs));
        }).start();
    }

    /**
     * The existing files of a kind, newest first.
     */
    public static List<File> queryFiles(Context context, int type, boolean showGif) {
        Uri uri;
        String selection = null;
        String[] selectionArgs = null;
        // Kinds 2, 3 and 4 have their own cases; 1 or any unknown value falls to images.
        switch (type) {
            case 2:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case 3:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case 4:
                uri = MediaStore.Files.getContentUri("external");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < DOC_MIME_TYPES.length; i++) {
                    // Builds "mime_type=? OR mime_type=? …" with one placeholder per document
                    // type; index 0 gets no leading " OR ".
                    sb.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.MIME_TYPE).append("=?");
                }
                selection = sb.toString();
                selectionArgs = DOC_MIME_TYPES;
                break;
            default:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // GIFs can be left out only for the picture kind.
                if (!showGif) {
                    selection = MediaStore.MediaColumns.MIME_TYPE + "!=?";
                    selectionArgs = new String[]{"image/gif"};
                }
                break;
        }
        List<File> files = new ArrayList<>();
        // Only the file-path column is read.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // query can return null; the loop then adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                File file = path == null ? null : new File(path);
                // Rows whose path is null, missing on disk or a directory are dropped.
                if (file != null && file.isFile()) {
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Groups files by their folder, in the order the folders first appear; each folder's first
     * file is its cover.
     */
    public static List<PhotoDirectory> groupByDir(List<File> files, int type) {
        // LinkedHashMap keeps the order in which folders first appear; since the input is newest
        // first, folders are ordered by their newest file.
        Map<String, PhotoDirectory> dirs = new LinkedHashMap<>();
        for (File file : files) {
            File parent = file.getParentFile();
            // A file with no parent is grouped under the key "" and gets an empty folder name.
            String key = parent == null ? "" : parent.getAbsolutePath();
            PhotoDirectory dir = dirs.get(key);
            if (dir == null) {
                // The cover path is the first file seen for the folder, which is its newest when
                // the input comes from queryFiles.
                dir = new PhotoDirectory(parent == null ? "" : parent.getName(), file.getAbsolutePath(), type);
                dirs.put(key, dir);
            }
            // Every file, including the cover, goes into its folder's list in input order.
            dir.getPhotos().add(new LocalFile(file));
        }
        return new ArrayList<>(dirs.values());
    }
}
