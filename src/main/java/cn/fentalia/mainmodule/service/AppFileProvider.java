package cn.fentalia.mainmodule.service;

import android.support.v4.content.FileProvider;

/**
 * 包名 + ".provider" 的文件共享（安装包、应用分享）；FileProvider 只能服务一个 authority，故另起一个类声明
 */
public class AppFileProvider extends FileProvider {
}
