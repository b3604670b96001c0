/*
 * Callback for tapping a video item, given its position, the Video, a selected flag and the
 * current selected count.
 */
package com.norrito.photovideopicker.listener;

import com.norrito.photovideopicker.model.Video;

/**
 * 点选列表项：返回 false 时不改变选中状态
 */
public interface OnItemCheckListener {
    boolean onItemCheck(int position, Video video, boolean selected, int selectedCount);
}
