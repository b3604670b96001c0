/*
 * Builds a header-only frame for a command without a body: a 14-byte header with the given
 * command, count 1, length 0 and number 1. sendCommand wraps each command in one, and the library
 * calls parse when writing; parse returns null if encoding fails.
 */
package fentalia.commonmodule.oksocket_helper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendCommdBean implements ISendable {
    private String commd = "";

    public SendCommdBean(String commd) {
        this.commd = commd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes = null;
        try {
            SocketHeader socketHeader = new SocketHeader(commd, 1, 0, 1);
            byte[] headerBytes = socketHeader.toBytes();
            ByteBuffer bb = ByteBuffer.allocate(headerBytes.length);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(headerBytes);
            return bb.array();
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bytes;
    }

}
