/*
 * Full-screen pager that previews a list of images, from local paths or URLs, and downloads the
 * current one into the app's image directory. initData fills photoPaths and position either from
 * the intent extras "files" and "position", or from the query of a "k12tob" link when the intent
 * has both a scheme and a data string. It then sets up the pager, the counter in the title and the
 * download button. The adapter builds one zoomable SubsamplingScaleImageView per page: paths
 * starting with "http" load through loadNetPhoto on an IO thread, and other paths load as file
 * URIs. position is shared by the page listener and downloadPhoto, so a download targets the page
 * currently shown.
 */
package cn.fentalia.downloadmodule.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fentalia.downloadmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.HackyViewPager;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.widget.IconTextView;

@Route(path = "/down/PhotoPreviewActivity")
public class PhotoPreviewActivity extends BaseActivity {

    private IconTextView backButton;
    private HackyViewPager viewPager;
    private TextView titleView;
    private TextView downloadView;
    private ArrayList<String> photoPaths;
    private int position;
    /**
     * Format string from resources that takes the 1-based current index and the total count.
     */
    private String countFormat;
    /**
     * Created on the first download and reused afterwards.
     */
    private DownLoadHelper downloadHelper;

    @Override
    public int getLayoutId() {
        return R.layout.down_activity_photoview;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.photo_pager_topbar_left);
        viewPager = (HackyViewPager) findView(R.id.photo_view_pager);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        downloadView = (TextView) findView(R.id.normal_topbar_download_tv);
    }

    @Override
    public void initData() {
        countFormat = getResources().getString(R.string.pic_count);
        //通过scheme识别跳转来源
        Intent intentService = getIntent();
        String intentVale = intentService.getScheme();
        //来自K12的协议来拿到图片地址
        String kParse = getIntent().getDataString();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Falls back to the intent extras when either the scheme or the data string is null or
        // empty.
        if (TextUtils.isEmpty(intentVale) || TextUtils.isEmpty(kParse)) {
            photoPaths = getIntent().getStringArrayListExtra("files");
            position = getIntent().getIntExtra("position", 0);
            // Takes the text after the last dot, so "a/b.gif" gives "gif"; the comparison is
            // case-sensitive.
            String suffixGif = photoPaths.get(position).substring(photoPaths.get(position).lastIndexOf(".") + 1, photoPaths.get(position).length());
            if (suffixGif.equals("gif")) {
                showToast("暂不支持预览GIF动图");
                // Returning here skips the adapter, the counter and the download listener, so
                // nothing is shown.
                return;
            }
        } else {
            if (intentVale.equals("k12tob")) {
                List<String> tkInfo;
                // The query holds the image paths followed by a 1-based index, all separated by
                // "&". For example, "a.jpg&b.jpg&2" gives the paths [a.jpg, b.jpg] and position 1
                // after the decrement below.
                tkInfo = Arrays.asList(getIntent().getData().getQuery().split("&"));
                position = Integer.parseInt(tkInfo.get(tkInfo.size() - 1));
                position--;
                photoPaths = new ArrayList<>();
                for (int i = 0; i < tkInfo.size() - 1; i++) {
                    photoPaths.add(tkInfo.get(i));
                }
            }
        }


        viewPager.setAdapter(new SamplePagerAdapter());
        // Set after the adapter so the pager has items to move to.
        viewPager.setCurrentItem(position);
        // ViewPager raises values below 1 to 1, so neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);
        updateCounter(position);

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPhoto();
            }
        });
        // Only the starting page decides whether the download button is shown; onPageSelected does
        // not change it.
        if (photoPaths.get(position).startsWith("file://")) {
            downloadView.setVisibility(View.GONE);
            downloadView.setClickable(false);
        } else if (photoPaths.get(position).startsWith("/storage/")) {
            downloadView.setVisibility(View.GONE);
            downloadView.setClickable(false);
        } else {
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setClickable(true);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps position in step with the visible page for downloadPhoto.
                position = i;
                updateCounter(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void updateCounter(int i) {
        // For the third of five images, i is 2 and the format gets 3 and 5.
        titleView.setText("预览" + "(" + String.format(countFormat, i + 1,
                photoPaths.size()) + ")");
    }


    private void downloadPhoto() {
        if (downloadHelper == null) {
            downloadHelper = DownLoadHelper.create(this);
        }
        String url = photoPaths.get(position);
        Logger.log("download pic url = " + url);
        // Paths without an http or https scheme are treated as relative and get the base file URL
        // in front.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = K12OkHttpUtils.getFileUrl(this) + url;
        }

        // The file name is the text after the last slash; ".../img/a.jpg" is saved as "a.jpg" in
        // the image directory.
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        final String savePath = FileHelper.getInstance().getImageDir().toString();
        Logger.log("filename = " + fileName + " path = " + savePath);
        File f = new File(savePath + "/" + fileName);
        // A file with the same name already in the image directory stops the download, whatever
        // its content.
        if (f.exists()) {
            showToast("文件已存在");
            return;
        }
        downloadHelper
                .setUrl(url)
                .setFileName(fileName)
                .setSavePath(savePath)
                .setListener(new DownLoadInterface() {
                    @Override
                    public void onProgress(int progress) {
                        Logger.log("download= " + progress);
                    }

                    @Override
                    public void onComplete(String name) {
                        Logger.log("download filename = " + name);
                        File file = new File(savePath + "/" + name);
                        try {
                            // Adds the saved file to the MediaStore image collection; a missing
                            // file is only logged.
                            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                    file.getAbsolutePath(), name, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        //保存图片后通知媒体库更新
                        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                        // Hides the button after a successful download.
                        downloadView.setVisibility(View.GONE);
                        showToast(savePath + "/" + name);
                    }

                    @Override
                    public void onError(String msg) {
                        // A failed download only shows a toast; the button stays visible for
                        // another try.
                        showToast("下载失败");
                    }
                })
                .start();

    }


    /**
     * 网络图片：子线程取回，再显示到 photoView
     */
    private void loadNetPhoto(final String url, final SubsamplingScaleImageView photoView) {
        // Opens the URL and decodes it on an IO thread, then sets the image on the main thread.
        // Network errors, and a null result from decoding, which RxJava 2 treats as an error, end
        // in onError, which does nothing and leaves the page blank.
        Single.fromCallable(() -> {
            // try-with-resources closes the stream after decoding, also when decoding throws.
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        onBitmapReady(bitmap);
                    }

                    public void onBitmapReady(Bitmap bitmap) {
                        photoView.setImage(ImageSource.bitmap(bitmap));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SubsamplingScaleImageView photoView;
            photoView = new SubsamplingScaleImageView(PhotoPreviewActivity.this);
            photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            photoView.setMinScale(1.0F);
            photoView.setMaxScale(10.0F);
            // The page view takes the width and height from the container's layout params.
            container.addView(photoView, container.getLayoutParams().width, container.getLayoutParams().height);
            // The "http" prefix also covers "https" URLs. An empty path matches neither branch and
            // leaves a blank view.
            if (photoPaths.get(position).startsWith("http")) {
                loadNetPhoto(photoPaths.get(position), photoView);
            } else if (!TextUtils.isEmpty(photoPaths.get(position))) {
                // 加载本地图片
                photoView.setImage(ImageSource.uri(Uri.fromFile(new File(photoPaths.get(position)))));
            }
            // The view itself is the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
