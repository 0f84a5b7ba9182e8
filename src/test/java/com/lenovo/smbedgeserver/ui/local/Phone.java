package com.lenovo.smbedgeserver.ui.local;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone side of the transfer tests: its storage (mounted, with files written in it), its media
 * index (a provider on the "media" authority over one SQLite table, answering MediaStoreHelper's
 * queries as the system does), and taps on what the screens show.
 */
public class Phone extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Mounts the storage, the root of the app's folder on it as on a phone, and registers an empty
     * media index.
     */
    public static Phone install() {
        File appDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        String path = appDir.getAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(new File(path.substring(0, path.indexOf("/Android/data/"))).toPath());
        ShadowEnvironment.setExternalStorageState(appDir, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
    }

    /** Writes a file of the given text, in folders made as needed. */
    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /** Writes a file under the storage root and indexes it under uri with its MIME type. */
    public File add(Uri uri, String path, String mime, String text) throws Exception {
        File file = write(new File(Environment.getExternalStorageDirectory(), path), text);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        insert(uri, values);
        return file;
    }

    /** Taps an item of the add (+) menu of MainActivity and returns the screen it opens. */
    public static <T extends Activity> T add(AppRun app, MainActivity main, int item) {
        AppRun.grantAllFilesAccess();
        main.findViewById(R.id.layout_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.settle();
        GridView grid = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        return app.<T>next().get();
    }

    /** Picks a row (0 public, 1 safe box, 2 phone backup) of the upload destination menu. */
    public static void destination(Activity screen, int row) {
        screen.findViewById(R.id.btn_upload_path).performClick();
        View menu = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) menu.findViewById(R.id.layout_list)).getChildAt(row).performClick();
    }

    /** Taps Upload and agrees to send over mobile data. */
    public static void upload(Activity screen) {
        screen.findViewById(R.id.btn_upload_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppRun.settle();
    }

    /** The view under root that shows text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list that shows text. */
    public static View row(RecyclerView list, String text) {
        View row = find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps what shows text: the nearest view up from it that takes taps. */
    public static View click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.settle();
        return view;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, mime_type TEXT, date_modified INTEGER)");
        return true;
    }

    /** images, video, audio of content://media/external/images/media...; file holds every kind. */
    private static String kind(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("file".equals(kind(uri))) {
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }
        List<String> args = new ArrayList<>(List.of(kind(uri)));
        args.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        return db.query("files", projection, "kind=?" + (selection == null ? "" : " AND (" + selection + ")"),
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("kind", kind(uri));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
