package cn.fentalia.toolsmodule.activity.screenop;

/**
 * 我要演示：开始/停止把老师的屏幕（MediaProjection 采集）发送到大屏。
 * 工具面板调用它；采集与发送尚未接入。
 */
public class RxScreenShot {

    public static void startCapture() {
    }

    public static void stopCapture() {
    }
}
