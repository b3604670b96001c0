/*
 * Read-only question text record: title, parent title, parse and answer strings, three of them
 * paired with a _key string, plus an int options. It has no @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation would fill nothing here.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class LianXiInfoModel implements Serializable {

    private String title;
    private String title_key;
    private String pid_title;
    private String pid_title_key;
    private String parse;
    private String parse_key;
    private String answer;
    /**
     * options is a primitive int, so an absent value reads as 0 rather than null.
     */
    private int options;

    public String getTitle() {
        return title;
    }

    public String getTitle_key() {
        return title_key;
    }

    public String getPid_title() {
        return pid_title;
    }

    public String getPid_title_key() {
        return pid_title_key;
    }

    public String getParse() {
        return parse;
    }

    public String getParse_key() {
        return parse_key;
    }

    public String getAnswer() {
        return answer;
    }

    public int getOptions() {
        return options;
    }
}
