/*
 * Holds three text values, name, flag and sNum, with setters that return this so they can be
 * chained the way TableDataModel's are.
 */
package fentalia.commonmodule.response;

public class TableModel {
    private String name;
    private String flag;
    private String sNum;

    public String getName() {
        return name;
    }

    public TableModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getFlag() {
        return flag;
    }

    public TableModel setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    /**
     * The accessor names getsNum and setsNum keep the field's lower-case s.
     */
    public String getsNum() {
        return sNum;
    }

    public TableModel setsNum(String sNum) {
        this.sNum = sNum;
        return this;
    }
}
