/*
 * Builds an OkHttp DELETE request that sends any params as multipart form fields, then adds the
 * validated headers and, when given, the tag.
 */
package android.jiang.com.library.request;

import android.jiang.com.library.Param;
import android.jiang.com.library.utils.HeaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class DeleteRequest {

	public static Request buildDeleteRequest(String url, Map<String, String> params, Object tag,
	                                         Map<String, String> headers) {
		if (params == null) {
			params = new HashMap<>();
		}

		Request.Builder builder = new Request.Builder();
		// A null params map has already been replaced by an empty one, so no params means a DELETE
		// with OkHttp's default empty body.
		if (params != null && params.size() > 0) {
			MultipartBody.Builder formBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formBody.addFormDataPart(entry.getKey(), entry.getValue());
			}

			builder.delete(formBody.build());
		} else {
			builder.delete();
		}

		builder.url(url);
		// Headers come from HeaderUtils.validateHeaders, not from the raw map, and a null or empty
		// result adds none.
		List<Param> tail = HeaderUtils.validateHeaders(headers);
		if (tail != null && tail.size() > 0) {
			for (int i = 0; i < tail.size(); i++) {
				Param params1 = tail.get(i);
				builder.addHeader(params1.key, params1.value);
			}
		}
		if (tag != null) {
			builder.tag(tag);
		}
		return builder.build();
	}

}
