/*
 * Groups QuestionPackageJsonPathModel entries under an int id and a title. setLists keeps the
 * caller's list reference rather than a copy, so edits to that list show here and in serialized
 * output.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class QuestionPackageJsonPathParentModel implements Serializable {

    @Expose
    private int id;
    @Expose
    private String title;
    @Expose
    private List<QuestionPackageJsonPathModel> lists;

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

    public List<QuestionPackageJsonPathModel> getLists() {
        return lists;
    }

    public void setLists(List<QuestionPackageJsonPathModel> lists) {
        this.lists = lists;
    }
}
