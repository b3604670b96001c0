// Stands in for OkSocket's ISendable (com.xuhao.didi.core.iocore.interfaces): a message as the bytes to write.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {

    byte[] parse();
}
