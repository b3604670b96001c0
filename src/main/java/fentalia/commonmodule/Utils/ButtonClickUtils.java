/*
 * Throttles repeated clicks with static state shared by every caller; only accepted calls move the
 * reference time, and isFastClick uses id -1.
 */
package fentalia.commonmodule.Utils;

import android.util.Log;

/**
 * 按钮点击拦截
 */
public class  ButtonClickUtils {

    private static long lastClickTime = 0;
    private static long intervalMillis = 300;
    private static int lastButtonId = -1;

    /**
     * 判断是否是快速连续点击
     */
    public static boolean isFastClick(){
        return isFastClickWithin(-1, intervalMillis);
    }

    /**
     * 判断是否是指定View快速连续点击
     */
    public static boolean isFastClickById(int id){
        return isFastClickWithin(id, intervalMillis);
    }

    /**
     * 判断是否是指定View在指定毫秒内，快速连续点击
     */
    public static boolean isFastClickWithin(int id, long intervalMillis){
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Accepted at 1000 ms, a same-id call at 1200 is fast and one at 1350 is accepted; any
        // other id is always accepted and becomes the new reference.
        if(lastButtonId == id && lastClickTime > 0
                && (curClickTime - lastClickTime) < intervalMillis){
            flag = true;
            Log.v("isFastDoubleClick", "短时间内按钮多次触发");
        } else {
            lastClickTime = curClickTime;
            lastButtonId = id;
        }
        return flag;
    }
}
