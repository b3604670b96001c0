/*
 * Queries the Android MediaStore for files whose MIME type matches a given list, and loads image
 * and video previews into ImageViews. loadLocalFiles runs the query off the main thread and builds
 * LocalFileModel entries through getProjection, resolveDisplayName and getFileType. It then hands
 * the list to an IReadCallBack on the main thread. The three preview loaders differ only in how
 * they decode a Bitmap; they share showBitmap for the threading and the fallback icon. formatDate
 * turns the stored modified time into display text.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import fentalia.commonmodule.R;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import android.widget.ImageView;
import android.media.ThumbnailUtils;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;

import cn.fentalia.teachanalysismodule.model.LocalFileModel;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.FileHelper;

/**
 * 获取本地文件集合
 */
public class LocalFileTools {

    /**
     * Each MIME array is meant to be passed as loadLocalFiles' mimeTypes. Every entry is matched
     * as a suffix, because the query prefixes it with a LIKE wildcard.
     */
    public static final String[] imageMimeTypes = {
            "image/jpeg",
            "image/png",
    };

    public static final String[] videoMimeTypes = {
            "video/mp4",
    };

    public static final String[] audioMimeTypes = {
            "audio/mpeg",
    };

    public static final String[] documentMimeTypes = {
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/pdf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
    };

