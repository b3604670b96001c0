/*
 * Read-only version info: an int number, a version string, sub_type_name, download, an int
 * mandatory and description, all exposed through getters only.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class VersionModel implements Serializable {

    /**
     * number is an int while version is a String. Comparing releases by number is numeric, whereas
     * comparing version strings as text puts "1.10" before "1.9".
     */
    private int number;
    private String version;
    private String sub_type_name;
    private String download;
    /**
     * An int rather than a boolean, so callers decide which values count as required.
     */
    private int mandatory;
    private String description;

    public int getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public String getSub_type_name() {
        return sub_type_name;
    }

    public String getDownload() {
        return download;
    }

    public int getMandatory() {
        return mandatory;
    }

    public String getDescription() {
        return description;
    }
}
