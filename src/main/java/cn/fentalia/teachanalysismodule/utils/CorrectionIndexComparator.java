/*
 * Sorts correction records so that online ones come first, then committed ones, and finally
 * ascending numeric kid. An empty kid counts as -1 and every '%' is stripped before parsing, so
 * "12%" compares as 12. A kid that is still not a number after stripping makes Long.parseLong
 * throw.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.text.TextUtils;

import java.util.Comparator;

import fentalia.commonmodule.response.CorrectionModel;

public class CorrectionIndexComparator implements Comparator {

    @Override
    public int compare( Object t1, Object t2 ) {
        return compareCorrections((CorrectionModel) t1, (CorrectionModel) t2);
    }

    public int compareCorrections( CorrectionModel correctionModel1, CorrectionModel correctionModel2 ) {
        int result = -1;
        boolean order1 = correctionModel1.isOnline();
        boolean order2 = correctionModel2.isOnline();

        boolean b1 = correctionModel1.isCommit();
        boolean b2 = correctionModel2.isCommit();
        String code1, code2;
        if (TextUtils.isEmpty(correctionModel1.getKid()))
            code1 = "-1";
        else code1 = correctionModel1.getKid().replace("%", "");
        if (TextUtils.isEmpty(correctionModel2.getKid()))
            code2 = "-1";
        else code2 = correctionModel2.getKid().replace("%", "");
        // Online status outranks commit status. The later checks run only when both records share
        // the same online flag.
        if (order2 ^ order1) return order1 ? -1 : 1;
        if (b2 ^ b1)
            return b1 ? -1 : 1;
        else {
            // The result starts at -1, so it remains -1 only when code1 < code2. Example: kids "3"
            // and "12%" parse to 3 and 12, which gives -1, so kid 3 sorts first.
            if (Long.parseLong(code1) > Long.parseLong(code2)) result = 1;
            else if (Long.parseLong(code1) == Long.parseLong(code2)) result = 0;
        }
        return result;
    }
}