    /**
     * 按 MIME 类型加载本地文件
     *
     * @param readCallBack 回调接口
     */
    public static void loadLocalFiles(final BaseFragment baseFragment,final String[] mimeTypes, final Context context, final IReadCallBack readCallBack, final int type) {
        // Mapping runs on an io thread, because subscribeOn applies to the upstream wherever it
        // sits in the chain. The callback runs on the main thread. bindUntilEvent(PAUSE) ends the
        // stream when the fragment pauses, so the callback is not called after that.
        Observable.just(context)
                .map(new Function<Context, List<LocalFileModel>>() {
                    @Override
                    public List<LocalFileModel> apply(Context context) {
                        List<LocalFileModel> modelList = new ArrayList<LocalFileModel>();
                        // The external volume is queried first, so its files come before internal
                        // ones in the returned list.
                        Uri[] contentUri = new Uri[]{
                                MediaStore.Files.getContentUri("external"),
                                MediaStore.Files.getContentUri("internal"),
                        };

                        Cursor cursor = null;
                        // The columns must keep the order _ID, DATA, DISPLAY_NAME, DATE_MODIFIED,
                        // SIZE, because the reads below and the sort use indices 0 to 4.
                        String[] projection = getProjection(type);//查询字段
                        String select = "";
                        // Builds one OR-joined clause per MIME type. For the two image types the
                        // clause is "mime_type LIKE ? OR mime_type LIKE ?" and the arguments are
                        // "%image/jpeg" and "%image/png". An empty mimeTypes array gives an empty
                        // selection and no arguments.
                        String[] selectArgs = new String[mimeTypes.length];
                        for (int i = 0; i < mimeTypes.length; i++) {
                            if (i != 0)
                                select += " OR ";
                            select += MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ?";
                            selectArgs[i] = "%" + mimeTypes[i];
                        }
                        ContentResolver contentResolver = context.getContentResolver();

                        outer:
                        for (int i = 0; i < contentUri.length; ++i) {
                            // Rows are sorted ascending by DATE_MODIFIED (index 3). A null cursor
                            // for one volume skips just that volume.
                            cursor = contentResolver.query(contentUri[i], projection, select, selectArgs, getProjection(type)[3] + " asc");
                            if (cursor == null) {
                                continue outer;
                            }
                            // Walking from the last row back to the first yields the most recently
                            // modified files first.
                            if (cursor.moveToLast()) {
                                do {
                                    String id = cursor.getString(cursor.getColumnIndex(getProjection(type)[0]));
                                    String path = cursor.getString(cursor.getColumnIndex(getProjection(type)[1]));
                                    String name = cursor.getString(cursor.getColumnIndex(getProjection(type)[2]));
                                    String date = cursor.getString(cursor.getColumnIndex(getProjection(type)[3]));
                                    String sizes = cursor.getString(cursor.getColumnIndex(getProjection(type)[4]));

                                    // Fills in a missing display name from the file path before
                                    // the name decides the file type code.
                                    name = resolveDisplayName(path, name);
                                    LocalFileModel localFileModel = new LocalFileModel();
                                    localFileModel.setUuid(id);
                                    localFileModel.setName(name);
                                    localFileModel.setPath(path);
                                    localFileModel.setDate(date);
                                    localFileModel.setL_size(sizes);
                                    localFileModel.setSize(FileHelper.getInstance().resolvePath(path));
                                    localFileModel.setFileType(getFileType(name));
                                    File file = new File(path);
                                    // A row is kept only if its SIZE is non-empty and not "0", and
                                    // its path is an existing regular file. Stale MediaStore
                                    // entries for deleted files are dropped here.
                                    if (!TextUtils.isEmpty(sizes) && !sizes.equals("0") && file.isFile()) {
                                        modelList.add(localFileModel);
                                    }
                                } while (cursor.moveToPrevious());
                            }
                            cursor.close();
                        }
                        return modelList;
                    }
                })
                .compose(baseFragment.bindUntilEvent(FragmentEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<LocalFileModel>>() {
                    @Override
                    public void accept(List<LocalFileModel> localFileModels) {
                        // The list may be empty when nothing matched or no cursor was returned.
                        readCallBack.onFilesLoaded(localFileModels);
                    }
                });
    }

    /**
     * 读取整张图片显示在 imageView 上，读不出时显示默认图标
     */
    public static void loadImage(final Context context, final String filePath, final ImageView imageView) {
        showBitmap(context, new Function<Context, Bitmap>() {
            @Override
            public Bitmap apply(Context context) {
                Bitmap bitmap = null;
                try {
                    // A missing file is caught here and leaves the bitmap null, so showBitmap
                    // shows the default icon instead.
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }, imageView, R.mipmap.file_jpg);
    }

    /**
     * 按 imageView 的大小缩放图片显示，读不出时显示默认图标
     */
    public static void loadImageThumbnail(final BaseFragment baseFragment, final String filePath, final ImageView imageView) {
        showBitmap(baseFragment, new Function<BaseFragment, Bitmap>() {
            @Override
            public Bitmap apply(BaseFragment baseFragment) {
                Bitmap bitmap = null;
                try {
                    // The target size comes from the ImageView's layout params. A zero width or
                    // height makes the division below throw, which is caught and ends in the
                    // default icon.
                    int width = imageView.getLayoutParams().width;
                    int height = imageView.getLayoutParams().height;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opts);

                    // 计算缩放比
                    int h = opts.outHeight;
                    int w = opts.outWidth;
                    // The sample size is the smaller of the two shrink ratios, so the decoded
                    // image stays at least as large as the view on one side. For a 4000x3000 image
                    // and a 200x200 view, the ratios are 20 and 15, so inSampleSize is 15 and the
                    // image decodes to about 266x200. A result of 0 or less, as for an image
                    // smaller than the view, is raised to 1.
                    int beWidth = w / width;
                    int beHeight = h / height;
                    int be = Math.min(beHeight, beWidth);
                    if (be <= 0) {
                        be = 1;
                    }
                    opts.inSampleSize = be;
                    // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(filePath, opts);

                    // Center-crops the decoded bitmap to exactly the view size.
                    // OPTIONS_RECYCLE_INPUT frees the larger intermediate bitmap.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }, imageView, R.mipmap.file_jpg);
    }

    /**
     * 视频缩略图，取不到时显示默认图标
     */
    public static void loadVideoThumbnail(final BaseFragment baseFragment, final String filePath, final ImageView imageView) {
        showBitmap(baseFragment, new Function<BaseFragment, Bitmap>() {
            @Override
            public Bitmap apply(BaseFragment baseFragment) {
                Bitmap bitmap = null;
                try {
                    // The small MICRO_KIND frame is then cropped to the view's layout size, as for
                    // images.
                    bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, imageView.getLayoutParams().width, imageView.getLayoutParams().height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }, imageView, R.mipmap.file_video);
    }

    /**
     * Runs decode with source on an io thread and applies the result on the main thread. A null
     * bitmap or any error sets defaultRes as the view's background.
     */
    private static <T> void showBitmap(T source, Function<T, Bitmap> decode, final ImageView imageView, final int defaultRes) {
        Observable.just(source)
                .map(decode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setBackgroundResource(defaultRes);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        imageView.setBackgroundResource(defaultRes);
                    }
                });
    }

    /**
     * Falls back to the last path segment when the display name is empty. For example,
     * "/sdcard/a/b.pdf" gives "b.pdf", and a path without "/" is returned whole because
     * lastIndexOf yields -1.
     */
    private static String resolveDisplayName(String data, String displayName) {
        if (TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(data)) {
            return data.substring(data.lastIndexOf("/") + 1);
        }
        return displayName;
    }

    /**
     * 根据请求的文件类型设置数据库查询字段
     */
    public static String[] getProjection(int type) {
        String[] projection;
        // Types 1 to 4 get the same five columns. Any other type gets an empty array, which does
        // not fit loadLocalFiles, since it reads indices 0 to 4.
        if (type == 1) {
            projection = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.SIZE
            };
        } else if (type == 3) {
            projection = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.SIZE
            };
        } else if (type == 2) {
            projection = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.SIZE
            };
        } else if (type == 4) {
            projection = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.SIZE
            };
        } else {
            projection = new String[]{
            };
        }
        return projection;
    }

    /**
     * Maps the file name's extension to a code: 1 Word, 2 PDF, 3 PowerPoint, 4 Excel, 5 image, 6
     * video, 7 audio, and 0 for anything else. The match is case-sensitive, so "A.PDF" gives 0.
     */
    public static int getFileType(String name) {
        int type = 0;

        if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            type = 3;
        } else if (name.endsWith(".pdf")) {
            type = 2;
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            type = 1;
        } else if (name.endsWith(".mp3") || name.endsWith(".wav")) {
            type = 7;
        } else if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".ts") || name.endsWith(".avi") || name.endsWith(".flv")) {
            type = 6;
        } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
            type = 5;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            type = 4;
        }
        return type;
    }

    /**
     * MediaStore's DATE_MODIFIED holds seconds. Any value shorter than 13 digits is treated as
     * seconds and gets "000" appended to become milliseconds; a 10-digit value gains three zeros.
     * A non-numeric string makes Long.parseLong throw.
     */
    public static String formatDate(String date) {
        String newDate;
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        if (date.length() < 13) {
            newDate = date + "000";//秒数补成毫秒数
        } else {
            newDate = date;
        }
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(Long.parseLong(newDate)));
    }

    /**
     * Receives the filtered, newest-first list on the main thread once the query in loadLocalFiles
     * finishes.
     */
    public interface IReadCallBack {
        void onFilesLoaded(List<LocalFileModel> modelList);
    }
}
