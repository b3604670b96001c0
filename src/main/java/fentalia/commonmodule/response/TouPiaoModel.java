/*
 * Serializable, Gson-mapped record for one option entry: option text, its number and type, a url
 * and local path, priKey, remberName, and the kid and name of a student. All nine fields are
 * strings and every one carries @Expose. The class only has plain accessors, and nothing is
 * validated or converted.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TouPiaoModel implements Serializable {

    @Expose
    private String option;
    @Expose
    private String remberName;
    @Expose
    private String url;
    @Expose
    private String priKey;
    /**
     * optionNum is text, so string comparison puts "10" before "9"; callers needing numeric order
     * must parse it first.
     */
    @Expose
    private String optionNum;
    /**
     * localPath is exposed like url, so Gson output built with Expose filtering includes both.
     */
    @Expose
    private String localPath;
    @Expose
    private String optionType;
    @Expose
    private String stuKid;
    @Expose
    private String stuName;

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getOptionNum() {
        return optionNum;
    }

    public void setOptionNum(String optionNum) {
        this.optionNum = optionNum;
    }

    public String getRemberName() {
        return remberName;
    }

    public void setRemberName(String remberName) {
        this.remberName = remberName;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public String getStuKid() {
        return stuKid;
    }

    public void setStuKid(String stuKid) {
        this.stuKid = stuKid;
    }

    public String getStuName()
    {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }
}
