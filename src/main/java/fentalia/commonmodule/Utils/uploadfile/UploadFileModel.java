/*
 * Declares an empty class with no fields or methods.
 */
package fentalia.commonmodule.Utils.uploadfile;

public class UploadFileModel {
}
