// Stands in for OkSocket's OriginalData (com.xuhao.didi.core.pojo): one frame read from the socket, cut by the
// reader protocol into its header and body bytes.
package com.xuhao.didi.core.pojo;

public class OriginalData {

    private final byte[] headBytes;
    private final byte[] bodyBytes;

    public OriginalData(byte[] headBytes, byte[] bodyBytes) {
        this.headBytes = headBytes;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
