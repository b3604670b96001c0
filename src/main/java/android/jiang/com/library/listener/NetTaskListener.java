/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package android.jiang.com.library.listener;

public interface NetTaskListener {

}
