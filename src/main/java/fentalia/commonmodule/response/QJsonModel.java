/*
 * Read-only question record: a uuid, an int type, title, parent-title, parse and answer strings,
 * three of them paired with a _key string, and an int options. It holds the same text fields as
 * LianXiInfoModel plus uuid and type, and carries @Expose on each. As a result, a Gson built with
 * excludeFieldsWithoutExposeAnnotation fills this class, while it skips LianXiInfoModel's
 * unannotated fields. type and options read 0 when missing.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QJsonModel implements Serializable {

    @Expose
    private String uuid;
    @Expose
    private int type;
    @Expose
    private String title;
    @Expose
    private String title_key;
    @Expose
    private String pid_title;
    @Expose
    private String pid_title_key;
    @Expose
    private String parse;
    @Expose
    private String parse_key;
    @Expose
    private String answer;
    @Expose
    private int options;

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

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
