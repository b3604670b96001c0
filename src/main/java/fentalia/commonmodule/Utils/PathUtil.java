package fentalia.commonmodule.Utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import fentalia.commonmodule.BaseApplication;

/**
 * Singleton that resolves app-private and shared external storage directories and formats file
 * sizes.
 */
public class PathUtil {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PathName {
    }

    private static class MemoryConstants {

        @Retention(RetentionPolicy.SOURCE)
        public @interface Unit {
        }

    }

    private static PathUtil instance = null;
    private static String folderName = "k12cloud_smart_teacher";

    public static PathUtil getInstance() {
        // The null check and the creation both run under the class lock, so concurrent first
        // callers share one instance.
        synchronized (PathUtil.class) {
            if (instance == null) {
                instance = new PathUtil();
            }
        }

        return instance;
    }

    /**
     * Return External files path
     *
     * @return String pathUri
     */
    public String getExternalFilesPath() {
        // Null when external storage is not mounted.
        if (isExternalStorageMounted()) {
            File file = BaseApplication.getInstance().getExternalFilesDir(folderName);
            return file.getAbsolutePath();
        }

        return null;
    }

    /**
     * external storage root path
     *
     * @return external storage root path
     */
    private String getExternalStoragePath() {
        String path = null;
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        return path;
    }

    /**
     * is Mounted
     *
     * @return mark
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * folder file
     *
     * @param folder folder file(type.resource.lib.log.cache) eg. /exam/lib etc
     * @param name   file name. eg.lib.so
     * @return File
     */
    public File getFile(String folder, String name) {
        // Folder and name are joined with no separator, so one of them must carry the "/", e.g.
        // "/exam/lib" + "/lib.so".
        String path = folder + name;
        // The joined path is created as a directory by ensureFile, and no .nomedia file is
        // written.
        return ensureFile(path, false);
    }

    /**
     * Gets the directory path.
     *
     * @return Root catalog
     */
    public String getAppRootPath() {
        // folderName is appended a second time, e.g.
        // ".../files/k12cloud_smart_teacher/k12cloud_smart_teacher".
        String dir = getExternalFilesPath() + "/" + folderName;
        return dir;
    }

    /**
     * Directory under the application's external files directory
     *
     * @param folder sub folder appended to the external files path
     * @return the directory, or null on failure
     */
    public File getAppFile(String folder, boolean isNeedNoMedia) {
        // folder must start with "/" because it is appended directly to the external files path.
        String path = getExternalFilesPath() + folder;//eg. /exam/config
        return ensureFile(path, isNeedNoMedia);
    }

    /**
     * General Directory
     *
     * @param folder eg. /Pictures
     * @return StorageFile
     */
    public File getStorageFile(String folder, boolean isNeedNoMedia) {
        String path = getExternalStoragePath() + folder; // eg. /Pictures
        return ensureFile(path, isNeedNoMedia);
    }

    /**
     * Creates the path and its parents as directories. With isNeedNoMedia it also adds an empty
     * ".nomedia" file, which the Android media scanner treats as a marker to skip the folder. A
     * failure on ".nomedia" is only logged and the directory is still returned. Any other
     * exception returns null.
     */
    private File ensureFile(String path, boolean isNeedNoMedia) {
        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            if (isNeedNoMedia) {
                File fileNoMedia = null;
                try {
                    fileNoMedia = new File(path, ".nomedia");
                    if (!fileNoMedia.exists()) {
                        fileNoMedia.createNewFile();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            file = null;
        }

        return file;
    }

    /**
     * get the file size content/file path
     *
     * @param filePath file path
     * @return string filesize
     */
    public String getFileSizeText(String filePath) {
        // Returns an empty string for an empty path, a missing file or a directory.
        String fileSize = "";
        if (TextUtils.isEmpty(filePath)) {
            return fileSize;
        }

        File f = new File(filePath);
        long fileLength = getFileLength(f);
        if (fileLength == -1) {
            return fileSize;
        }

        return formatFileSize(fileLength);
    }

    /**
     * Return the calculated file size
     *
     * @param size The size.
     * @return the file size
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(final long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        // A negative size returns a message instead of a size.
        if (size < 0) {
            return "shouldn't be less than zero!";
        } else if (size < kb) {
            // The unit steps are powers of 1024 and the output has two decimals in the default
            // locale. For example, 2047 bytes gives 2047/1024 = 1.99902, plus 0.0005 is 1.99952,
            // shown as "2.00KB".
            return String.format("%.2fB", (double) size + 0.0005);
        } else if (size < mb) {
            return String.format("%.2fKB", (double) size / kb + 0.0005);
        } else if (size < gb) {
            return String.format("%.2fMB", (double) size / mb + 0.0005);
        } else {
            return String.format("%.2fGB", (double) size / gb + 0.0005);
        }
    }

    /**
     * Return the size of the file.
     * <p>if file does not exist or is a directory, return -1</p>
     *
     * @param file The file.
     * @return the size of file
     */
    private long getFileLength(final File file) {
        // Returns -1, not 0, for a directory or a missing file, so an empty file stays
        // distinguishable.
        if (!file.isFile()) {
            return -1;
        }
        return file.length();
    }

    public boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        return file != null && file.isFile() && file.exists();
    }

    /**
     * Children are deleted before their directory because File.delete does not remove a non-empty
     * directory. A null listFiles result is handled like an empty directory.
     */
    public void deleteRecursively(String directory) {
        File f = new File(directory);
        if (f.exists() && f.isFile()) {
            f.delete();
        }

        if (f.isDirectory()) {
            File[] folderFiles = f.listFiles();
            if (folderFiles == null || folderFiles.length == 0) {
                f.delete();
                return;
            }

            if (folderFiles != null) {
                for (File file : folderFiles) {
                    deleteRecursively(file.toString());
                }
            }
            f.delete();
        }
    }

}
