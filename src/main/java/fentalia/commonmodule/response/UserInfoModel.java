/*
 * Profile model with name, avatar, sex, teacher_id and school_name, each with a getter and setter.
 * It also has a class list under the JSON key "class". Each ClassEntity holds id, name, grade_id,
 * grade_name and a list of CourseEntity id and name pairs. The class list and everything inside it
 * have getters only, so that part can be filled solely by parsing.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfoModel implements Serializable {

    private String name;
    private String avatar;
    private int sex;
    private int teacher_id;
    private String school_name;
    @SerializedName("class")
    private List<ClassEntity> classX;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public List<ClassEntity> getClassX() {
        return classX;
    }

    /**
     * grade_id and grade_name are repeated on each class rather than held in a shared grade
     * object, so classes of the same grade each carry their own copy.
     */
    public static class ClassEntity implements Serializable {

        private int id;
        private String name;
        private int grade_id;
        private String grade_name;
        /**
         * Courses are listed per class, so finding a course by id means iterating the classes and
         * then each class's course list.
         */
        private List<CourseEntity> course;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public List<CourseEntity> getCourse() {
            return course;
        }

        public static class CourseEntity implements Serializable {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
