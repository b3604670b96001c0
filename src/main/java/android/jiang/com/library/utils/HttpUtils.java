/*
 * Turns a parameter map into a URL query string.
 */
package android.jiang.com.library.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * 参数拼成 GET 的查询串：key1=value1&key2=value2（UTF-8 编码）
     */
    public static String parseParams2String(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // & goes only between pairs and no leading ? is added; an empty map yields an
                // empty string.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // URLEncoder encodes a space as + and & as %26, e.g. {a: "1 2", b: "x&y"} gives
                // a=1+2&b=x%26y.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this wrap only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
