/*
 * Holds one row of the APK_VERSION_MODEL table as a mutable bean. ApkVersionModelDao fills it from
 * a cursor, either through the full constructor or through the setters. It reads the fields back
 * through the getters when binding an insert or update. Implementing Serializable lets instances
 * be written with Java serialization.
 */
package fentalia.commonmodule.db.apk;

import java.io.Serializable;

/**
 * 应用商店的应用版本记录
 * Entity mapped to table "APK_VERSION_MODEL".
 */
public class ApkVersionModel implements Serializable {

    /**
     * Primary key; the DAO binds it with bindString, which does not accept null, so it must be set
     * before an insert or update.
     */
    private String priKey;
    private String apk_name;
    /**
     * The primitive ints and the boolean mirror NOT NULL INTEGER columns; a fresh instance holds 0
     * and false, and those are stored if never set.
     */
    private int version_code;
    private String version_name;
    private String url;
    private String local_path;
    /**
     * Size and time are kept as text both here and in the table, so the database compares them as
     * strings, not as numbers.
     */
    private String size;
    private String description;
    private String time;
    private int download_state;
    private boolean isUpdate;

    public ApkVersionModel() {
    }

    /**
     * Argument order matches the table's column order, which is the order readEntity passes cursor
     * values in.
     */
    public ApkVersionModel(String priKey, String apk_name, int version_code, String version_name, String url, String local_path, String size, String description, String time, int download_state, boolean isUpdate) {
        this.priKey = priKey;
        this.apk_name = apk_name;
        this.version_code = version_code;
        this.version_name = version_name;
        this.url = url;
        this.local_path = local_path;
        this.size = size;
        this.description = description;
        this.time = time;
        this.download_state = download_state;
        this.isUpdate = isUpdate;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDownload_state() {
        return download_state;
    }

    public void setDownload_state(int download_state) {
        this.download_state = download_state;
    }

    /**
     * The getter is named getIsUpdate; the DAO calls it by this name and stores true as 1 and
     * false as 0.
     */
    public boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

}
