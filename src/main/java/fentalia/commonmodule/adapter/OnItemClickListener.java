/*
 * Declares an empty interface in the adapter package, with no methods.
 */
package fentalia.commonmodule.adapter;

public interface OnItemClickListener
{
}
