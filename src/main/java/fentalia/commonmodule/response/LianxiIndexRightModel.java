/*
 * Read-only list of entries, each with an int exercise_id, a content string and a type string,
 * plus httpError and nodata flags. The list has no setter, so a model created with new keeps a
 * null list and only its flags carry information.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class LianxiIndexRightModel implements Serializable {

    private List<ListEntity> list;
    private boolean httpError;
    private boolean nodata;

    public List<ListEntity> getList() {
        return list;
    }

    public boolean isHttpError() {
        return httpError;
    }

    /**
     * Returns this so calls chain; e.g. new
     * LianxiIndexRightModel().setHttpError(true).setNodata(true) yields one object with both flags
     * true and a null list.
     */
    public LianxiIndexRightModel setHttpError(boolean httpError) {
        this.httpError = httpError;
        return this;
    }

    public boolean isNodata() {
        return nodata;
    }

    public LianxiIndexRightModel setNodata(boolean nodata) {
        this.nodata = nodata;
        return this;
    }

    public static class ListEntity implements Serializable {

        /**
         * A missing exercise_id reads as 0, which cannot be told apart from a real 0.
         */
        private int exercise_id;
        private String content;
        private String type;

        public int getExercise_id() {
            return exercise_id;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
