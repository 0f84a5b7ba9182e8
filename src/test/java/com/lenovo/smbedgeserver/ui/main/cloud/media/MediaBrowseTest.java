/*
 * Places two pictures and a video in public and one picture in this phone's backup. It then walks
 * the pictures screen: the days page, a two-picture selection, the months and years pages chosen
 * from the sort menu, one year's detail, and a scope picked from the title. page reads the
 * recycler of the fragment at an index of the activity's fragment list.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.media;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.OnDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pictures on the device by day, month and year, one year's pictures, the pictures of one
 * phone's backup, and all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowseTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void picturesShowByDayMonthYearAndAllAndByThePhoneTheyCameFrom() throws Exception {
        AppRun.grantAllFilesAccess();
        app.start();
        // A later start registers this phone's backup folder on the device.
        MainActivity main = app.start().get();
        OnDevice.put("public/p1.jpg", new byte[]{1}, 1600000000000L);
        OnDevice.put("public/p2.png", new byte[]{2}, 1600100000000L);
        // The video stays out of the pictures, which is why the 2020 year below counts only two.
        OnDevice.put("public/v.mp4", new byte[]{3}, 1600000000000L);
        OnDevice.put("backup/" + Constants.getBackupPathId() + "/m1.jpg", new byte[]{4}, 1400000000000L);
        ((RecyclerView) main.findViewById(R.id.recycle_view_file)).getChildAt(0).performClick();
        MediaActivity media = app.<MediaActivity>next().get();
        AppRun.settle();
        RecyclerView days = page(media, 0);
        assertEquals(" [2020-09-14] [2020-09-13] [2014-05-13]", AppRun.texts(days));
        // Six rows: the three day headers, which carry the texts above, and one picture under
        // each.
        assertEquals(6, days.getAdapter().getItemCount());

        // Two pictures picked with their select buttons.
        days.getChildAt(1).findViewById(R.id.ibtn_select).performClick();
        AppRun.settle();
        days.getChildAt(3).findViewById(R.id.ibtn_select).performClick();
        AppRun.settle();
        assertEquals(media.getString(R.string.panel_selected_item, 2), ((TextView) media.findViewById(R.id.text_count)).getText().toString());
        // Back here only leaves the selection, and the steps below go on using this screen.
        media.onBackPressed();

        media.findViewById(R.id.ibtn_sort).performClick();
        OnDevice.menu(1);
        assertEquals(" [2020-09] [2014-05]", AppRun.texts(page(media, 1)));
        media.findViewById(R.id.ibtn_sort).performClick();
        OnDevice.menu(2);
        RecyclerView years = page(media, 2);
        assertEquals(" [2020 year  (2)] [2014 year  (1)]", AppRun.texts(years));
        years.getChildAt(0).performClick();
        MediaDbYearDetailActivity year = app.<MediaDbYearDetailActivity>next().get();
        AppRun.settle();
        assertEquals(" [2020-09-14] [2020-09-13]", AppRun.texts(year.findViewById(R.id.recycler_view)));
        year.finish();

        // Entry 2 of the title menu narrows the pictures to this phone's backup, so the years page
        // keeps only 2014, which holds m1.jpg.
        media.findViewById(R.id.nav_title).performClick();
        OnDevice.menu(2);
        assertEquals(" [2014 year  (1)]", AppRun.texts(years));
        ((ViewGroup) ((ViewGroup) media.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        AppRun.settle();
        // The narrowed scope still holds on the page at index 3, where only m1.jpg shows.
        assertEquals(" [m1.jpg]", AppRun.texts(page(media, 3)));
    }

    private static RecyclerView page(MediaActivity media, int index) {
        View page = media.mFragmentList.get(index).getView();
        return page.findViewById(R.id.recycler_view);
    }
}
