/*
 * Builds an OkHttp GET request with the validated headers, puts the params into the URL as a query
 * string and sets the tag when one is given.
 */
package android.jiang.com.library.request;

import android.jiang.com.library.Param;
import android.jiang.com.library.utils.HeaderUtils;
import android.jiang.com.library.utils.HttpUtils;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class getRequest {

	public static Request buildGetRequest(String url, Map<String, String> params, Object tag,
	                                      Map<String, String> headers) {
		Request.Builder builder = new Request.Builder();
		List<Param> head = HeaderUtils.validateHeaders(headers);
		if (head != null && head.size() != 0) {
			for (int i = 0; i < head.size(); i++) {
				Param param = head.get(i);
				builder.addHeader(param.key, param.value);
			}
		}
		// The query from HttpUtils.parseParams2String follows a '?' added here. With null or empty
		// params, the url is used unchanged.
		if (params != null && params.size() != 0) {
			String temp = HttpUtils.parseParams2String(params);
			builder.url(new StringBuffer().append(url).append("?").append(temp).toString());
		} else {
			builder.url(url);
		}

		if (tag != null) {
			builder.tag(tag);
		}
		return builder.build();

	}

}
