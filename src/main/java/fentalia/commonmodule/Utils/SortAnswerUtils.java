/*
 * Sorts lists of TableModel in place by their flag string, using one of two orders. Each method
 * wraps a raw Comparator that casts both arguments to TableModel and delegates to a helper that
 * normalizes empty flags before comparing.
 */
package fentalia.commonmodule.Utils;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.response.TableModel;

/**
 * 排序相关
 */
public class SortAnswerUtils {

    /**
     * Sorts ascending by flag text. Empty or null flags become "Z", so "B", "" and "A" end up as
     * "A", "B", "". The comparison is case-sensitive, so lowercase flags sort after the empty
     * ones. A real "Z" ties with an empty flag, and since Collections.sort is stable, tied items
     * keep their order.
     */
    public static void sortByFlag(List<TableModel> list) {
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object arg0, Object arg1) {
                return compareByFlag((TableModel) arg0, (TableModel) arg1);
            }

            /**
             * 按标记排序，空标记排在最后
             */
            public int compareByFlag(final TableModel o1, final TableModel o2) {
                String flag1 = o1.getFlag();
                if (TextUtils.isEmpty(flag1)) flag1 = "Z";

                String flag2 = o2.getFlag();
                if (TextUtils.isEmpty(flag2)) flag2 = "Z";

                return flag1.compareTo(flag2);
            }
        });
    }

    /**
     * Sorts by flag value from high to low. Empty flags count as -1, "Y" as 1 and "N" as 0. So
     * "N", "2.5", "" and "Y" end up as "2.5", "Y", "N", "".
     */
    public static void sortByFlagNumeric(List<TableModel> list) {
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object arg0, Object arg1) {
                return compareByFlagNumeric((TableModel) arg0, (TableModel) arg1);
            }

            /**
             * 按标记数值从高到低排序
             */
            public int compareByFlagNumeric(final TableModel o1, final TableModel o2) {
                String flag1 = o1.getFlag();
                if (TextUtils.isEmpty(flag1)) flag1 = "-1";
                String flag2 = o2.getFlag();
                if (TextUtils.isEmpty(flag2)) flag2 = "-1";

                // 去掉Y和N的变成数字
                if (flag1.equals("Y")) {
                    flag1 = "1";
                } else if (flag1.equals("N")) {
                    flag1 = "0";
                }
                if (flag2.equals("Y")) {
                    flag2 = "1";
                } else if (flag2.equals("N")) {
                    flag2 = "0";
                }

                // Any other non-numeric flag makes parseDouble throw NumberFormatException, which
                // escapes the sort.
                double f1f = Double.parseDouble(flag1);
                double f2f = Double.parseDouble(flag2);

                return f1f > f2f ? -1 : (f1f == f2f ? 0 : 1);
            }
        });
    }
}
