/*
 * Passes objects between screens by storing them in SharedPreferences through SharePrefUtil under
 * a caller-chosen key instead of putting them in an Intent.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;

/**
 * 传递复杂数据工具类
 */

public class IntentDataUtils {

    /**
     * 存储值
     */
    public static <T> void saveValue(Context context, T data,String key) {

        SharePrefUtil.putObject(context,key,data);
    }

    /**
     * 加载值
     */
    public static <T> T loadValue( Context context, String key) {
                        // Unchecked cast: asking for the wrong T fails with ClassCastException
                        // where the caller assigns the result.
                        return (T) SharePrefUtil.getObject(context,key);
    }

}
