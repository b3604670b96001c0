/*
 * Reads the running app's version and launcher icon through PackageManager, loads the icon of an
 * APK file on disk, stores a hardware-off flag through SharePrefUtil under IS_CLOSE_HARDWARE, and
 * passes Build fields through. Every method is static and keeps no state of its own. The version
 * methods log lookup failures and return defaults instead of throwing.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

public class ApkVersionUtils {

    public static String getVersionText(Context ac){
        String versionName="V 1.0";
        int versionCode=0;

        try{
            PackageManager pm = ac.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ac.getPackageName(),0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            // A missing or empty versionName returns a fixed label at once, so the formatting
            // below only sees a real name.
            if(versionName==null||versionName.length()<=0){
                return "V 1.0(1)";
            }

        }catch(Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        // With versionName 2.3 and versionCode 15 this yields V2.3 (15).
        String s="V"+versionName+" ("+versionCode+")";
        return s;
    }

    public static int getVersionCode(Context ac){
        // Returned unchanged when the package lookup throws.
        int version=1;

        try{
            PackageManager pm = ac.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ac.getPackageName(),0);
            version = pi.versionCode;

        }catch(Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return version;
    }

    public static Drawable loadApkIcon(Context ac, String path) {
        PackageManager pm = ac.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Archive info carries no source paths, so both are pointed at the file for loadIcon
            // to read its resources.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            try {
                //will be thrown out of memory exception when picture is too large, icon is decoded by system
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        // Reached when the file cannot be parsed as a package or decoding the icon ran out of
        // memory.
        return null;
    }

    /**
     * 获取应用程序图标
     *
     * @return 应用程序图标
     */
    public static Drawable getAppIcon(Context ac) {
        ApplicationInfo info=null;
        PackageManager pm = null;
        try {
            pm = ac.getApplicationContext().getPackageManager();
            info = pm.getApplicationInfo(ac.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pm.getApplicationIcon(info);
    }

    public static void setHardwareClosed(Context context, boolean isClose){
        SharePrefUtil.putBoolean2(context,"IS_CLOSE_HARDWARE",isClose);
    }

    public static boolean isHardwareClosed(Context context){
        boolean isClose = false;
        try {
            // Defaults to true when nothing was stored yet; only a read failure yields false.
            isClose = SharePrefUtil.getBoolean(context,"IS_CLOSE_HARDWARE",true);
        }catch (Exception e){
            isClose = false;
        }
        return isClose;
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public static String getDeviceBrand(){
        return Build.BRAND;
    }
}
