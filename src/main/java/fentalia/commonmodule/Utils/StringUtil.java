/*
 * Joins the elements of a collection or iterator into one string with a separator.
 */
package fentalia.commonmodule.Utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * 字符串相关的工具类
 */

public class StringUtil {

    private static final String[] spaces;

    static {
        spaces = new String[]{"", " ", "  ", "   ", "    ", "     ", "      ", "       ", "        ", "         ", "          "};
    }

    public static String joinCollection(Collection collection, String separator) {
        return joinIterator(collection.iterator(), separator);
    }

    /**
     * ["a","b","c"] with ", " gives "a, b, c". An empty iterator gives "", and a single element is
     * returned without a builder. A null first element throws, while later nulls are appended as
     * "null".
     */
    public static String joinIterator(Iterator iterator, String separator) {
        if (!iterator.hasNext()) return "";
        String first = iterator.next().toString();
        if (!iterator.hasNext()) return first;
        StringBuilder buf = new StringBuilder(64).append(first);
        while (iterator.hasNext()) {
            buf.append(separator);
            buf.append(iterator.next());
        }
        return buf.toString();
    }
}
