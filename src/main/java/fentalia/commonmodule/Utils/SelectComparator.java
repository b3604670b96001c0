/*
 * Orders classroom entries so that selected ones come before unselected ones, and treats pairs
 * with equal selection as equal.
 */
package fentalia.commonmodule.Utils;

import java.util.Comparator;

import fentalia.commonmodule.response.OtherClassroomModel;

public class SelectComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {

        // Both arguments are cast, so any other element type throws ClassCastException.
        return compareSelected((OtherClassroomModel.ClassroomListBean) o1, (OtherClassroomModel.ClassroomListBean) o2);

    }

    public int compareSelected(OtherClassroomModel.ClassroomListBean o1, OtherClassroomModel.ClassroomListBean o2) {

        boolean select1 = o1.isSelected();
        boolean select2 = o2.isSelected();
        if (select1 ^ select2) {//不等，有一个为true
            return select1 ? -1 : 1;//如果课堂1（o1）被选中了，则应该排在前面，所以返回-1;相反，如果课堂2（o2）被选中，o1就应该排在o2后面，返回1
        } else {
            // Returning 0 lets a stable sort such as Collections.sort keep the existing order
            // within each group.
            return 0;
        }
    }

}
