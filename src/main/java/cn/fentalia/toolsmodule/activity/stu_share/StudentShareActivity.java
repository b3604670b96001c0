/*
 * Receives images that students share over the socket connection and shows them in a six-column
 * grid, where up to nine can be picked for preview or casting. Flag "44" messages reach
 * onReceiveMessage, are parsed into ImageModel entries and pushed into a PublishSubject. Its
 * subscriber runs on the main thread, appends each entry to the images list, updates the
 * received/online counter and refreshes the grid. The images list is the one shared state: the
 * adapter, the selection counters and the button handlers all read it. Receiver registration and
 * subject creation happen in initData, and onDestroy undoes both. Leaving sends flag 46 with 1,
 * and leaving through the confirm dialog also sets RESULT_OK.
 */
package cn.fentalia.toolsmodule.activity.stu_share;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrito.photovideopicker.PhotoPreviewActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.json.JSONObject;

/**
 * 学生分享的主题界面
 * 收到Flag为44的指令后，将学生分享的图片加入列表
 */
public class StudentShareActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView photoList;
    private IconTextView backButton;
    private TextView titleView;
    private TextView castButton, previewButton;
    private TextView stopShareButton;
    /**
     * Prefix for errors that the image subscriber logs.
     */
    private String logTag = StudentShareActivity.class.getSimpleName();
    /**
     * Every received share, in arrival order. It is also the adapter's backing data, so a grid
     * position indexes straight into this list.
     */
    private List<ImageModel> images = new ArrayList<>();
    /**
     * Carries parsed images from the socket callback to the main thread, where the list and the
     * views are changed.
     */
    private PublishSubject<ImageModel> imageSubject;
    /**
     * While false, flag "44" messages are dropped. The stop/continue button toggles it.
     */
    private boolean sharing = true;
    private String shareDir;//存储本次分享的文件夹
    private TextView selectedCountView;//已接收数/在线学生数
    /**
     * Taken once in initData and not updated later, so the counter's denominator stays fixed while
     * this screen is open.
     */
    private int totalStudents = 0;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_student_share_layout;
    }

    @Override
    public void initView() {
        photoList = findView(R.id.rlv_share_photo);
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        previewButton = findView(R.id.tv_preview);
        castButton = findView(R.id.tv_tou_ping);
        stopShareButton = findView(R.id.btn_stop_share);
        selectedCountView = findView(R.id.normal_topbar_right2);
        previewButton.setOnClickListener(this);
        castButton.setOnClickListener(this);
        stopShareButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Socket callbacks start arriving in onReceiveMessage from here; onDestroy removes the
        // receiver again.
        OkSocketHelper.getInstance().addReceiver(this);
        initShareDir();
        titleView.setText("接收分享中");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Snapshot of the students online now; with 3 images received and 30 online, the counter
        // reads "3/30".
        totalStudents = StudentOnLineUtils.getInstance().getCurrentStudents().size();
        updateCount();
        imageSubject = PublishSubject.create();
        // observeOn moves each onNext onto the main thread, whatever thread the socket callback
        // used to emit it.
        imageSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImageModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ImageModel imageModel) {
                        addImage(imageModel);
                    }

                    // Append first, then update the counter and the grid. On the first image,
                    // refreshAdapter builds the adapter.
                    public void addImage(ImageModel model) {
                        images.add(model);
                        updateCount();
                        refreshAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; nothing is shown to the user.
                        Logger.log(logTag + ": " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Received images over online students, e.g. "5/30".
     */
    private void updateCount() {
        selectedCountView.setText(images.size() + "/" + totalStudents);
    }

    /**
     * 本次分享的文件夹路径，以当前时间区分
     */
    private void initShareDir() {
        // The folder name is the current time in epoch milliseconds under the student share
        // directory, so each session gets its own folder. If this throws, the exception is printed
        // and shareDir stays unset.
        try {
            shareDir =
                    FileHelper.getInstance().getStudentShareDir().toString()
                            + "/" + System.currentTimeMillis() + "/";
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onReceiveMessage(String flag, String message) {
        // Only flag "44" carries a shared image; other flags are ignored here.
        if (flag.equals("44")) {
            if (sharing) {
                // Locks on the class object, so overlapping callbacks, even from separate
                // instances, parse and emit one at a time.
                synchronized (StudentShareActivity.class) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // optString returns a default instead of throwing, so a message with
                        // missing keys still yields an entry.
                        String kid = jsonObject.optString("kid");
                        String pre = jsonObject.optString("sName");
                        String imgName = jsonObject.optString("fName");
                        String url = jsonObject.optString("url");
                        // Joins the session folder, the student name and the file name; sName "A"
                        // with fName "1.jpg" gives shareDir + "A-1.jpg".
                        String imgFilePath = shareDir + pre + "-" + imgName;
                        ImageModel t = new ImageModel(kid, pre, imgName, imgFilePath, url, false);
                        // Emitted rather than added here, so the list and the views are only
                        // changed on the main thread.
                        imageSubject.onNext(t);
                    } catch (Exception e) {
                        // A message that is not valid JSON is printed and skipped.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * The first call sets a 6-column grid and creates the adapter; later calls only notify it. The
     * adapter reads images directly, so it always shows the current list.
     */
    private synchronized void refreshAdapter() {
        if (photoList.getAdapter() == null) {
            photoList.setLayoutManager(new GridLayoutManager(this, 6));
            photoList.setAdapter(new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // The thumbnail loads from the remote url, not from the local path.
                    CommUtils.loadImage(holder.getView(R.id.student_photo), images.get(position).getUrl());
                    ImageView imageView = holder.getView(R.id.img_radio);
                    TextView studentName = holder.getView(R.id.student_name);
                    TextView groupName = holder.getView(R.id.group_name);
                    studentName.setText(images.get(position).getStudentName());
                    // The group name is hidden on this screen.
                    groupName.setVisibility(View.GONE);
                    if (images.get(position).isChecked()) {
                        imageView.setBackgroundResource(R.mipmap.tools_checked);
                    } else {
                        imageView.setBackgroundResource(R.mipmap.tools_uncheck);
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_item_student_share_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Caps selection at nine. With nine checked, tapping an unchecked image only
                    // shows a toast, but tapping a checked one still unchecks it.
                    if (getSelectedCount() >= 9 && !images.get(position).isChecked()) {
                        showToast("最多可以选择9张图片");
                    } else {
                        images.get(position).setChecked(!images.get(position).isChecked());
                        // Redraws the whole grid so the check icons update, then refreshes the
                        // button labels to the new count.
                        notifyDataSetChanged();
                        updateButtons();
                    }
                }

                @Override
                public int getItemCount() {
                    return images.size();
                }
            });
        } else {
            photoList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * With 3 selected, the labels read "预览(3/9)" and "投屏(3/9)"; with none, they revert to the
     * plain labels.
     */
    private void updateButtons() {
        if (getSelectedCount() == 0) {
            previewButton.setText("预览");
            castButton.setText("投屏");
        } else {
            previewButton.setText("预览(" + getSelectedCount() + "/9)");
            castButton.setText("投屏(" + getSelectedCount() + "/9)");
        }
    }

    /**
     * Scans the whole list on each call, so the cost grows with the number of images received.
     */
    private int getSelectedCount() {
        int itemCount = 0;
        for (ImageModel model : images) {
            if (model.isChecked()) {
                itemCount++;
            }
        }
        return itemCount;
    }

    /**
     * URLs come in list order; getSelectedNames uses the same order, so index i in both lists
     * refers to the same image.
     */
    private ArrayList<String> getSelectedUrls() {
        ArrayList<String> selectedUrls = new ArrayList<>();
        for (ImageModel model : images) {
            if (model.isChecked()) {
                selectedUrls.add(model.getUrl());
            }
        }
        return selectedUrls;
    }

    private ArrayList<String> getSelectedNames() {
        ArrayList<String> selectedUrls = new ArrayList<>();
        for (ImageModel model : images) {
            if (model.isChecked()) {
                selectedUrls.add(model.getStudentName());
            }
        }
        return selectedUrls;
    }

    @Override
    public void onBackPressed() {
        if (images.isEmpty()) {//没有接收到分享，直接发送停止分享的指令
            SocketJsonUtils.sendFlag46(1);
            super.onBackPressed();
        } else {
            // Cancel just closes the dialog; only confirm stops and leaves.
            showExitDialog();
        }
    }

    private void showExitDialog() {
        K12AlertDialog.configureAndShow(this, "提示", "确定结束本次分享吗？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopAndExit();
            }
        }, "取消", null);
    }

    private void stopAndExit() {
        // RESULT_OK tells StudentShareHistoryActivity to reload its history.
        SocketJsonUtils.sendFlag46(1);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Completes the subject so its subscriber ends before the receiver is removed.
        imageSubject.onComplete();
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The label shows what the next tap will do. Stopping sends 1 and resuming sends 0, then
        // sharing flips.
        if (id == R.id.btn_stop_share) {
            if (sharing) {
                stopShareButton.setText("继续接收");
                SocketJsonUtils.sendFlag46(1);//停止分享
            } else {
                stopShareButton.setText("停止接收");
                SocketJsonUtils.sendFlag46(0);//发送开始分享
            }
            sharing = !sharing;
        } else if (id == R.id.tv_tou_ping) {
            ArrayList<String> selectedUrls = getSelectedUrls();
            // With nothing selected, the tap does nothing.
            if (!selectedUrls.isEmpty()) {
                // One image opens the drawing screen with a single URL and name; several open the
                // grid cast screen with parallel URL and name lists.
                if (selectedUrls.size() == 1) {
                    ARouter.getInstance().build("/tools/TuyaActivity")
                            .withInt("from", 0)
                            .withInt("resource_type", 0)
                            .withBoolean("can_draw", true)
                            .withString("files", selectedUrls.get(0))
                            .withBoolean("post_file_name", true)
                            .withBoolean("post_file", false)
                            .withString("files_student_name", getSelectedNames().get(0))
                            .navigation();
                } else {
                    ARouter.getInstance()
                            .build("/tools/ToupingJiuGongActivity")
                            .withStringArrayList("files", selectedUrls)
                            .withStringArrayList("files_student_name", getSelectedNames())
                            .withString("type", "0")
                            .navigation();
                }
            }
        } else if (id == R.id.tv_preview) {
            ArrayList<String> selectedUrls = getSelectedUrls();
            if (!selectedUrls.isEmpty()) {
                // The preview opens at the first selected image.
                Intent i = new Intent(this, PhotoPreviewActivity.class);
                i.putExtra("KEY_FILES", selectedUrls);
                i.putExtra("KEY_POSITION", 0);
                startActivity(i);
            }
        }
    }

    /**
     * One received share and its selection state; onReceiveMessage always creates it unchecked.
     */
    private class ImageModel {
        private String studentName;
        private String url;
        private String kid;
        private String fileName;
        private String localPath;
        private boolean checked;

        /**
         * pre becomes the student name and imgName the file name, in the same order the JSON
         * fields are read.
         */
        public ImageModel(String kid, String pre, String imgName, String imgFilePath, String url, boolean checked) {
            this.kid = kid;
            this.studentName = pre;
            this.fileName = imgName;
            this.localPath = imgFilePath;
            this.url = url;
            this.checked = checked;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getUrl() {
            return url;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
