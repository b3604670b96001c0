/*
 * Builds an OkHttp POST request around a body that the caller supplies, and adds the headers that
 * HeaderUtils.validateHeaders returns.
 */
package android.jiang.com.library.request;

import android.jiang.com.library.Param;
import android.jiang.com.library.utils.HeaderUtils;

import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadRequest {

	public static Request buildPostRequest(String url, Map<String, String> headers, Object tag,
	                                       RequestBody requestBody) {
		Request.Builder builder = new Request.Builder();
		builder.post(requestBody);
		builder.url(url);
		// The other builders here set the tag only when it is non-null, but this one passes the
		// tag on even when it is null.
		builder.tag(tag);
		List<Param> transform = HeaderUtils.validateHeaders(headers);
		if (transform != null && transform.size() > 0) {
			for (int i = 0; i < transform.size(); i++) {
				Param param = transform.get(i);
				builder.addHeader(param.key, param.value);
			}
		}
		return builder.build();
	}

}
