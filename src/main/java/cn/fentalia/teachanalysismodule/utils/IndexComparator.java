/*
 * Orders student records with keys chosen by login mode. In single-login mode, checked students
 * come first. After that they are sorted by ascending kid when the "isSwitched" preference is
 * true, or by ascending sequence_no when it is false. In other modes, checked students come first,
 * then online ones, then ascending kid. An empty key counts as -1, and '%' is stripped before
 * parsing.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.text.TextUtils;

import java.util.Comparator;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.db.student.StudentDbModel;

public class IndexComparator implements Comparator {

    @Override
    public int compare( Object t1, Object t2 ) {
        return compareStudents1((StudentDbModel) t1, (StudentDbModel) t2);
    }

    public int compareStudents1( StudentDbModel studentModel1, StudentDbModel studentModel2 ) {
        int result = -1;
        // The login mode is read from a static flag on every comparison. If it changed during a
        // sort, the ordering would become inconsistent.
        if (BaseApplication.isSingleLogin) {
            boolean b1 = studentModel1.isChecked();
            boolean b2 = studentModel2.isChecked();
            // The preference is read again on each compare, so a full sort queries shared
            // preferences many times.
            if (SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false)) {
                String code1, code2;
                if (TextUtils.isEmpty(studentModel1.getKid()))
                    code1 = "-1";
                else code1 = studentModel1.getKid().replace("%", "");
                if (TextUtils.isEmpty(studentModel2.getKid()))
                    code2 = "-1";
                else code2 = studentModel2.getKid().replace("%", "");
                // Checked status decides first. The numeric key only breaks ties between two
                // checked or two unchecked students.
                if (b2 ^ b1) return b1 ? -1 : 1;
                // The result stays at the default -1 when code1 < code2. Example: an empty kid
                // ("-1") against "5" gives -1, so students with no kid sort first.
                if (Long.parseLong(code1) > Long.parseLong(code2)) result = 1;
                else if (Long.parseLong(code1) == Long.parseLong(code2)) result = 0;
            } else {
                // When not switched, the seat-style sequence number is used as the key in place of
                // kid, parsed the same way.
                String index1, index2;
                if (TextUtils.isEmpty(studentModel1.getSequence_no()))
                    index1 = "-1";
                else index1 = studentModel1.getSequence_no().replace("%", "");
                if (TextUtils.isEmpty(studentModel2.getSequence_no()))
                    index2 = "-1";
                else index2 = studentModel2.getSequence_no().replace("%", "");
                if (b2 ^ b1) return b1 ? -1 : 1;
                if (Long.parseLong(index1) > Long.parseLong(index2)) result = 1;
                else if (Long.parseLong(index1) == Long.parseLong(index2)) result = 0;
            }
        } else {
            boolean order1 = studentModel1.isOnline();
            boolean order2 = studentModel2.isOnline();

            boolean b1 = studentModel1.isChecked();
            boolean b2 = studentModel2.isChecked();
            String code1, code2;
            if (TextUtils.isEmpty(studentModel1.getKid()))
                code1 = "-1";
            else code1 = studentModel1.getKid().replace("%", "");
            if (TextUtils.isEmpty(studentModel2.getKid()))
                code2 = "-1";
            else code2 = studentModel2.getKid().replace("%", "");
            // Unlike CorrectionIndexComparator, checked status outranks online status here, and
            // online status is only compared when both students are equally checked.
            if (b2 ^ b1) return b1 ? -1 : 1;
            else if (order2 ^ order1) return order1 ? -1 : 1;
            else {
                if (Long.parseLong(code1) > Long.parseLong(code2)) result = 1;
                else if (Long.parseLong(code1) == Long.parseLong(code2)) result = 0;
            }
        }
        return result;
    }
}
