/*
 * Declares a utility class whose body holds no fields or methods.
 */
package fentalia.commonmodule.Utils;

public class IpUtils {
}
