/*
 * Wraps one classResult that holds a lessonName; both are Gson-exposed and read-only.
 * getClassResult() can be null, so reading the name needs a null check first.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HasClassResultModel implements Serializable {

    @Expose
    private ClassResultBean classResult;

    public ClassResultBean getClassResult() {
        return classResult;
    }

    public static class ClassResultBean implements Serializable {

        @Expose
        private String lessonName;

        public String getLessonName() {
            return lessonName;
        }
    }
}
