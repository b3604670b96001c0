/*
 * Builds an OkHttp PUT or DELETE request chosen by an integer type code. The params become
 * multipart form fields in the body, and then the validated headers and an optional tag are
 * attached.
 */
package android.jiang.com.library.request;

import android.jiang.com.library.Param;
import android.jiang.com.library.utils.HeaderUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PutRequest {

    public static Request buildOtherRequest(String url, Map<String, String> params, Object tag, Map<String, String> headers, int type) {
        if (params == null) {
            params = new HashMap();
        }

        RequestBody body;
        if (params != null && params.size() != 0) {
            MultipartBody.Builder formBody = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
            Iterator iterator = params.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                formBody.addFormDataPart((String)entry.getKey(), (String)entry.getValue());
            }

            body = formBody.build();
        } else {
            // With no params, the body is an empty byte array with no media type, so both methods
            // still carry a body.
            body = RequestBody.create((MediaType)null, new byte[0]);
        }

        Request.Builder builder = new Request.Builder();
        // A type of 90 gives DELETE and 70 gives PUT. Any other code sets neither a method nor a
        // URL on the builder.
        if (type == 90) {
            builder.delete(body).url(url);
        } else if (type == 70) {
            builder.put(body).url(url);
        }

        // Each validated header is appended with addHeader, so repeated names keep every value. A
        // null or empty list adds none.
        List headerList = HeaderUtils.validateHeaders(headers);
        if (headerList != null && headerList.size() > 0) {
            for(int i = 0; i < headerList.size(); ++i) {
                Param param = (Param)headerList.get(i);
                builder.addHeader(param.key, param.value);
            }
        }

        if (tag != null) {
            builder.tag(tag);
        }

        return builder.build();
    }
}
