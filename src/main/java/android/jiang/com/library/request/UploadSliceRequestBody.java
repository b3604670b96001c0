/*
 * Streams an entire file as an application/octet-stream request body. Each write opens a fresh
 * source on the file and closes it afterwards.
 */
package android.jiang.com.library.request;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadSliceRequestBody extends RequestBody{
    private File file=null;
    private long file_length=0;

    public UploadSliceRequestBody(String filepath) {
        file=new File(filepath);
        file_length=file.length();
    }

    @Override
    public long contentLength() {
        // Returning -1 marks the length as unknown, so OkHttp sends the body without a fixed
        // Content-Length.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source=null;
        try {
            source = Okio.source(file);
            sink.writeAll(Okio.buffer(source));
        }finally {
            if (source != null) {
                source.close();
            }
        }
    }
}
