package fentalia.commonmodule.response;

import java.io.Serializable;

public class HasClassResultModel implements Serializable {

    private ClassResultBean classResult;

    public ClassResultBean getClassResult() {
        return classResult;
    }

    public static class ClassResultBean implements Serializable {

        private String lessonName;

        public String getLessonName() {
            return lessonName;
        }
    }
}
