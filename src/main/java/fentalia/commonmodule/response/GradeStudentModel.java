/*
 * Nests data three levels deep: grade_list holds grades, each with an int grade_id and a
 * class_list whose entries carry only an int class_id. Reaching a class_id means null-checking
 * grade_list and each class_list along the way, and an absent id reads 0.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class GradeStudentModel implements Serializable {

    private List<GradeListBean> grade_list;

    public List<GradeListBean> getGrade_list() {
        return grade_list;
    }

    public static class GradeListBean implements Serializable {

        private int grade_id;
        private List<ClassListBean> class_list;

        public int getGrade_id() {
            return grade_id;
        }

        public List<ClassListBean> getClass_list() {
            return class_list;
        }

        public static class ClassListBean implements Serializable {

            private int class_id;

            public int getClass_id() {
                return class_id;
            }
        }
    }
}
