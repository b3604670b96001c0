/*
 * Declares an empty utility class with no fields or methods.
 */
package fentalia.commonmodule.Utils;

public class PcHostUtils {
}
