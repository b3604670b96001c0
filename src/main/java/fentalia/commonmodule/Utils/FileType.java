/*
 * Declares an empty class with no fields or methods.
 */
package fentalia.commonmodule.Utils;

public class FileType {
}
