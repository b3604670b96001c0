/*
 * Declares an interface that has no methods.
 */
package fentalia.commonmodule.Utils.download_apk;

public interface InstallApkInterface {
}
