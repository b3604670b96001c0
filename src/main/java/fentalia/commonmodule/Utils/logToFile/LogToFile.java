/*
 * Appends timestamped log lines to one file per local day in the directory FileHelper.getLogDir()
 * returns, and init() deletes plain files there last modified more than KEEP_DAYS ago. Both
 * methods are static synchronized on the class, so lines from different threads do not interleave
 * and cleanup cannot run during a write.
 */
package fentalia.commonmodule.Utils.logToFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fentalia.commonmodule.Utils.FileHelper;

/**
 * 把日志（socket 收发、上传结果）写入文件：日志目录下每天一个文件，保留 7 天
 */
public class LogToFile {

    private static final long KEEP_DAYS = 7;

    /**
     * 准备日志目录，删除过期的日志文件
     */
    public static synchronized void init() {
        // listFiles returns null when the directory is missing or unreadable; cleanup is then
        // skipped.
        File[] files = FileHelper.getInstance().getLogDir().listFiles();
        if (files == null) {
            return;
        }
        // 7 days is 604,800,000 ms; KEEP_DAYS is long, so the product is computed in long and
        // cannot overflow int.
        long expired = System.currentTimeMillis() - KEEP_DAYS * 24 * 60 * 60 * 1000;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < expired) {
                file.delete();
            }
        }
    }

    /**
     * @param tag       命令或事件
     * @param msg       内容
     * @param direction "发送"、"接收" 或空
     */
    public static synchronized void write(String tag, String msg, String direction) {
        Date now = new Date();
        // The name follows yyyy-MM-dd.log from the current local date, so a new file starts at
        // local midnight; the same Date feeds the line's time, so file and timestamp always agree.
        File file = new File(FileHelper.getInstance().getLogDir(),
                new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now) + ".log");
        // A null direction prints as [null] through string concatenation, and msg is written as
        // is, so embedded newlines split one entry over several lines.
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now)
                + " [" + direction + "] " + tag + ": " + msg + "\n";
        Writer writer = null;
        try {
            // Opened in append mode with explicit UTF-8 and closed after each line, so every call
            // reopens the file; I/O errors are only printed, never thrown to the caller.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
