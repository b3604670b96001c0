/*
 * Supplies the resource library home screen through IViewDelegate: each getFragment call returns a
 * new ResourceIndexFragment, ignoring params, and getView returns null.
 */
package cn.fentalia.downloadmodule.manager;

import android.support.annotation.Keep;
import android.view.View;

import cn.fentalia.downloadmodule.fragment.ResourceIndexFragment;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.base.IViewDelegate;

@Keep
public class GetFragmentDelegate implements IViewDelegate {

    @Override
    public BaseFragment getFragment(String params) {
        return ResourceIndexFragment.newInstance();
    }

    @Override
    public View getView(String params) {
        return null;
    }
}
