/*
 * Holds a subjectId plus a nested subject whose only field is subjectName. getSubject() can return
 * null, so a chained getSubjectName() call needs a null check.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class BaseSubjectModel implements Serializable {

    private String subjectId;
    private SubjectBean subject;

    public String getSubjectId() {
        return subjectId;
    }

    public SubjectBean getSubject() {
        return subject;
    }

    public static class SubjectBean implements Serializable {

        private String subjectName;

        public String getSubjectName() {
            return subjectName;
        }
    }
}
