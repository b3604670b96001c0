/*
 * Holds a curricula list of entries (an int id plus title, number and status strings) and an
 * httpError flag that, unlike the list, callers can set.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class DaoXueIndexRightModel implements Serializable {

    private List<CurriculaEntity> curricula;
    private boolean httpError;

    public List<CurriculaEntity> getCurricula() {
        return curricula;
    }

    public boolean isHttpError() {
        return httpError;
    }

    /**
     * Returns this, so one expression such as new DaoXueIndexRightModel().setHttpError(true)
     * yields a model whose curricula stays null and whose flag is true.
     */
    public DaoXueIndexRightModel setHttpError(boolean httpError) {
        this.httpError = httpError;
        return this;
    }

    public static class CurriculaEntity implements Serializable {

        private int id;
        private String title;
        private String number;
        private String status;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getNumber() {
            return number;
        }

        public String getStatus() {
            return status;
        }
    }
}
