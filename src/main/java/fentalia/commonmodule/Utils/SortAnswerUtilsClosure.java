package fentalia.commonmodule.Utils;

import android.text.TextUtils;

import java.util.Comparator;

import fentalia.commonmodule.response.TableModel;

final class SortAnswerUtilsClosure implements Comparator {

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
}
