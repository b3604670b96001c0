/*
 * Wraps another OkHttp request body to report upload progress. writeTo passes the delegate's
 * output through a counting sink, which forwards each chunk unchanged and then calls the listener
 * with the running byte total, the delegate's length and the position id.
 */
package android.jiang.com.library.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class CountingRequestBody extends RequestBody {

   protected  RequestBody delegate;
   protected  Listener listener;
   protected  CountingSink countingSink;
   protected  int position;
    public CountingRequestBody(RequestBody delegate, Listener listener, int position) {
        this.delegate = delegate;
        this.listener = listener;
        this.position=position;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the delegate cannot give its length, -1 is returned, and it also reaches the listener
        // as the unknown length.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each write gets a new counting sink, so the total starts again at zero and writing the
        // body a second time does not add to an earlier count.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink, so the final callback
        // carries the full total.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten=0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        //过去每次回调的byte大小
        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten+=byteCount;
            listener.onRequestProgress(bytesWritten,contentLength(),position);
        }
    }


    public interface Listener {
        void onRequestProgress(long byteWritten, long contentLength,int id);
    }
}
