package cn.fentalia.teachanalysismodule.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.ImageViewPage;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ARouter opens this activity by this path; callers must supply the extras read in initData:
 * "kid", "name", a nested Bundle "list" holding "images", "point_filePath", and optionally
 * "isCorrect".
 */
@Route(path = "/teach/TeachingStudentAnswerPictureActivity")
public class TeachingStudentAnswerPictureActivity extends BaseActivity implements View.OnClickListener {
    private PinchZoomCanvasView canvasView;
    private PopupWindow popupWindow;
    private HorizontalAdapter horizontalAdapter;
    private String kidId;
    private ImageViewPage viewPager;
    private TextView tv_img_current_index;
    private TextView tv_img_count;
    private RecyclerView recyclerview;
    private TextView tv_name;
    private IconTextView iv_back;
    private ImageView tv_touping;
    private RelativeLayout top;
    private RelativeLayout rl;
    private boolean isUdp = false;
    /**
     * Index of the page on screen, set only in onPageSelected; it stays 0 until the first swipe,
     * so the projection and notify paths use the first image by default.
     */
    private int currentPosition;
    private RelativeLayout rl_bottom;
    private ImageView iv_bofang;
    /**
     * Starts true, so the first tap on the pager hides the top bar and rl, and the next tap shows
     * them again.
     */
    private boolean isShow = true;
    /**
     * Parallel to list by index: entry i is the handwriting file for image i, and the marker
     * "-11111111" hides the playback bar for that image; initData replaces it with an extra that
     * may be null.
     */
    private List<String> point_fileName = new ArrayList<>();
    private String recordName;
    private boolean isCorrect = false;
    /**
     * Kept equal to currentPosition by onPageSelected; the playback button and the bar-visibility
     * check read this copy.
     */
    private int currentIndex = 0;
    /**
     * Image paths, each either a URL starting with "http" or a local file path; the same list
     * object is handed to both adapters, so indices match across pager, thumbnails and
     * point_fileName.
     */
    private ArrayList<String> list;
    /**
     * Full local path of the most recently downloaded image; empty until a download completes, and
     * cleared through FileHelper when code 328 arrives for a remote image.
     */
    private String savePath = "";

    @Override
    public int getLayoutId() {
        // Window features only take effect if requested before a content view is set, so this
        // relies on getLayoutId running before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.teach_image;
    }

    @Override
    public void initView() {
        viewPager = (ImageViewPage) findView(R.id.view_pager);

        tv_img_current_index = (TextView) findView(R.id.tv_img_current_index);
        tv_img_count = (TextView) findView(R.id.tv_img_count);
        iv_back = (IconTextView) findView(R.id.iv_back);
        recyclerview = (RecyclerView) findView(R.id.recyclerview);
        tv_touping = (ImageView) findView(R.id.tv_touping);
        tv_name = (TextView) findView(R.id.tv_name);
        top = (RelativeLayout) findView(R.id.top);
        rl = (RelativeLayout) findView(R.id.rl);
        rl_bottom = (RelativeLayout) findView(R.id.rl_bottom);
        iv_bofang = (ImageView) findView(R.id.iv_bofang);

    }

