package com.lenovo.smbedgeserver.model.phone;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone folder holding media of one kind: its name, its newest file as cover, the kind
 * (1 picture, 2 video, 3 audio, 4 document) and the files, newest first.
 */
public class PhotoDirectory {
    private final String name;
    private final String coverPath;
    private final int mediaType;
    private final List<LocalFile> photos = new ArrayList<>();

    public PhotoDirectory(String name, String coverPath, int mediaType) {
        this.name = name;
        this.coverPath = coverPath;
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public List<LocalFile> getPhotos() {
        return photos;
    }
}
