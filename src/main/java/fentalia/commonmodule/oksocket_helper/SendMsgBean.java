/*
 * Builds a frame with a body: the content is encoded as UTF-8, the header's length field is set to
 * the encoded byte count, and header and body are joined. sendMessage creates one per message, and
 * the library calls parse when writing.
 */
package fentalia.commonmodule.oksocket_helper;

import com.google.common.primitives.Bytes;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendMsgBean implements ISendable {
    private String content;
    private String commd = "";

    public SendMsgBean(String commd, String content) {
        this.content = content;
        this.commd = commd;
    }

    @Override
    public byte[] parse() {
        byte[] bytes = null;
        try {
            byte[] bodyBytes = content.getBytes("utf-8");
            // Length is counted in bytes, not characters: content "{}" gives length 2 and a
            // 16-byte frame, and each non-ASCII character adds more than one byte.
            SocketHeader socketHeader = new SocketHeader(commd, 1, bodyBytes.length, 1);
            byte[] headerBytes = socketHeader.toBytes();
            byte[] sendMsgBytes = Bytes.concat(headerBytes, bodyBytes);
            ByteBuffer bb = ByteBuffer.allocate(sendMsgBytes.length);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(sendMsgBytes);
            return bb.array();
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bytes;
    }

}
