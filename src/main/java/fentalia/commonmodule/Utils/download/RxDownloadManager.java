/*
 * Declares an empty class with no fields or methods.
 */
package fentalia.commonmodule.Utils.download;

public class RxDownloadManager {
}
