package com.norrito.photovideopicker.listener;

import java.util.ArrayList;

/**
 * 选择完成：选中文件的本地路径（库混淆后的方法名 a）
 */
public interface OnResultListener {
    void a(ArrayList<String> paths);
}
