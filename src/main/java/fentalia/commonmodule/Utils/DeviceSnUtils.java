/*
 * Process-wide holder, created lazily with double-checked locking, for two string maps: one for
 * primary-screen SNs and one for secondary-screen SNs. The getters return the live maps, so
 * callers read and write them directly. clearAll empties both. The maps are plain HashMaps with no
 * locking of their own.
 */
package fentalia.commonmodule.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备SN单例工具类
 */

public class DeviceSnUtils {
    /**
     * volatile is needed so that the unlocked first null check in getInstance sees a fully
     * constructed object.
     */
    private volatile static DeviceSnUtils instance = null;
    private Map<String, String> primarySnMap;
    private Map<String, String> secondarySnMap;

    private DeviceSnUtils() {
        primarySnMap = new HashMap<>();
        secondarySnMap = new HashMap<>();
    }


    public static DeviceSnUtils getInstance() {
        if (instance == null) {
            synchronized (DeviceSnUtils.class) {
                if (instance == null) {
                    instance = new DeviceSnUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 获取主屏sn列表
     */
    public Map<String, String> getPrimarySnMap() {
        return primarySnMap;
    }

    /**
     * 获取副屏sn列表
     */
    public Map<String, String> getSecondarySnMap() {
        return secondarySnMap;
    }

    /**
     * 清除所有sn列表
     */
    public void clearAll() {
        if (!primarySnMap.isEmpty()) {
            primarySnMap.clear();
        }
        if (!secondarySnMap.isEmpty()) {
            secondarySnMap.clear();
        }
    }

}
