/*
 * Wraps a list named classTypeAllresult whose entries each pair a uuid with a typeCode. Both
 * values are strings with no setters, so entries are compared with equals rather than ==.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class BaseTypeModel implements Serializable {

    private List<ClassTypeAllresultBean> classTypeAllresult;

    public List<ClassTypeAllresultBean> getClassTypeAllresult() {
        return classTypeAllresult;
    }

    public static class ClassTypeAllresultBean implements Serializable {

        private String uuid;
        private String typeCode;

        public String getUuid() {
            return uuid;
        }

        public String getTypeCode() {
            return typeCode;
        }
    }
}
