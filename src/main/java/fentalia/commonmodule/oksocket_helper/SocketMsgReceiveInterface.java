/*
 * Callbacks that OkSocketHelper delivers to registered receivers on its callback thread.
 */
package fentalia.commonmodule.oksocket_helper;

public interface SocketMsgReceiveInterface {
    void onConnected();
    void onDisconnected();
    void onConnectFailed(String error);
    void onMessage(String commd, String msg);
}
