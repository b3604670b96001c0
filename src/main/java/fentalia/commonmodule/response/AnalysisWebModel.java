/*
 * Holds a paged analysis-report reply mapped by Gson. The object carries overall totals, a
 * PagenationEntity with last_id and total, and a list of ListEntity rows, one per report item.
 * Field names use snake_case and serve as the JSON keys. Accessors only store and return fields;
 * nothing here derives the totals from the list, so total_num and the list's size can differ.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 分析报告的数据
 */

public class AnalysisWebModel {
    /**
     * Null when the reply has no such object.
     */
    @Expose
    private PagenationEntity pagenation;
    /**
     * An absent key leaves 0, so an empty result and a missing count look the same.
     */
    @Expose
    private int total_num;
    @Expose
    private int total_question_num;
    /**
     * Held as text, so the accuracy arrives in whatever format was sent. Callers must parse it
     * before doing arithmetic.
     */
    @Expose
    private String total_question_accuracy;
    /**
     * Null rather than empty when the key is absent, so check it before iterating.
     */
    @Expose
    private List<ListEntity> list;
    @Expose
    private int high_err_question;

    public void setPagenation(PagenationEntity pagenation) {
        this.pagenation = pagenation;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setTotal_question_num(int total_question_num) {
        this.total_question_num = total_question_num;
    }

    public void setTotal_question_accuracy(String total_question_accuracy) {
        this.total_question_accuracy = total_question_accuracy;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public void setHigh_err_question(int high_err_question) {
        this.high_err_question = high_err_question;
    }

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public int getTotal_num() {
        return total_num;
    }

    public int getTotal_question_num() {
        return total_question_num;
    }

    public String getTotal_question_accuracy() {
        return total_question_accuracy;
    }

    /**
     * Returns the stored list itself, so additions or removals by a caller change this model's
     * rows.
     */
    public List<ListEntity> getList() {
        return list;
    }

    public int getHigh_err_question() {
        return high_err_question;
    }

    /**
     * Non-static inner class: each instance carries a reference to an enclosing AnalysisWebModel.
     * Code elsewhere can construct one with new only through an outer instance.
     */
    public class PagenationEntity {
        @Expose
        private int last_id;
        @Expose
        private int total;

        public void setLast_id(int last_id) {
            this.last_id = last_id;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getLast_id() {
            return last_id;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * Also a non-static inner class. Its fields are filled by Gson or by the setters below, with
     * no checks.
     */
    public class ListEntity {
        @Expose
        private String title;
        /**
         * Held as int, unlike the long times in the other models. An absent key leaves 0, and a
         * value past the int range makes Gson fail.
         */
        @Expose
        private int create_time;
        @Expose
        private int content_id;
        @Expose
        private String weekday;
        @Expose
        private String hash;
        /**
         * duration and filesize are long, so large values fit. Both default to 0 when absent.
         */
        @Expose
        private long duration;
        @Expose
        private long filesize;
        @Expose
        private int id;
        /**
         * question_accuracy and avg_score are Strings, so any numeric use needs parsing first.
         */
        @Expose
        private String question_accuracy;
        @Expose
        private String avg_score;
        @Expose
        private int type;
        @Expose
        private int score_mode;
        @Expose
        private int is_myself;
        @Expose
        private int question_count;

        public int getScore_mode() {
            return score_mode;
        }

        public void setScore_mode(int score_mode) {
            this.score_mode = score_mode;
        }
        /**
         * Declared after the score_mode accessors but mapped like every other field, since Gson
         * reads fields regardless of their position in the class.
         */
        @Expose
        private String record_key;

        public void setRecord_key(String record_key) {
            this.record_key = record_key;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }

        public void setContent_id(int content_id) {
            this.content_id = content_id;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        public void setIs_myself(int is_myself) {
            this.is_myself = is_myself;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setQuestion_count(int question_count) {
            this.question_count = question_count;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setQuestion_accuracy(String question_accuracy) {
            this.question_accuracy = question_accuracy;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setAvg_score(String avg_score) {
            this.avg_score = avg_score;
        }

        public void setFilesize(long filesize) {
            this.filesize = filesize;
        }
        public String getRecord_key() {
            return record_key;
        }

        public int getCreate_time() {
            return create_time;
        }

        public int getContent_id() {
            return content_id;
        }

        public String getWeekday() {
            return weekday;
        }

        public int getIs_myself() {
            return is_myself;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public long getDuration() {
            return duration;
        }

        public String getQuestion_accuracy() {
            return question_accuracy;
        }

        public int getId() {
            return id;
        }

        public String getHash() {
            return hash;
        }

        public String getAvg_score() {
            return avg_score;
        }

        public long getFilesize() {
            return filesize;
        }




    }
}
