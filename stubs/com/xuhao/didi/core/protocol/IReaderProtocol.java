// Stands in for OkSocket's IReaderProtocol (com.xuhao.didi.core.protocol): how long a frame's header is, and
// how long its body is, read from the header.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

public interface IReaderProtocol {

    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
