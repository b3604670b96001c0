/*
 * Row holder with a number, a list of names, a rate and a title, all kept as text. Each setter
 * returns this, so a row can be built in one chained expression, such as new
 * TableDataModel().setTitle(t).setNumber("3").setRate("50%").
 */
package fentalia.commonmodule.response;

import java.util.List;

public class TableDataModel {
    private String number;
    private List<String> names;
    private String rate;

    private String title;

    public String getTitle() {
        return title;
    }

    public TableDataModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getNames.
     */
    public TableDataModel setNames(List<String> names) {
        this.names = names;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public TableDataModel setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getRate() {
        return rate;
    }

    public TableDataModel setRate(String rate) {
        this.rate = rate;
        return this;
    }
}
