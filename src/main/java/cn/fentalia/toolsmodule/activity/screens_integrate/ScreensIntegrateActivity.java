/*
 * Runs a group-teaching screen where the teacher chooses fixed or free grouping, may pick a theme
 * photo, and starts or stops a session, reporting each step through SocketJsonUtils.sendGroupMode.
 * The activity registers as a socket receiver in initData and unregisters in onDestroy. In
 * between, type "83" messages either merge a group entry into groups, which refreshGroupList shows
 * in a horizontal RecyclerView, or put the screen back in its stopped state. The isTeaching flag
 * decides which controls are enabled, whether a photo is uploaded, whether onResume restyles the
 * start button, and whether leaving asks for confirmation.
 */
package cn.fentalia.toolsmodule.activity.screens_integrate;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.group.ClassroomGroupActivity;
import cn.fentalia.toolsmodule.activity.group.StudentGroupActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.noober.background.drawable.DrawableCreator;
import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnResultListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.ScreenIntegrateModel;
import fentalia.commonmodule.response.ScreensGroupModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.json.JSONObject;

public class ScreensIntegrateActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView topBarBack;

    private TextView titleView;

    private TextView groupHeaderView;

    private TextView groupTextView;

    private TextView deleteIcon;

    private ImageView photoImageView;

    private Button changeThemeButton;

    private Button startButton;

    private RecyclerView groupRecyclerView;

    private DragFloatActionButton moreTaskButton;

    private TextView fixGroupTextView;

    private TextView freeGroupTextView;

    private CheckBox fixGroupCheckBox;

    private CheckBox freeGroupCheckBox;

    /**
     * An empty string means no theme photo is chosen. The delete icon and the upload on start both
     * test it with TextUtils.isEmpty.
     */
    private String photoPath = "";

    /**
     * Stays null until the first group update. refreshGroupList then builds it once, together with
     * the layout manager and the spacing decoration.
     */
    private BaseAdapter adapter;

    /**
     * Entries are keyed by id. A repeated id updates the existing entry instead of adding a second
     * one.
     */
    private ArrayList<ScreensGroupModel> groups;

    /**
     * 1 selects fixed grouping and 2 selects free grouping, matching the checkbox clicks and the
     * cases in updateGroupMode. It is sent as the third argument of sendGroupMode when a session
     * starts or stops.
     */
    private int groupMode = 1;

    /**
     * True from a start click until a stop click or a cmd 6 message. It also decides whether
     * onDestroy sends the stop message.
     */
    private boolean isTeaching = false;

    @Override
    public int getLayoutId() {
        return R.layout.tools_screens_integrate_main;
    }

    @Override
    public void initViews() {
        topBarBack = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        groupHeaderView = (TextView) findView(R.id.tv_group_header);
        groupTextView = (TextView) findView(R.id.tv_group);
        deleteIcon = (TextView) findView(R.id.icon_delete);
        photoImageView = (ImageView) findView(R.id.iv_photo_select);
        changeThemeButton = (Button) findView(R.id.btn_change_theme);
        startButton = (Button) findView(R.id.btn_start);
        groupRecyclerView = findView(R.id.recyclerView_group_screen);
        moreTaskButton = findView(R.id.btn_more_task);
        fixGroupTextView = findView(R.id.tv_fix_group);
        freeGroupTextView = findView(R.id.tv_free_group);

        fixGroupCheckBox = findView(R.id.cb_fix_group);
        freeGroupCheckBox = findView(R.id.cb_free_group);
    }

    @Override
    public void initData() {
        // Registering here is what routes socket messages to onReceiveMessage. onDestroy removes
        // the receiver, so the two calls must stay paired.
        OkSocketHelper.getInstance().addReceiver(this);
        topBarBack.setOnClickListener(this);
        groupTextView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        photoImageView.setOnClickListener(this);
        changeThemeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        moreTaskButton.setOnClickListener(this);
        fixGroupCheckBox.setOnClickListener(this);
        freeGroupCheckBox.setOnClickListener(this);
        titleView.setText("分组教学");
        SocketJsonUtils.sendGroupMode(4, 0, 0, "");
        // The list is created after the receiver is registered. updateGroupFromJson also creates
        // it if it is still null, so an early update cannot hit a null list.
        groups = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so returning from the grouping pages opened in onClick updates
        // the header and the link text.
        if (StudentOnLineUtils.getInstance().getActive()) {
            groupHeaderView.setText("当前班级已分组  ");
            groupTextView.setText("查看分组");
        } else {
            groupHeaderView.setText("当前班级未分组  ");
            groupTextView.setText("立即分组");
        }
        // Skipped while teaching because updateGroupMode would give the start button the primary
        // background again and overwrite the stop style set at start.
        if (!isTeaching) {
            updateGroupMode(groupMode);
        }
    }

    @Override
    public void onReceiveMessage(String type, String message) {
        super.onReceiveMessage(type, message);
        try {
            // Only type "83" is handled here. Every message has already been passed to the base
            // class above.
            switch (type) {
                case "83"://分屏推送

                    // A malformed payload throws inside this try and is only printed, so the
                    // screen keeps its current state.
                    JSONObject json = new JSONObject(new String(message));
                    int cmd = json.optInt("cmd");

                    // cmd 2 merges one group entry into the list. cmd 6 resets the controls the
                    // same way a stop click does, but sends nothing back. Any other cmd is
                    // ignored.
                    if (cmd == 2) {
                        updateGroupFromJson(message);
                    } else if (cmd == 6) {
                        startButton.setText("开始");
                        startButton.setBackground(createPrimaryDrawable());
                        isTeaching = false;
                        // This visibility is corrected just below by the photoPath check, so in
                        // the end the icon shows only when a photo is chosen.
                        deleteIcon.setVisibility(View.VISIBLE);
                        fixGroupCheckBox.setEnabled(true);
                        fixGroupCheckBox.setClickable(true);
                        freeGroupCheckBox.setEnabled(true);
                        freeGroupCheckBox.setClickable(true);
                        if (!TextUtils.isEmpty(photoPath)) {
                            deleteIcon.setVisibility(View.VISIBLE);
                        } else {
                            deleteIcon.setVisibility(View.GONE);
                        }
                        //结束后标记为非分屏教学
                        ClassHelperUtils.getInstance().setGroupTeachingOpen(false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the whole message into ScreenIntegrateModel and matches its data id against groups. A
     * match updates that entry's online flag and name; no match appends a new entry. For example,
     * with groups A and B, a message for B with isLogin false turns B offline and keeps two items,
     * while a message for C adds a third. On success the list is redrawn.
     */
    private synchronized void updateGroupFromJson(final String json) {

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    // Uses the same monitor as the synchronized method, so two updates cannot
                    // modify groups at the same time.
                    synchronized (ScreensIntegrateActivity.this) {
                        ScreenIntegrateModel model = CommUtils.getGson().fromJson(json, ScreenIntegrateModel.class);

                        if (groups == null) {
                            groups = new ArrayList<>();
                        }
                        boolean isAdded = false;
                        for (int i = 0; i < groups.size(); i++) {
                            if (model.getData().getId().equals(groups.get(i).getId())) {
                                isAdded = true;
                                groups.get(i).setOnline(model.getData().isIsLogin());
                                groups.get(i).setName(model.getData().getName());
                                break;
                            }
                        }
                        if (!isAdded) {
                            ScreensGroupModel groupModel = new ScreensGroupModel();
                            groupModel.setName(model.getData().getName());
                            groupModel.setOnline(model.getData().isIsLogin());
                            groupModel.setId(model.getData().getId());
                            groups.add(groupModel);
                        }
                        e.onSuccess("");
                    }
                } catch (Exception ex) {
                    // A parse error or missing data ends here and is only printed by onError. The
                    // list keeps whatever it held before.
                    e.onError(ex);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                refreshGroupList();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });


    }

    @Override
    public void onClick(View v) {

        // Branches on the clicked view's id; each branch handles one control.
        int i = v.getId();
        if (i == R.id.normal_topbar_back) {
            handleExit();

        } else if (i == R.id.tv_group) {
            //进入分组页
            if (isTeaching) {
                showToast("当前在分组教学状态，请关闭后进入");
            } else {
                if (StudentOnLineUtils.getInstance().getActive()) {
                    openActivity(StudentGroupActivity.class);
                } else {
                    openActivity(ClassroomGroupActivity.class);
                }
            }

        } else if (i == R.id.icon_delete) {
            //删除
            photoImageView.setImageResource(R.mipmap.paizhao);
            // Clearing the path restores the placeholder image and makes it clickable again. The
            // change-theme button is hidden because there is no photo to replace.
            photoPath = "";
            deleteIcon.setVisibility(View.GONE);
            changeThemeButton.setVisibility(View.GONE);
            photoImageView.setClickable(true);
            photoImageView.setEnabled(true);

        } else if (i == R.id.iv_photo_select) {
            //主题图片选择
            pickPhoto();
        } else if (i == R.id.btn_change_theme) {
            //替换主题
            pickPhoto();
        } else if (i == R.id.cb_fix_group) {
            //固定分组
            groupMode = 1;
            // The click has already toggled the box, and updateGroupMode sets it checked again. A
            // second click on the selected box therefore cannot leave both boxes unchecked.
            updateGroupMode(groupMode);
        } else if (i == R.id.cb_free_group) {
            //自由分组
            groupMode = 2;
            updateGroupMode(groupMode);
        } else if (i == R.id.btn_start) {
            //开始分组教学
            if(!isConnected()){
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            // Stop path: unlocks the mode checkboxes, shows the delete icon only if a photo
            // exists, clears the global flag, then sends (1, 0, groupMode, "").
            if (isTeaching) {
                startButton.setText("开始");
                startButton.setBackground(createPrimaryDrawable());
                isTeaching = false;
                fixGroupCheckBox.setEnabled(true);
                fixGroupCheckBox.setClickable(true);
                freeGroupCheckBox.setEnabled(true);
                freeGroupCheckBox.setClickable(true);
                if (!TextUtils.isEmpty(photoPath)) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
                ClassHelperUtils.getInstance().setGroupTeachingOpen(false);
                SocketJsonUtils.sendGroupMode(1, 0, groupMode, "");
            } else {
                // Start path: locks the mode checkboxes and hides the delete icon so the theme
                // cannot be cleared mid-session, then sends (1, 1, groupMode, "") followed by (3,
                // 0, 0, "").
                startButton.setText("结束");
                startButton.setBackground(createStopDrawable());
                isTeaching = true;
                fixGroupCheckBox.setEnabled(false);
                fixGroupCheckBox.setClickable(false);
                freeGroupCheckBox.setEnabled(false);
                freeGroupCheckBox.setClickable(false);
                deleteIcon.setVisibility(View.GONE);
                ClassHelperUtils.getInstance().setGroupTeachingOpen(true);
                SocketJsonUtils.sendGroupMode(1, 1, groupMode, "");
                SocketJsonUtils.sendGroupMode(3, 0, 0, "");
                // isTeaching is already true at this point. That matters because uploadPhoto does
                // nothing otherwise, so a photo chosen before starting is uploaded here.
                if (!TextUtils.isEmpty(photoPath)) {
                    uploadPhoto(photoPath);
                }
            }
        } else if (i == R.id.btn_more_task) {
            //跳转控制台首页
            ClassHelperUtils.getInstance().addRunningTool(CommonString.SCREENS_INTEGRATE_TOOL);
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Finishes at once when idle. During a session it asks for confirmation first, and the stop
     * message itself is sent from onDestroy.
     */
    private void handleExit() {
        if (!isTeaching) {
            finish();
        } else {
            K12AlertDialog.configureAndShow(ScreensIntegrateActivity.this, "提示",
                    "当前正处于分组教学状态，是否退出？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Fixed mode enables the start button only when StudentOnLineUtils reports that the class is
     * grouped; otherwise it shows the disabled style. Free mode always enables it. Any other value
     * changes nothing.
     */
    private void updateGroupMode(int mode) {
        switch (mode) {
            case 1://固定
                fixGroupCheckBox.setChecked(true);
                fixGroupTextView.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
                freeGroupCheckBox.setChecked(false);
                freeGroupTextView.setTextColor(ContextCompat.getColor(this, R.color._999999));
                if (StudentOnLineUtils.getInstance().getActive()) {
                    startButton.setEnabled(true);
                    startButton.setClickable(true);
                    startButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
                    startButton.setBackground(createPrimaryDrawable());
                } else {
                    startButton.setEnabled(false);
                    startButton.setClickable(false);
                    startButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
                    startButton.setBackground(createDisabledDrawable());
                }
                break;
            case 2:
                fixGroupCheckBox.setChecked(false);
                fixGroupTextView.setTextColor(ContextCompat.getColor(this, R.color._999999));
                freeGroupCheckBox.setChecked(true);
                freeGroupTextView.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
                startButton.setEnabled(true);
                startButton.setClickable(true);
                startButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
                startButton.setBackground(createPrimaryDrawable());

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving mid-session sends the same stop message as the stop button, so the session does
        // not stay open after the screen is gone.
        if (isTeaching) {
            //结束后标记为非分屏教学
            ClassHelperUtils.getInstance().setGroupTeachingOpen(false);
            SocketJsonUtils.sendGroupMode(1, 0, groupMode, "");
        }
        ClassHelperUtils.getInstance().removeRunningTool(CommonString.SCREENS_INTEGRATE_TOOL);
        OkSocketHelper.getInstance().removeReceiver(this);
    }


    private void pickPhoto() {
        // Asks the picker for at most one photo with video and sharing turned off. Only the first
        // returned path is used.
        PhotoPicker.with(this)
                .type("photo").b(1).maxCount(1)
                .d(true).shareEnabled(false)
                .videoEnabled(false).c(false)
                .start(new OnResultListener() {
                    @Override
                    public void onPhotos(ArrayList<String> list) {
                        // A null or empty result leaves the current photo and controls as they
                        // were.
                        if (list != null && list.size() > 0) {
                            photoPath = list.get(0);
                            photoImageView.setImageURI(Uri.parse(photoPath));
                            // During a session the delete icon stays hidden. The theme can still
                            // be replaced through the change-theme button but cannot be cleared.
                            if(!isTeaching){
                                deleteIcon.setVisibility(View.VISIBLE);
                            }
                            changeThemeButton.setVisibility(View.VISIBLE);
                            // Disabling the image sends later picks through the change-theme
                            // button. The delete path enables the image again.
                            photoImageView.setClickable(false);
                            photoImageView.setEnabled(false);
                            // Uploads at once only during a session. Otherwise uploadPhoto returns
                            // without doing anything and the start click uploads the photo later.
                            uploadPhoto(photoPath);
                        }
                    }
                });

    }

    private void uploadPhoto(final String path) {
        if (isTeaching) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            // The name is the text after the last "/", so "/sdcard/DCIM/a.jpg" gives "a.jpg". With
            // no slash, lastIndexOf returns -1, the substring starts at 0, and the whole path is
            // used.
            map.put("name", path.substring(path.lastIndexOf("/") + 1, path.length()));
            map.put("type", "1");

            UploadFileTask.uploadFile(new File(path), map)
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            hideLoading();
                            // Only after a successful upload is the same file name sent as the
                            // fourth argument of sendGroupMode. The loading indicator is hidden on
                            // both success and error.
                            SocketJsonUtils.sendGroupMode(3, 0, 0, path.substring(path.lastIndexOf("/") + 1, path.length()));
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            e.printStackTrace();
                        }
                    });

        }
    }


    /**
     * The first call creates the adapter; later calls only notify it. The adapter reads groups
     * directly, so any merge in updateGroupFromJson shows after a notify.
     */
    private void refreshGroupList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    ImageView statusImageView = (ImageView) holder.getView(R.id.tv_status);
                    RelativeLayout itemLayout = (RelativeLayout) holder.getView(R.id.rl_group);
                    TextView groupNameTextView = (TextView) holder.getView(R.id.tv_group_name);
                    groupNameTextView.setText(groups.get(position).getName());

                    // Online groups get the status icon, the blue name and the translucent fill.
                    // Offline groups get a grey name and the bordered fill.
                    if (groups.get(position).isOnline()) {
                        statusImageView.setVisibility(View.VISIBLE);
                        groupNameTextView.setTextColor(ContextCompat.getColor(ScreensIntegrateActivity.this, R.color._62B4FB));
                        itemLayout.setBackground(createOnlineDrawable());
                    } else {
                        statusImageView.setVisibility(View.GONE);
                        groupNameTextView.setTextColor(ContextCompat.getColor(ScreensIntegrateActivity.this, R.color._999999));
                        itemLayout.setBackground(createOfflineDrawable());
                    }

                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_screens_group_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return groups.size();
                }
            };
            groupRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            groupRecyclerView.setAdapter(adapter);
            // When no decoration exists, getItemDecorationAt(0) either returns null or throws.
            // Both paths add the spacing, and since this branch runs only on the first setup, the
            // spacing is added once.
            try {
                if (groupRecyclerView.getItemDecorationAt(0) == null) {
                    groupRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
                }
            } catch (Exception e) {
                groupRecyclerView.addItemDecoration(new SpacesItemDecoration(20));
            }
        }
    }

    /**
     * 在线分组背景
     */
    private Drawable createOnlineDrawable() {
        // parseColor reads an eight-digit string as alpha followed by RGB, so the leading 26 makes
        // this fill translucent.
        return new DrawableCreator.Builder()
                .setSolidColor(Color.parseColor("#2662B4FB"))
                .build();
    }

    /**
     * 离线分组背景
     */
    private Drawable createOfflineDrawable() {
        // The 1 dp border is converted to pixels, so its width scales with screen density.
        return new DrawableCreator.Builder()
                .setSolidColor(Color.parseColor("#FAFAFA"))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5)).setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    /**
     * 主要色-按钮样式
     */
    private Drawable createPrimaryDrawable() {
        // The three button styles share the same 4 dp corner radius and differ only in fill
        // colour. The start and stop paths swap between this one and the stop style.
        return new DrawableCreator.Builder()
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .build();
    }

    /**
     * 禁用状态色-按钮样式
     */
    private Drawable createDisabledDrawable() {
        return new DrawableCreator.Builder()
                .setSolidColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .build();
    }

    /**
     * 结束-按钮样式
     */
    private Drawable createStopDrawable() {
        return new DrawableCreator.Builder()
                .setSolidColor(ContextCompat.getColor(this, R.color._F97871))
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .build();
    }

    /**
     * Adds spacing pixels to the left of every item except position 0. With 20, the first group
     * sits flush at the start and each later group begins 20 px after the previous one.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) == 0)
                outRect.left = 0;
            else {
                outRect.left = spacing;
            }
        }
    }
}
