/*
 * Puts three tagged MP3 files and one untagged WAV on the device, opens the music screen, reads
 * each of its three tab pages and then opens one album. mp3 builds each file as four frame-header
 * bytes followed by a 128-byte ID3v1 tag, so the grouping by artist and by album comes from those
 * tag fields. list reads a page's recycler through the activity's fragment list, indexed by tab.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.audio;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.main.OnDevice;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The music on the device, all of it, by artist and by album, and one artist's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowseTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void songsShowAllByArtistAndByAlbum() throws Exception {
        OnDevice.put("public/a.mp3", mp3("Ann", "First"), 1600000000000L);
        OnDevice.put("public/b.mp3", mp3("Ann", "Second"), 1600000000000L);
        OnDevice.put("public/c.mp3", mp3("Bob", "First"), 1600000000000L);
        // The WAV has no tag, so it falls under Unknown artist and Unknown album.
        OnDevice.put("public/d.wav", new byte[]{1}, 1600000000000L);
        AppRun.grantAllFilesAccess();
        MainActivity main = app.start().get();
        ((RecyclerView) main.findViewById(R.id.recycle_view_file)).getChildAt(2).performClick();
        AudioDbActivity music = app.<AudioDbActivity>next().get();
        AppRun.settle();
        assertEquals(" [a.mp3] [b.mp3] [c.mp3] [d.wav]", AppRun.texts(list(music, 0)));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) music.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        AppRun.settle();
        // Ann has two songs and Bob one, counted from the artist fields of the tags.
        assertEquals(" [Unknown artist] [1 songs] [Ann] [2 songs] [Bob] [1 songs]", AppRun.texts(list(music, 1)));
        tabs.getChildAt(2).performClick();
        AppRun.settle();
        assertEquals(" [Unknown album] [1 songs] [First] [2 songs] [Second] [1 songs]", AppRun.texts(list(music, 2)));
        // Row 1 is the album First, which a.mp3 and c.mp3 share.
        list(music, 2).getChildAt(1).performClick();
        AudioDbDetailActivity album = app.<AudioDbDetailActivity>next().get();
        AppRun.settle();
        assertEquals(" [a.mp3] [c.mp3]", AppRun.texts(album.findViewById(R.id.recycler_view)));
    }

    private static RecyclerView list(AudioDbActivity music, int page) {
        return music.mFragmentList.get(page).getView().findViewById(R.id.recycler_view);
    }

    /** An MP3 of one frame header with an ID3v1 tag of this artist and album. */
    private static byte[] mp3(String artist, String album) {
        byte[] bytes = new byte[4 + 128];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xFB;
        // The tag opens with TAG and a title of 30 spaces. The rest of the array stays zero.
        byte[] tag = ("TAG" + " ".repeat(30)).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(tag, 0, bytes, 4, tag.length);
        // ID3v1 keeps the artist at offset 33 and the album at offset 63 of the tag, 30 bytes
        // each. With the four header bytes, "Ann" fills array bytes 37 to 39.
        System.arraycopy(artist.getBytes(StandardCharsets.ISO_8859_1), 0, bytes, 4 + 33, artist.length());
        System.arraycopy(album.getBytes(StandardCharsets.ISO_8859_1), 0, bytes, 4 + 63, album.length());
        return bytes;
    }
}
