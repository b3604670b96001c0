/*
 * Parsed list of ListEntity rows exposed through getters only. Each row pairs a grade_id and
 * semester_id with a grade_name.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class XiTiKuBottomGradeModel implements Serializable {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Each row holds both grade_id and semester_id, so two rows may share a grade_id and differ
     * only by semester_id.
     */
    public static class ListEntity implements Serializable {

        private int grade_id;
        private int semester_id;
        private String grade_name;

        public int getGrade_id() {
            return grade_id;
        }

        public int getSemester_id() {
            return semester_id;
        }

        public String getGrade_name() {
            return grade_name;
        }
    }
}
