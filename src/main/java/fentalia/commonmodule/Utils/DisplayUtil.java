/*
 * Static helpers for dp and px conversion, screen size, status bar height and image addresses.
 * buildImageUrl leaves full URLs unchanged, turns paths under /storage/ into file URLs and
 * prefixes other paths with the server file base. When a positive width is given, it also adds an
 * imageView2 resize query whose form depends on IMGTYPE.
 */
package fentalia.commonmodule.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.WindowManager;

public class DisplayUtil {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 1.5 gives
        // 16.5 + 0.5, which is 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 25px at density 2 gives 12.5 + 0.5, which is 13.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int[] getScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The result is ordered {width, height} from the default display.
        int[] size = {windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight()};

        return size;
    }

    //状态栏高度
    private static int statusBarHeight = 0;

    public static int getStatusBarHeight(Context context) {
        // The height is cached after the first lookup; 0 means not looked up yet, so a height that
        // resolves to 0 is looked up again on every call.
        if (statusBarHeight == 0) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height",
                    "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static String getImageUrl(Context context, String url) {
        // Zero sizes mean no resize query is added.
        return getScaledImageUrl(context, url, 0, 0, DisplayUtil.IMGTYPE.WH);
    }


    /**
     * 按dp尺寸获取缩放后的图片地址
     */
    public static String getScaledImageUrl(Context context, String url, int maxWidthDP, int maxHeightDP, IMGTYPE imgType) {
        // Sizes are converted to pixels first: 100dp at density 2 becomes 200px.
        return buildImageUrl(context, url, dpToPx(context, maxWidthDP), dpToPx(context, maxHeightDP), imgType);
    }

    public static String buildImageUrl(Context context, String url, int maxWidthPX, int maxHeightPX, IMGTYPE imgType) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null URL is replaced with a placeholder string that is not a real image
            // location.
            url = "http://error";
        } else if (url.startsWith("/storage/")) {
            // Paths under /storage/ become file URLs and never get a size query.
            url = "file://" + url;
        } else if (url.startsWith("file://") || url.startsWith("http://") || url.startsWith("https://")) {
            // 已是完整地址，保持不变
        } else {
            // The base is joined directly to the path, so the path must be relative to the
            // server's file address.
            String baseServerUrl = K12OkHttpUtils.getFileUrl(context);
            StringBuffer sb = new StringBuffer(baseServerUrl).append(url);
            // A width of 0 or less adds no query. WH and MAX_WH also need a positive height, while
            // MAX_W_SCALE needs only a width; MAX_WH with 200 by 100 appends
            // "?imageView2/2/w/200/h/100/interlace/1".
            if (maxWidthPX > 0) {
                switch (imgType) {
                    case WH: {
                        if (maxHeightPX > 0) {
                            sb.append("?imageView2/1/w/").append(maxWidthPX).append("/h/").append(maxHeightPX).append("/interlace/1");
                        }
                        break;
                    }
                    case MAX_WH: {
                        if (maxHeightPX > 0) {
                            sb.append("?imageView2/2/w/").append(maxWidthPX).append("/h/").append(maxHeightPX).append("/interlace/1");
                        }
                        break;
                    }
                    case MAX_W_SCALE: {
                        sb.append("?imageView2/2/w/").append(maxWidthPX).append("/interlace/1");
                        break;
                    }
                }
            }
            url = sb.toString();
            Logger.log("image url = " + url);
        }
        return url;
    }

    public enum IMGTYPE {
        WH, // imageView2/1，指定宽和高
        MAX_WH, // imageView2/2，限定最大宽和高
        MAX_W_SCALE // imageView2/2，只限定宽度，等比缩放
    }

}
