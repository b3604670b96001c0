/*
 * Singleton that names the app's storage directories and leaves creating, sizing, checking and
 * deleting them to PathUtil. Most getters pass a "/k12cloud_" folder name to PathUtil.getAppFile,
 * and the getters that take a DirType first append "resource/" or "package/" through buildDirPath.
 * The video folder goes through getStorageFile instead, and the file folder through getFile under
 * the app root. The remaining methods forward a path to PathUtil or delete a single file.
 */
package fentalia.commonmodule.Utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件存储目录
 */

public class FileHelper {

    private static FileHelper instance;
    /**
     * Static and set when the first FileHelper is constructed, so methods that read the field
     * directly rely on getInstance having run.
     */
    private static PathUtil pathUtil;

    private FileHelper(){
        getPathUtil();
    }

    public static FileHelper getInstance(){
        // Every call takes the lock, not only the first one.
        synchronized (FileHelper.class){
            if(instance == null){
                instance = new FileHelper();
            }
        }
        return instance;
    }

    private PathUtil getPathUtil(){
        if(pathUtil == null){
            synchronized (FileHelper.class){
                pathUtil = PathUtil.getInstance();
            }
        }
        return pathUtil;
    }

    public File getBaseDir(){
        File file = null;
        // Reads the field directly; any exception while building the File or its directories, such
        // as one from a null path, makes the method return null.
        String path = pathUtil.getExternalFilesPath();
        Logger.log("FileHelper path = " + path);
        try {
            file = new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    public File getKetangDir(DirType type){
        String path = "/k12cloud_ketang/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getKetangWebDir(DirType type) {
        String path = "/k12cloud_ketangWeb/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getRecordVideoDir() {
        String path = "/k12cloud_record_video";
        return getPathUtil().getAppFile(path, true);
    }

    public File getXitikuDir(DirType type){
        String path = "/k12cloud_xitiku/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getDaoxueDir(DirType type){
        String path = "/k12cloud_daoxue/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getFileDir(){
        return getPathUtil().getFile(getPathUtil().getAppRootPath(),"/file/");
    }

    public File getToupingDir(DirType type){
        String path = "/k12cloud_touping/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getJiangjieDir(DirType type){
        String path = "/k12cloud_jiangjie/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getSelectedXitiDir(DirType type){
        String path = "/k12cloud_selectedxiti/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getPictureZipDir(DirType type){
        String path = "/k12cloud_picturezip/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getUnpictureZipDir(DirType type){
        String path = "/k12cloud_unpicturezip/";
        path = buildDirPath(type, path);
        return getPathUtil().getAppFile(path, false);
    }

    public File getImageDir(){
        String path = "/k12cloud_image/";
        return getPathUtil().getAppFile(path, false);
    }

    public File getVideoDir(){
        String path = "/k12cloud_video/";
        return getPathUtil().getStorageFile(path, false);
    }

    public File getApkDir(){
        String path = "/k12cloud_apk/";
        return getPathUtil().getAppFile(path, false);
    }

    public File getStudentShareDir() {
        String path = "/k12cloud_student_share/";
        return getPathUtil().getAppFile(path, true);
    }

    @SuppressLint("WrongConstant")
    public File getCorrectDir() {
        String path = "/k12cloud_correct/";
        return getPathUtil().getAppFile(path, true);
    }

    @SuppressLint("WrongConstant")
    public File getStuDir() {
        String path = "/k12cloud_stu/";
        return getPathUtil().getAppFile(path, true);
    }

    public enum DirType {
        RESOURCE,
        PACKAGE
    }

    private String buildDirPath(DirType type,String path){
        // getDaoxueDir(RESOURCE) gives "/k12cloud_daoxue/resource/"; any other type, null
        // included, gives the package folder.
        path = type == DirType.RESOURCE ? path + "resource/" : path + "package/";
        return path;
    }

    public File getLogDir(){
        String path = "/k12cloud_log/";
        return getPathUtil().getAppFile(path, false);
    }

    public File getLectureLogDir(){
        String path = "/k12cloud_lecture_log";
        return getPathUtil().getAppFile(path, false);
    }

    /*
     * 获取某个目录下所有文件、文件夹大小
     * */
    public String resolvePath(String path){
        // Returns the size text that PathUtil.getFileSizeText produces for the path.
        return getPathUtil().getFileSizeText(path);
    }

    /*
     * 判断某个文件夹或文件是否存在
     * */
    public boolean isExists(String path){
        return getPathUtil().isFileExists(path);
    }

    /*
     *清空某个目录下的所有文件
     * */
    public void clearPath(String path){
        // Null or empty paths are ignored rather than passed on.
        if(!TextUtils.isEmpty(path)){
            getPathUtil().deleteRecursively(path);
        }
    }

    /**
     * 删除指定文件
     */
    public boolean deleteFile(String path) {
        // File.delete removes only a file or an empty directory; a missing path returns false.
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

}
