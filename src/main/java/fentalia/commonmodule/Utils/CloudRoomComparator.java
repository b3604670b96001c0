/*
 * Orders CloudStudentModel entries so those whose isExist is true come first, then by classid
 * compared character code by character code, with every % removed and a null or empty classid
 * treated as -1. The raw Comparator casts both arguments, so any other element type throws
 * ClassCastException.
 */
package fentalia.commonmodule.Utils;

import android.text.TextUtils;

import java.util.Comparator;

import fentalia.commonmodule.response.CloudStudentModel;

/**
 * 强制排序
 *
 */

public class CloudRoomComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareModels((CloudStudentModel) lhs,(CloudStudentModel) rhs);
    }

    public int compareModels(CloudStudentModel o1, CloudStudentModel o2) {

        boolean isExist1 = o1.isExist();
        boolean isExist2 = o2.isExist();

        String classId1 = TextUtils.isEmpty(o1.getClassid()) ? "-1" : o1.getClassid().replace("%","");;
        String classId2 = TextUtils.isEmpty(o2.getClassid()) ? "-1" : o2.getClassid().replace("%","");;

        // Exclusive or is true only when exactly one side exists, which alone then decides the
        // order.
        if (isExist1 ^ isExist2) {
            if (isExist1) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return compareClassIds(classId1, classId2);
        }
    }

    private int compareClassIds(String classId1, String classId2) {
        int []ints1 = toCharCodes(classId1);
        int []ints2 = toCharCodes(classId2);

        int length = ints1.length < ints2.length ? ints1.length : ints2.length ;

        // Digits compare by code, not numeric value: 12 precedes 3 because 49 is below 51.
        for (int i=0 ; i<length ; i++) {
            if (compareInts(ints1[i],ints2[i]) != 0) {
                return compareInts(ints1[i],ints2[i]);
            }
        }

        // If one id is a prefix of the other, the shorter sorts first, so 1 precedes 12; equal ids
        // give 0.
        return compareInts(ints1.length,ints2.length);
    }

    private int[] toCharCodes(String s) {
        char[] chars = s.toCharArray();
        int[] charCodes = new int[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            charCodes[i] = (int) chars[i];
        }
        return charCodes;
    }

    private static int compareInts(int x, int y) {
        return (x > y) ? 1 : ((x < y) ? -1 : 0);
    }

}
