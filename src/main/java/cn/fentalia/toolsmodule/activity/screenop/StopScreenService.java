/*
 * ARouter service whose stopScreen ends the screen demo through RxScreenShot.stopCapture. That
 * call releases the mirror, stops the shared projection and closes the last frame on the big
 * screen; init does nothing.
 */
package cn.fentalia.toolsmodule.activity.screenop;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.Utils.arouter.RouterServiceProvider;

/**
 * 退出课堂或别的工具要停止"我要演示"时，经 ARouter 调用
 */
@Route(path = "/tools/screenop/StopScreenService")
public class StopScreenService implements RouterServiceProvider.IStopScreenService {

    @Override
    public void stopScreen() {
        RxScreenShot.stopCapture();
    }

    @Override
    public void init(Context context) {
    }
}
