/*
 * Holds Kid, ONumber, SNumber, Url and ZipPackageName strings, a list of AnswerBean entries and a
 * class_id. Every field carries Gson's @Expose, which matters only when the Gson instance excludes
 * fields without it. Under Gson's default naming, each field matches a key spelled exactly like
 * the field, capitals included.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CollectAnswerModel implements Serializable {

    @Expose
    private String Kid;
    @Expose
    private String ONumber;
    @Expose
    private String SNumber;
    @Expose
    private String Url;
    @Expose
    private String ZipPackageName;
    @Expose
    private List<AnswerBean> Answer;
    @Expose
    private String class_id;

    public String getKid() {
        return Kid;
    }

    public String getONumber() {
        return ONumber;
    }

    public String getSNumber() {
        return SNumber;
    }

    public String getUrl() {
        return Url;
    }

    public String getZipPackageName() {
        return ZipPackageName;
    }

    public List<AnswerBean> getAnswer() {
        return Answer;
    }

    public String getClass_id() {
        return class_id;
    }

    /**
     * class_id is the one top-level field with a setter, so it can be filled or overwritten after
     * the rest has been loaded.
     */
    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public static class AnswerBean implements Serializable {

        @Expose
        private String Uuid;
        @Expose
        private String Option;
        @Expose
        private String Input;
        @Expose
        private String Score;
        /**
         * Right is an int, so an absent value reads 0. Score stays a string and must be parsed
         * before any arithmetic.
         */
        @Expose
        private int Right;

        public String getUuid() {
            return Uuid;
        }

        public String getOption() {
            return Option;
        }

        public void setOption(String Option) {
            this.Option = Option;
        }

        public String getInput() {
            return Input;
        }

        public void setInput(String Input) {
            this.Input = Input;
        }

        public String getScore() {
            return Score;
        }

        public int getRight() {
            return Right;
        }
    }
}
