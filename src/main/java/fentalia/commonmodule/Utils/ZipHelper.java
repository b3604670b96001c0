/*
 * Packs files and folders into a zip archive and unpacks archives back to disk, with helpers to
 * copy, list and delete files. Zipping can first copy each input to an "index_name" twin in the
 * same folder. The two Rx methods unzip an archive, list every extracted file recursively, and
 * sort the list by that numeric prefix, so an archive built with prefixes comes back in input
 * order. unzip checks each entry's canonical destination against the target folder before writing.
 * The Rx methods do their disk work on the io scheduler when subscribed, not when they are called.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import fentalia.commonmodule.response.ZipModel;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipHelper {
    /**
     * Writes every existing entry of fs into a new archive at filePath. It returns true once all
     * entries are written, and false if any exception is caught and logged.
     */
    public static boolean zipFiles(File[] fs, String filePath,boolean isAddPrefixIndex){
        if(fs == null){
            throw new NullPointerException("fs == null");
        }
        boolean ret = false;
        ZipOutputStream zipOutputSteam = null;
        try {

            // Each input is copied beside itself under an index prefix, for example "/sd/a.png" at
            // index 0 becomes "/sd/0_a.png". The copies, not the originals, are what gets zipped.
            if (isAddPrefixIndex){
                File[] renameZipFile = new File[fs.length];
                for (int i=0;i<fs.length;i++){
                    File newFile = new File(fs[i].getParent()+"/"+i+"_"+fs[i].getName());
                    if (!newFile.exists()){
                        newFile.createNewFile();
                    }
                    // If copyFile returns false (either side is a directory), that slot stays null
                    // and the loop below skips it.
                    if (copyFile(fs[i],newFile)){
                        renameZipFile[i] = newFile;
                    }
                }
                fs = renameZipFile;
            }

            zipOutputSteam = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));
            for (File file : fs) {
                if(file == null || !file.exists()){
                    continue;
                }
                // A directory's contents go under a folder named after it, while a plain file sits
                // at the archive root.
                if (file.isDirectory()) {
                    addFileToZip(zipOutputSteam, file, file.getName() + File.separator);
                } else {
                    addFileToZip(zipOutputSteam, file, "");
                }
            }
            ret = true;
            zipOutputSteam.flush();
        } catch(Exception ex) {
            ex.printStackTrace();
            Log.e("ZipHelper","zip file failed err: "+ex.getMessage());
        } finally {
            if (zipOutputSteam != null) {
                try {
                    // Closes the last open entry before closing the stream, which also closes the
                    // file output underneath.
                    zipOutputSteam.closeEntry();
                    zipOutputSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return ret;
    }

    /**
     * Writes one file as an entry named basDir plus its name, or walks a directory recursively.
     * basDir is the folder path inside the archive and ends with a separator when not empty.
     */
    private static void addFileToZip(ZipOutputStream zipOutputSteam, File file, String basDir) throws IOException {
        String basDir222 = basDir;
        if (!file.isDirectory()) {
            Log.i("ZipHelper","the file name is -->>" + file.getName() + " the base dir -->>" + basDir);
            byte[] buf = new byte[2048];
            int len;
            InputStream is = new BufferedInputStream(new FileInputStream(file));
            zipOutputSteam.putNextEntry(new ZipEntry(basDir + file.getName()));
            while ((len = is.read(buf)) != -1) {
                zipOutputSteam.write(buf, 0, len);
            }
            is.close();
        } else {
            Log.i("ZipHelper","the file is dir name -->>" + file.getName() + " the baseDir-->>>" + basDir);
            // Subdirectories extend the prefix, for example "docs/" becomes "docs/img/". Files
            // here keep the current prefix, which basDir222 holds unchanged. A directory with no
            // files produces no entry at all.
            File[] folder = file.listFiles();
            for (File f : folder) {
                if(f == null){
                    continue;
                }
                if (f.isDirectory()) {
                    String subDir = basDir + f.getName() + File.separator;
                    Log.i("ZipHelper","basDir111-->>" + subDir);
                    addFileToZip(zipOutputSteam, f, subDir);
                } else {
                    Log.i("ZipHelper","basDir222-->>" + basDir222);
                    addFileToZip(zipOutputSteam, f, basDir222);
                }
            }
        }
    }

    /**
     * Extracts every entry into decompressPath and returns either the folder of the first
     * directory entry or decompressPath itself.
     */
    public static String unzip(String zipFilePath, String decompressPath) throws IOException {
        String cacheDir  = decompressPath;
        // Before extracting, removes a folder named after the archive without its last four
        // characters. For example, "/a/pack.zip" with "/c/" deletes "/c/pack", while the entries
        // are still written under "/c/".
        decompressPath += zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1, zipFilePath.length() - 4);
        deleteDir(decompressPath);
        BufferedInputStream bis;
        // Entry names are decoded as GBK.
        ZipFile zipFile = new ZipFile(zipFilePath,"GBK");
        Enumeration e = zipFile.getEntries();
        org.apache.tools.zip.ZipEntry zipEntry;
        String lastUnzippedPath = "";
        while (e.hasMoreElements()) {
            zipEntry = (org.apache.tools.zip.ZipEntry) e.nextElement();
            String zipEntryName = zipEntry.getName();
            //destination path
            String entryPath = cacheDir + "/" + zipEntryName;
            // Stops at the first entry whose resolved path leaves cacheDir, closing the archive
            // and throwing. Entries already written stay on disk.
            if (!isInsideDir(cacheDir, entryPath)) {
                zipFile.close();
                throw new IOException("Entry is outside of the target dir: " + zipEntryName);
            }
            if (zipEntry.isDirectory()) {
                File folder = new File(entryPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Only the first directory entry is remembered, as its top-level segment with a
                // trailing slash: "pack/img/" gives "pack/".
                if (TextUtils.isEmpty(lastUnzippedPath)) {
                    lastUnzippedPath = zipEntryName.substring(0, zipEntryName.indexOf("/") + 1);
                }
            } else {
                // Parent folders are created here as well, because a file entry may have no
                // directory entry of its own, or may come before it.
                String unzipPath = entryPath.substring(0, entryPath.lastIndexOf("/"));
                File unzipDir = new File(unzipPath);
                if (!unzipDir.exists()) {
                    unzipDir.mkdirs();
                }

                //write file
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheDir + "/" + zipEntryName));
                bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                byte[] buffer = new byte[1024];
                int readCount = bis.read(buffer);
                while (readCount != -1) {
                    bos.write(buffer, 0, readCount);
                    readCount = bis.read(buffer);
                }
                bos.close();
            }
        }
        zipFile.close();
        // If the archive has no directory entries, the caller gets cacheDir back.
        if (!TextUtils.isEmpty(lastUnzippedPath)){
            return cacheDir + "/" + lastUnzippedPath;
        }
        return cacheDir;
    }

    /**
     * Resolves both paths canonically, so ".." and symlinks are followed first. A separator is
     * added to the prefix so that "/c2/x" does not count as inside "/c". For example,
     * "/c/../etc/x" resolves to "/etc/x" and fails the check.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String basePath = new File(baseDir + "/").getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Empties the folder, then deletes the folder itself. A missing path does nothing, and any
     * exception is printed rather than thrown.
     */
    public static void deleteDir(String path) {
        try {
            clearDirectory(path);
            File dir_path = new File(path.toString());
            dir_path.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively deletes the contents of filePath but keeps the folder itself. It returns false
     * if the path is missing or is not a directory, and returns true only when at least one
     * subdirectory was removed.
     */
    public static boolean clearDirectory(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (filePath.endsWith(File.separator)) {
                temp = new File(filePath + tempList[i]);
            } else {
                temp = new File(filePath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                clearDirectory(filePath + "/" + tempList[i]);//先删除文件夹里面的文件
                deleteDir(filePath + "/" + tempList[i]);//再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Collects the absolute paths of all regular files below path, depth first, in the order
     * listFiles gives them. A missing or unlistable path yields an empty list.
     */
    public static List<String> listFilePaths(String path){
        List<String> paths = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            File[] fileArray = file.listFiles();
            if (fileArray == null) {
                return paths;
            }
            for (File temp : fileArray) {
                if (temp.isFile()) {
                    paths.add(temp.getAbsolutePath());
                } else if (temp.isDirectory()) {// 如果是文件夹，递归查询文件
                    paths.addAll(listFilePaths(temp.getAbsolutePath()));
                }
            }
        }
        return paths;
    }

    /**
     * Builds a Single that unzips, lists and sorts on subscription. The method-level lock only
     * covers building the Single, not the extraction itself.
     */
    public static synchronized Single<List<String>> unzipAndSortFiles(final String zipFilePath, final String decompressPath, final Context context){
        return Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(SingleEmitter<List<String>> emitter) {
                try {
                    // Subscriptions that share the same context object run their extraction one at
                    // a time.
                    synchronized (context){
                        List<String> paths = ZipHelper.listFilePaths(ZipHelper.unzip(zipFilePath,decompressPath));
                        if (paths == null || paths.isEmpty()){
                            emitter.onError(new Throwable("发生异常"));
                        }
                        // Orders paths by the integer before the first "_" in the file name. For
                        // example, "/x/10_b.png" vs "/x/2_a.png" compares 10 with 2, so 2_a comes
                        // first, where plain string order would put 10_b first.
                        Collections.sort(paths, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareIndexPrefix((String) o1,(String) o2);
                                    }

                                    public int compareIndexPrefix(String t1, String t2){
                                        int res = 0;
                                        try{
                                            String temp1 = t1.substring(t1.lastIndexOf("/")+1);
                                            String temp2 = t2.substring(t2.lastIndexOf("/")+1);
                                            int t1Index = Integer.parseInt(temp1.substring(0,temp1.indexOf("_")));
                                            int t2Index = Integer.parseInt(temp2.substring(0,temp2.indexOf("_")));
                                            if (t1Index > t2Index){
                                                res = 1;
                                            } else if (t1Index==t2Index){
                                                res = 0;
                                            } else {
                                                res = -1;
                                            }
                                        } catch (Exception ignored){
                                        }
                                        // Names without a parsable prefix compare as equal.
                                        // Because Collections.sort is stable, such names keep
                                        // their listing order.
                                        return res;
                                    }
                                });
                        emitter.onSuccess(paths);
                    }
                } catch (Exception e){
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Does the same unzip, list and sort as unzipAndSortFiles, without the context lock, and wraps
     * the sorted paths with kid in a ZipModel.
     */
    public static synchronized Single<ZipModel> unzipToModel(final String zipFilePath, final String decompressPath, final String kid){
        return Single.create(new SingleOnSubscribe<ZipModel>() {
            @Override
            public void subscribe(SingleEmitter<ZipModel> emitter) {
                try {
                    ZipModel model = new ZipModel();
                    List<String> paths = ZipHelper.listFilePaths(ZipHelper.unzip(zipFilePath,decompressPath));
                    if (paths == null || paths.isEmpty()){
                        emitter.onError(new Throwable("发生异常"));
                    }
                    Collections.sort(paths, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareIndexPrefix((String) o1,(String) o2);
                        }

                        public int compareIndexPrefix(String t1, String t2){
                            int res = 0;
                            try{
                                String temp1 = t1.substring(t1.lastIndexOf("/")+1);
                                String temp2 = t2.substring(t2.lastIndexOf("/")+1);
                                int t1Index = Integer.parseInt(temp1.substring(0,temp1.indexOf("_")));
                                int t2Index = Integer.parseInt(temp2.substring(0,temp2.indexOf("_")));
                                if (t1Index > t2Index){
                                    res = 1;
                                } else if (t1Index==t2Index){
                                    res = 0;
                                } else {
                                    res = -1;
                                }
                            } catch (Exception ignored){
                            }
                            return res;
                        }
                    });
                    model.setKid(kid);
                    model.setList(paths);
                    emitter.onSuccess(model);
                } catch (Exception e){
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 复制单个文件
     *
     * @param oldFile 原文件
     * @param newFile 复制后的文件
     * @return boolean
     */
    public static boolean copyFile( File oldFile,File newFile) throws IOException {
            // Returns false without copying when either side is a directory. Otherwise it
            // overwrites newFile byte for byte, and read or write failures propagate as
            // IOException.
            if (oldFile.isDirectory() || newFile.isDirectory()){
                return false;
            }
            FileInputStream in = new FileInputStream(oldFile);
            FileOutputStream out = new FileOutputStream(newFile);

            byte[] buffer=new byte[1024];
            int i=0;
            while((i=in.read(buffer))!=-1){
            out.write(buffer, 0, i);
            }
            out.flush();
            out.close();
            in.close();

            return true;
    }
}
