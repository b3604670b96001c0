/*
 * Builds a tabbed browser of local files with four tabs (文档, 视频, 音频, 图片), each backed by a
 * TeachingLocalFileListFragment that gets a numeric code and a MIME type list from LocalFileTools.
 * initData fills the titles first, then the tabs and child pages, then the pager adapter, because
 * later steps read the earlier lists. The adapter reads titles and pages by the same position, so
 * list position is what ties a title to its page.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.LocalFileTools;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.widget.IconTextView;

/**
 * 本地文件管理
 */

public class TeachingFileManagerFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private K12ViewPagerAdapter pagerAdapter;
    /**
     * Tab captions in display order; entry i must describe the page at fragments index i, since
     * getTitle and createFragment both index by the same pager position.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Child pages in tab order; initTabs only appends, while initTitles clears its own list first.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private IconTextView backButton;

    public TeachingFileManagerFragment() {
    }

    public static TeachingFileManagerFragment newInstance() {
        TeachingFileManagerFragment fragment = new TeachingFileManagerFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_file_manager_layout;
    }

    @Override
    public void initView(View view) {
        tabLayout = findView(view, R.id.tablayout);
        viewPager = findView(view, R.id.viewPager);
        backButton = findView(view, R.id.normal_topbar_back);
    }


    @Override
    public void initData() {
        backButton.setVisibility(View.GONE);
        dismissProgressDialog();
        // Titles must exist before initTabs, which loops over them to add one tab per caption.
        initTitles();
        initTabs();
        // Any exception thrown while building the pager is printed, and the steps after the
        // failing call are skipped.
        try {
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTabs() {
        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }

        // The codes are added as 4, 2, 3, 1, paired with document, video, audio and image MIME
        // lists, so that their order matches the caption order "文档", "视频", "音频", "图片".
        fragments.add(TeachingLocalFileListFragment.newInstance(4,
                LocalFileTools.documentMimeTypes));
        fragments.add(TeachingLocalFileListFragment.newInstance(2,
                LocalFileTools.videoMimeTypes));
        fragments.add(TeachingLocalFileListFragment.newInstance(3,
                LocalFileTools.audioMimeTypes));
        fragments.add(TeachingLocalFileListFragment.newInstance(1, LocalFileTools.imageMimeTypes));

    }

    private void initTitles() {
        tabTitles.clear();
        tabTitles.add("文档");
        tabTitles.add("视频");
        tabTitles.add("音频");
        tabTitles.add("图片");
    }

    private void setupViewPager() {
        pagerAdapter = new K12ViewPagerAdapter(getChildFragmentManager(), viewPager) {
            @Override
            public CharSequence getTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }

            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With the limit equal to the page count (4), every page is kept alive, so switching tabs
        // does not rebuild the file lists.
        viewPager.setOffscreenPageLimit(fragments.size());
        CommUtils.adjustTabLayout(getActivity(), tabLayout);
    }


}
