/*
 * Declares an empty class with no fields or methods.
 */
package fentalia.commonmodule.common;

public class FragmentRouter {

}
