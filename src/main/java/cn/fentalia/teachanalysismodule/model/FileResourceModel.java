/*
 * Gson-mapped listing result: a Status, a FilePath and a list of FilesEntity records, each
 * describing one file. Field names start with capitals, so under Gson's default naming the JSON
 * keys must match exactly, e.g. "FilePath" and not "filePath".
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FileResourceModel {

    /**
     * Status is a String, not a number or enum, so compare it as text.
     */
    @Expose
    private String Status;
    @Expose
    private String FilePath;

    /**
     * Null until set or deserialized, so check it before iterating.
     */
    @Expose
    private List<FilesEntity> Files;

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    public void setFiles(List<FilesEntity> Files) {
        this.Files = Files;
    }

    public String getStatus() {
        return Status;
    }

    public String getFilePath() {
        return FilePath;
    }

    public List<FilesEntity> getFiles() {
        return Files;
    }

    /**
     * Static nested, unlike the inner classes of ExerciseWebModel, so new
     * FileResourceModel.FilesEntity() needs no enclosing instance.
     */
    public static class FilesEntity {
        @Expose
        private String Name;//文件名称
        @Expose
        private String FullPath;//文件全路径
        @Expose
        private String LastWriteTime;//最后一修改的时间
        /**
         * Type, IconType and NewDisk are ints and default to 0 when never set.
         */
        @Expose
        private int Type;
        /**
         * FileSize is text, so sorting or summing sizes needs parsing first.
         */
        @Expose
        private String FileSize;
        @Expose
        private int IconType;
        @Expose
        private String Uuid;
        @Expose
        private int NewDisk;

        public String getUuid() {
            return Uuid;
        }

        /**
         * Writes the capitalized field directly; the parameter name differs from it only in case.
         */
        public void setUuid(String uuid) {
            Uuid = uuid;
        }

        public int getIconType() {
            return IconType;
        }

        public void setIconType(int iconType) {
            IconType = iconType;
        }

        public int getNewDisk() {
            return NewDisk;
        }

        public void setNewDisk(int newDisk) {
            this.NewDisk = newDisk;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setFileSize(String FileSize) {
            this.FileSize = FileSize;
        }

        public void setFullPath(String FullPath) {
            this.FullPath = FullPath;
        }

        public void setLastWriteTime(String LastWriteTime) {
            this.LastWriteTime = LastWriteTime;
        }

        public int getType() {
            return Type;
        }

        public String getName() {
            return Name;
        }

        public String getFileSize() {
            return FileSize;
        }

        public String getFullPath() {
            return FullPath;
        }

        public String getLastWriteTime() {
            return LastWriteTime;
        }
    }
}
