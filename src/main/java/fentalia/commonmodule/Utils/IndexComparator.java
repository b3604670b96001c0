/*
 * Orders StudentDbModel items: checked students always come first. Then, when
 * BaseApplication.isSingleLogin is set, they are ordered by card number (kid) or by class sequence
 * number depending on the stored "isSwitched" preference; otherwise online students come before
 * offline ones, then ascending kid. Numbers are parsed as long after removing '%', so a
 * non-numeric value throws NumberFormatException.
 */
package fentalia.commonmodule.Utils;

import android.text.TextUtils;

import java.util.Comparator;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.db.student.StudentDbModel;

public class IndexComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        StudentDbModel lhsContact = (StudentDbModel) lhs;
        StudentDbModel rhsContact = (StudentDbModel) rhs;
        return compareStudents(lhsContact, rhsContact);
    }

    public int compareStudents(StudentDbModel lhsContact, StudentDbModel rhsContact) {
        // Left at -1 when the left number is smaller, which gives the ascending order.
        int result = -1;
        if (BaseApplication.isSingleLogin) {
            boolean lhsSelected = lhsContact.isChecked();
            boolean rhsSelected = rhsContact.isChecked();
            // Read from SharedPreferences on every comparison, so a sort reads it many times.
            boolean isSwitched = SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false);
            String l;
            String r;
            if (isSwitched) {
                //true 则按卡号顺序排号
                l = TextUtils.isEmpty(lhsContact.getKid()) ? "-1" : lhsContact.getKid().replace("%", "");
                r = TextUtils.isEmpty(rhsContact.getKid()) ? "-1" : rhsContact.getKid().replace("%", "");
                // XOR is true when exactly one side is checked, and that side goes first.
                if (rhsSelected ^ lhsSelected) {
                    if (lhsSelected) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                } else {
                    if (Long.parseLong(l) > Long.parseLong(r)) {
                        result = 1;
                    } else if (Long.parseLong(l) == Long.parseLong(r)) {
                        result = 0;
                    }
                }
            } else {
                //false 比较班级学号
                l = TextUtils.isEmpty(lhsContact.getSequence_no()) ? "-1" : lhsContact.getSequence_no().replace("%", "");
                // Same '%' stripping and -1 default, applied to the class sequence number.
                r = TextUtils.isEmpty(rhsContact.getSequence_no()) ? "-1" : rhsContact.getSequence_no().replace("%", "");
                if (rhsSelected ^ lhsSelected) {
                    if (lhsSelected) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                } else {
                    if (Long.parseLong(l) > Long.parseLong(r)) {
                        result = 1;
                    } else if (Long.parseLong(l) == Long.parseLong(r)) {
                        result = 0;
                    }
                }
            }
        } else {
            //先按选中, 再按在线, 最后按卡号排序
            boolean lhsOnLine = lhsContact.isOnline();
            boolean rhsOnLine = rhsContact.isOnline();
            boolean lhsSelected = lhsContact.isChecked();
            boolean rhsSelected = rhsContact.isChecked();
            String l = TextUtils.isEmpty(lhsContact.getKid()) ? "-1" : lhsContact.getKid().replace("%", "");
            String r = TextUtils.isEmpty(rhsContact.getKid()) ? "-1" : rhsContact.getKid().replace("%", "");
            if (rhsSelected ^ lhsSelected) {
                if (lhsSelected) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else {
                // Among students with equal checked state, online ones precede offline ones.
                if (rhsOnLine ^ lhsOnLine) {
                    if (lhsOnLine) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                } else {
                    // Equal numbers return 0; otherwise ascending by kid.
                    if (Long.parseLong(l) > Long.parseLong(r)) {
                        result = 1;
                    } else if (Long.parseLong(l) == Long.parseLong(r)) {
                        result = 0;
                    }
                }
            }
        }
        return result;
    }
}
