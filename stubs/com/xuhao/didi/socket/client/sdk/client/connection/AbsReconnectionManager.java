// Stands in for OkSocket's AbsReconnectionManager (com.xuhao.didi.socket.client.sdk.client.connection): the base
// of a reconnection policy set with OkSocketOptions.Builder.setReconnectionManager. connect() attaches it to the
// connection manager (it then receives the connection's events as a receiver), disconnect() by the app detaches
// it, so it only sees connections that broke or failed; a subclass reconnects with mConnectionManager.connect().
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public abstract class AbsReconnectionManager extends SocketActionAdapter {

    protected volatile IConnectionManager mConnectionManager;

    protected volatile boolean mDetach = true;

    public synchronized void attach(IConnectionManager manager) {
        if (!mDetach && mConnectionManager == manager) {
            return;
        }
        detach();
        mConnectionManager = manager;
        mDetach = false;
        manager.registerReceiver(this);
    }

    public synchronized void detach() {
        mDetach = true;
        if (mConnectionManager != null) {
            mConnectionManager.unRegisterReceiver(this);
        }
    }
}
