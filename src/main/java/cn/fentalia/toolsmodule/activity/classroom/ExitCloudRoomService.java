/*
 * ARouter service whose exitCloudRoom closes the cloud room detail page and then the cloud class
 * main page through AppManager; init does nothing.
 */
package cn.fentalia.toolsmodule.activity.classroom;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.Utils.arouter.RouterServiceProvider;

/**
 * 云教室连接中断、老师选择退出时（"80" cmd 4）经 ARouter 调用：关闭云教室的页面
 */
@Route(path = "/tools/ckassroom/ExitCloudRoomService")
public class ExitCloudRoomService implements RouterServiceProvider.IExitCloudRoomActivity {

    @Override
    public void exitCloudRoom() {
        AppManager.getInstance().finishActivity(CloudRoomDetailActivity.class);
        AppManager.getInstance().finishActivity(CloudClassMainActivity.class);
    }

    @Override
    public void init(Context context) {
    }
}
