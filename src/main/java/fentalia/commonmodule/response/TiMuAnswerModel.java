/*
 * Holds answer data in three parts: list of ListBean rows, all_list of AllListBean rows, and
 * item_id_all kept as a raw Gson JsonObject. The outer model offers getters and setters for all
 * three. The nested beans mostly expose setters only, with getBNumber on ListBean as the single
 * getter.
 */
package fentalia.commonmodule.response;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class TiMuAnswerModel implements Serializable {

    private List<ListBean> list;
    private List<AllListBean> all_list;
    /**
     * Kept as an untyped JsonObject so any key set fits without a matching class. Callers walk it
     * with JsonObject lookups, where get returns null for an absent key.
     */
    private JsonObject item_id_all;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public List<AllListBean> getAll_list() {
        return all_list;
    }

    public void setAll_list(List<AllListBean> all_list) {
        this.all_list = all_list;
    }

    public JsonObject getItem_id_all() {
        return item_id_all;
    }

    public void setItem_id_all(JsonObject item_id_all) {
        this.item_id_all = item_id_all;
    }

    public static class AllListBean implements Serializable {

        private int id;
        private int type_id;
        /**
         * The name starts with lowercase b and then uppercase N, so under Gson's default naming
         * the JSON key is exactly "bNumber".
         */
        private int bNumber;

        public void setId(int id) {
            this.id = id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        /**
         * Spelled setbNumber here but setBNumber in ListBean, so callers must use a different
         * setter spelling for the same field name in the two classes.
         */
        public void setbNumber(int bNumber) {
            this.bNumber = bNumber;
        }
    }

    public static class ListBean implements Serializable {

        private int id;
        private String title;
        private int number;
        private int bNumber;
        private int type_id;
        private String type_name;
        /**
         * accuracy and average are Strings, not numbers, so any arithmetic on them needs parsing
         * by the caller first.
         */
        private String accuracy;
        private String average;
        private int status;

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /**
         * The only getter on ListBean, so bNumber is the one value callers read directly from a
         * row.
         */
        public int getBNumber() {
            return bNumber;
        }

        public void setBNumber(int bNumber) {
            this.bNumber = bNumber;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setAverage(String average) {
            this.average = average;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
