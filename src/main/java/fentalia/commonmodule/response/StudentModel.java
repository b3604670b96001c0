/*
 * Models a Gson response whose top-level JSON key "class" holds ClassBean entries. Each ClassBean
 * has an int id and a list of StudentBean records. Nothing in this file assigns these fields, and
 * only getters are declared, so values arrive through reflection such as Gson's parsing and
 * callers only read them.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentModel implements Serializable {

    @SerializedName("class")
    private List<ClassBean> classX;

    public List<ClassBean> getClassX() {
        return classX;
    }

    public static class ClassBean implements Serializable {

        private int id;
        private List<StudentBean> student;

        public int getId() {
            return id;
        }

        public List<StudentBean> getStudent() {
            return student;
        }

        public static class StudentBean implements Serializable {

            /**
             * Every student field is a String, including id, so comparing a student to the int
             * ClassBean.getId or to other numeric ids needs a conversion by the caller.
             */
            private String id;
            private String user_id;
            private String kid;
            private String name;
            private String sequence_no;
            private String device_sn;
            private String wacom_sn;

            public String getId() {
                return id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getKid() {
                return kid;
            }

            public String getName() {
                return name;
            }

            public String getSequence_no() {
                return sequence_no;
            }

            public String getDevice_sn() {
                return device_sn;
            }

            public String getWacom_sn() {
                return wacom_sn;
            }
        }
    }
}
