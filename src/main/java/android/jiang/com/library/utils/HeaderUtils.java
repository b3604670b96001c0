/*
 * Converts a header map into a list of Param pairs, keeping the map's iteration order.
 */
package android.jiang.com.library.utils;

import android.jiang.com.library.Param;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HeaderUtils {

    /**
     * 请求头转为列表，去掉没有名字或没有值的头
     */
    public static List<Param> validateHeaders(Map<String, String> headers) {
        List<Param> list = new ArrayList<>();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // A null map gives an empty list. A null or empty name, or a null value, is
                // dropped, but an empty value is kept.
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    list.add(new Param(entry.getKey(), entry.getValue()));
                }
            }
        }
        return list;
    }
}
