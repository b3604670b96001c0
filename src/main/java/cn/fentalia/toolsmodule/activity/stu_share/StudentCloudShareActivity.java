/*
 * Shows images shared per class, received over the socket, and lets the user pick up to nine of
 * them in total to preview or project. initData registers this activity for socket messages and
 * share-list changes, creates a subject delivered on the main thread, then sends request 14.
 * onReceiveMessage turns key "80" messages whose cmd is "14" into a class list and pushes it into
 * the subject. The observer merges that list into sharedClasses by class key and refreshes a
 * vertical list with one row per class, each holding a six-column image grid. onClick gathers the
 * selected URLs with matching class names and keys and opens a preview or a projection screen;
 * onShareImgListChanged asks for the list again.
 */
package cn.fentalia.toolsmodule.activity.stu_share;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.norrito.photovideopicker.PhotoPreviewActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentShareModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.json.JSONObject;

/*
 * 听课教师分享的图片：按班级列出，可选择后预览或投屏
 */
@Route(path = "/tools/StudentCloudShareActivity")
public class StudentCloudShareActivity extends BaseActivity implements View.OnClickListener, ClassHelperUtils.ICloudShareImgListCallBack {
    private String logTag = "StudentCloudShareActivity";
    private IconTextView backButton;
    private TextView titleView;
    private TextView rightTopbarView;
    private TextView stopShareButton;
    private TextView previewButton;
    private TextView projectButton;
    private RecyclerView photoRecyclerView;
    /**
     * The one list every adapter and selection helper reads: outer adapter positions index classes
     * in it, and inner positions index that class's imgs. Entries are only added or updated here,
     * never removed.
     */
    private List<CloudStudentShareModel> sharedClasses = new ArrayList<>();
    /**
     * Carries parsed lists from the socket callback thread to the observer, which handles them on
     * the main thread.
     */
    private PublishSubject<List<CloudStudentShareModel>> imageSubject;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_student_share_layout;
    }

    @Override
    public void initViews() {
        photoRecyclerView = (RecyclerView) findView(R.id.rlv_share_photo);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        previewButton = (TextView) findView(R.id.tv_preview);
        projectButton = (TextView) findView(R.id.tv_tou_ping);
        stopShareButton = (TextView) findView(R.id.btn_stop_share);
        rightTopbarView = (TextView) findView(R.id.normal_topbar_right2);

        previewButton.setOnClickListener(this);
        projectButton.setOnClickListener(this);
        stopShareButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registration comes before the request at the end of initData so the reply can reach
        // onReceiveMessage.
        OkSocketHelper.getInstance().addReceiver(this);
        ClassHelperUtils.getInstance().setShareImgListCallBack(this);
        rightTopbarView.setVisibility(View.GONE);
        titleView.setText("听课教师的分享图片");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created before request 14 is sent, so imageSubject is non-null when a reply calls
        // onNext.
        imageSubject = PublishSubject.create();
        imageSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The observer is raw, so the item arrives as Object and is cast back to
                        // the list type emitted in onReceiveMessage.
                        updateSharedClasses((List<CloudStudentShareModel>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.log(logTag + ": " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Merges by class key: a class already known gets its urls and imgs replaced,
                    // with every image unselected; an unknown class gets imgs built from its urls
                    // and is appended. For example, with local A holding two images, one selected,
                    // an incoming [A with 3 urls, B with 1] leaves A with 3 unselected images and
                    // appends B with 1. Classes missing from the message stay as they were. A key
                    // repeated in the message is appended once and then updated by its later copy.
                    private void updateSharedClasses(List<CloudStudentShareModel> model) {
                        boolean hasClass;
                        for (CloudStudentShareModel classModel : model) {
                            hasClass = false;
                            for (CloudStudentShareModel localClass : sharedClasses) {
                                if (localClass.getClassKey().equals(classModel.getClassKey())) {
                                    hasClass = true;
                                }
                            }

                            if (hasClass) {
                                for (CloudStudentShareModel localClass : sharedClasses) {
                                    if (localClass.getClassKey().equals(classModel.getClassKey())) {
                                        // Copies the incoming URLs into a new list so the stored
                                        // class does not share the received list.
                                        localClass.setUrls(new ArrayList<>(classModel.getUrls()));
                                        List<CloudStudentShareModel.ListBean> images = new ArrayList<>();
                                        for (String image : classModel.getUrls()) {
                                            CloudStudentShareModel.ListBean listBean = new CloudStudentShareModel.ListBean();
                                            listBean.setUrl(image);
                                            listBean.setSelected(false);
                                            images.add(listBean);
                                        }
                                        localClass.setImgs(new ArrayList<>(images));
                                        // Stops at the first match, since the merge keeps class
                                        // keys unique in sharedClasses.
                                        break;
                                    }
                                }
                            } else {
                                List<CloudStudentShareModel.ListBean> images = new ArrayList<>();
                                for (String image : classModel.getUrls()) {
                                    CloudStudentShareModel.ListBean listBean = new CloudStudentShareModel.ListBean();
                                    listBean.setUrl(image);
                                    listBean.setSelected(false);
                                    images.add(listBean);
                                }
                                classModel.setImgs(images);
                                sharedClasses.add(classModel);
                            }
                        }

                        // Refreshes once after the whole message is merged, not once per class.
                        refreshAdapter();
                    }
                });

        // Sends command 14; onReceiveMessage processes replies that carry cmd "14".
        SocketJsonUtils.sendKeyFileName("", "", 14);
    }

    @Override
    public void onReceiveMessage(String key, String strMes) {
        // Only key "80" is handled; other keys fall through and are ignored.
        switch (key) {
            case "80":
                // Locks on the class object, so parsing is serialized across all instances of this
                // activity and not just this one.
                synchronized (StudentCloudShareActivity.class) {
                    try {
                        JSONObject message = new JSONObject(strMes);
                        // optString returns an empty string when cmd is missing, so the comparison
                        // never sees null.
                        if (message.optString("cmd").equals("14")) {
                            // The data field must hold a JSON array of classes; a parse failure is
                            // caught below, printed, and nothing is emitted.
                            List<CloudStudentShareModel> classes = CommUtils.getGson().fromJson(message.optString("data"), new TypeToken<List<CloudStudentShareModel>>() {
                            }.getType());
                            imageSubject.onNext(classes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * The first call builds both adapter levels; later calls only notify the outer adapter. That
     * rebinds every class row, and each bind in convert creates a new inner grid adapter that
     * reads the current imgs.
     */
    private synchronized void refreshAdapter() {
        if (photoRecyclerView.getAdapter() == null) {
            photoRecyclerView.setAdapter(new BaseAdapter() {
                @Override
                public int getItemType(int position) {
                    return R.layout.tools_cloud_item_student_share;
                }

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView classNameView = (TextView) holder.getView(R.id.tv_class_name);
                    classNameView.setText(sharedClasses.get(position).getClassName());

                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView_img);
                    // Created on every bind of the row. It captures the outer position, so
                    // position12 always indexes the imgs of this row's class.
                    recyclerView.setAdapter(new BaseAdapter() {
                        @Override
                        public int getItemType(int position12) {
                            return R.layout.tools_item_student_share_layout;
                        }

                        @Override
                        public boolean isItemClickEnabled() {
                            return true;
                        }

                        @Override
                        public void onItemClick(View v, int position12) {
                            // The limit of nine is counted over all classes. A tenth image cannot
                            // be selected, but a selected image can still be cleared: with 9
                            // selected, tapping a selected one skips the toast and toggles it off,
                            // leaving 8.
                            if (countSelectedImages() >= 9 && !sharedClasses.get(position).getImgs().get(position12).isSelected()) {
                                showToast("最多可以选择9张图片");
                            } else {
                                sharedClasses.get(position).getImgs().get(position12).setSelected(!sharedClasses.get(position).getImgs().get(position12).isSelected());
                                // Refreshes only this inner grid's adapter, then updates the
                                // button counters to match.
                                notifyDataSetChanged();
                                updatePreviewButtons();
                            }
                        }

                        @Override
                        public void convert(BaseViewHolder holder, int position12) {
                            SimpleDraweeView studentImageView = (SimpleDraweeView) holder.getView(R.id.student_photo);
                            CommUtils.loadImage(studentImageView, sharedClasses.get(position).getImgs().get(position12).getUrl());

                            ImageView imageView = (ImageView) holder.getView(R.id.img_radio);

                            TextView studentNameView = (TextView) holder.getView(R.id.student_name);
                            TextView groupNameView = (TextView) holder.getView(R.id.group_name);
                            // Name and group labels are hidden because each image entry here
                            // carries only a URL and a selection flag.
                            studentNameView.setVisibility(View.GONE);
                            groupNameView.setVisibility(View.GONE);


                            if (sharedClasses.get(position).getImgs().get(position12).isSelected()) {
                                imageView.setBackgroundResource(R.mipmap.tools_checked);
                            } else {
                                imageView.setBackgroundResource(R.mipmap.tools_uncheck);
                            }
                        }

                        @Override
                        public int getItemCount() {
                            return sharedClasses.get(position).getImgs().size();
                        }
                    });
                    // Six columns, matching the span count passed to the spacing decoration below.
                    recyclerView.setLayoutManager(new GridLayoutManager(StudentCloudShareActivity.this, 6));
                    // 没有分割线时 getItemDecorationAt 会抛异常，此时同样添加
                    try {
                        // The check stops repeated binds of the same RecyclerView from stacking
                        // extra spacing decorations.
                        if (recyclerView.getItemDecorationAt(0) == null) {
                            recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 10, false));
                        }
                    } catch (Exception e) {
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 10, false));
                    }
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return sharedClasses.size();
                }
            });

            // The layout manager is set only once, together with the outer adapter.
            photoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } else {
            photoRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Shows the running total against the limit; for example, 3 selected gives "预览(3/9)" and
     * "投屏(3/9)", and 0 restores the plain labels.
     */
    private void updatePreviewButtons() {
        if (countSelectedImages() == 0) {
            previewButton.setText("预览");
            projectButton.setText("投屏");
        } else {
            previewButton.setText("预览" + "(" + countSelectedImages() + "/9" + ")");
            projectButton.setText("投屏" + "(" + countSelectedImages() + "/9" + ")");
        }
    }

    /**
     * Walks every image of every class, so it runs over the full list on each tap.
     */
    private int countSelectedImages() {
        int selectedCount = 0;
        for (CloudStudentShareModel classInfo : sharedClasses) {
            for (CloudStudentShareModel.ListBean imageModel : classInfo.getImgs()) {
                if (imageModel.isSelected()) {
                    selectedCount = selectedCount + 1;
                }
            }
        }

        return selectedCount;
    }

    /**
     * Selected URLs in class order and then image order within a class. The name and key helpers
     * below use the same order, so index i in all three lists refers to the same image.
     */
    private ArrayList<String> getSelectedUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (CloudStudentShareModel classInfo : sharedClasses) {
            for (CloudStudentShareModel.ListBean imageModel : classInfo.getImgs()) {
                if (imageModel.isSelected()) {
                    urls.add(imageModel.getUrl());
                }
            }
        }

        return urls;
    }

    /**
     * Adds one class name per selected image, not once per class. With A having two selected
     * images and B one, the result is [A, A, B].
     */
    private ArrayList<String> getSelectedClassNames() {
        ArrayList<String> classNames = new ArrayList<>();
        for (CloudStudentShareModel classInfo : sharedClasses) {
            for (CloudStudentShareModel.ListBean imageModel : classInfo.getImgs()) {
                if (imageModel.isSelected()) {
                    classNames.add(classInfo.getClassName());
                }
            }
        }

        return classNames;
    }

    /**
     * Adds one key per selected image in the same order as the URLs, for example [kA, kA, kB] for
     * the case above.
     */
    private ArrayList<String> getSelectedClassKeys() {
        ArrayList<String> classKey = new ArrayList<>();
        for (CloudStudentShareModel classInfo : sharedClasses) {
            for (CloudStudentShareModel.ListBean imageModel : classInfo.getImgs()) {
                if (imageModel.isSelected()) {
                    classKey.add(classInfo.getClassKey());
                }
            }
        }

        return classKey;
    }

    /*
     * 返回操作
     * */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Completing the subject ends its observer, and removing the receiver stops socket
        // messages reaching this activity once it is gone.
        imageSubject.onComplete();
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_preview) {
            ArrayList<String> mediaSources = getSelectedUrls();
            if (!mediaSources.isEmpty()) {
                Intent intent1 = new Intent(StudentCloudShareActivity.this, PhotoPreviewActivity.class);
                // Passes the whole selected list and opens the preview at its first image.
                intent1.putExtra("KEY_FILES", mediaSources);
                intent1.putExtra("KEY_POSITION", 0);
                StudentCloudShareActivity.this.startActivity(intent1);
            }
        } else if (viewId == R.id.tv_tou_ping) {
            ArrayList<String> mediaSources = getSelectedUrls();
            if (!mediaSources.isEmpty()) {
                // A single selection goes to the drawing screen as plain strings; get(0) on the
                // name and key lists is valid because they have the same length as the non-empty
                // URL list.
                if (mediaSources.size() == 1) {
                    ARouter.getInstance().build("/tools/TuyaActivity")
                            .withInt("from", 0)
                            .withInt("resource_type", 0)
                            .withBoolean("can_draw", true)
                            .withString("files", mediaSources.get(0))
                            .withBoolean("post_file_name", true)
                            .withBoolean("post_file", false)
                            .withString("files_student_name", getSelectedClassNames().get(0))
                            .withString("files_class_key", getSelectedClassKeys().get(0))
                            .navigation();
                } else {
                    // Two to nine selections go to the grid projection screen with the three
                    // parallel lists.
                    ARouter.getInstance().build("/tools/ToupingJiuGongActivity")
                            .withStringArrayList("files", mediaSources)
                            .withStringArrayList("files_student_name", getSelectedClassNames())
                            .withStringArrayList("files_class_key", getSelectedClassKeys())
                            .withString("type", "0").navigation();
                }
            }
        }
    }

    @Override
    public void onShareImgListChanged() {
        // Asks for the list again when the share list changes; the reply goes through the same
        // merge, which clears selections in the classes it updates.
        SocketJsonUtils.sendKeyFileName("", "", 14);
    }

    private class ImageModel {
    }
}
