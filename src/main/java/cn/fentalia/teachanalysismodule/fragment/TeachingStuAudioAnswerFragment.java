/*
 * Shows a grid of students' audio-practice recordings for one resource and lets the teacher play
 * each one inline or hand it to a playback page. loadAnswerData works on an IO thread: it builds
 * the student list from the local database, parses the resource's JSON file into listBeans and
 * turns that into stuAudioList. refreshView then creates an adapter whose convert method binds
 * each card to its own MediaPlayer. Playback state is shared through playingPosition, the one
 * countDownTimer and each item's state (1 playing, 2 paused, 3 stopped). The click handlers pause
 * the playing item before starting another. Players are re-created on every bind and released in
 * onDetach, and an EventBus event pauses whatever is playing.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.noober.background.drawable.DrawableCreator;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.AudioLianXiModel;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.StuAudioLianXiModel;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看答题卡片中的某个语音练习
 */

public class TeachingStuAudioAnswerFragment extends BaseFragment {
    /**
     * Key of the resource record whose local_path holds the JSON list of recordings; it is also
     * the prefix of every item uuid.
     */
    private String resourcePri;
    /**
     * Read from the arguments and normalised to an empty string when missing.
     */
    private String title;

    /**
     * Course id of the resource currently selected in SelectModuleActivity.
     */
    private int courseId;

    private List<QuestionTypeModel> questionTypes = null;
    /**
     * Entries parsed from the resource JSON on the IO thread; buildStuAudioList reads them to
     * produce stuAudioList.
     */
    private List<AudioLianXiModel.DataBean.ListBean> listBeans = null;

    /**
     * Students who answered (single-login mode) or all students of the class; rebuilt on every
     * loadAnswerData run.
     */
    private List<StudentDbModel> studentList;

    /**
     * Current period from SelectModuleActivity, used as the class filter in the non-single-login
     * student query.
     */
    private int classId;

    private int moduleId;

    /**
     * Used to filter AnswerDbModel rows to this exam in single-login mode.
     */
    private String prikey;//考试pri

    /**
     * Set by the play handlers and reset to -1 by pause, completion, the exit event, rebinding and
     * onDetach; whenever it is not -1 it must be a valid index into stuAudioList.
     */
    private int playingPosition = -1;//当前播放的item位置,-1表示没有在播放
    /**
     * A single timer shared by all items: startProgressTimer cancels and replaces it, so only the
     * most recently started item's seek bar advances.
     */
    public CountDownTimer countDownTimer;

    /**
     * Created once by refreshView; once it is non-null, later refreshes only notify it instead of
     * rebuilding the grid.
     */
    private BaseAdapter adapter;
    /**
     * One entry per displayed recording, indexed by adapter position; each entry carries its play
     * state, saved position in milliseconds, current MediaPlayer and play-icon view.
     */
    private List<StuAudioLianXiModel> stuAudioList;

    /**
     * Read from the arguments; convert declares its own local of the same name for each item's
     * audio path.
     */
    private String filePath;

    /**
     * Read from the arguments, defaulting to false.
     */
    private boolean isPreview;//是否是预览模式
    /**
     * Bound in setupView; initViews and refreshView both use it.
     */
    private MultiRecyclerView recyclerView;

