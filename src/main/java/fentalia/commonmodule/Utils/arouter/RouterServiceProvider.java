/*
 * Holds three service contracts that extend ARouter's IProvider, so callers can reach the
 * stop-screen, exit-cloud-room and notification actions through ARouter lookup instead of a direct
 * class reference.
 */
package fentalia.commonmodule.Utils.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

public class RouterServiceProvider {
    public interface IStopScreenService extends IProvider {
        void stopScreen();
    }

    /**
     * 通过ARouter调用结束云教室上课的方法
     */
    public interface IExitCloudRoomActivity extends IProvider {
        void exitCloudRoom();
    }

    /**
     * 通过ARouter调用发送通知的方法
     */
    public interface INotificationService extends IProvider {
        /**
         * 发送通知
         * @param isToAll 是否是发送给所有人
         */
        void sendNotification(String message, boolean isToAll);
    }

}
