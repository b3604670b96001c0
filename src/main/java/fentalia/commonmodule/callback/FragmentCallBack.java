/*
 * Declares an empty interface in the callback package, with no methods.
 */
package fentalia.commonmodule.callback;

public interface FragmentCallBack {

}
