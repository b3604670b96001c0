/*
 * Static helpers shared across the app: network checks, number and date formatting, module-id and
 * question-type mapping, grid column counts, image and file addresses, screenshots, and deleting
 * downloaded resources and class records. Many methods only delegate to Utils, DisplayUtil,
 * PathUtil, RxTimerManager or K12OkHttpUtils. Each method returning a Single wraps its work in
 * fromCallable, so nothing runs until subscription; the work then runs on the io scheduler and the
 * result arrives on the Android main thread.
 */
package fentalia.commonmodule.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.R;
import fentalia.commonmodule.db.DbCore;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>Description: 全应用共用的工具方法（网络、格式化、模块号、图片、资源删除、账号配置）</p>
 */
public class CommUtils {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CommUtils instance;

    /**
     * Only checkNetworkAvailable needs the instance; every other member is static.
     */
    public static CommUtils getInstance() {
        if (instance == null) {
            synchronized (CommUtils.class) {
                if (instance == null) {
                    instance = new CommUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 只解析带 @Expose 的字段
     */
    public static Gson getGson() {
        return Utils.getGson();
    }

    /*********************** 初始化与账号配置 ***********************/

    /**
     * 进入主界面时准备存储根目录
     */
    public static void init() {
        // The returned directory is discarded.
        FileHelper.getInstance().getBaseDir();
    }

    /**
     * 权限（存储等）获取之后的初始化
     */
    public static void initAfterPermissions() {
        init();
    }

    /**
     * 登录页窗口设置：输入法弹出时平移界面，进入时不弹出
     */
    public static void setupActivity(Activity activity) {
        // The adjust mode and the initial state are separate bit fields of softInputMode, so they
        // are combined with OR.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 设置用户授权信息：每个账号（kid + 学校）使用自己的数据库
     */
    public static void setAuthInfo(Context context, String kid, String schoolCode) {
        // The database file name is derived from both kid and schoolCode, so another account or
        // school opens a different file.
        DbCore.init(context, IDGenerateUtils.databaseFileName(kid, schoolCode));
    }

    /**
     * 保存学校的接口标志和各服务地址
     */
    public static void setSchoolInfo(Context context, String schoolCode, String schoolToken, String fileUrl,
                                     String previewUrl, String fileUpUrl, String webViewHost, String pdfUrl) {
        K12OkHttpUtils.setSchoolCode(context, schoolCode);
        K12OkHttpUtils.setSchoolToken(context, schoolToken);
        K12OkHttpUtils.setFileUrl(context, fileUrl);
        K12OkHttpUtils.setPreviewUrl(context, previewUrl);
        K12OkHttpUtils.setFileUploadUrl(context, fileUpUrl);
        K12OkHttpUtils.setWebviewHost(context, webViewHost);
        K12OkHttpUtils.setPdfDownloadHost(context, pdfUrl);
    }

    /**
     * 读取已保存的区域和学校配置
     */
    public static void loadConfig(Context context) {
        // Each getter's return value is discarded.
        RegionInfo.getInstance().getCurrentRegion(context);
        K12OkHttpUtils.getSchoolCode(context);
        K12OkHttpUtils.getSchoolToken(context);
        K12OkHttpUtils.getFileUrl(context);
        K12OkHttpUtils.getWebviewHost(context);
    }

    /**
     * 可调试的安装包才把日志写入文件
     */
    public static boolean isLogEnabled() {
        // Tests the FLAG_DEBUGGABLE bit of the installed package.
        return (BaseApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getDeviceSn() {
        return Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    /*********************** 网络 ***********************/

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 在子线程检查网络，主线程返回结果
     */
    public static Single<Boolean> checkNetwork() {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isNetworkAvailable();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void checkNetworkAvailable(final Consumer<Boolean> consumer) {
        // An error is turned into false, so the consumer gets a Boolean instead of an error.
        checkNetwork().subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                consumer.accept(false);
            }
        });
    }

    /**
     * 联网账号且有网络时自动上传授课统计
     */
    public static Single<Boolean> needAutoUpload() {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A standalone login returns false without checking the network.
                return !BaseApplication.isSingleLogin && isNetworkAvailable();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 本地文件要在大屏上打开，需先上传到已连接的PC
     */
    public static boolean needsUpload(String path) {
        // Example: "/sdcard/a.pdf" with the socket connected gives true. Any path starting with
        // "http", "https" included, gives false, and so does a null or empty path.
        return !TextUtils.isEmpty(path) && !path.startsWith("http") && OkSocketHelper.getInstance().isConnected();
    }

    /*********************** 时间、数字格式化 ***********************/

    public static String formatTime(long timeMillis, SimpleDateFormat format) {
        return Utils.formatDate(timeMillis, format);
    }

    /**
     * 毫秒时间戳 -> 日期
     */
    public static String formatDate(String timeMillis) {
        // A new formatter per call avoids sharing the non-thread-safe SimpleDateFormat. parseLong
        // throws NumberFormatException on text that is not a number.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(timeMillis)));
    }

    /**
     * 毫秒时间戳 -> 日期（分组标题）
     */
    public static String getDateText(String timeMillis) {
        // The pattern ends with a space, which appears in every result.
        return new SimpleDateFormat("yyyy年MM月dd日 ", Locale.CHINA).format(new Date(Long.parseLong(timeMillis)));
    }

    public static String formatWeekday(long timeMillis) {
        // "EEEE" with Locale.CHINA gives the full weekday name, such as 星期一.
        return new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 秒数 -> mm:ss 或 hh:mm:ss
     */
    public static String formatDuration(long seconds) {
        return RxTimerManager.formatTime(seconds);
    }

    public static String formatFileSize(long size) {
        return PathUtil.formatFileSize(size);
    }

    /**
     * 保留两位小数
     */
    public static String formatDouble(double value) {
        // Always two decimals, for example 1.5 gives "1.50" and 2 gives "2.00". DecimalFormat
        // rounds HALF_EVEN by default.
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 正确率，保留一位小数
     */
    public static String formatRate(double rate) {
        return new DecimalFormat("0.0").format(rate);
    }

    /**
     * 最多两位小数，去掉末尾的 0
     */
    public static String formatNumber(double value) {
        // Examples: 2.50 gives "2.5", 3.0 gives "3" and 1.234 gives "1.23".
        return new DecimalFormat("0.##").format(value);
    }

    public static String getPercent(long target, long total) {
        return Utils.formatRatio(target, total);
    }

    public static String formatPercent(double target, double total) {
        return Utils.formatPercent(target, total);
    }

    /**
     * 分数保留一位小数
     */
    public static double roundScore(double score) {
        // new BigDecimal(double) takes the exact binary value. So 2.25, which is exact, rounds up
        // to 2.3, while 0.15 is stored just below 0.15 and gives 0.1.
        return new BigDecimal(score).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 比率保留两位小数
     */
    public static double roundRate(double rate) {
        // Example: 0.125 is exact in binary and rounds to 0.13.
        return new BigDecimal(rate).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 图片等数据的缓存键（MD5）
     */
    public static String toCacheKey(String source) {
        try {
            // Hashes the UTF-8 bytes; each byte becomes two lowercase hex digits, giving a
            // 32-character key.
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The fallback is the decimal String.hashCode, which may be negative and has a
            // different form from the MD5 key.
            return String.valueOf(source.hashCode());
        }
    }

    /*********************** 模块号、题型 ***********************/

    /**
     * 平板上的随堂练习(17)、随堂测验(18)在PC端是答题卡练习(10)、测验(11)
     */
    public static int getModuleId(int moduleId) {
        // Any other id passes through unchanged.
        if (moduleId == 17) {
            return 10;
        } else if (moduleId == 18) {
            return 11;
        }
        return moduleId;
    }

    /**
     * 题库题目类别 -> 题型：选择 = 1、判断 = 2、填空 = 3、简答 = 4
     */
    public static int getQuestionType(String category) {
        // Checks run in order, so any category containing "选", such as 单选题 or 多选题, becomes 1
        // before "判断" is tested. Empty or unmatched text becomes 4.
        if (TextUtils.isEmpty(category)) {
            return 4;
        } else if (category.contains("选")) {
            return 1;
        } else if (category.contains("判断")) {
            return 2;
        } else if (category.contains("填空")) {
            return 3;
        }
        return 4;
    }

    /**
     * 多选答案 "ABC" -> "A,B,C"
     */
    public static String formatAnswer(String answer) {
        // Example: "A,BC" loses its commas to give "ABC". The lookahead splits before every
        // character except the first, giving A, B and C, which are joined as "A,B,C".
        return TextUtils.join(",", answer.replace(",", "").split("(?!^)"));
    }

    /*********************** 列表列数 ***********************/

    /**
     * 学生网格的列数
     */
    public static int getSpanCount(List<StudentDbModel> students) {
        // More than 36 students gives 8 columns, otherwise 6: 36 gives 6, 37 gives 8, and null
        // gives 6.
        return students != null && students.size() > 36 ? 8 : 6;
    }

    public static int getSpanCount() {
        return getSpanCount(StudentOnLineUtils.getInstance().getCurrentStudents());
    }

    /**
     * 按班级学生数决定列数
     */
    public static int getSpanCountForClass(String classId) {
        // Counts the class's students whose kid is not "", then applies the same 36-student
        // threshold.
        return getSpanCount(DbUtil.getStudentDbService().queryBuilder()
                .where(StudentDbModelDao.Properties.Class_id.eq(classId),
                        StudentDbModelDao.Properties.Kid.notEq(""))
                .list());
    }

    /**
     * 缩短 TabLayout 指示条：给每个标签留出左右间距
     */
    public static void adjustTabLayout(final Context context, final TabLayout tabLayout) {
        // Posting defers the work until after layout. Child 0 of the TabLayout is taken as the
        // strip holding one view per tab, and the cast relies on its LinearLayout params.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                // Adds 10dp on each side of every tab view.
                int margin = DisplayUtil.dpToPx(context, 10);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tabView.setLayoutParams(params);
                    tabView.invalidate();
                }
            }
        });
    }

    /*********************** 图片、文件地址 ***********************/

    public static void loadImage(SimpleDraweeView draweeView, String uri) {
        Utils.loadImage(draweeView, uri);
    }

    /**
     * 本地图片或视频的缩略图
     */
    public static void loadThumbnail(SimpleDraweeView draweeView, String path) {
        loadImage(draweeView, path.startsWith("/") ? "file://" + path : path);
    }

    public static String getImageUrl(Context context, String url) {
        return DisplayUtil.getImageUrl(context, url);
    }

    /**
     * 文件服务器上的文件地址；本地文件和完整地址原样返回
     */
    public static String getFileUrl(Context context, String path) {
        // Example: "upload/a.png" becomes the saved file URL followed by the path, joined with no
        // separator added.
        if (TextUtils.isEmpty(path) || path.startsWith("/") || path.contains("://")) {
            return path;
        }
        return K12OkHttpUtils.getFileUrl(context) + path;
    }

    /**
     * 本地文件 -> file:// 地址
     */
    public static String getFileUri(Context context, String path) {
        // Uri.fromFile percent-encodes special characters, which plain string concatenation would
        // not.
        return path.startsWith("/") ? Uri.fromFile(new File(path)).toString() : path;
    }

    /**
     * 图片文件的格式（jpg/png/...），不是图片时为 "error"
     */
    public static String getFileType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is used. outMimeType stays null when the
        // file is missing or not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outMimeType == null) {
            return "error";
        }
        // "image/jpeg" gives "jpeg", which is returned as "jpg"; "image/png" gives "png".
        String type = options.outMimeType.substring(options.outMimeType.indexOf("/") + 1);
        return "jpeg".equals(type) ? "jpg" : type;
    }

    /**
     * 资源类型 -> 图标
     */
    public static int getFileIcon(int fileType) {
        // Codes 1 to 9 have their own icons; any other value gets the draft icon.
        switch (fileType) {
            case 1:
                return R.mipmap.file_word;
            case 2:
                return R.mipmap.file_pdf;
            case 3:
                return R.mipmap.file_ppt;
            case 4:
                return R.mipmap.file_excel;
            case 5:
                return R.mipmap.file_jpg;
            case 6:
                return R.mipmap.file_video;
            case 7:
                return R.mipmap.file_music;
            case 8:
                return R.mipmap.file_flash;
            case 9:
                return R.mipmap.file_xiti;
            default:
                return R.mipmap.file_draft;
        }
    }

    /*********************** 截图 ***********************/

    /**
     * 把视图画到白底图片上
     */
    public static Bitmap createBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. The white fill makes transparent areas white.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /*********************** 删除本地资源、记录 ***********************/

    private static void deleteFiles(ResourceModel model) {
        // Up to three paths are deleted; null or empty ones are skipped.
        String[] paths = {model.getLocal_path(), model.getPdf_path(), model.getFolder_path()};
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                PathUtil.getInstance().deleteRecursively(path);
            }
        }
    }

    /**
     * 删除已下载的资源（文件和记录），返回资源主键
     */
    public static Single<String> deleteResource(Context context, final ResourceModel model) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // Files go first, then the database row; the Single emits the resource's primary
                // key.
                deleteFiles(model);
                DbUtil.getResourceService().delete(model);
                return model.getPriKey();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除资源的本地文件，列表中的资源恢复为未下载
     */
    public static Single<ResourceModel> deleteLocalResource(final ResourceModel model, String courseId) {
        return Single.fromCallable(new Callable<ResourceModel>() {
            @Override
            public ResourceModel call() {
                deleteFiles(model);
                DbUtil.getResourceService().delete(model);
                // The same model object is reset to not downloading with an empty local path and
                // returned, so the caller's list item can show it as not downloaded.
                model.setDownloading(0);
                model.setLocal_path("");
                return model;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除一次课堂记录（记录、题目、作答），返回主键
     */
    public static Single<String> deleteAnalysis(final String priKey, int moduleId) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // Deletes the answer, question and analysis rows that share priKey, in that order.
                DbUtil.getAnswerDbService().delete(DbUtil.getAnswerDbService().queryBuilder()
                        .where(AnswerDbModelDao.Properties.Prikey.eq(priKey)).list());
                DbUtil.getQuestionDbService().delete(DbUtil.getQuestionDbService().queryBuilder()
                        .where(QuestionDbModelDao.Properties.Prikey.eq(priKey)).list());
                DbUtil.getAnalysisDbService().delete(DbUtil.getAnalysisDbService().queryBuilder()
                        .where(AnalysisDbModelDao.Properties.Prikey.eq(priKey)).list());
                return priKey;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