    @Override
    public void initData() {
        // Registration comes first so receiveEventBus can get events; it is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        kidId = intent.getExtras().getString("kid");
        recordName = intent.getExtras().getString("name");
        // The image paths are nested one level down: the "list" extra is itself a Bundle whose
        // "images" key holds the paths.
        list = intent.getExtras().getBundle("list").getStringArrayList("images");
        point_fileName = intent.getExtras().getStringArrayList("point_filePath");
        isCorrect = intent.getExtras().getBoolean("isCorrect", false);
        // Must run after list is read, because it sizes both adapters and the counter from it; 0
        // opens the first image.
        setupPages(0);
        iv_back.setOnClickListener(this);
        tv_touping.setOnClickListener(this);
        iv_bofang.setOnClickListener(this);
        tv_name.setText(recordName);


        // Example: with point_fileName ["a.txt", "-11111111"], page 0 shows the bar; after a swipe
        // to page 1, onPageSelected hides it with the same test.
        boolean flag = point_fileName == null || point_fileName.isEmpty() || point_fileName.get(currentIndex).equals("-11111111");

        if (flag) {
            rl_bottom.setVisibility(View.GONE);
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it.
        if (isCorrect) {
            //隐藏
            tv_touping.setVisibility(View.INVISIBLE);
        } else {
            tv_touping.setVisibility(View.VISIBLE);
        }
    }

    private void setupPages(int pos) {
        popupWindow = new PopupWindow(this);
        // 设置弹窗的宽和高
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        tv_img_count.setText(list.size() + "");
        int size = list.size();
        ArrayList<PinchZoomCanvasView> canvasViews = new ArrayList<>();
        // One view per path, in order, so canvasViews.get(i) always shows list.get(i);
        // ViewPagerAdapter depends on this one-to-one match.
        for (int i = 0; i < size; i++) {
            //为每一张图片实例化控件
            canvasView = new PinchZoomCanvasView(this);
            canvasView.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            //添加到集合中去
            canvasViews.add(canvasView);
            boolean flag = canvasView.isEnabled();
        }
        // 设置弹窗的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 展示弹窗
        popupWindow.showAsDropDown(getCurrentFocus());
        //设置适配器
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(canvasViews, list);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(pos);
        //设置布局管理器并设置水平展示
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerview.setLayoutManager(manager);
        horizontalAdapter = new HorizontalAdapter(this, list);
        //设置缩略图适配器
        recyclerview.setAdapter(horizontalAdapter);
        // Must follow the creation of horizontalAdapter, because bindListeners sets the thumbnail
        // click listener on it.
        bindListeners();
        //展示当前图片序号
        tv_img_current_index.setText(pos + 1 + "");
        //recyclerview展示到当前位置
        recyclerview.scrollToPosition(pos);
        // This stores the index and rebinds every thumbnail through notifyDataSetChanged.
        horizontalAdapter.setSelectedPosition(pos);
    }

    /**
     * 图片点击、翻页及缩略图点击监听
     */
    private void bindListeners() {
        // A tap anywhere on the pager toggles the top bar and rl together, and isShow records the
        // new state.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isShow) {
                    top.setVisibility(View.GONE);
                    rl.setVisibility(View.GONE);
                    isShow = false;
                } else {
                    top.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.VISIBLE);
                    isShow = true;
                }


            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //viewpager滑动时更新当前序号
                tv_img_current_index.setText(position + 1 + "");
                currentIndex = position;
                // This is the same test as in initData, applied to the newly selected page, so the
                // playback bar follows each image.
                boolean flag = point_fileName == null || point_fileName.isEmpty() || point_fileName.get(position).equals("-11111111");
                if (flag) {
                    rl_bottom.setVisibility(View.GONE);
                } else {
                    rl_bottom.setVisibility(View.VISIBLE);
                }
                // Smooth scrolling keeps the thumbnail for the selected page in view inside the
                // strip.
                recyclerview.smoothScrollToPosition(position);
                horizontalAdapter.setSelectedPosition(position);
                currentPosition = position;

            }
        });
        //recyclerview点击监听
        horizontalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Only the pager is moved here; the page-change listener then updates the counter,
                // the selection and both index fields.
                viewPager.setCurrentItem(pos);
            }
        });
    }

    /**
     * MAIN thread mode delivers events on the UI thread; only code 328 is acted on, and every
     * other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle bundle) {
        switch (bundle.getCode()) {
            case 328:
                notifyTeacherOfPicture();
                break;
            default:
                break;
        }
    }

    private void notifyTeacherOfPicture() {
        try {
            // The name sent is the text after the last "/": "/sdcard/img/p1.png" gives "p1.png",
            // and a path with no "/" gives lastIndexOf -1, so the whole string is sent.
            SocketJsonUtils.sendNameCmdTypes(list.get(currentPosition).substring(list.get(currentPosition).lastIndexOf("/") + 1), "1", "0");
            if (list.get(currentPosition).startsWith("http")) {
                // Only remote images were copied to savePath by the projection flow, so only those
                // have a local copy to clear; any exception is printed so the event handler never
                // throws.
                FileHelper.getInstance().clearPath(savePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup before the activity goes away stops its window from leaking.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
        isCorrect = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_touping) {
            // Projection is only possible while the socket link is up; otherwise a toast explains
            // why.
            if (isSocketConnected()) {
                if (list.get(currentPosition).startsWith("http")) {
                    //网络图片先下载到本地
                    showProgress();
                    DownLoadHelper downLoadHelper = DownLoadHelper.create(TeachingStudentAnswerPictureActivity.this);
                    // The file name passed here keeps its leading slash, because substring starts
                    // at lastIndexOf("/") without +1: ".../b.jpg" gives "/b.jpg".
                    downLoadHelper.setUrl(list.get(currentPosition).trim()).setSavePath(FileHelper.getInstance().getImageDir().toString()).setFileName(list.get(currentPosition).substring(list.get(currentPosition).lastIndexOf("/"))).setListener(new DownLoadInterface() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onComplete(String filename) {
                            hideProgress();
                            // The path is rebuilt from the image directory and the name the
                            // downloader reports, and kept so notifyTeacherOfPicture can clear it
                            // later.
                            savePath = FileHelper.getInstance().getImageDir().toString() + "/" + filename;
                            ARouter.getInstance().build("/tools/TuyaActivity")
                                    .withInt("from", 0)
                                    .withBoolean("can_draw", true)
                                    .withString("files", "file://" + savePath)
                                    .withBoolean("post_file_name", false)
                                    .withBoolean("post_file", true).navigation();
                        }

                        @Override
                        public void onError(String error) {
                            // The progress indicator is hidden on both completion and failure, so
                            // it never stays on screen after a download ends.
                            hideProgress();
                            Logger.log("下载图片失败:" + error);
                        }
                    }).start();
                } else {
                    ARouter.getInstance().build("/tools/TuyaActivity")
                            .withInt("from", 0)
                            .withBoolean("can_draw", true)
                            .withString("files", "file://" + list.get(currentPosition))
                            .withBoolean("post_file_name", false)
                            .withBoolean("post_file", true).navigation();
                }
            } else {
                showToast(getString(R.string.not_connect_pc_tips));
            }
        } else if (id == R.id.iv_bofang) {
            // Uses currentIndex, which onPageSelected keeps in step with the pager; the path is
            // only read when the list is present and non-empty.
            if (point_fileName != null && !point_fileName.isEmpty()) {
                ARouter.getInstance().build("/tools/handwriting/HandWritingPlayActivity").withString("filePath", point_fileName.get(currentIndex)).navigation();
            } else {
                showToast("文件不存在");
            }
        }
    }


    /**
     * Binds the thumbnail strip over the same path list as the pager and reports taps through
     * OnItemClickListener.
     */
    class HorizontalAdapter extends RecyclerView.Adapter {
        /**
         * 传递过来的需要展示的图片路径
         */
        ArrayList<String> list;
        Context context;
        /**
         * 标志当前选中缩略图
         */
        private int selected;
        OnItemClickListener listener;

        public HorizontalAdapter(Context context, ArrayList<String> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with no parent, so the item layout's own root layout params decide its
            // size.
            return new MyHolder(View.inflate(context, R.layout.teach_horistonal_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            if (viewHolder instanceof MyHolder) {
                MyHolder mh = (MyHolder) viewHolder;
                final String path = list.get(pos);
                // Tagging the view with its path lets the async callback detect recycling: if a
                // holder is bound to A, then rebound to B before A finishes, A's bitmap is dropped
                // because the tag is now B.
                mh.imageView.setTag(path);
                if (path.startsWith("http")) {
                    // Clears the bitmap from the recycled view so the previous thumbnail is not
                    // shown while the new one loads.
                    mh.imageView.setImageDrawable(null);
                    loadBitmapAsync(path).subscribe(new SingleObserver<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (path.equals(mh.imageView.getTag())) {
                                mh.imageView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    mh.imageView.setImageURI(Uri.fromFile(new File(path)));
                }

                mh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not captured at bind time, so it
                        // stays correct after items move; listener must already be set by
                        // bindListeners.
                        listener.onItemClick(v, mh.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setSelectedPosition(int position) {
            selected = position;
            // Every rebind of a remote thumbnail starts a new network load through
            // loadBitmapAsync.
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        class MyHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            public MyHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.iv);
            }

        }
    }

    /**
     * Serves pre-built canvas views by position instead of creating views on demand, and decodes
     * each image when its page is instantiated.
     */
    class ViewPagerAdapter extends PagerAdapter {
        ArrayList<PinchZoomCanvasView> canvasViews;

        ArrayList<String> list;

        public ViewPagerAdapter(ArrayList<PinchZoomCanvasView> canvasViews, ArrayList<String> list) {
            this.canvasViews = canvasViews;
            this.list = list;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PinchZoomCanvasView view = canvasViews.get(position);
            // The same view instance is reused each time its page is instantiated, and adding a
            // view that still has a parent throws, so it is detached first.
            container.removeView(view);
            container.addView(view);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(list.get(position), options);
            //原始的宽高
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            Display display = getWindowManager().getDefaultDisplay();
            //屏幕的宽高
            int displayWidth = display.getWidth();
            int displayHeight = display.getHeight();
            options.inSampleSize = 1;
            // The longer side is compared with the matching screen side. Example: a 4000x3000
            // image on a 1080-wide screen gives 4000/1080 = 3 by integer division, and any image
            // that fits leaves the value at 1.
            if (imageWidth > imageHeight) {
                if (imageWidth > displayWidth) {
                    options.inSampleSize = imageWidth / displayWidth;
                }
            } else {
                if (imageHeight > displayHeight) {
                    options.inSampleSize = imageHeight / displayHeight;
                }
            }
            // The flag is reset so the next decodeFile call returns real pixels at the sample size
            // chosen above.
            options.inJustDecodeBounds = false;
            // Remote paths are fetched with loadBitmapAsync, and the bitmap is set once it arrives
            // on the main thread.
            if (list.get(position).startsWith("http")) {
                loadBitmapAsync(list.get(position)).subscribe(new SingleObserver<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }

                    public void showBitmap(Bitmap bitmap) {
                        // decodeStream yields null when the data cannot be decoded, and the user
                        // gets a toast in that case.
                        if (bitmap == null) {
                            showToast("获取资源失败");
                        } else {
                            try {
                                view.setImageBitmap(bitmap);
                            } catch (OutOfMemoryError error) {
                                onError(new Throwable("图片过大"));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showToast("图片过大");
                    }
                });
            } else {
                //按采样率缩放图片
                view.setImageBitmap(BitmapFactory.decodeFile(list.get(position), options));
            }


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //直接从父容器中移除
            container.removeView(canvasViews.get(position));

        }

        @Override
        public int getCount() {
            return canvasViews == null ? 0 : canvasViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == o;
        }
    }

    /**
     * 加载图片
     */
    private Single<Bitmap> loadBitmapAsync(String path) {
        // The request runs on an IO thread and the result or error is delivered on the Android
        // main thread, so subscribers may touch views directly.
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> emitter) {
                URL url;
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    //设置连接超时为10秒
                    connection.setConnectTimeout(10000);
                    //设置读取超时为5秒，请求类型为Get类型
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    //判断请求是否成功
                    int responseCode = connection.getResponseCode();
                    // Only HTTP 200 is decoded; any other status is logged and emitted as an
                    // error.
                    if (responseCode == 200) {
                        InputStream inputStream = connection.getInputStream();
                        try {
                            // The stream is decoded at full size, and an OutOfMemoryError is
                            // turned into an error emission instead of crashing the IO thread.
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            emitter.onSuccess(bitmap);
                        } catch (OutOfMemoryError e) {
                            emitter.onError(new Throwable("图片过大，请在pc查看"));
                        }
                    } else {
                        Logger.log("访问失败：responseCode=" + responseCode);
                        emitter.onError(new Throwable("访问资源失败"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("访问资源失败"));
                } finally {
                    // The connection is released in every outcome, whether success, an HTTP error
                    // or an exception.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Used by the thumbnail adapter to report a tap together with the item's current adapter
     * position.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
