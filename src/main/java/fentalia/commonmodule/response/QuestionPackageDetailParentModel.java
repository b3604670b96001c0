/*
 * A Gson wrapper for a list of QuestionPackageDetailNetModel whose list starts empty rather than
 * null.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class QuestionPackageDetailParentModel {

    /**
     * Starts as an empty ArrayList, but an explicit JSON null or setList(null) still makes getList
     * return null.
     */
    @Expose
    private List<QuestionPackageDetailNetModel> list = new ArrayList<>();

    public List<QuestionPackageDetailNetModel> getList() {
        return list;
    }

    public void setList(List<QuestionPackageDetailNetModel> list) {
        this.list = list;
    }
}
