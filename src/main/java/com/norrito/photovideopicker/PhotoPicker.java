/*
 * Builder that opens the system ACTION_GET_CONTENT picker, copies each picked document into a
 * local directory and hands the local paths to an OnResultListener. Data moves from start through
 * the OnResultRequest callback to pickedUris, which caps the count, then to copyFiles on a worker
 * thread. From there deliver runs on the UI thread, splits the paths into photos and videos by
 * file extension, and calls pass, which chooses the listener methods. With shareEnabled set,
 * deliver first shows a two-item dialog, and the user's choice decides between the plain callbacks
 * and the share callbacks.
 */
package com.norrito.photovideopicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.norrito.photovideopicker.listener.OnResultListener;
import com.norrito.photovideopicker.utils.OnResultRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片/视频：打开系统的文件选择器，把选中的文件复制到目录 saveDir（默认应用缓存目录），再把本地路径交给 OnResultListener。
 * 链式调用：with(Activity) 开始；type（"photo"、"video"、"all"）；maxCount 最多选几个；
 * videoEnabled 可选视频；shareEnabled 可分享（选完后问"投屏"还是"分享"）；saveDir 保存目录；start(OnResultListener) 打开选择器。
 * 选中的图片交给 OnResultListener.onPhotos，视频交给 onVideos；选"分享"时为 onSharePhotos、onShareVideos。
 * b(int)、c(boolean)、d(boolean) 是库自带选择界面的选项（保留库混淆后的方法名），系统选择器没有对应的设置。
 * setPcAddress(String, int) 记下课堂电脑的地址。
 */
public class PhotoPicker {
    private final Activity activity;
    /**
     * Only the value "video" is tested in start. Any other value, "all" included, offers images,
     * and offers videos only when videoEnabled is set.
     */
    private String type = "photo";
    /**
     * Above 1 the picker allows multiple selection, and pickedUris keeps at most this many. A
     * single pick returned through getData is kept whatever the value.
     */
    private int maxCount = 1;
    private boolean videoEnabled;
    /**
     * Null or empty means the activity's cache directory.
     */
    private String saveDir;
    private boolean shareEnabled;
    /**
     * Static, so one address is shared by every picker.
     */
    private static String pcHost;
    private static int pcPort;

    private PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public static PhotoPicker with(Activity activity) {
        return new PhotoPicker(activity);
    }

    public static void setPcAddress(String host, int port) {
        pcHost = host;
        pcPort = port;
    }

    public PhotoPicker type(String type) {
        this.type = type;
        return this;
    }

    public PhotoPicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PhotoPicker videoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        return this;
    }

    public PhotoPicker saveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public PhotoPicker b(int option) {
        return this;
    }

    public PhotoPicker shareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
        return this;
    }

    public PhotoPicker c(boolean option) {
        return this;
    }

    public PhotoPicker d(boolean option) {
        return this;
    }

    public void start(final OnResultListener listener) {
        boolean images = !"video".equals(type);
        boolean videos = "video".equals(type) || videoEnabled;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(images && videos ? "*/*" : images ? "image/*" : "video/*");
        if (images && videos) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        // Multiple selection is requested only when maxCount is above 1.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        new OnResultRequest(activity).startForResult(intent, new OnResultRequest.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // On cancel or a null result the listener is never called.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    copyFiles(pickedUris(data), listener);
                }
            }
        });
    }

    private List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Multi-select pickers return items in ClipData, and single picks arrive through getData.
        // Example: 5 items picked with maxCount 3 keeps the first 3.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxCount; i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * 在子线程复制，完成后在主线程回调
     */
    private void copyFiles(final List<Uri> uris, final OnResultListener listener) {
        // Resolved on the calling thread before the worker starts.
        final File dir = TextUtils.isEmpty(saveDir) ? activity.getCacheDir() : new File(saveDir);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                // If the directory cannot be created, each FileOutputStream fails and that item is
                // skipped in the catch below.
                dir.mkdirs();
                for (int i = 0; i < uris.size(); i++) {
                    // The extension comes from the resolver's MIME type. An unknown type gives
                    // null, the copy has no extension, and deliver then counts it as a photo.
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uris.get(i)));
                    // Name is millis, "_" and the index, for example "…_1.jpg" for the second
                    // item; the index keeps names apart within one millisecond.
                    File file = new File(dir, System.currentTimeMillis() + "_" + i + (extension == null ? "" : "." + extension));
                    try (InputStream in = activity.getContentResolver().openInputStream(uris.get(i));
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                        paths.add(file.getAbsolutePath());
                    } catch (IOException e) {
                        // A failed copy is only logged and dropped, so paths can be shorter than
                        // uris, or even empty, and the listener is still called.
                        e.printStackTrace();
                    }
                }
                // The listener and the dialog must run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(paths, listener);
                    }
                });
            }
        }).start();
    }

    /**
     * 图片给 onPhotos、视频给 onVideos；可分享时先问投屏还是分享，分享给 onSharePhotos、onShareVideos
     */
    private void deliver(final ArrayList<String> paths, final OnResultListener listener) {
        final ArrayList<String> photos = new ArrayList<>();
        final ArrayList<String> videos = new ArrayList<>();
        for (String path : paths) {
            // Sorting relies on the copied file's extension. A MIME type starting with "video/"
            // goes to videos; anything else, unknown types included, goes to photos.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
            (mime != null && mime.startsWith("video/") ? videos : photos).add(path);
        }
        if (!shareEnabled) {
            pass(photos, videos, false, listener);
            return;
        }
        new AlertDialog.Builder(activity).setItems(new String[]{"投屏", "分享"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 ("投屏") gives the plain callbacks and item 1 ("分享") the share callbacks.
                // Dismissing the dialog without a choice calls nothing.
                pass(photos, videos, which == 1, listener);
            }
        }).show();
    }

    private void pass(ArrayList<String> photos, ArrayList<String> videos, boolean share, OnResultListener listener) {
        // Photos are delivered when there are any, or when both lists are empty, so a pick whose
        // copies all failed still reaches onPhotos or onSharePhotos with an empty list. A
        // video-only result skips this branch. Mixed results fire both callbacks, photos first.
        if (!photos.isEmpty() || videos.isEmpty()) {
            if (share) {
                listener.onSharePhotos(photos);
            } else {
                listener.onPhotos(photos);
            }
        }
        if (!videos.isEmpty()) {
            if (share) {
                listener.onShareVideos(videos);
            } else {
                listener.onVideos(videos);
            }
        }
    }
}
