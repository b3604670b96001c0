/*
 * Shows four full-screen guide images in a ViewPager with a fade-and-shrink transition. initView
 * wires the start button, which opens region selection and finishes the guide. initData creates
 * the images once and hands that same list to NormalPagerAdapter, which adds and removes those
 * views as pages. A scroll listener shows the start button only while the last image is the
 * leftmost visible page.
 */
package cn.fentalia.mainmodule.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fentalia.mainmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;

@Route(path = "/main/K12GuideActivity")
public class K12GuideActivity extends BaseActivity {
    private ViewPager pager;
    private ImageView startButton;
    private NormalPagerAdapter adapter;
    /**
     * These views are reused for the activity's lifetime. Because a view can have only one parent,
     * destroyItem must remove a page before it can be added again.
     */
    private List<ImageView> guideImages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_k12_guide_layout;
    }

    @Override
    public void initView() {
        pager = findView(R.id.viewPager);
        startButton = findView(R.id.k12_start_app);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegionSelectActivity.class);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        addGuideImages();
        setupPager();
    }

    private void addGuideImages() {
        ImageView ima_one = new ImageView(this);
        ima_one.setBackgroundResource(R.mipmap.k12_guide_1);

        ImageView ima_two = new ImageView(this);
        ima_two.setBackgroundResource(R.mipmap.k12_guide_2);

        ImageView ima_three = new ImageView(this);
        ima_three.setBackgroundResource(R.mipmap.k12_guide_3);

        ImageView ima_four = new ImageView(this);
        ima_four.setBackgroundResource(R.mipmap.k12_guide_4);

        guideImages.add(ima_one);
        guideImages.add(ima_two);
        guideImages.add(ima_three);
        guideImages.add(ima_four);
    }

    private void setupPager() {
        adapter = new NormalPagerAdapter(guideImages);
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();

                // position is the page's offset from the current page: -1 is one page width to the
                // left, 0 is centred and 1 is one width to the right.
                if (position < -1) {
                    page.setAlpha(0);

                } else if (position <= 0) {
                    page.setAlpha(1);
                    page.setTranslationX(0);
                    page.setScaleX(1);
                    page.setScaleY(1);

                } else if (position <= 1) {
                    page.setAlpha(1 - position);
                    page.setTranslationX(pageWidth * -position);

                    float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);

                } else {
                    page.setAlpha(0);
                }

            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page. With four images the button shows only
                // when it is 3, and dragging back from the last page makes it 2, which hides the
                // button again.
                if (position == guideImages.size() - 1) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * A pager adapter whose pages are the given views themselves. instantiateItem returns the
     * view, so isViewFromObject can compare it directly.
     */
    public class NormalPagerAdapter extends PagerAdapter {
        private List<ImageView> images;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return addPage(container, position);
        }

        public NormalPagerAdapter(List<ImageView> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);

        }

        /**
         * Adds the view for this position to the container and returns it as the page's key
         * object.
         */
        public ImageView addPage(ViewGroup container, int position) {
            container.addView(images.get(position));
            return images.get(position);
        }
    }
}
