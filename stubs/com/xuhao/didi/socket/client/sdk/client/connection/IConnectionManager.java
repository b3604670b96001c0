// Stands in for OkSocket's IConnectionManager (com.xuhao.didi.socket.client.sdk.client.connection): one TCP
// connection to a server, as OkSocket.open returns it.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {

    void registerReceiver(SocketActionAdapter receiver);

    void unRegisterReceiver(SocketActionAdapter receiver);

    /** Connects in the background; the outcome comes as onSocketConnectionSuccess / onSocketConnectionFailed. */
    void connect();

    /** Closes the connection (and stops reconnecting); receivers get onSocketDisconnection with no exception. */
    void disconnect();

    /** Queues the message for the write thread; dropped when not connected. */
    void send(ISendable sendable);

    boolean isConnect();

    PulseManager getPulseManager();

    /** Whether OkSocket.open hands this manager out again for the same address. */
    void setIsConnectionHolder(boolean isHold);
}
