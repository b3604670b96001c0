/*
 * Serializable holder for file-path data grouped under a student id: a list of point file paths, a
 * path list with a separate size count and first path, an unzip path, a zip name and a name. It
 * holds no logic; each field is set and read through plain accessors, and nothing here keeps size
 * or firstPath in step with paths.
 */
package cn.fentalia.teachanalysismodule.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZhuGuanPictureModel implements Serializable{
    /**
     * Declared as List, while paths is the concrete ArrayList, so callers may hand in any List
     * implementation here.
     */
    private List<String> points_filePath;

    public List<String> getPoints_filePath() {
        return points_filePath;
    }

    public void setPoints_filePath(List<String> points_filePath) {
        this.points_filePath = points_filePath;
    }

    private String student_id;
    private ArrayList<String> paths;
    private int size;
    private String firstPath;
    private String unZipPath;

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    private String zipName;

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public String getUnZipPath() {
        return unZipPath;
    }

    public void setUnZipPath(String unZipPath) {
        this.unZipPath = unZipPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;
}
