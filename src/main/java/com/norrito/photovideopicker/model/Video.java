/*
 * Read-only pair of a local video's path and its length in milliseconds.
 */
package com.norrito.photovideopicker.model;

/**
 * 一个本地视频：路径和时长（毫秒）
 */
public class Video {
    private String path;
    private long duration;

    public Video(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
