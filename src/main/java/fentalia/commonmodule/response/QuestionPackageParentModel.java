/*
 * A Gson wrapper for a list of QuestionPackageClassNetModel; the list starts empty rather than
 * null.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class QuestionPackageParentModel {

    /**
     * Empty by default, but an explicit JSON null or setList(null) replaces it with null.
     */
    @Expose
    private List<QuestionPackageClassNetModel> list = new ArrayList<>();

    public List<QuestionPackageClassNetModel> getList() {
        return list;
    }

    public void setList(List<QuestionPackageClassNetModel> list) {
        this.list = list;
    }
}
