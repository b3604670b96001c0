/*
 * Receives local file paths after a pick; only onPhotos must be implemented, and the video and
 * share callbacks do nothing by default.
 */
package com.norrito.photovideopicker.listener;

import java.util.ArrayList;

/**
 * 选择完成，参数为选中文件的本地路径：onPhotos 图片、onVideos 视频；打开了分享时选"分享"则为 onSharePhotos 图片、onShareVideos 视频
 */
public interface OnResultListener {
    void onPhotos(ArrayList<String> paths);

    default void onVideos(ArrayList<String> videos) {
    }

    default void onSharePhotos(ArrayList<String> photos) {
    }

    default void onShareVideos(ArrayList<String> videos) {
    }
}
