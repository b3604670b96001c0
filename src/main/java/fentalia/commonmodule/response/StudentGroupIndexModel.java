/*
 * Three-level structure: the outer model holds teacher_id, class_id, an int groupNmber and a list
 * of ListBean groups. Each group has group_id, group_title and a list of ItemBean entries, and
 * each entry has kid, student_name and groupId strings. Every field carries @Expose. teacher_id
 * and group_id can only be set, so they are read only through serialization.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StudentGroupIndexModel implements Serializable {

    @Expose
    private String teacher_id;
    @Expose
    private String class_id;
    /**
     * The serialized key is the field name as spelled, groupNmber, so renaming it changes the key
     * in the output.
     */
    @Expose
    private int groupNmber;
    @Expose
    private List<ListBean> list;

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public int getGroupNmber() {
        return groupNmber;
    }

    public void setGroupNmber(int groupNmber) {
        this.groupNmber = groupNmber;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {

        @Expose
        private String group_id;
        @Expose
        private String group_title;
        /**
         * itemBeans is null until set or deserialized, so loops over it need a null check.
         */
        @Expose
        private List<ItemBean> itemBeans;

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getGroup_title() {
            return group_title;
        }

        public void setGroup_title(String group_title) {
            this.group_title = group_title;
        }

        public List<ItemBean> getItemBeans() {
            return itemBeans;
        }

        public void setItemBeans(List<ItemBean> itemBeans) {
            this.itemBeans = itemBeans;
        }

        public static class ItemBean implements Serializable {

            @Expose
            private String kid;
            @Expose
            private String student_name;
            /**
             * This groupId is a separate string from the enclosing ListBean's group_id. Nothing
             * here keeps the two in step when an entry moves between groups.
             */
            @Expose
            private String groupId;

            public String getKid() {
                return kid;
            }

            public void setKid(String kid) {
                this.kid = kid;
            }

            public String getStudent_name() {
                return student_name;
            }

            public void setStudent_name(String student_name) {
                this.student_name = student_name;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }
        }
    }
}
