/*
 * Wraps another RequestBody and passes its content type and length straight through. While
 * writing, it routes the bytes through a ForwardingSink that turns the running byte count into a
 * whole percentage. It calls the abstract onProgress each time that percentage rises.
 */
package fentalia.commonmodule.Utils.uploadfile;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public abstract class CmlRequestBody extends RequestBody {

    private final RequestBody body;
    private BufferedSink bufferedSink;

    public CmlRequestBody(RequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return this.body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return this.body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new wrapper is built on each writeTo call, so the byte count starts again for each
        // write.
        this.bufferedSink = Okio.buffer(wrapSink(sink));

        this.body.writeTo(this.bufferedSink);
        // Flushes the buffer so all bytes reach the underlying sink before writeTo returns.
        this.bufferedSink.flush();
    }

    /**
     * current is the percentage stored before the latest rise, total is always 100, and isDown is
     * true once every byte has been written.
     */
    public abstract void onProgress(long current, long allTatal, boolean isDown);

    /**
     * 包装一下
     *
     * @param sink sink
     * @return Sink
     */

    private Sink wrapSink(Sink sink) {
        ForwardingSink forwardingSink = new ForwardingSink(sink) {
            private long totalWritten;
            private long totalBytes;
            int currentProgress = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is read once, on the first write.
                if (totalBytes == 0)
                    totalBytes = contentLength();

                totalWritten = totalWritten + byteCount;

                // Example: with 200 bytes in all, a first 50-byte write gives 25; onProgress is
                // then called with 0, and 25 is kept for the next comparison.
                final int tmpProgress = (int) ((totalWritten * 100) / totalBytes);

                if (currentProgress < tmpProgress) {
                    onProgress(currentProgress, 100L, totalBytes == totalWritten);

                    currentProgress = tmpProgress;
                }
            }
        };
        return forwardingSink;
    }
}
