/*
 * Feeds fragment pages to a ViewPager through FragmentStatePagerAdapter and leaves page creation,
 * count and titles to abstract methods. notifyDataSetChanged forces every current page to be
 * rebuilt. It first sets a count of POSITION_NONE answers, then removes fragments from the
 * manager, and only then lets the pager refresh.
 */
package fentalia.commonmodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.List;

public abstract class K12ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ViewPager viewPager;
    /**
     * Number of upcoming getItemPosition calls that must still answer POSITION_NONE.
     */
    private int forceRefreshCount =0;
    private FragmentManager fragmentManager;

    public K12ViewPagerAdapter(FragmentManager fm,ViewPager viewPager) {
        super(fm);
        this.viewPager =viewPager;
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public abstract Fragment createFragment(int position);

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public int getItemPosition(Object object) {
        int result;
        // With 3 pages, the first 3 calls after notifyDataSetChanged return POSITION_NONE, so the
        // pager destroys and recreates those pages; later calls use the superclass answer.
        if(forceRefreshCount > 0){
            --forceRefreshCount;
            result=POSITION_NONE;
        }else{
            result=super.getItemPosition(object);
        }
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public abstract int getPageCount();

    public abstract CharSequence getTitle(int postion);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void notifyDataSetChanged() {
        // The count must be set before super.notifyDataSetChanged, because that call is what
        // triggers the getItemPosition calls.
        forceRefreshCount = getPageCount();
        clearFragments();
        super.notifyDataSetChanged();
    }

    /**
     * 移除 FragmentManager 中已添加的所有 fragment，使刷新后的页面重新创建
     */
    public void clearFragments(){
        // Skipped until the pager has an adapter. Every fragment the manager lists is removed, not
        // only this pager's pages, and commit schedules the removal rather than running it at
        // once.
        if(viewPager.getAdapter() != null){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            List<Fragment> fragments = fragmentManager.getFragments();
            if(fragments != null){
                if(fragments.size() > 0){
                    for(int i =0;i<fragments.size();i++){
                        ft.remove(fragments.get(i));
                    }
                }
            }
            ft.commit();
        }

    }
}