    /**
     * Packs the values under the keys initViews reads back: exam_name is stored as "title",
     * res_pri as "res_pri" and moduleId as "module_id".
     */
    public static TeachingStuAudioAnswerFragment newInstance(String prikey, String exam_name, boolean isPreview, int moduleId, String filePath, String res_pri) {
        Bundle bundle = new Bundle();
        TeachingStuAudioAnswerFragment fragment = new TeachingStuAudioAnswerFragment();
        bundle.putString("prikey", prikey);
        bundle.putString("title", exam_name);
        bundle.putString("filePath", filePath);
        bundle.putString("res_pri", res_pri);
        bundle.putBoolean("isPreview", isPreview);
        bundle.putInt("module_id", moduleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_stu_audio_answer;
    }

    @Override
    public void setupView(View view) {
        // Only grabs the list view; all other state is filled in initViews.
        recyclerView = findView(view, R.id.recyclerView);
    }

    @Override
    public void initViews() {
        // Registered here and unregistered in onDestroy, so receiverEventBus can receive events
        // for the whole fragment lifetime.
        EventBus.getDefault().register(this);
        prikey = getArguments().getString("prikey");
        filePath = getArguments().getString("filePath");
        resourcePri = getArguments().getString("res_pri");
        // Both values come from static accessors on SelectModuleActivity, so a resource must
        // already be selected there, or getCourse_id is called on null.
        classId = SelectModuleActivity.getCurrentPeriod();
        courseId = SelectModuleActivity.getCurrentResource().getCourse_id();
        moduleId = getArguments().getInt("module_id", 0);
        // The two-argument getString returns the default only when the key is absent, so the
        // isEmpty check also turns an explicitly stored null into "".
        title = TextUtils.isEmpty(getArguments().getString("title", "")) ? "" : getArguments().getString("title", "");
        isPreview = getArguments().getBoolean("isPreview", false);
        // The whole list is loaded in one go, so paging is turned off.
        recyclerView.setLoadMoreEnabled(false);
        // Returns at once; the grid is filled later, when the background load completes on the
        // main thread.
        loadAnswerData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (playingPosition != -1) {//上个在播放,则暂停
            stuAudioList.get(playingPosition).getMediaPlayer().pause();
        }
        if (stuAudioList != null) {
            for (StuAudioLianXiModel model : stuAudioList) {
                if (model.getMediaPlayer() != null) {
                    model.getMediaPlayer().release();
                    model.setMediaPlayer(null);
                }
            }
        }
        // Nothing is playing once all players are released.
        playingPosition = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread, so the views and players can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // Only the audio-answer-exited code is handled; any other code is ignored.
        if (eventBusBundle.getCode() == EventBusCode.audioAnswerExited) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Pauses the playing item and marks it paused (2), so a later tap on its icon resumes
            // from the player's paused position instead of restarting.
            if (playingPosition != -1) {
                if (stuAudioList.get(playingPosition).getMediaPlayer() != null) {
                    stuAudioList.get(playingPosition).getMediaPlayer().pause();
                }
                stuAudioList.get(playingPosition).setState(2);//设置暂停状态

                // Relies on the ImageView stored on the model in convert; the item keeps the play
                // icon until it is tapped again.
                stuAudioList.get(playingPosition).getImageView().setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));//设置初始图片
            }
            playingPosition = -1;
        }
    }

    /**
     * Builds the data off the main thread and then shows it. subscribeOn applies to the create
     * block wherever it sits in the chain, while observeOn moves the callbacks to the main thread.
     * Results reach the UI through onComplete or onError, and both call refreshView.
     */
    private void loadAnswerData() {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                // In single-login mode the students are derived from answer rows for this exam
                // whose Right value is not 2, not from the class roster.
                if (BaseApplication.isSingleLogin) {
                    List<AnswerDbModel> stuAnswerAll = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(prikey), new WhereCondition[0])
                            .where(AnswerDbModelDao.Properties.Right.notEq(2), new WhereCondition[0]).build().list();

                    // Collects one student id per answer row, in query order.
                    List<String> studetsIdList = new ArrayList<>();
                    studentList = new ArrayList<>();
                    if (!stuAnswerAll.isEmpty()) {
                        for (AnswerDbModel answerDbModel : stuAnswerAll) {
                            studetsIdList.add(answerDbModel.getStudent_id());
                        }
                        AnalysisQueryManager.distinctPreserveOrder(studetsIdList);
                        // For each id, the inner loop takes the first answer row with that id and
                        // makes a placeholder student whose kid, name, sequence number and student
                        // id are all that raw id, with class id "-9999"; the break stops after the
                        // first match for each id.
                        for (String student_Id : studetsIdList) {
                            for (AnswerDbModel answerDbModel : stuAnswerAll) {
                                if (answerDbModel.getStudent_id().equals(student_Id)) {
                                    StudentDbModel studentDbModel = new StudentDbModel();
                                    studentDbModel.setKid(answerDbModel.getStudent_id());
                                    studentDbModel.setName(answerDbModel.getStudent_id());
                                    studentDbModel.setSequence_no(answerDbModel.getStudent_id());
                                    studentDbModel.setStudent_id(answerDbModel.getStudent_id());
                                    studentDbModel.setClass_id("-9999");

                                    studentList.add(studentDbModel);
                                    break;
                                }
                            }
                        }
                    }

                    //如果切换过, 不去对应学生列表, 因为id数据, 只有名字
                    if (!SharePrefUtil.getBoolean(getActivity(), "isSwitched", false)) {
                        //如果没有切换过 根据kid去对应学生列表, 得到名字和学号
                        List<StudentDbModel> stuList = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                                .where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0]).orderDesc(new Property[0]).build().list();

                        // Replaces the placeholder name and sequence number with those of the
                        // roster student whose kid matches; answered students not found in the
                        // roster keep the raw id as their name.
                        if (!stuList.isEmpty()) {
                            for (StudentDbModel dbStudentDbModel : studentList) {
                                for (StudentDbModel student : stuList) {
                                    if (dbStudentDbModel.getKid().equals(student.getKid())) {
                                        dbStudentDbModel.setName(student.getName());
                                        dbStudentDbModel.setSequence_no(student.getSequence_no());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        //如果切换过,直接使用Kid作为名字和编号
                        for (StudentDbModel studentDbModel : studentList) {
                            // Names and sequence numbers already equal the kid from the
                            // placeholder step; this assigns the same value again.
                            studentDbModel.setName(studentDbModel.getKid());
                            studentDbModel.setSequence_no(studentDbModel.getKid());
                        }
                    }
                } else {
                    // Otherwise every student of the current class with a non-empty kid is loaded.
                    studentList = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0])
                            .where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0]).build().list();
                }

                // A missing resource row or an unreadable local file throws here, which sends the
                // stream to onError.
                ResourceModel model = DbUtil.getResourceService().query(resourcePri);
                FileInputStream is = new FileInputStream(new File(model.getLocal_path()));
                JsonReader reader = new JsonReader(new InputStreamReader(is));
                // A TypeToken is needed because Gson cannot recover the element type of a generic
                // List from the class alone.
                listBeans = CommUtils.getGson().fromJson(reader, new TypeToken<List<AudioLianXiModel.DataBean.ListBean>>() {
                }.getType());
                stuAudioList = buildStuAudioList();
                // Completes without emitting a value; the completion callback is what refreshes
                // the grid.
                emitter.onComplete();
            } catch (Exception e) {
                // Any failure in the steps above is logged and passed to onError.
                e.printStackTrace();
                emitter.onError(e);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                // Even on error the grid is refreshed, so it shows the empty state or whatever
                // stuAudioList already holds.
                dismissProgressDialog();
                e.printStackTrace();
                refreshView();
            }

            @Override
            public void onComplete() {
                refreshView();
            }
        });
    }

    private void handleResult(Boolean successful) {
    }

    /**
     * Maps each parsed entry to a display model. Status 3 is skipped, status 1 gets the
     * not-reviewed label, and every other status takes if_evaluate as its level, which convert
     * styles when it is A to D. Integer.parseInt throws on a non-numeric sequence_no, and the load
     * then ends in onError.
     */
    private List<StuAudioLianXiModel> buildStuAudioList() {
        List<StuAudioLianXiModel> list = new ArrayList<>();
        for (AudioLianXiModel.DataBean.ListBean listBean : listBeans) {
            //status为3的不显示
            if (listBean.getStatus() == 3) {
                continue;
            }

            StuAudioLianXiModel model = new StuAudioLianXiModel();
            model.setName(listBean.getName());

            if (listBean.getStatus() == 1) {
                model.setLevel("未批阅");
            } else {
                model.setLevel(listBean.getIf_evaluate());
            }
            model.setStudent_id(Integer.parseInt(listBean.getSequence_no()));
            // The current time is part of the uuid, so each load gives new uuids. Example:
            // resourcePri "r1", time 12, sequence "5" gives "r1125". openTaskPage matches tasks by
            // this uuid.
            model.setUuid(resourcePri + System.currentTimeMillis() + listBean.getSequence_no());
            model.setAudioPath(listBean.getFilePath());
            // Every item starts stopped (3) at position 0 with no player; convert creates the
            // player when the card is first bound.
            model.setState(3);//默认停止
            model.setCurrentPosition(0);
            model.setRight(listBean.getStatus());
            list.add(model);
        }

        return list;
    }

    /**
     * On the first call with data, creates the adapter and a three-column grid; with no data it
     * shows the empty state and leaves adapter null, so a later call can still build it.
     */
    private void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            if (stuAudioList == null || stuAudioList.isEmpty()) {
                recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            } else {
                // Every item uses the same layout; item clicks are off because the play area and
                // the button handle their own taps.
                adapter = new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        return stuAudioList.size();
                    }

                    @Override
                    public int getItemType(int viewType) {
                        return R.layout.teach_audio_lianxi_item;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        return false;
                    }

                    @Override
                    public void convert(BaseViewHolder holder, final int position) {
                        final TextView tvName = holder.getView(R.id.tv_name);
                        final TextView tvLevel = holder.getView(R.id.tv_level);
                        final Button btnPcPlay = holder.getView(R.id.btn_pc_play);
                        final RelativeLayout rlTop = holder.getView(R.id.rl_top);
                        final RelativeLayout rlImg = holder.getView(R.id.rl_img);
                        final RelativeLayout rlBottom = holder.getView(R.id.rl_bottom);
                        final ImageView ivPlay = holder.getView(R.id.video_seekbar_img);
                        final SeekBar seekBar = holder.getView(R.id.video_seekbar_top);
                        final TextView tvStartTime = holder.getView(R.id.video_seekbar_startime);
                        final TextView tvEndTime = holder.getView(R.id.video_seekbar_endtime);

                        tvName.setText(stuAudioList.get(position).getName());
                        tvLevel.setText(stuAudioList.get(position).getLevel());

                        // Levels A to D get a coloured top strip and the not-reviewed label gets
                        // outlined styling; any other value matches no case and leaves the views'
                        // current styling unchanged.
                        switch (stuAudioList.get(position).getLevel()) {
                            case "A":
                                rlTop.setBackground(createLevelBackground(R.color._63DE78));
                                break;
                            case "B":
                                rlTop.setBackground(createLevelBackground(R.color._62B4FB));
                                break;
                            case "C":
                                rlTop.setBackground(createLevelBackground(R.color._FECC75));
                                break;
                            case "D":
                                rlTop.setBackground(createLevelBackground(R.color._F97871));
                                break;
                            case "未批阅":
                                tvName.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                                btnPcPlay.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                                tvLevel.setTextColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5));

                                tvLevel.setBackground(createUnreviewedBackground());
                                btnPcPlay.setBackground(createButtonBackground());
                                rlTop.setBackgroundResource(R.drawable.comm_white_top);
                                break;
                        }
                        // A one-element array lets the anonymous listeners below use a player that
                        // is assigned after they are declared.
                        final MediaPlayer[] mediaPlayer = new MediaPlayer[1];
                        String filePath = stuAudioList.get(position).getAudioPath();
                        MediaPlayer oldPlayer = stuAudioList.get(position).getMediaPlayer();
                        // When an item is rebound, its position is saved from the old player
                        // first; the player is queried only in states 1 and 2. Example: an item
                        // playing at 42000 ms that is rebound keeps 42000, becomes paused (2), and
                        // the new player seeks back to 42000.
                        if (oldPlayer != null) {
                            stuAudioList.get(position).setCurrentPosition(getCurrentPlayPosition(oldPlayer, stuAudioList.get(position).getCurrentPosition(), stuAudioList.get(position).getState()));
                            if (playingPosition == position) {
                                cancelTimer();
                                stuAudioList.get(position).setState(2);//设置暂停状态
                                playingPosition = -1;
                            }
                            stuAudioList.get(position).setMediaPlayer(null);
                            oldPlayer.release();
                        }
                        // An empty path creates no player and wires no listeners for this card.
                        if (!TextUtils.isEmpty(filePath)) {
                            mediaPlayer[0] = new MediaPlayer();
                            // A failed setDataSource or prepare is only logged; the duration check
                            // below then decides whether the controls are wired.
                            try {
                                mediaPlayer[0].setDataSource(stuAudioList.get(position).getAudioPath());
                                mediaPlayer[0].prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int dura = mediaPlayer[0].getDuration();
                            // With no usable duration the seek bar max becomes 0, and the dura !=
                            // 0 branch below releases the player instead of attaching controls.
                            if (dura <= 0) {
                                showToast("获取不到当前进度，进度条无法使用。");
                                dura = 0;
                            }
                            final int finalDura = dura;
                            // Resumes from the saved position, so a rebound item keeps its place.
                            mediaPlayer[0].seekTo(stuAudioList.get(position).getCurrentPosition());
                            mediaPlayer[0].setVolume(0.5f, 0.5f);
                            // formatTime takes whole seconds, so the millisecond values are
                            // divided by 1000 first.
                            tvStartTime.setText(formatTime(stuAudioList.get(position).getCurrentPosition() / 1000));
                            tvEndTime.setText(formatTime(dura / 1000));
                            seekBar.setMax(dura);
                            // Shows the pause icon only for the playing state; paused and stopped
                            // items show the play icon.
                            if (stuAudioList.get(position).getState() != 1) {
                                ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));//设置初始图片
                            } else {
                                ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_zanting));//设置初始图片
                            }

                            // On natural end, briefly shows the full duration, then resets the
                            // position, bar, label and player to 0, clears the shared timer, marks
                            // the item stopped (3) and clears playingPosition.
                            mediaPlayer[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//播放结束的监听器
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (stuAudioList.get(position).getCurrentPosition() < finalDura) {
                                        stuAudioList.get(position).setCurrentPosition(finalDura);
                                        seekBar.setProgress(finalDura);
                                        tvStartTime.setText(formatTime(stuAudioList.get(position).getCurrentPosition() / 1000));
                                    }
                                    stuAudioList.get(position).setCurrentPosition(0);

                                    // The completion can arrive after the fragment has left its
                                    // activity, when getResources would fail, so the icon is
                                    // changed only while attached.
                                    if (getActivity() != null) {
                                        ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));
                                    }
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    seekBar.setProgress(0);
                                    mp.seekTo(0);
                                    tvStartTime.setText(formatTime(stuAudioList.get(position).getCurrentPosition() / 1000));
                                    stuAudioList.get(position).setState(3);//设置播放结束状态
                                    playingPosition = -1;
                                }
                            });

                            if (dura != 0) {
                                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    // Only the release of a drag is acted on: the bar value
                                    // becomes the saved position and the player seeks to it. A
                                    // playing item restarts the timer sized to the new remaining
                                    // time.
                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                        stuAudioList.get(position).setCurrentPosition(seekBar.getProgress());
                                        if (mediaPlayer[0] != null) {
                                            mediaPlayer[0].seekTo(stuAudioList.get(position).getCurrentPosition());
                                        }
                                        if (stuAudioList.get(position).getState() == 1) {//拖动进度条后,如果正在播放,则从新位置继续播放。否则仍然为暂停状态
                                            startProgressTimer(mediaPlayer[0], seekBar, tvStartTime, ivPlay, position, finalDura);
                                        }
                                    }
                                });
                                // Stops the parent list from taking over the gesture, so dragging
                                // the seek bar does not scroll the grid. Returning false lets the
                                // touch still reach the children.
                                rlBottom.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        view.getParent().requestDisallowInterceptTouchEvent(true);
                                        return false;
                                    }
                                });
                                // Toggles playback from the item's state: 1 pauses, while 2 and 3
                                // both start playback after pausing any other playing item.
                                // Example: item 0 playing, tap item 4 in state 3: item 0 becomes 2
                                // with the play icon, item 4 becomes 1, its timer starts and
                                // playingPosition becomes 4.
                                rlImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int state = stuAudioList.get(position).getState();
                                        switch (state) {
                                            case 1://暂停播放
                                                ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));
                                                if (countDownTimer != null) {
                                                    countDownTimer.cancel();
                                                }

                                                // Only pauses; the saved position is read from the
                                                // player later, because getCurrentPlayPosition
                                                // queries it in state 2.
                                                if (mediaPlayer[0] != null) {
                                                    mediaPlayer[0].pause();
                                                }
                                                stuAudioList.get(position).setState(2);//设置暂停状态
                                                playingPosition = -1;
                                                break;
                                            case 2://开始播放
                                                if (playingPosition != -1 && playingPosition != position) {//上个在播放,则先暂停,再播放这个
                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                    }

                                                    // The other item's player may have been released and
                                                    // nulled by a rebind, so it is paused only if
                                                    // present; its icon is reset through the ImageView
                                                    // stored on its model.
                                                    if (stuAudioList.get(playingPosition).getMediaPlayer() != null) {
                                                        stuAudioList.get(playingPosition).getMediaPlayer().pause();
                                                    }
                                                    stuAudioList.get(playingPosition).setState(2);//设置暂停状态
                                                    stuAudioList.get(playingPosition).getImageView().setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));//设置初始图片

                                                    stuAudioList.get(position).setState(1);
                                                    ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_zanting));
                                                    startProgressTimer(mediaPlayer[0], seekBar, tvStartTime, ivPlay, position, finalDura);
                                                    playingPosition = position;
                                                } else {//上个没播放
                                                    stuAudioList.get(position).setState(1);
                                                    ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_zanting));
                                                    startProgressTimer(mediaPlayer[0], seekBar, tvStartTime, ivPlay, position, finalDura);
                                                    playingPosition = position;
                                                }
                                                break;
                                            case 3://开始播放
                                                if (playingPosition != -1 && playingPosition != position) {//上个在播放,则先暂停,再播放这个
                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                    }

                                                    if (stuAudioList.get(playingPosition).getMediaPlayer() != null) {
                                                        stuAudioList.get(playingPosition).getMediaPlayer().pause();
                                                    }
                                                    stuAudioList.get(playingPosition).setState(2);//设置暂停状态
                                                    stuAudioList.get(playingPosition).getImageView().setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));//设置初始图片

                                                    stuAudioList.get(position).setState(1);
                                                    ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_zanting));
                                                    startProgressTimer(mediaPlayer[0], seekBar, tvStartTime, ivPlay, position, finalDura);
                                                    playingPosition = position;
                                                } else {//上个没播放
                                                    stuAudioList.get(position).setState(1);
                                                    startProgressTimer(mediaPlayer[0], seekBar, tvStartTime, ivPlay, position, finalDura);
                                                    ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_zanting));
                                                    playingPosition = position;
                                                }
                                                break;
                                        }
                                    }
                                });
                                btnPcPlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Without a connection, as reported by isSocketConnected,
                                        // only a tip is shown and local playback is left as is.
                                        if (!isSocketConnected()) {//socket是否链接
                                            showToast(getString(R.string.not_connect_pc_tips));
                                        } else {
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }

                                            // Local playback is paused before the playback page
                                            // opens, so the two do not overlap; openTaskPage is
                                            // always called with fromDoWork 1 here.
                                            if (playingPosition != -1 && stuAudioList.get(playingPosition).getMediaPlayer() != null) {
                                                stuAudioList.get(playingPosition).getMediaPlayer().pause();

                                                stuAudioList.get(playingPosition).setState(2);//设置暂停状态
                                                stuAudioList.get(playingPosition).getImageView().setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));//设置初始图片
                                            }
                                            playingPosition = -1;
                                            openTaskPage(position, 1);
                                        }
                                    }
                                });
                                // Stores the player and icon on the model so other items, the exit
                                // event and onDetach can pause or release them.
                                stuAudioList.get(position).setMediaPlayer(mediaPlayer[0]);
                                stuAudioList.get(position).setImageView(ivPlay);
                            } else {
                                // With an unknown duration the prepared player is released at
                                // once; the model's player stays null from the rebind step.
                                mediaPlayer[0].release();
                            }
                        }
                    }
                };
                // Three columns, with 30 px spacing set by the decoration below and no outer edge
                // spacing.
                GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
                recyclerView.setup(manager, adapter);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 30, false));
                recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
            }
        }
    }

    //打开作业播放页面
    private void openTaskPage(int position, int fromDoWork) {
        String uuid = stuAudioList.get(position).getUuid();
        Bundle bundle = new Bundle();

        boolean isExistTask = false;//移动库是否已经存在
        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
            if (fromDoWork == 1) {
                if (MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter() != null) {
                    MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter().stop();
                }
            }
            if (uuid.equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                isExistTask = true;
                MoreTaskModel model = MoreTaskUtils.getInstance().getTasks().get(i);
                // A finished counter restarts the task from 0; otherwise the elapsed milliseconds
                // become the resume position. The counter is then stopped and detached before the
                // model is handed on.
                if (model.getTimeCounter() != null) {
                    if (model.getTimeCounter().isFinished()) {
                        model.setPosition(0);
                    } else {
                        model.setPosition((int) model.getTimeCounter().getElapsedMillis());
                    }
                    //停止计时
                    model.getTimeCounter().stop();
                    model.setTimeCounter(null);
                }

                bundle.putSerializable("task_model", model);
                break;
            }
        }

        if (!isExistTask) {
            MoreTaskModel model = new MoreTaskModel();
            model.setFilePath(stuAudioList.get(position).getAudioPath());
            model.setImgFolderPath(stuAudioList.get(position).getAudioPath());
            model.setPosition(0);
            model.setUuid(uuid);
            model.setType(7);//语音
            // The title is the student's name followed by a fixed suffix; the audio path is used
            // as both file path and image folder path.
            model.setTitle(stuAudioList.get(position).getName() + "的语音作业");
            model.setFrom(0);
            bundle.putSerializable("task_model", model);
        }
        // fromDoWork 0 routes to the image page and any other value routes to the video playback
        // page.
        if (fromDoWork == 0) {
            ARouter.getInstance().build("/teach/ImageNaviActivity").with(bundle).navigation();
        } else {
            ARouter.getInstance().build("/teach/VideoPlayActivity").with(bundle).navigation();
        }
    }

    /**
     * 取消倒计时器
     */
    private void cancelTimer() {
        // Only cancels; the reference is kept, and startProgressTimer overwrites it.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * 开启进度条变化的定时器
     */
    private void startProgressTimer(final MediaPlayer mediaPlayer, final SeekBar seekBar, final TextView tvStartTime, final ImageView ivPlay, final int position, final int finalDura) {
        // Runs the shared timer for the time left, ticking every 100 ms. Example: duration 60000
        // ms, paused (2) at 15000 gives a 45000 ms timer. For a stopped (3) item the saved
        // position is used, which is 0 after completion, so the timer gets the full 60000.
        cancelTimer();
        countDownTimer = new CountDownTimer(finalDura - getCurrentPlayPosition(mediaPlayer, stuAudioList.get(position).getCurrentPosition(), stuAudioList.get(position).getState()), 100) {
            @Override
            public void onTick(long millisUntilFinished) {//剩余时间(毫秒)
                // Reads the live position each tick; when the player is null, the saved position
                // plus 100 is used instead.
                int curPosition = getCurrentPlayPosition(mediaPlayer, stuAudioList.get(position).getCurrentPosition(), stuAudioList.get(position).getState());//播放进度(毫秒)
                seekBar.setProgress(curPosition);
                // A reading of 0 leaves the time label unchanged.
                if (curPosition != 0) {
                    tvStartTime.setText(formatTime(curPosition / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Always marks the item stopped; the UI reset below runs only when there is no
                // player, because with a player the completion listener in convert performs the
                // same reset.
                stuAudioList.get(position).setState(3);//设置播放结束状态

                if (mediaPlayer == null) {
                    if (stuAudioList.get(position).getCurrentPosition() < finalDura) {
                        stuAudioList.get(position).setCurrentPosition(finalDura);
                        seekBar.setProgress(finalDura);
                        tvStartTime.setText(formatTime(stuAudioList.get(position).getCurrentPosition() / 1000));
                    }
                    stuAudioList.get(position).setCurrentPosition(0);
                    ivPlay.setImageDrawable(getResources().getDrawable(R.mipmap.common_bofang));
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    seekBar.setProgress(0);
                    tvStartTime.setText(formatTime(0));
                }
            }
        }.start();
        // The player starts only after the timer exists, so the first ticks follow real playback.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Moves the item to playing unless it is already in the stopped state.
        if (stuAudioList.get(position).getState() != 3) {
            stuAudioList.get(position).setState(1);//非播放结束时,设置播放状态
        }

    }

    /**
     * 获取当前播放位置
     */
    private int getCurrentPlayPosition(MediaPlayer mediaPlayer, int currentPosition, int state) {
        // Gives the position in milliseconds. With no player it returns the saved value plus 100,
        // one tick step. In states 1 and 2 it asks the player, and on IllegalStateException it
        // falls back to the saved value. In state 3 the saved value is returned unchanged.
        int curPosition = currentPosition;
        if (mediaPlayer == null) {
            //所有录音初始情况，user点击开始按钮会播放，所以用播放进度赋值即可
            curPosition = currentPosition + 100;
        } else {
            //只有播放过或者正在播放的才能获取当前position，否则会报错java.lang.IllegalStateException: getCurrentPosition called in an invalid state: 1
            if (state == 1 || state == 2) {
                try {
                    curPosition = mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        return curPosition;

    }

    /**
     * 格式化时间
     */
    private String formatTime(int s) {
        // Turns whole seconds into a minute:second text with each part zero-padded to two digits,
        // e.g. 125 gives "02:05". Minutes are not capped, so 6000 seconds gives "100:00".
        int minute = s / 60;
        int second = s % 60;
        return String.format("%1$s:%2$s", String.valueOf(minute).length() == 1 ? "0" + minute : String.valueOf(minute), String.valueOf(second).length() == 1 ? "0" + second : String.valueOf(second));
    }

    /**
     * 未批阅
     */
    private Drawable createUnreviewedBackground() {
        // Outline only, with no fill: 2 dp rounded corners and a 1 dp grey stroke, used for the
        // not-reviewed label.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 2.0F))
                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                .build();
    }

    /**
     * 按钮的背景
     */
    private Drawable createButtonBackground() {
        // Outline only: 4 dp rounded corners and a 1 dp stroke in the same colour as the button
        // text set in convert.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F))
                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                .build();
    }

    /**
     * 等级的背景
     */
    private Drawable createLevelBackground(int color) {
        // A solid fill from the given colour resource; the corner radii are passed as raw values
        // rather than through dpToPx like the other two backgrounds.
        return new DrawableCreator.Builder()
                .setCornersRadius(0.0F, 0.0F, 4.0F, 4.0F)
                .setSolidColor(ContextCompat.getColor(getActivity(), color))
                .build();
    }
}
