/*
 * Carries an artist, an album name and a count as one Serializable value that can be passed
 * between components.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import java.io.Serializable;

public class AudioDbType implements Serializable {
    private String artist;
    private String albumName;
    private int  count;
    public AudioDbType(String artist, String albumName, int count) {
        this.artist=artist;
        this.albumName=albumName;
        this.count=count;
    }
    public String getAlbumName() {
        return albumName;
    }

    public String getArtist() {
        return artist;
    }

    public int getCount() {
        return count;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Puts quotes around count as well as the strings, so the output reads count='5' rather than
     * count=5.
     */
    @Override
    public String toString() {
        return "AudioDbType{" +
                "artist='" + artist + '\'' +
                ", albumName='" + albumName + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
