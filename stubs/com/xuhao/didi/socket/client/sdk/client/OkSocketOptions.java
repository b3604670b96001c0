// Stands in for OkSocket's OkSocketOptions (com.xuhao.didi.socket.client.sdk.client): how a connection reads
// and writes frames, its heartbeat, reconnection policy and the thread its events are delivered on.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;

import java.nio.ByteOrder;

public class OkSocketOptions {

    /** DUPLEX: one thread reads while another writes (the only mode this stand-in has). */
    public enum IOThreadMode {
        DUPLEX
    }

    /** Receives every event as a runnable and runs it on the thread it chooses. */
    public static abstract class ThreadModeToken {
        public abstract void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable);
    }

    private IReaderProtocol readerProtocol;
    private boolean connectionHolden = true;
    private int connectTimeoutSecond = 3;
    private int maxReadDataMB = 5;
    private ByteOrder readByteOrder = ByteOrder.BIG_ENDIAN;
    private int writePackageBytes = 100;
    private int readPackageBytes = 50;
    private AbsReconnectionManager reconnectionManager;
    private int pulseFeedLoseTimes = 5;
    private long pulseFrequency = 5 * 1000;
    private ThreadModeToken callbackThreadModeToken;

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public boolean isConnectionHolden() {
        return connectionHolden;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public int getMaxReadDataMB() {
        return maxReadDataMB;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public int getWritePackageBytes() {
        return writePackageBytes;
    }

    public int getReadPackageBytes() {
        return readPackageBytes;
    }

    public AbsReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public int getPulseFeedLoseTimes() {
        return pulseFeedLoseTimes;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public ThreadModeToken getCallbackThreadModeToken() {
        return callbackThreadModeToken;
    }

    public static class Builder {

        /**
         * Starts from a bare options object, so the reader protocol, reconnection manager and
         * callback token stay null unless they are set. OkSocket's builder instead starts from its
         * defaults, which supply a reader protocol and a reconnection manager.
         */
        private final OkSocketOptions options = new OkSocketOptions();

        /**
         * The mode is ignored in this stub, unlike OkSocket, where it chooses between simplex and
         * duplex I/O threads.
         */
        public Builder setIOThreadMode(IOThreadMode mode) {
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            options.readerProtocol = readerProtocol;
            return this;
        }

        public Builder setConnectionHolden(boolean connectionHolden) {
            options.connectionHolden = connectionHolden;
            return this;
        }

        public Builder setConnectTimeoutSecond(int connectTimeoutSecond) {
            options.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setMaxReadDataMB(int maxReadDataMB) {
            options.maxReadDataMB = maxReadDataMB;
            return this;
        }

        public Builder setReadByteOrder(ByteOrder readByteOrder) {
            options.readByteOrder = readByteOrder;
            return this;
        }

        /** The sendables give their bytes already ordered; kept for the library's API. */
        public Builder setWriteByteOrder(ByteOrder writeByteOrder) {
            return this;
        }

        public Builder setWritePackageBytes(int writePackageBytes) {
            options.writePackageBytes = writePackageBytes;
            return this;
        }

        public Builder setReadPackageBytes(int readPackageBytes) {
            options.readPackageBytes = readPackageBytes;
            return this;
        }

        public Builder setReconnectionManager(AbsReconnectionManager reconnectionManager) {
            options.reconnectionManager = reconnectionManager;
            return this;
        }

        public Builder setPulseFeedLoseTimes(int pulseFeedLoseTimes) {
            options.pulseFeedLoseTimes = pulseFeedLoseTimes;
            return this;
        }

        public Builder setPulseFrequency(long pulseFrequency) {
            options.pulseFrequency = pulseFrequency;
            return this;
        }

        public Builder setCallbackThreadModeToken(ThreadModeToken token) {
            options.callbackThreadModeToken = token;
            return this;
        }

        public OkSocketOptions build() {
            return options;
        }
    }
}
