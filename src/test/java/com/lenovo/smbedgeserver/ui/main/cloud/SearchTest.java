/*
 * Drives the search screen from the main screen and from the pictures browser, against files put
 * on the device in backup and public folders. enter types the words, starts the search with an
 * Enter key release and waits for the replies. Every assertion reads the bracketed texts of a
 * view. The first test checks the empty-input tip, which files match, the kept history chip and
 * the picture-only scope. The second checks how back unwinds a selection.
 */
package com.lenovo.smbedgeserver.ui.main.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.OnDevice;
import com.lenovo.smbedgeserver.ui.main.cloud.media.MediaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching the phones' backups from home, the search history, and a search scoped to the
 * pictures from their browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void searchFindsByNameKeepsTheWordsAndSearchesOneKindFromItsBrowser() throws Exception {
        AppRun.grantAllFilesAccess();
        app.start();
        // A later start registers this phone's backup folder on the device.
        MainActivity main = app.start().get();
        // Three files go under this phone's backup and one under public, so the results show which
        // folders the home search covers.
        String backup = "backup/" + Constants.getBackupPathId();
        OnDevice.put(backup + "/DCIM/trip1.jpg", new byte[]{1}, 1600000000000L);
        OnDevice.put(backup + "/Docs/Trip.docx", new byte[]{1}, 1600000000000L);
        OnDevice.put(backup + "/Docs/notes.txt", new byte[]{1}, 1600000000000L);
        OnDevice.put("public/trip2.jpg", new byte[]{1}, 1600000000000L);

        main.findViewById(R.id.layout_search).performClick();
        SearchActivity search = app.<SearchActivity>next().get();
        // Empty words are refused with a tip dialog, which the middle button closes before the
        // real search.
        enter(search, "");
        assertEquals(" [" + search.getString(R.string.tips) + "] [" + search.getString(R.string.search_please_input_content) + "] ["
                + search.getString(R.string.know) + "]", AppRun.texts(OnDevice.dialogView()));
        OnDevice.dialog(R.id.btn_dialog_mid);
        enter(search, "trip");
        // Trip.docx and trip1.jpg both match, so matching ignores case. public/trip2.jpg and
        // notes.txt are absent, leaving 2 results.
        assertEquals(" [trip] [2 results] [Trip.docx] [trip1.jpg]", AppRun.texts(search.findViewById(R.id.search_flow_layout))
                + AppRun.texts(search.findViewById(R.id.tv_search_count)) + AppRun.texts(search.findViewById(R.id.recycler_view)));
        search.finish();

        main.findViewById(R.id.layout_search).performClick();
        search = app.<SearchActivity>next().get();
        // The words searched before show as a chip, which searches them again.
        assertTrue(OnDevice.tap(search.findViewById(R.id.search_flow_layout), "trip"));
        assertEquals(" [Trip.docx] [trip1.jpg]", AppRun.texts(search.findViewById(R.id.recycler_view)));
        search.finish();

        ((RecyclerView) main.findViewById(R.id.recycle_view_file)).getChildAt(0).performClick();
        MediaActivity media = app.<MediaActivity>next().get();
        AppRun.settle();
        // The search opened from the pictures browser keeps only pictures: of the two earlier
        // matches, only trip1.jpg remains.
        media.findViewById(R.id.search_edit).performClick();
        search = app.<SearchActivity>next().get();
        enter(search, "trip");
        assertEquals(" [trip1.jpg]", AppRun.texts(search.findViewById(R.id.recycler_view)));
    }

    @Test
    public void backLeavesTheSelectionFirstAndThenTheScreen() throws Exception {
        AppRun.grantAllFilesAccess();
        app.start();
        MainActivity main = app.start().get();
        OnDevice.put("backup/" + Constants.getBackupPathId() + "/DCIM/walk1.jpg", new byte[]{1}, 1600000000000L);
        main.findViewById(R.id.layout_search).performClick();
        SearchActivity search = app.<SearchActivity>next().get();
        enter(search, "walk");
        ((RecyclerView) search.findViewById(R.id.recycler_view)).getChildAt(0).performLongClick();
        search.onBackPressed();
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    /**
     * Sets the words, sends a single Enter key release, then settles so the caller reads the list
     * after the reply has arrived.
     */
    private static void enter(SearchActivity search, String words) {
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(words);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
    }
}
