// Stands in for OkSocket (com.xuhao.didi.socket.client.sdk), a small TCP client library: open() gives the
// connection manager for a server address (the same one again while it is held, see setConnectionHolden).
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManagerImpl;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public final class OkSocket {

    public static IConnectionManager open(ConnectionInfo info, OkSocketOptions options) {
        return ConnectionManagerImpl.open(info, options);
    }
}
