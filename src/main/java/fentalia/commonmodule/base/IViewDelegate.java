/*
 * Declares lookups that return a View or a BaseFragment for a string tag.
 */
package fentalia.commonmodule.base;

import android.view.View;

import fentalia.commonmodule.BaseFragment;

@NotProguard
public interface IViewDelegate {

     View getView(String tag);

     BaseFragment getFragment(String tag);
}
