/*
 * Reconnects an OkSocket connection from the main thread through a Handler. A successful connect
 * resets the failure count and an unexpected disconnect schedules a retry. Each failed connect
 * either schedules another retry or, at the limit, detaches and notifies the listener.
 */
package fentalia.commonmodule.oksocket_helper;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;

/**
 * 断线重连：连接异常断开或连接失败后隔 RECONNECT_DELAY 毫秒重连，连续失败 MAX_TIMES 次后放弃并回调 onReconnectFail
 */
public class MyReconnectManager extends AbsReconnectionManager {

    public interface IReconnectFail {
        void onReconnectFail();
    }

    private static final int MAX_TIMES = 3;
    private static final long RECONNECT_DELAY = 3000;

    private final IReconnectFail reconnectFail;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts consecutive failed connects. For example, failures 1 and 2 each schedule a retry, and
     * failure 3 resets the count to 0 and gives up.
     */
    private int failedTimes = 0;

    public MyReconnectManager(IReconnectFail reconnectFail) {
        this.reconnectFail = reconnectFail;
    }

    @Override
    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
        failedTimes = 0;
    }

    @Override
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
        // Only a disconnect that carries an exception schedules a retry, and disconnects never
        // change failedTimes.
        if (e != null) {
            reconnectLater();
        }
    }

    @Override
    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
        failedTimes++;
        if (failedTimes >= MAX_TIMES) {
            failedTimes = 0;
            detach();
            reconnectFail.onReconnectFail();
        } else {
            reconnectLater();
        }
    }

    private void reconnectLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // These checks run when the delay ends, because the manager may have been detached
                // or the socket reconnected in the meantime.
                if (!mDetach && mConnectionManager != null && !mConnectionManager.isConnect()) {
                    mConnectionManager.connect();
                }
            }
        }, RECONNECT_DELAY);
    }

    @Override
    public synchronized void detach() {
        super.detach();
        // Removes pending retries so that no connect runs after detach.
        handler.removeCallbacksAndMessages(null);
    }
}
