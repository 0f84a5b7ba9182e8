/*
 * Puts four documents and one picture on the device, opens the documents screen and checks the
 * page each tapped tab shows. The list or the empty layout is read through their shared parent.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.document;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.OnDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The documents on the device, all of them and by kind.
 */
@RunWith(RobolectricTestRunner.class)
public class DocBrowseTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void documentsShowAllAndByKindAndAnEmptyKindSaysSo() throws Exception {
        OnDevice.put("public/a.docx", new byte[]{1}, 1600400000000L);
        OnDevice.put("public/b.xlsx", new byte[]{1}, 1600300000000L);
        OnDevice.put("public/c.pdf", new byte[]{1}, 1600200000000L);
        OnDevice.put("public/d.txt", new byte[]{1}, 1600100000000L);
        // The picture is not a document, so it does not show in the all tab below.
        OnDevice.put("public/e.jpg", new byte[]{1}, 1600000000000L);
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        ((RecyclerView) main.findViewById(R.id.recycle_view_file)).getChildAt(3).performClick();
        DocDbActivity docs = app.<DocDbActivity>next().get();
        AppRun.settle();
        // The list and the empty layout, whichever shows.
        View page = (View) docs.findViewById(R.id.layout_empty).getParent();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) docs.findViewById(R.id.tab_layout)).getChildAt(0);
        // The times drop by 100000 seconds from a.docx to e.jpg, so this order is both newest
        // first and by name.
        assertEquals(" [a.docx] [b.xlsx] [c.pdf] [d.txt]", AppRun.texts(page));
        tabs.getChildAt(1).performClick();
        AppRun.settle();
        assertEquals(" [a.docx]", AppRun.texts(page));
        tabs.getChildAt(3).performClick();
        AppRun.settle();
        // None of the four files fits the tab at index 3, so its empty text shows instead of a
        // list.
        assertEquals(" [" + docs.getString(R.string.txt_empty_doc) + "]", AppRun.texts(page));
        tabs.getChildAt(5).performClick();
        AppRun.settle();
        assertEquals(" [d.txt]", AppRun.texts(page));
    }
}
