/*
 * Holds a download's byte counts and turns them into a whole percentage on demand.
 */
package com.misano.rxdownload.entity;

/**
 * 下载进度：已下载字节数 / 总字节数
 */
public class DownloadStatus {

    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /** 百分比 0..100；总大小未知时为 0 */
    public long getPercentNumber() {
        // Integer division truncates, e.g. 1 of 3 bytes gives 100 / 3 = 33; a total of 0 or less
        // returns 0 instead of dividing.
        return totalSize <= 0 ? 0 : downloadSize * 100 / totalSize;
    }
}
