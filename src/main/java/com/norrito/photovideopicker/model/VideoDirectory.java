/*
 * Collects the videos of one directory in a mutable list that callers fill through getVideos.
 */
package com.norrito.photovideopicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个目录下的视频
 */
public class VideoDirectory {
    private List<Video> videos = new ArrayList<>();

    public List<Video> getVideos() {
        // Returns the list itself, not a copy, so additions made by callers land here.
        return videos;
    }
}
