/*
 * Shows a list of image paths from the intent in a full-screen pager and reports what is on screen
 * over the socket helper as JSON messages with tag "15". Each message carries the file name,
 * student name, a command code, the type value and an optional class key. When KEY_IS_NEED_POST is
 * true (the default), all files are first zipped into one archive and uploaded on an io thread,
 * and the open message for the current page is sent only once that chain completes. The fields
 * position, studentName and classKey are shared state: page selection writes them, and click, back
 * and sendOperation read them.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.HackyViewPager;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.DragFloatActionButton;

import org.json.JSONObject;

/**
 * 多图浏览页面
 * */
@SuppressWarnings(value = {"unchecked"})
@Route(path = "/tools/TuyaPagerActivity")
public class TuyaPagerActivity extends BaseActivity implements View.OnClickListener {

    private HackyViewPager viewPager;
    private TextView closeBtn;
    private DragFloatActionButton iconMore;
    private ArrayList<String> files;
    // Runs parallel to files and is indexed by the page position; when it is non-empty, every page
    // also shows a name label.
    private ArrayList<String> studentNames;
    private ArrayList<String> classKeys;
    // Starts from the intent's "position" extra and is kept current by onPageSelected.
    private int position;
    private boolean needPost;
    // Sent as "types" in every socket message.
    private int udiskType;
    // Both default to empty, so messages carry "" when the intent lists are absent; an empty
    // classKey is left out of the message entirely.
    private String studentName = "";
    private String classKey = "";

    @Override
    public int getLayoutId() {
        // requestWindowFeature has to run before the window content is set, so the window feature
        // and fullscreen flags are applied here, before the layout id is handed back.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.tools_activity_tuya_pager;
    }

    @Override
    public void initView() {
        iconMore = findView(R.id.icon_more_task);
        viewPager = findView(R.id.photo_view_pager);
        closeBtn = findView(R.id.close);
        closeBtn.setOnClickListener(this);
        iconMore.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setupTopBar();

        files = getIntent().getStringArrayListExtra("files");
        position = getIntent().getIntExtra("position",0);
        studentNames = getIntent().getStringArrayListExtra("files_student_name");
        classKeys = getIntent().getStringArrayListExtra("files_class_key");
        needPost = getIntent().getBooleanExtra("KEY_IS_NEED_POST", true);
        udiskType = getIntent().getIntExtra("is_udisk",0);
        // Takes the name and class key at the start position, e.g. position 2 picks
        // studentNames[2] and classKeys[2].
        if (studentNames != null && studentNames.size() > 0){
            studentName = studentNames.get(position);
        }
        if (classKeys != null && classKeys.size() > 0){
            classKey = classKeys.get(position);
        }
        // Sizes the pager to the full screen in pixels.
        int[] screenSize = DisplayUtil.getScreenSize(this);
        int width = screenSize[0];
        int height = screenSize[1];
        RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        rl_params.width = width;
        rl_params.height = height;
        viewPager.setLayoutParams(rl_params);
        viewPager.setAdapter(new SamplePagerAdapter());
        // The page listener is added after this call, so no onPageSelected fires for the first
        // page; that page's open message comes from the else branch or from the end of the upload.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The callback parameter shadows the field, so the field is written through the
                // outer instance.
                TuyaPagerActivity.this.position = position;
                if (studentNames != null && studentNames.size() > 0){
                    studentName = studentNames.get(TuyaPagerActivity.this.position);
                }
                if (classKeys != null && classKeys.size() > 0){
                    classKey = classKeys.get(TuyaPagerActivity.this.position);
                }
                // Command 0 announces the page that has just become visible.
                sendOperation(0, files.get(TuyaPagerActivity.this.position),studentName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        try {
            // Builds File objects for every path so all of them go into one archive, named by the
            // current millisecond time and placed in the resource directory.
            if (needPost) {
                File[] fs = new File[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    fs[i] = new File(files.get(i));
                }

                zipAndUpload(fs,FileHelper.getInstance().getKetangDir(FileHelper.DirType.RESOURCE).toString() + "/" + System.currentTimeMillis() + ".zip");
            } else {
                sendOperation(0, files.get(position), studentName);
            }
        }catch (Exception e){
            // Hides the loading indicator that zipAndUpload may already have shown.
            hideLoading();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            onBackPressed();
        } else if (id == R.id.icon_more_task) {
            // Only studentName is refreshed here; classKey keeps whatever the last page change or
            // initData set.
            if (studentNames != null && studentNames.size() > 0){
                studentName = studentNames.get(position);
            }
            ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0)
                    .withBoolean("can_draw", true)
                    .withString("files", "file://" + files.get(position))
                    .withBoolean("post_file_name",true)
                    .withString("files_student_name",studentName)
                    .withBoolean("post_file",false).navigation();
        }
    }

