/*
 * Holds shared constants and mutable settings, all static: label arrays read by index, id arrays,
 * device and release flags, and two parsers that turn loose text into 1 or 0. Callers read and
 * write the fields directly on the class. An assignment such as deviceSn or isRelease is therefore
 * seen by every caller in the process, and nothing resets it.
 */
package fentalia.commonmodule.common;

import fentalia.commonmodule.R;

public class CommonString {

    public static final class Suffix {
    }

    public static class LIBRARY_TYPE{
    }
    public static class APP_MODE{
    }

    public static class APP_DOWNLOAD {
        //更新、已安装、安装、分享、已下载
        public static String[] downloadStateLabels = new String[]{"更新","已安装","安装","分享","已下载"};
    }

    public static class APP_ID {
    }

    public static class KEJIAN_FROM{
    }
    public static class CLASS_HELPER_ID {
    }

    public static class RANDOM {
    }

    public static String deviceSn = "";
    //单题讲解页打开着时算作正在使用的工具
    public static final String CLASS_HELPER_PAGE = "TeachingWebOneQuestionActivity";
    //平板答题进行中不能再用的出题工具（答题卡出题、截屏出题）
    public static final int[] TEACHING_TOOLS_KEY = {8, 9};
    public static String stringA = "";
    public static String stringB = "";
    public static String stringC = "";
    public static String platformClientId = "";
    public static String platformClientSecret = "";
    public static String platformAdminUsername = "";
    public static String platformAdminPassword = "";
    //签到上传（upload/attend）的 hash 参数
    public static String HASH = "";
    //分组教学进行中（ClassHelperUtils 的 runningTools）
    public static final String SCREENS_INTEGRATE_TOOL = "ScreensIntegrate";

    /**
     * 判断题答案（1/true/T/Y/√/对/正确 为正确）-> 1 正确、0 错误
     */
    public static int convertAnswer(String answer) {
        // A null answer becomes the empty string, and input is trimmed before matching. Only the
        // digit and the symbol/Chinese forms must match exactly; true, T and Y ignore case. For
        // example " √ " gives 1, while "yes" and "false" give 0.
        String value = answer == null ? "" : answer.trim();
        return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("T") || value.equalsIgnoreCase("Y")
                || value.equals("√") || value.equals("对") || value.equals("正确") ? 1 : 0;
    }

    public static class APK_TYPE {
    }

    public static class PACKAGE_TYPE {
    }

    public static class TUYA{
    }
    public static final class QUESTION_CARD_TYPE {
    }

    public static class UPLOAD_TYPE {
    }

    public static class FILE_STATE {
    }

    public static class   PDF_PREVIEW{
    }

    /**
     * 进度条图表
     */
    public static class CPROGRESS_CONST{
        public static String[] actionLabels = new String[]{"下载", "继续", "打开", "更新", "云端预览","删除","错误","上传"};
    }

    public static class QUESTION_KEY{
    }

    public static class CLOUD_MENU_ID{
    }

    public static class MENU_ID{
    }

    public static class SUBJECT_ID {
    }

    public static class RESOURCE_TYPE {
    }

    public static class EQUIPMENT_TYPE {
    }

    public static class EQUIP_CLASS_TYPE {
    }

    public static int parseFlag(String flag){
        // Unlike convertAnswer, the flag is not trimmed, and a null flag throws
        // NullPointerException on the first call. For example "Y" gives 1, but " 1" with a leading
        // space gives 0.
        if(flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("1") || flag.equalsIgnoreCase("y")){
            return 1;
        }else {
            return 0;
        }
    }

    public static String[] typeNames = new String[]{"电影","资源","电影+资源"};

    public static boolean enabledFlag = true;
    public static boolean debugFlag = false;
    /** 正式版（false 为测试版，登录页连点切换） */
    public static boolean isRelease = true;

    /**
     * Fifteen letters from A to O, so a valid index runs from 0 to 14.
     */
    public static final String[] optionLabels = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O"};
    /**
     * Nine color resources, indexed from 0 to 8. This is fewer than optionLabels, so an index
     * above 8 in a shared loop would go out of bounds.
     */
    public static final int[] colorResIds = new int[]{
            R.color._A1_, R.color._B1_, R.color._C1_, R.color._D1_,
            R.color._E1_, R.color._F1_, R.color._G1_, R.color._H1_,
            R.color._I1_};

    public static int[] typeIds = new int[]{
            1, 8, 9,
            10, 11, 15,
            7, 5, 17
    };
    public static int[] menuIds = new int[]{
            8, 9, 7
    };
    public static int[] resourceIds = new int[]{
            1, 24, 17
    };

    //最近一次下载的安装包目录、文件名
    public static String apkSaveDir;
    public static String apkFileName;
}
