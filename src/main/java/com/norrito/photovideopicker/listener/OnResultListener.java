package com.norrito.photovideopicker.listener;

import java.util.ArrayList;

/**
 * 选择完成，参数为选中文件的本地路径（库混淆后的方法名）：a 图片、b 视频；打开了分享时选"分享"则为 c 图片、d 视频
 */
public interface OnResultListener {
    void a(ArrayList<String> paths);

    default void b(ArrayList<String> videos) {
    }

    default void c(ArrayList<String> photos) {
    }

    default void d(ArrayList<String> videos) {
    }
}
