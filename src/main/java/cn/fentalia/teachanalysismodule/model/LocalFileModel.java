/*
 * One row of a file list, describing a file on the tablet or in the PC's folder. It holds a uuid,
 * name, path, date and two size strings, plus an int file type. It is a plain bean with a getter
 * and setter for each field and no logic.
 */
package cn.fentalia.teachanalysismodule.model;

/** A file on the tablet (MediaStore) or in the PC's folder, as the file lists show it. */
public class LocalFileModel {

    private String uuid;
    private String name;
    private String path;
    private String date;
    private String size;
    private String l_size;
    /**
     * The setter accepts any int; this class gives its values no meaning and checks none.
     */
    private int fileType;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getL_size() {
        return l_size;
    }

    public void setL_size(String l_size) {
        this.l_size = l_size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
