/*
 * Holds two lists of package entries, list and other_list, each element carrying an id, sub-type
 * name, number, version, time, size, download and description. Nothing in the class assigns the
 * fields, so they stay null until the object is filled reflectively, for example by
 * deserialization. Both getters return the stored list itself rather than a copy.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class ApkListModel implements Serializable {

    private List<ListBean> list;
    private List<OtherListBean> other_list;

    public List<ListBean> getList() {
        return list;
    }

    public List<OtherListBean> getOther_list() {
        return other_list;
    }

    /**
     * ListBean and OtherListBean declare the same eight fields but are separate types, so an
     * element of one list cannot be put into the other. Code that handles both must accept each
     * type or copy the values across.
     */
    public static class ListBean implements Serializable {

        private String app_id;
        private String sub_type_name;
        private int number;
        private String version;
        private String time;
        /**
         * Because this is an int, it holds at most 2,147,483,647 and reads 0 when the value is
         * absent.
         */
        private int size;
        private String download;
        private String description;

        public String getApp_id() {
            return app_id;
        }

        public String getSub_type_name() {
            return sub_type_name;
        }

        public int getNumber() {
            return number;
        }

        public String getVersion() {
            return version;
        }

        public String getTime() {
            return time;
        }

        public int getSize() {
            return size;
        }

        public String getDownload() {
            return download;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class OtherListBean implements Serializable {

        private String app_id;
        private String sub_type_name;
        private int number;
        private String version;
        private String time;
        private int size;
        private String download;
        private String description;

        public String getApp_id() {
            return app_id;
        }

        public String getSub_type_name() {
            return sub_type_name;
        }

        public int getNumber() {
            return number;
        }

        public String getVersion() {
            return version;
        }

        public String getTime() {
            return time;
        }

        public int getSize() {
            return size;
        }

        public String getDownload() {
            return download;
        }

        public String getDescription() {
            return description;
        }
    }
}
