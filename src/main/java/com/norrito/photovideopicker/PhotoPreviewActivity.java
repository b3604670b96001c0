/*
 * Full-screen image pager that reads a list of local paths or URLs from the Intent, builds a
 * DragPhotoView page for each index the pager asks for, and opens at the requested index. initData
 * relies on viewPager having been looked up in initViews. The adapter reads the files field on
 * every call, so the list must be set before the adapter is attached.
 */
package com.norrito.photovideopicker;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norrito.photovideopicker.base.PickerBaseActivity;
import com.norrito.photovideopicker.view.DragPhotoView;
import com.norrito.photovideopicker.view.PhotoViewPager;

import java.util.ArrayList;

/**
 * 图片预览：KEY_FILES 为本地路径或网址，从 KEY_POSITION 张开始左右翻看，向下拖动退出
 */
public class PhotoPreviewActivity extends PickerBaseActivity {
    public static final String KEY_FILES = "KEY_FILES";
    public static final String KEY_POSITION = "KEY_POSITION";

    private PhotoViewPager viewPager;
    private ArrayList<String> files;

    @Override
    public int getLayoutId() {
        return R.layout.picker_activity_photo_preview;
    }

    @Override
    public void initViews() {
        viewPager = findView(R.id.picker_view_pager);
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        files = getIntent().getStringArrayListExtra(KEY_FILES);
        // A missing extra becomes an empty list, so the adapter reports zero pages instead of
        // failing on null.
        if (files == null) {
            files = new ArrayList<>();
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                DragPhotoView photoView = new DragPhotoView(PhotoPreviewActivity.this);
                String file = files.get(position);
                photoView.setImageUri(file.contains("://") ? file : "file://" + file);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Drops the page view once the pager no longer keeps it.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so there are pages to jump to; ViewPager clamps an index beyond
        // the last page to the last one.
        viewPager.setCurrentItem(getIntent().getIntExtra(KEY_POSITION, 0));
    }
}
