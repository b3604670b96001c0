/*
 * Holds a response with a list of ListBean entries plus a raw item_id_all object. Each entry has
 * an int id, a title, two ints named number and bNumber, a type id and name, a status, and two
 * text figures, accuracy and average. The class defines only getters and setters, so whatever
 * parses the response must fill the fields.
 */
package fentalia.commonmodule.response;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

public class AnswerXiTiModel implements Serializable {

    private List<ListBean> list;
    /**
     * Kept as a Gson JsonObject tree, so no type checks its keys and each value must be read by
     * name where it is used.
     */
    private JsonObject item_id_all;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public JsonObject getItem_id_all() {
        return item_id_all;
    }

    public void setItem_id_all(JsonObject item_id_all) {
        this.item_id_all = item_id_all;
    }

    public static class ListBean implements Serializable {

        /**
         * Primitive ints such as id and status are 0 when not set, never null.
         */
        private int id;
        private String title;
        private int number;
        private int bNumber;
        private int type_id;
        private String type_name;
        /**
         * accuracy and average are Strings, so any arithmetic on them needs parsing first, and
         * their format is whatever the source supplies.
         */
        private String accuracy;
        private String average;
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getBNumber() {
            return bNumber;
        }

        public void setBNumber(int bNumber) {
            this.bNumber = bNumber;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public String getAverage() {
            return average;
        }

        public void setAverage(String average) {
            this.average = average;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
