/*
 * Sends events to StatService, each counted once with an attribute map; two of the three senders
 * add the current usage mode, derived from the device type held by ClassHelperUtils, under a fixed
 * key.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 百度统计事件集成
 *
 */

public class BaiduEventUtils {
    public static void sendEvent(Context context , String property, String eventValue) {
        Map<String,String> map = new HashMap();
        map.put("模式",getUsageMode());

        StatService.onEvent(context, property, eventValue, 1, map);
    }

    public static void sendEventWithParam(Context context , String property, String eventValue , String key , String value) {
        Map<String,String> map = new HashMap();
        // Only the caller's single pair is attached; no mode entry is added.
        map.put(key,value);
        StatService.onEvent(context, property, eventValue, 1 , map);
    }

    public static void sendEventWithMode(Context context , String property, String eventValue , String key, String value) {
        Map<String,String> map = new HashMap();
        map.put("模式",getUsageMode());
        // Put after the mode, so a key equal to the mode key replaces the mode value.
        map.put(key,value);
        StatService.onEvent(context, property, eventValue, 1, map);
    }

    private static String getUsageMode(){
        // Types 1 to 3 map to fixed labels; any other value keeps the default label.
        int deviceType = ClassHelperUtils.getInstance().getDeviceType();
        String remarks = "未选择模式";
        switch(deviceType){
            case 1:
                remarks = "学生使用PAD";
                break;
            case 2:
                remarks = "学生使用答题器";
                break;
            case 3:
                remarks = "学生不使用设备";
                break;
            default:
                break;
        }
        return remarks;
    }
}
