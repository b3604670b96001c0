package cn.fentalia.toolsmodule.activity.stu_share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.norrito.photovideopicker.PhotoPreviewActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

public class ShareHistoryFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView previewButton, shareButton, emptyTipsView;
    private ShareImageHistoryModel shareModel;
    private LinearLayout contentLayout, emptyLayout;

    private int shareType;
    private List<ShareImageHistoryModel.BatchsBean> batchs = new ArrayList<>();

    public static ShareHistoryFragment newInstance(ShareImageHistoryModel shareImageHistoryModel, int shareType) {
        Bundle args = new Bundle();
        ShareHistoryFragment fragment = new ShareHistoryFragment();
        args.putSerializable("SHARE_HISTORY_KEY", shareImageHistoryModel);
        args.putInt("SHARE_HISTORY_TYPE", shareType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fagment_share_history_layout;
    }

    @Override
    public void setupView(View view) {
        recyclerView = (RecyclerView) findView(view, R.id.rlv_student_share);
        previewButton = (TextView) findView(view, R.id.tv_preview);
        shareButton = (TextView) findView(view, R.id.tv_tou_ping);
        contentLayout = (LinearLayout) findView(view, R.id.content_layout);
        emptyLayout = (LinearLayout) findView(view, R.id.empty_layout);
        emptyTipsView = (TextView) findView(view, R.id.tv_empty_tips);

        previewButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        shareModel = (ShareImageHistoryModel) getArguments().getSerializable("SHARE_HISTORY_KEY");
        shareType = getArguments().getInt("SHARE_HISTORY_TYPE");

        if (shareModel == null ||
                shareModel.getBatchs() == null ||
                shareModel.getBatchs().isEmpty()) {
            refreshContent();
            return;
        }

        loadShareBatches().subscribe(new Observer<List<ShareImageHistoryModel.BatchsBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<ShareImageHistoryModel.BatchsBean> batchs) {
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
                refreshContent();
            }
        });
    }

    private StudentDbModel findStudentByKid(String kid, List<StudentDbModel> students) {
        for (StudentDbModel s : students) {
            if (s.getKid().equals(kid)) {
                return s;
            }
        }
        return null;
    }

    private Observable<List<ShareImageHistoryModel.BatchsBean>> loadShareBatches() {
        return Observable.create(new ObservableOnSubscribe<List<StudentDbModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StudentDbModel>> emitter) throws Exception {
                emitter.onNext(StudentOnLineUtils.getInstance().getCurrentStudents());
                emitter.onComplete();
            }
        }).flatMap(new io.reactivex.functions.Function<List<StudentDbModel>, ObservableSource<List<ShareImageHistoryModel.BatchsBean>>>() {
            @Override
            public ObservableSource<List<ShareImageHistoryModel.BatchsBean>> apply(final List<StudentDbModel> students) throws Exception {
                return Observable.create(new ObservableOnSubscribe<List<ShareImageHistoryModel.BatchsBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ShareImageHistoryModel.BatchsBean>> emitter) throws Exception {
                        try {
                            for (ShareImageHistoryModel.BatchsBean batch : shareModel.getBatchs()) {
                                if (batch == null || batch.getRecords().isEmpty()) {
                                    continue;
                                }

                                for (ShareImageHistoryModel.BatchsBean.RecordsBean record : batch.getRecords()) {
                                    StudentDbModel s = findStudentByKid(record.getKid(), students);
                                    if (s != null) {
                                        record.setGroup(s.getGroup());
                                        record.setsName(s.getName());
                                    }
                                }
                            }

                            batchs.addAll(shareModel.getBatchs());
                            emitter.onNext(batchs);
                            emitter.onComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void refreshContent() {
        if (batchs == null || batchs.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (shareType == 1) {
                emptyTipsView.setText("暂无全班分享图片");
            } else {
                if (StudentOnLineUtils.getInstance().getActive()) {
                    emptyTipsView.setText("暂无小组分享图片");
                } else {
                    emptyTipsView.setText("您还没有进行过课堂分组，暂时无法使用小组分享");
                }
            }
        } else {
            if (shareType == 2) {  //小组分享
                if (!StudentOnLineUtils.getInstance().getActive()) {
                    emptyTipsView.setText("您还没有进行过课堂分组，暂时无法使用小组分享");
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    //按分组排序
                    try {
                        for (int i = 0; i < batchs.size(); i++) {
                            Collections.sort(batchs.get(i).getRecords(), new Comparator<ShareImageHistoryModel.BatchsBean.RecordsBean>() {
                                @Override
                                public int compare(ShareImageHistoryModel.BatchsBean.RecordsBean o1, ShareImageHistoryModel.BatchsBean.RecordsBean o2) {
                                    if (o1.getGroup() > o2.getGroup()) {
                                        return 1;
                                    } else if (o1.getGroup() == o2.getGroup()) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                        }
                        setupBatchList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                setupBatchList();
            }
        }
    }


    private void setupBatchList() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView timeView = (TextView) holder.getView(R.id.tv_time);
                    TextView timeTipsView = (TextView) holder.getView(R.id.tv_week);
                    RecyclerView imageGrid = (RecyclerView) holder.getView(R.id.rlv_share_image);
                    if (position > 0) {
                        String preTime = CommUtils.formatDate(String.valueOf(batchs.get(position - 1).getTimestamp()));
                        String curTime = CommUtils.formatDate(String.valueOf(batchs.get(position).getTimestamp()));
                        if (!preTime.equals(curTime)) {
                            timeTipsView.setVisibility(View.VISIBLE);
                            timeTipsView.setText(CommUtils.formatDate(String.valueOf(batchs.get(position).getTimestamp())) + "  " + CommUtils.formatWeekday(batchs.get(position).getTimestamp()));
                        } else {
                            timeTipsView.setVisibility(View.GONE);
                        }
                    } else {
                        timeTipsView.setVisibility(View.VISIBLE);
                        timeTipsView.setText(CommUtils.formatDate(String.valueOf(batchs.get(position).getTimestamp())) + "  " + CommUtils.formatWeekday(batchs.get(position).getTimestamp()));
                    }
                    timeView.setText(CommUtils.formatTime(Long.parseLong(batchs.get(position).getTimestamp() + ""), new SimpleDateFormat("MM月dd日 HH:mm")));
                    List<ShareImageHistoryModel.BatchsBean.RecordsBean> records = batchs.get(position).getRecords();
                    setupImageGrid(imageGrid, records);
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public int getItemType(int viewType) {
                    return R.layout.tools_item_share_history_layout;
                }

                @Override
                public int getItemCount() {
                    return batchs.size();
                }
            });
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void setupImageGrid(RecyclerView recyclerView, List<ShareImageHistoryModel.BatchsBean.RecordsBean> records) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            recyclerView.addItemDecoration(new K12GridAutofitDecoration(6, 10));
        }

        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                SimpleDraweeView photoView = (SimpleDraweeView) holder.getView(R.id.student_photo);
                ImageView selectIcon = (ImageView) holder.getView(R.id.img_radio);
                CommUtils.loadImage(photoView, records.get(position).getFullName());
                TextView nameView = (TextView) holder.getView(R.id.student_name);
                TextView groupNameView = (TextView) holder.getView(R.id.group_name);
                if (shareType == 1) {  //全班分享
                    groupNameView.setVisibility(View.GONE);
                    nameView.setText(records.get(position).getsName());
                    nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {  //小组分享
                    nameView.setGravity(Gravity.LEFT);
                    if (records.get(position).getGroup() == 0) {
                        nameView.setText("未分组");
                    } else {
                        nameView.setText("第" + records.get(position).getGroup() + "组");
                    }
                    //下方提示内容是学生姓名
                    groupNameView.setText(records.get(position).getsName());
                }

                if (records.get(position).isSelected()) {
                    selectIcon.setBackgroundResource(R.mipmap.tools_checked);
                } else {
                    selectIcon.setBackgroundResource(R.mipmap.tools_uncheck);
                }
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemType(int viewType) {
                return R.layout.tools_item_student_share_layout;
            }

            @Override
            public int getItemCount() {
                return records.size();
            }

            @Override
            public void onItemClick(View child, int position) {
                if (countSelected() >= 9 && !records.get(position).isSelected()) {
                    showToast("最多可以选择9张图片");
                } else {
                    records.get(position).setSelected(!records.get(position).isSelected());
                    notifyDataSetChanged();
                    updateButtonLabels();
                }
            }
        });
    }

    private int countSelected() {
        int count = 0;
        for (ShareImageHistoryModel.BatchsBean batch : batchs) {
            for (ShareImageHistoryModel.BatchsBean.RecordsBean record : batch.getRecords()) {
                if (record.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    private void updateButtonLabels() {
        if (countSelected() == 0) {
            previewButton.setText("预览");
            shareButton.setText("投屏");
        } else {
            previewButton.setText("预览(" + countSelected() + "/9)");
            shareButton.setText("投屏(" + countSelected() + "/9)");
        }
    }

    private ArrayList<String> getSelectedFullNames() {
        ArrayList<String> array = new ArrayList<>();
        for (ShareImageHistoryModel.BatchsBean batch : batchs) {
            for (ShareImageHistoryModel.BatchsBean.RecordsBean record : batch.getRecords()) {
                if (record.isSelected()) {
                    array.add(record.getFullName());
                }
            }
        }

        return array;
    }

    private ArrayList<String> getSelectedGroupNames() {
        ArrayList<String> array = new ArrayList<>();
        for (ShareImageHistoryModel.BatchsBean batch : batchs) {
            for (ShareImageHistoryModel.BatchsBean.RecordsBean record : batch.getRecords()) {
                if (record.isSelected()) {
                    String name = record.getsName();
                    int group = record.getGroup();
                    if (group == 0) {
                        array.add(name);
                    } else {
                        array.add("第" + group + "组 " + name);
                    }

                }
            }
        }

        return array;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_preview) {
            ArrayList<String> names = getSelectedFullNames();
            if (!names.isEmpty()) {
                Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                intent.putExtra("KEY_FILES", names);
                intent.putExtra("KEY_POSITION", 0);
                getActivity().startActivity(intent);
            }
        } else if (id == R.id.tv_tou_ping) {
            ArrayList<String> selectedFiles = getSelectedFullNames();
            if (!selectedFiles.isEmpty()) {
                if (selectedFiles.size() == 1) {
                    ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0)
                            .withInt("resource_type", 0)
                            .withBoolean("can_draw", true)
                            .withString("files", selectedFiles.get(0))
                            .withBoolean("post_file_name", true)
                            .withBoolean("post_file", false)
                            .withString("files_student_name", getSelectedGroupNames().get(0)).

                            navigation();
                } else {
                    ARouter.getInstance().build("/tools/ToupingJiuGongActivity")
                            .withStringArrayList("files", selectedFiles)
                            .withStringArrayList("files_student_name", getSelectedGroupNames())
                            .withString("type", "0")
                            .navigation();
                }
            }
        }
    }
}
