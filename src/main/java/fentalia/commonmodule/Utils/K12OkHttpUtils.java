/*
 * Static factory for OkHttpRequest builders, plus a cache of server addresses and school
 * identifiers kept in SharePrefUtil. Api requests prefix a path with a base URL from ApiUrl, url
 * requests use the address as given, and router requests go to the current region's router
 * address, carrying the real path in a "k12url" header. Raw variants also call notConvert(true).
 * The school code and token are read lazily from preferences and cached in static fields, and each
 * setter writes the preference and the field together, so later getters see the new value without
 * rereading.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.text.TextUtils;

import fentalia.commonmodule.common.ApiUrl;

public class K12OkHttpUtils {
    // 区分学校的标志
    private static String schoolCode;
    // 区分学校的标志
    private static String schoolToken;
    // 文件服务器
    private static String fileUrl;
    // 预览地址
    private static String previewUrl;
    // 文件上传地址
    private static String fileUploadUrl;
    // 网络地址
    private static String webviewHost;
    // PDF下载地址
    private static String pdfDownloadHost;

    /**
     * 默认开启回调
     */
    public static OkHttpRequest.Builder newApiRequest(String url) {
        // Built on ApiUrl.serverBaseUrl with type 60, while the raw variant below uses
        // ApiUrl.apiBaseUrl with type 30; url is a path relative to that base.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        builder.url(ApiUrl.serverBaseUrl + url);
        builder.focusCallBack(true);
        return builder;
    }

    /**
     * 默认开启回调，返回数据不转换
     */
    public static OkHttpRequest.Builder newApiRawRequest(String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(ApiUrl.apiBaseUrl + url);
        builder.focusCallBack(true);
        builder.notConvert(true);
        return builder;
    }

    /**
     * 默认开启回调
     */
    public static OkHttpRequest.Builder newUrlRequest(String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        builder.url(url);
        builder.focusCallBack(true);
        return builder;
    }

    /**
     * 默认开启回调，返回数据不转换
     */
    public static OkHttpRequest.Builder newUrlRawRequest(String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(url);
        builder.focusCallBack(true);
        builder.notConvert(true);
        return builder;
    }

    /**
     * 默认开启回调，默认头信息，
     * 区域接口头加入区分学校标志
     */
    public static OkHttpRequest.Builder newRouterRequest(Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        // The region is looked up from RegionInfo on each call, so a region switch affects only
        // builders made afterwards.
        builder.url(RegionInfo.getInstance().getCurrentRegion(context).getRouter()).addHeader("k12url", url);
        // School code and token come from the cached getters; when nothing is stored, they fall
        // back to the empty default passed to SharePrefUtil.
        builder.addHeader("k12code", getSchoolCode(context));
        builder.addHeader("k12app", "bp");
        builder.addHeader("k12token", getSchoolToken(context));
        builder.focusCallBack(true);
        return builder;
    }

    /**
     * 区域接口头加入区分学校标志，默认开启回调，返回数据不转换
     */
    public static OkHttpRequest.Builder newRouterRawRequest(Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(RegionInfo.getInstance().getCurrentRegion(context).getRouter()).addHeader("k12url", url);
        builder.addHeader("k12code", getSchoolCode(context));
        builder.addHeader("k12app", "bp");
        builder.addHeader("k12token", getSchoolToken(context));
        builder.focusCallBack(true);
        builder.notConvert(true);
        return builder;
    }

    /**
     * Same configuration as newUrlRawRequest: type 30, URL as given, callback on and no
     * conversion.
     */
    public static OkHttpRequest.Builder newUrlFileRawRequest(Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(url);
        builder.focusCallBack(true);
        builder.notConvert(true);
        return builder;
    }

    public static OkHttpRequest.Builder newUrlPostRequest(String url) {
        // Sets only type 30 and the URL, leaving the callback and conversion flags at the
        // builder's defaults.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(url);
        return builder;
    }

    /**
     * 获取学校唯一标识
     */
    public static String getSchoolToken(Context context) {
        // Rereads the preference whenever the cached value is null or empty, so an empty result is
        // never cached for good.
        if (TextUtils.isEmpty(schoolToken)) {
            schoolToken = SharePrefUtil.getString(context.getApplicationContext(), "school_token", "");
        }
        return schoolToken;
    }

    /**
     * 获取学校唯一标识
     */
    public static String getSchoolCode(Context context) {

        if (TextUtils.isEmpty(schoolCode)) {
            schoolCode = SharePrefUtil.getString(context.getApplicationContext(), "school_code", "");
        }
        return schoolCode;
    }

    /**
     * 区域接口请求，头中加入请求地址
     */
    public static OkHttpRequest.Builder newRouterHeaderRequest(Context context, String url) {
        // Unlike newRouterRequest, adds only the k12url header, without the school code, app or
        // token headers; this one uses type 60, and newRouterGetRequest uses type 30.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        builder.url(RegionInfo.getInstance().getCurrentRegion(context).getRouter()).addHeader("k12url", url);
        return builder;
    }

    /**
     * 区域接口请求，头中加入请求地址
     */
    public static OkHttpRequest.Builder newRouterGetRequest(Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(RegionInfo.getInstance().getCurrentRegion(context).getRouter()).addHeader("k12url", url);
        return builder;
    }


    /**
     * 获取文件服务器地址
     */
    public static String getFileUrl(Context context) {
        // Checked against null rather than empty, so once an empty string is read it stays cached
        // until setFileUrl replaces it.
        if (fileUrl == null) {
            fileUrl = SharePrefUtil.getString(context.getApplicationContext(), "file_url", "");
        }
        return fileUrl;
    }


    /**
     * 设置学校唯一标识
     */
    public static void setSchoolCode(Context context, String schoolCode) {
        SharePrefUtil.putString2(context, "school_code", schoolCode);
        // Updating the static cache along with the preference lets getSchoolCode return the new
        // value without rereading preferences.
        K12OkHttpUtils.schoolCode = schoolCode;
    }

    /**
     * 设置学校唯一标识
     */
    public static void setSchoolToken(Context context, String tag) {
        SharePrefUtil.putString2(context, "school_token", tag);
        K12OkHttpUtils.schoolToken = tag;
    }

    /**
     * 设置文件服务器地址
     */
    public static void setFileUrl(Context context, String fileUrl) {
        SharePrefUtil.putString2(context, "file_url", fileUrl);
        K12OkHttpUtils.fileUrl = fileUrl;
    }

    /**
     * 设置预览地址
     */
    public static void setPreviewUrl(Context context, String previewUrl) {
        SharePrefUtil.putString2(context, "preview_url", previewUrl);
        K12OkHttpUtils.previewUrl = previewUrl;
    }

    /**
     * 设置文件上传地址
     */
    public static void setFileUploadUrl(Context context, String fileUploadUrl) {
        SharePrefUtil.putString2(context, "file_up_url", fileUploadUrl);
        K12OkHttpUtils.fileUploadUrl = fileUploadUrl;
    }

    /**
     * 设置网络帮助地址
     */
    public static void setWebviewHost(Context context, String webviewHost) {
        SharePrefUtil.putString2(context, "webview_host", webviewHost);
        K12OkHttpUtils.webviewHost = webviewHost;
    }

    /**
     * 获取网络帮助地址
     */
    public static String getWebviewHost(Context context) {
        // Same null-only caching as getFileUrl, so an empty stored host stays cached until
        // setWebviewHost is called.
        if (webviewHost == null) {
            webviewHost = SharePrefUtil.getString(context.getApplicationContext(), "webview_host", "");
        }
        return webviewHost;
    }

    /**
     * 设置pdf下载地址
     */
    public static void setPdfDownloadHost(Context context, String pdfUrl) {
        SharePrefUtil.putString2(context, "pdf_download_host", pdfUrl);
        K12OkHttpUtils.pdfDownloadHost = pdfUrl;
    }
}
