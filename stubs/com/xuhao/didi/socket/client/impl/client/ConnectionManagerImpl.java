// Part of the OkSocket stand-in (com.xuhao.didi.socket.client.impl.client): the TCP connection behind
// IConnectionManager. connect() opens the socket on a background thread, then a read thread cuts frames with
// the reader protocol (header, then the body length it names) and a write thread writes queued messages;
// every event goes to the receivers through the ActionDispatcher. Held managers are kept per address.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectionManagerImpl implements IConnectionManager {

    private static final Map<String, ConnectionManagerImpl> HELD = new HashMap<>();

    public static synchronized IConnectionManager open(ConnectionInfo info, OkSocketOptions options) {
        String key = info.getIp() + ":" + info.getPort();
        ConnectionManagerImpl manager = HELD.get(key);
        if (manager == null) {
            manager = new ConnectionManagerImpl(info, options, key);
            if (options.isConnectionHolden()) {
                HELD.put(key, manager);
            }
        } else {
            manager.setOptions(options);
        }
        return manager;
    }

    /** One socket with its queue of messages to write. */
    private static class Connection {
        final Socket socket = new Socket();
        final BlockingQueue<ISendable> queue = new LinkedBlockingQueue<>();
        volatile boolean open;
        volatile Exception cause;
        Thread writer;
    }

    private final ConnectionInfo info;
    private final String key;
    private final ActionDispatcher dispatcher = new ActionDispatcher();
    private final PulseManager pulseManager = new PulseManager(this);
    private volatile OkSocketOptions options;
    private Connection connection;

    private ConnectionManagerImpl(ConnectionInfo info, OkSocketOptions options, String key) {
        this.info = info;
        this.options = options;
        this.key = key;
    }

    OkSocketOptions getOptions() {
        return options;
    }

    private synchronized void setOptions(OkSocketOptions newOptions) {
        AbsReconnectionManager old = options.getReconnectionManager();
        options = newOptions;
        if (old != null && old != newOptions.getReconnectionManager()) {
            old.detach();
            if (connection != null && newOptions.getReconnectionManager() != null) {
                newOptions.getReconnectionManager().attach(this);
            }
        }
    }

    private void dispatch(ActionDispatcher.Action action) {
        dispatcher.dispatch(options.getCallbackThreadModeToken(), action);
    }

    @Override
    public void registerReceiver(SocketActionAdapter receiver) {
        dispatcher.register(receiver);
    }

    @Override
    public void unRegisterReceiver(SocketActionAdapter receiver) {
        dispatcher.unregister(receiver);
    }

    @Override
    public synchronized void connect() {
        if (connection != null) {
            return;
        }
        AbsReconnectionManager reconnection = options.getReconnectionManager();
        if (reconnection != null) {
            reconnection.attach(this);
        }
        final Connection c = new Connection();
        connection = c;
        new Thread("OkSocket connect " + key) {
            @Override
            public void run() {
                try {
                    c.socket.connect(new InetSocketAddress(info.getIp(), info.getPort()),
                            options.getConnectTimeoutSecond() * 1000);
                } catch (final IOException e) {
                    boolean current;
                    synchronized (ConnectionManagerImpl.this) {
                        current = connection == c;
                        if (current) {
                            connection = null;
                        }
                    }
                    closeQuietly(c.socket);
                    if (current) {
                        dispatch(new ActionDispatcher.Action() {
                            @Override
                            public void on(SocketActionAdapter receiver) {
                                receiver.onSocketConnectionFailed(info, "action_connection_failed", e);
                            }
                        });
                    }
                    return;
                }
                startIO(c);
            }
        }.start();
    }

    private void startIO(final Connection c) {
        synchronized (this) {
            if (connection != c) {
                closeQuietly(c.socket);
                return;
            }
            c.open = true;
            c.writer = new Thread("OkSocket write " + key) {
                @Override
                public void run() {
                    write(c);
                }
            };
        }
        dispatch(new ActionDispatcher.Action() {
            @Override
            public void on(SocketActionAdapter receiver) {
                receiver.onSocketConnectionSuccess(info, "action_connection_success");
            }
        });
        new Thread("OkSocket read " + key) {
            @Override
            public void run() {
                read(c);
            }
        }.start();
        c.writer.start();
    }

    private void read(final Connection c) {
        threadEvent("action_read_thread_start", null);
        try {
            InputStream in = c.socket.getInputStream();
            while (true) {
                IReaderProtocol protocol = options.getReaderProtocol();
                byte[] head = readFully(in, protocol.getHeaderLength());
                int bodyLength = protocol.getBodyLength(head, options.getReadByteOrder());
                if (bodyLength < 0 || bodyLength > options.getMaxReadDataMB() * 1024 * 1024) {
                    throw new IOException("body length " + bodyLength + " is out of range");
                }
                final OriginalData data = new OriginalData(head, readFully(in, bodyLength));
                dispatch(new ActionDispatcher.Action() {
                    @Override
                    public void on(SocketActionAdapter receiver) {
                        receiver.onSocketReadResponse(info, "action_read_complete", data);
                    }
                });
            }
        } catch (IOException e) {
            close(c, e);
        } finally {
            threadEvent("action_read_thread_shutdown", c);
        }
    }

    private byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(bytes, read, Math.min(options.getReadPackageBytes(), length - read));
            if (n < 0) {
                throw new EOFException("the server closed the connection");
            }
            read += n;
        }
        return bytes;
    }

    private void write(final Connection c) {
        threadEvent("action_write_thread_start", null);
        try {
            OutputStream out = c.socket.getOutputStream();
            while (true) {
                final ISendable sendable = c.queue.take();
                byte[] bytes = sendable.parse();
                int packageBytes = options.getWritePackageBytes();
                for (int offset = 0; offset < bytes.length; offset += packageBytes) {
                    out.write(bytes, offset, Math.min(packageBytes, bytes.length - offset));
                }
                out.flush();
                dispatch(new ActionDispatcher.Action() {
                    @Override
                    public void on(SocketActionAdapter receiver) {
                        if (sendable instanceof IPulseSendable) {
                            receiver.onPulseSend(info, (IPulseSendable) sendable);
                        } else {
                            receiver.onSocketWriteResponse(info, "action_write_complete", sendable);
                        }
                    }
                });
            }
        } catch (InterruptedException e) {
            // closed
        } catch (IOException e) {
            close(c, e);
        } finally {
            threadEvent("action_write_thread_shutdown", c);
        }
    }

    /** A thread started (c null) or stopped (with the connection's close cause). */
    private void threadEvent(final String action, final Connection c) {
        dispatch(new ActionDispatcher.Action() {
            @Override
            public void on(SocketActionAdapter receiver) {
                if (c == null) {
                    receiver.onSocketIOThreadStart(action);
                } else {
                    receiver.onSocketIOThreadShutdown(action, c.cause);
                }
            }
        });
    }

    /** Closes the connection c (if it is still the current one); cause null means the app disconnected. */
    private void close(Connection c, final Exception cause) {
        synchronized (this) {
            if (c == null || connection != c) {
                return;
            }
            connection = null;
        }
        boolean wasOpen = c.open;
        c.open = false;
        c.cause = cause;
        pulseManager.dead();
        closeQuietly(c.socket);
        if (c.writer != null) {
            c.writer.interrupt();
        }
        if (wasOpen) {
            dispatch(new ActionDispatcher.Action() {
                @Override
                public void on(SocketActionAdapter receiver) {
                    receiver.onSocketDisconnection(info, "action_disconnection", cause);
                }
            });
        }
    }

    void disconnect(Exception cause) {
        Connection c;
        synchronized (this) {
            c = connection;
        }
        close(c, cause);
    }

    @Override
    public void disconnect() {
        AbsReconnectionManager reconnection = options.getReconnectionManager();
        if (reconnection != null) {
            reconnection.detach();
        }
        disconnect(null);
    }

    @Override
    public void send(ISendable sendable) {
        Connection c = connection;
        if (c != null && c.open) {
            c.queue.offer(sendable);
        }
    }

    @Override
    public boolean isConnect() {
        Connection c = connection;
        return c != null && c.open;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    @Override
    public void setIsConnectionHolder(boolean isHold) {
        synchronized (ConnectionManagerImpl.class) {
            if (isHold) {
                HELD.put(key, this);
            } else if (HELD.get(key) == this) {
                HELD.remove(key);
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
