/*
 * Previews a list of image paths in a paged viewer with a "正在预览(n/total)" counter, and lets the
 * user delete the shown image or pick more through PhotoPicker, up to maxPhotoCount in total. The
 * photos list is shared by the adapter, the counter text, both click branches and getPhotos, so
 * edits made here are seen by whoever reads getPhotos. currentIndex follows the page listener and
 * chooses which entry a delete removes. The adapter reports every page as changed, so each
 * notifyDataSetChanged rebuilds the pages from the current list. Arguments must come from
 * newInstance, and the back listener must be set before a delete can happen on an empty list.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnResultListener;

import java.util.ArrayList;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.HackyViewPager;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.widget.PhotoView;

/**
 * 备课，自建题卡图片显示类
 */

public class TeachingPhotoShowFragment extends BaseFragment implements View.OnClickListener {

    private TextView deleteView;
    private TextView previewText;
    private TextView addView;
    private HackyViewPager viewPager;
    /**
     * Paths shown by the pager; delete and add change this list in place rather than replacing it.
     */
    private ArrayList<String> photos;
    /**
     * Zero-based index of the page on screen, written by onPageSelected and used as the index to
     * remove.
     */
    private int currentIndex = 0;
    /**
     * Total cap: the add picker requests maxPhotoCount minus the current size, e.g. 9 - 4 = 5
     * more.
     */
    private int maxPhotoCount = 9;//限制选择的图片的数量
    private int sourceType;//来源界面，为1时不可以添加图片

    private OnBackPressListener backPressListener;
    private SamplePagerAdapter pagerAdapter;

    public TeachingPhotoShowFragment() {
    }

    /**
     * photos must be non-null, because initData calls size() on it without a check.
     */
    public static TeachingPhotoShowFragment newInstance(ArrayList<String> photos, int from) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("photos", photos);
        bundle.putInt("from", from);
        TeachingPhotoShowFragment fragment = new TeachingPhotoShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_photo_show;
    }

    @Override
    public void initView(View view) {
        deleteView = findView(view, R.id.delete_this_photo_tv);
        previewText = findView(view, R.id.preview_photo_tv);
        addView = findView(view, R.id.add_photo_tv);
        viewPager = findView(view, R.id.question_card_photo_view_pager);
    }

    @Override
    public void initData() {
        photos = getArguments().getStringArrayList("photos");
        // Defaults to 0 when absent, which keeps the add button visible.
        sourceType = getArguments().getInt("from", 0);
        deleteView.setOnClickListener(this);
        addView.setOnClickListener(this);
        for (int i = 0; i < photos.size(); i++) {
            Logger.log(photos.get(i));
        }
        if (sourceType == 1){
            addView.setVisibility(View.INVISIBLE);
        }
        // The counter is one-based, so with three photos it starts as 正在预览(1/3).
        previewText.setText(String.format("正在预览(%1$s/%2$s)", 1, photos.size()));
        int[] screenSize = DisplayUtil.getScreenSize(getActivity());
        // Pager width is three fifths of the screen width, e.g. 1080 * 3 / 5 = 648 px; its height
        // is the screen height minus the pixel value DisplayUtil returns for 148.
        int width = screenSize[0] * 3 / 5;
        int height = screenSize[1] - DisplayUtil.dpToPx(getActivity(), 148);
        // The cast requires the pager's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);
        // The adapter is stored in a field so the delete and add handlers can call
        // notifyDataSetChanged on it.
        viewPager.setAdapter(pagerAdapter = new SamplePagerAdapter());
        viewPager.setCurrentItem(0);
        // ViewPager raises values below 1 to its default of 1, so neighbouring pages are still
        // created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setVerticalFadingEdgeEnabled(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentIndex in step with the visible page makes a delete remove the
                // image the user is looking at.
                currentIndex = position;
                previewText.setText(String.format("正在预览(%1$s/%2$s)", position + 1, photos.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * 获取图片列表
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.delete_this_photo_tv) {
            // With nothing left to delete, the press calls onBack instead; the listener must have
            // been set through setOnBackPressListener.
            if (photos.size() == 0) {
                backPressListener.onBack();
            } else {
                // Removing by index shifts the later photos down by one; the notify that follows
                // rebuilds every page because getItemPosition returns POSITION_NONE.
                photos.remove(currentIndex);
                pagerAdapter.notifyDataSetChanged();

                // Once the last photo is gone the counter reads 0/0, and the next delete press
                // takes the onBack branch.
                if (photos.size() == 0) {
                    previewText.setText(String.format("正在预览(%1$s/%2$s)", 0, photos.size()));
                } else {
                    // The counter reuses currentIndex, e.g. deleting page 2 of 5 shows 2/4 with
                    // the next photo now in that slot.
                    previewText.setText(String.format("正在预览(%1$s/%2$s)", currentIndex + 1, photos.size()));
                }

            }
        } else if (i == R.id.add_photo_tv) {
            // The limit shrinks as photos grow, e.g. 6 photos leave at most 3 to pick.
            PhotoPicker.with(getActivity()).type("photo").maxCount(maxPhotoCount - photos.size()).c(false).d(true).shareEnabled(false).videoEnabled(false)
                    .start(new OnResultListener() {
                        @Override
                        public void onPhotos(ArrayList<String> photoas) {
                            // Picks are appended at the end, so the page on screen and
                            // currentIndex stay the same and only the total in the counter grows.
                            for (int i = 0; i < photoas.size(); i++) {
                                photos.add(photoas.get(i));
                            }

                            pagerAdapter.notifyDataSetChanged();
                            previewText.setText(String.format("正在预览(%1$s/%2$s)", currentIndex + 1, photos.size()));

                        }
                    });

        }
    }

    /**
     * ViewPager 适配器
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the live list, so additions and removals appear after
            // notifyDataSetChanged.
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One new PhotoView per page, sized from the pager's layout params that initData set.
            PhotoView photoView = new PhotoView(getActivity());
            container.addView(photoView, container.getLayoutParams().width,
                    container.getLayoutParams().height);
            // An empty path leaves the page blank; other paths are passed through
            // DisplayUtil.getImageUrl before loading.
            if (!TextUtils.isEmpty(photos.get(position))) {

                photoView.setImageUri(DisplayUtil.getImageUrl(container.getContext(),
                        photos.get(position)), photoView.getLayoutParams().width, photoView.getLayoutParams().height);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone forces all pages to be recreated on notify, which keeps
            // them matched to shifted positions after a delete.
            return POSITION_NONE;
        }
    }

    /**
     * The host sets this callback; it is used only when delete is pressed with no photos left.
     */
    public void setOnBackPressListener(OnBackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * 返回activity接口
     */
    public interface OnBackPressListener {
        void onBack();
    }
}