    @Override
    public void onBackPressed() {
        // Command 1 is sent for the current file before the screen closes.
        sendOperation(1, files.get(position), studentName);
        super.onBackPressed();
    }

    // Builds each page in code: an image view scaled with FIT_CENTER, plus an optional name label.
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout rl_content = new RelativeLayout(TuyaPagerActivity.this);
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(TuyaPagerActivity.this);
            TextView tv_name = new TextView(TuyaPagerActivity.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            simpleDraweeView.setLayoutParams(params);
            simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            rl_content.addView(simpleDraweeView);

            CommUtils.loadImage(simpleDraweeView,files.get(position).startsWith("http://") ? files.get(position) :"file://" + files.get(position));

            // The label sits at the top-right corner, with white 20sp text.
            if (studentNames != null && studentNames.size() > 0){
                tv_name.setText(studentNames.get(position));
                tv_name.setTextSize(20);
                tv_name.setBackgroundResource(R.drawable.backg_name);
                tv_name.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color._ffffff));
                tv_name.setGravity(Gravity.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl_content.addView(tv_name, params1);
            }

            container.addView(rl_content);
            return rl_content;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the same layout object that instantiateItem returned, so identity
            // comparison is enough.
            return view == object;
        }
    }

    // The name sent is the part after the last '/', e.g. "/a/b/c.png" gives "c.png". When the
    // socket is not connected, nothing is sent, and JSON or substring failures are caught and
    // printed.
    private void sendOperation(int cmd, String fileName, String studentName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", fileName.substring(fileName.lastIndexOf("/") + 1));
            jsonObject.put("studentName", studentName);
            jsonObject.put("cmd", cmd);
            jsonObject.put("types", udiskType);
            if (!TextUtils.isEmpty(classKey)){
                jsonObject.put("classKey",classKey);
            }
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("15", jsonObject.toString());
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // Shows loading, then chains zip and upload on the io scheduler and delivers results on the
    // main thread; the subscription is bound to end when the activity is destroyed.
    private void zipAndUpload(final File[] files, final String zipPath){
        showLoading();
        Observable.create(new ObservableOnSubscribe<String>(){
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    // Emitting "zip" is what triggers the flatMap into the upload step; a zip
                    // failure skips the upload and goes to onError.
                    ZipHelper.zipFiles(files, zipPath, false);
                    emitter.onNext("zip");
                    emitter.onComplete();
                }catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(new Throwable("转换压缩包失败"));
                    emitter.onComplete();
                }
            }
        }).flatMap(new Function() {
            @Override
            public Object apply(Object data) {
                return toUploadObservable((String) data);
            }

            // Wraps the callback-style Single from UploadFileTask in an Observable, so that a
            // successful upload emits "upload" and a failed one reaches the downstream onError.
            public ObservableSource<String> toUploadObservable(String data) {
                final Map extraParams = new HashMap();
                // The upload parameters are the archive's file name, e.g. "1234.zip", and type
                // "3".
                extraParams.put("name", zipPath.substring(zipPath.lastIndexOf("/") + 1,zipPath.length()));
                extraParams.put("type", "3");
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        UploadFileTask.uploadFile(new File(zipPath), extraParams).subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(String value) {
                                onUploadDone(value);
                            }

                            @Override
                            public void onError(Throwable error) {
                                emitter.onError(new Throwable("上传文件失败"));
                                emitter.onComplete();
                            }

                            public void onUploadDone(String data) {
                                emitter.onNext("upload");
                                emitter.onComplete();
                            }
                        });
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String str) {
                        // Each stage's marker ("zip", then "upload") is only logged.
                        logResult(str);
                    }

                    public void logResult(String str){
                        Logger.log("onnext = " + str);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from either the zip or the upload stage end up here and are shown
                        // as a toast with their message.
                        hideLoading();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Once the upload has finished, sends the open message for whatever page
                        // is current at that moment; the outer files field is named explicitly
                        // because the parameter files shadows it.
                        hideLoading();
                        sendOperation(0, TuyaPagerActivity.this.files.get(position), studentName);
                    }
                });
    }


}
