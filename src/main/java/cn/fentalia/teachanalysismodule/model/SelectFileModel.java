/*
 * A downloaded resource that can be chosen as the source of an answer card. It holds a uuid,
 * title, type, file path, PDF path, size and download time. Because it is Serializable, it can
 * travel in an Intent or Bundle extra.
 */
package cn.fentalia.teachanalysismodule.model;

import java.io.Serializable;

/** A downloaded resource offered as the source of an answer card (type 1 a document, 2 a PDF). */
public class SelectFileModel implements Serializable {

    private String uuid;
    private String title;
    /**
     * Any int is accepted; only 1 and 2 have a meaning here, and nothing checks the value.
     */
    private int type;
    private String filePath;
    private String pdfPath;
    /**
     * Size and download time are kept as strings, so no arithmetic or date parsing happens in this
     * class.
     */
    private String fileSize;
    private String downloadTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }
}
