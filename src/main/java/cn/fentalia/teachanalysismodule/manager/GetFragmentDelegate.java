/*
 * Supplies this module's UI through IViewDelegate. getFragment builds a fresh
 * AnalysisIndexFragment whatever the tag, and getView always returns null, so no plain View is
 * offered.
 */
package cn.fentalia.teachanalysismodule.manager;

import android.support.annotation.Keep;
import android.view.View;

import cn.fentalia.teachanalysismodule.fragment.AnalysisIndexFragment;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.base.IViewDelegate;

@Keep
public class GetFragmentDelegate implements IViewDelegate {

    @Override
    public BaseFragment getFragment(String tag) {

        return AnalysisIndexFragment.newInstance();
    }

    @Override
    public View getView(String tag) {

        return null;
    }
}
