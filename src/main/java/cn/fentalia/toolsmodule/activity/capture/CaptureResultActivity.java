/*
 * Lets a teacher turn a captured screen image into a single practice question and send it out. The
 * `questions` list always holds three entries in a fixed order: choice (index 0), judge (index 1)
 * and subjective (index 2). Exactly one entry is marked selected, and the outer and inner list
 * adapters keep that list in step as the user taps. When the start button is pressed,
 * `validateAnswer` checks the selected entry. `submitQuestions` then uploads the image, builds and
 * saves the question JSON and a resource record, and finally sends a packet whose shape depends on
 * the device type before routing to a teaching screen.
 */
package cn.fentalia.toolsmodule.activity.capture;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.noober.background.drawable.DrawableCreator;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.common.SocketCommd;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.PhotoView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.jsoup.helper.StringUtil;

/**
 * Description: 截屏出题结果页，选择题型和答案后下发答题
 */
public class CaptureResultActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shows the captured image loaded from `tempFilePath` in `initData`.
     */
    private PhotoView resultImage;
    private TextView backButton;
    private TextView titleView;
    private TextView rightButton;
    private TextView tipsView;
    private RecyclerView questionList;
    /**
     * Local path of the captured image, read from the "temp_file" intent extra. It is used for the
     * upload, for the sent file name and as the question body.
     */
    private String tempFilePath = "";
    /**
     * Fixed three-slot list: index 0 is choice, 1 is judge and 2 is subjective. `refreshQuestions`
     * and both adapters index into it by these positions, so its size and order must not change.
     */
    private List<CaptureQuestionModel> questions = new ArrayList<>();
    /**
     * Shown title of this practice, built once in `initData` and reused in the saved resource
     * record and in the navigation extras.
     */
    private String lessonTitle;
    /**
     * Id of this capture session, built once in `initData` from the current millis. It is sent in
     * the package model and passed as "priKey" on the non-device-type-2 path.
     */
    private String classUuid;
    // 本地保存的资源主键
    private String resourcePriKey;

    /**
     * Filled in the upload map step when the device type is neither 1 nor 4. It is read later in
     * the device-type-2 success callbacks, which add a title before sending it.
     */
    private NewPadToServerModel padToServerModel;
    /**
     * Filled in the upload map step when the device type is 1 or 4, and read in the
     * `saveQuestionPackage` success callback.
     */
    private SocketPackageModel socketPackageModel;
    /**
     * Single-element list holding the built question. It is set in the map step and passed to the
     * save utilities in `onSuccess`.
     */
    private List<QuestionTypeModel> questionTypeModels;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_capture_result_layout;
    }

    @Override
    public void initViews() {
        resultImage = (PhotoView) findView(R.id.capture_result_image);
        backButton = (TextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        rightButton = (TextView) findView(R.id.normal_topbar_right2);
        tipsView = (TextView) findView(R.id.capture_top_tips);
        questionList = (RecyclerView) findView(R.id.rlv_capture_question);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The title is a fixed prefix plus the current time in `yyyyMMdd HH:mm` form. Because it
        // is computed once here, every send from this screen shares the same title.
        lessonTitle = "随堂练习  " + CommUtils.formatTime(System.currentTimeMillis(), new SimpleDateFormat("yyyyMMdd HH:mm"));
        titleView.setText("截屏出题");
        rightButton.setText("开始答题");
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);

        // The list must be filled before the adapter is attached so that the first bind sees all
        // three entries, with the choice question preselected.
        refreshQuestions(-1);
        setupQuestionList();

        // Prefixing with the current millis gives a distinct id for each screen instance. It stays
        // fixed for later sends from this page.
        classUuid = "capture_" + System.currentTimeMillis();
        // `getExtras()` must be non-null here, so the launcher has to pass the "temp_file" extra.
        tempFilePath = getIntent().getExtras().getString("temp_file");
        Logger.log("capture_path = " + tempFilePath);
        // 加载生成的图片文件
        resultImage.setImageURI(Uri.fromFile(new File(tempFilePath)));
    }

    /**
     * 重新生成问题列表
     */
    private void refreshQuestions(int position) {
        // -1 builds all three entries from scratch with the choice question selected. Positions 0
        // to 2 keep the tapped entry's object, including its options and selections, and replace
        // the other two with fresh defaults. As a result, picking a new type discards any answers
        // or extra options set on the others. For example, tapping judge (1) rebuilds choice with
        // 4 unselected options and an `optionCount` of 4. Any other value leaves the list
        // unchanged.
        if(position == -1) {
            // 第一次加载时添加所有的数据
            questions.clear();
            questions.add(createChoiceQuestion(true));
            questions.add(createJudgeQuestion());
            questions.add(createSubjectiveQuestion());
        } else if(position == 0) {
            // 选择了选择题，需要将判断题和主观题的数据重新生成
            questions.set(1, createJudgeQuestion());
            questions.set(2, createSubjectiveQuestion());
        } else if(position == 1) {
            // 选择了判断题，需要将选择题和主观题数据重新生成
            questions.set(0, createChoiceQuestion(false));
            questions.set(2, createSubjectiveQuestion());
        } else if(position == 2) {
            // 选择了主观题，需要将选择题和判断题数据重新生成
            questions.set(0, createChoiceQuestion(false));
            questions.set(1, createJudgeQuestion());
        }
    }

    /**
     * 生成选择题数据
     */
    private CaptureQuestionModel createChoiceQuestion(boolean isSelected) {
        // Type 1 is the only model that sets `multiSelect` and an `optionCount`. The count starts
        // at 4 and matches the 4 options built by `createOptions(1, 4)`. The add and delete
        // buttons later keep the two in step.
        CaptureQuestionModel model = new CaptureQuestionModel();
        model.setType(1);
        model.setSelected(isSelected);
        model.setMultiSelect(true);
        model.setTitle("选择题");
        model.setOptionCount(4);
        model.setOptions(createOptions(1, 4));
        return model;
    }

    /**
     * 生成判断题数据
     */
    private CaptureQuestionModel createJudgeQuestion() {
        // Type 2 leaves `multiSelect` false, so its options act as a single choice. `optionCount`
        // stays 0. The count argument is ignored for type 2, which always yields the two options
        // "0" and "1".
        CaptureQuestionModel model = new CaptureQuestionModel();
        model.setType(2);
        model.setSelected(false);
        model.setTitle("判断题");
        model.setOptions(createOptions(2, 4));
        return model;
    }

    /**
     * 生成主观题数据
     */
    private CaptureQuestionModel createSubjectiveQuestion() {
        // Type 4 passes 0 to `createOptions`, which yields an empty list, so a subjective question
        // has no answer options.
        CaptureQuestionModel model = new CaptureQuestionModel();
        model.setType(4);
        model.setSelected(false);
        model.setTitle("主观题");
        model.setOptions(createOptions(0, 4));
        return model;
    }

    /**
     * 设置问题列表
     */
    private void setupQuestionList() {
        // Vertical outer list with one row per entry in `questions`, all rows sharing one layout.
        questionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        questionList.setAdapter(new BaseAdapter() {

            @Override
            public int getItemType(int pos) {
                return R.layout.tools_item_capture_question_layout;
            }

            @Override
            public void convert(BaseViewHolder holder, final int position) {
                // Rebinds a whole row from `questions.get(position)`. It sets visibility by type,
                // builds the nested option list, reattaches click listeners and styles the row as
                // selected or not. The listeners capture `position`, which is safe because the
                // list never changes size or order.
                LinearLayout questionRoot = (LinearLayout) holder.getView(R.id.item_capture_question_root);
                LinearLayout answerLayout = (LinearLayout) holder.getView(R.id.item_capture_answer_layout);
                RecyclerView answerList = (RecyclerView) holder.getView(R.id.item_rlv_capture_answer);
                TextView questionName = (TextView) holder.getView(R.id.item_capture_question_name);
                TextView tips = (TextView) holder.getView(R.id.item_capture_tips);
                TextView delete = (TextView) holder.getView(R.id.item_capture_delete);
                TextView add = (TextView) holder.getView(R.id.item_capture_add);
                LinearLayout rightLayout = (LinearLayout) holder.getView(R.id.item_layout_right);
                // 设置数据
                if(questions.get(position).getType() == 1) {
                    tips.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.VISIBLE);
                    answerList.setVisibility(View.VISIBLE);
                    answerLayout.setVisibility(View.VISIBLE);
                    setupOptionList(position, questions.get(position).isMultiSelect(), answerList, questions.get(position).getOptions());
                } else if(questions.get(position).getType() == 2) {
                    rightLayout.setVisibility(View.GONE);
                    answerList.setVisibility(View.VISIBLE);
                    tips.setVisibility(View.GONE);
                    answerLayout.setVisibility(View.VISIBLE);
                    setupOptionList(position, questions.get(position).isMultiSelect(), answerList, questions.get(position).getOptions());
                } else {
                    // Subjective rows hide all answer controls and show only a tip. The tip text
                    // varies by device type.
                    rightLayout.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                    answerList.setVisibility(View.GONE);
                    answerLayout.setVisibility(View.GONE);
                    if(ClassHelperUtils.getInstance().getDeviceType() == 2) {
                        tips.setText("主观题无需设置答案");
                    } else {
                        tips.setText("主观题无需设置答案，学生可拍照提交答案");
                    }
                }
                // 设置点击
                questionRoot.setClickable(true);
                // Tapping a row that is not yet selected makes it the only selected type. Tapping
                // the row that is already selected does nothing, so its answers are kept.
                questionRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!questions.get(position).isSelected()) {
                            // 调整数据
                            refreshQuestions(position);
                            // 重置选择状态
                            for(int i = 0; i < questions.size(); i++) {
                                questions.get(i).setSelected(false);
                            }
                            // After the reset above the flag is false, so this toggle always sets
                            // it to true.
                            questions.get(position).setSelected(!questions.get(position).isSelected());
                            // 刷新列表
                            notifyDataSetChanged();
                            // 调整顶部提示
                            showSelectedText(questions.get(position).getTitle());
                        }
                    }
                });
                // 设置选中样式
                if(questions.get(position).isSelected()) {
                    // 设置选中背景
                    questionRoot.setBackground(new DrawableCreator.Builder().setSolidColor(getResources().getColor(R.color._ffffff)).setCornersRadius(8f)
                            .setStrokeColor(getResources().getColor(R.color._62B4FB)).setStrokeWidth(2f).build());
                    questionName.setTextColor(ContextCompat.getColor(CaptureResultActivity.this, R.color._333333));
                } else {
                    // 设置未选中背景
                    questionRoot.setBackground(new DrawableCreator.Builder().setSolidColor(getResources().getColor(R.color._ffffff)).setCornersRadius(8f)
                            .setStrokeColor(getResources().getColor(R.color._e5e5e5)).setStrokeWidth(2f).build());
                    questionName.setTextColor(ContextCompat.getColor(CaptureResultActivity.this, R.color._888888));
                }
                // 设置增删按钮显示
                if (questions.get(position).getOptionCount() > 2) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
                // Add is hidden only at the upper bound of 8 options, matching the `count <= 8`
                // check in the add listener.
                if (questions.get(position).getOptionCount() == 8) {
                    add.setVisibility(View.GONE);
                } else {
                    add.setVisibility(View.VISIBLE);
                }
                add.setClickable(true);
                // Adds one option to the end, but only when this row is the selected type. Taps on
                // an unselected row's buttons are ignored.
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questions.get(position).isSelected()) {
                            int c = questions.get(position).getOptionCount();
                            int count = c + 1;
                            if (count <= 8) {
                                // The new option takes the label at index `count - 1`. For
                                // example, going from 4 to 5 options uses `optionLabels[4]`. The
                                // list and `optionCount` are updated together so they stay equal.
                                questions.get(position).getOptions().add(createOption(count));
                                questions.get(position).setOptionCount(count);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
                delete.setClickable(true);
                // Removes the last option while the row is selected and at least 2 would remain.
                // For example, 3 options become 2, and a further tap is ignored.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questions.get(position).isSelected()) {
                            int c = questions.get(position).getOptionCount();
                            int count = c - 1;
                            if (count >= 2) {
                                // The last option is dropped even if it was selected, which also
                                // removes it from the answer built later by `getAnswerText`.
                                questions.get(position).getOptions().remove(questions.get(position).getOptions().size() - 1);
                                questions.get(position).setOptionCount(count);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
                // Numbers rows from 1, so the first row reads "1、" followed by the type title.
                questionName.setText((position + 1) + "、" + questions.get(position).getTitle());
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return questions.size();
            }

        });
    }

    /**
     * 设置选项列表
     */
    private void setupOptionList(final int parentPosition, final boolean isMultiSelect, final RecyclerView answerList,
                                 final List<CaptureQuestionModel.Option> options) {
        // Horizontal row of round answer marks. It is rebuilt on every outer bind, and its adapter
        // holds the question's own options list, so selections change the model directly.
        answerList.setLayoutManager(new LinearLayoutManager(CaptureResultActivity.this, LinearLayoutManager.HORIZONTAL, false));
        answerList.setAdapter(new BaseAdapter() {
            @Override
            public int getItemType(int pos) {
                return R.layout.tools_item_question_answer_layout;
            }

            @Override
            public void convert(BaseViewHolder holder, int position) {
                Drawable answerTextColor;
                // A selected option gets a filled blue oval and an unselected one a gray oval. The
                // drawables are built fresh on each bind.
                if(options.get(position).selected) {
                    answerTextColor = new DrawableCreator.Builder().setShape(DrawableCreator.Shape.Oval).setSolidColor(getResources().getColor(R.color._62B4FB)).build();
                } else {
                    answerTextColor = new DrawableCreator.Builder().setShape(DrawableCreator.Shape.Oval).setSolidColor(getResources().getColor(R.color._e5e5e5)).build();
                }
                // The shown text is the option value passed through `toAnswerMark`, so judge
                // options show marks rather than "0" and "1".
                holder.setBackground2(R.id.item_capture_question_answer, answerTextColor).setText2(R.id.item_capture_question_answer,
                        toAnswerMark(options.get(position).getValue()));
            }

            // Maps the judge values "0" to "X" and "1" to "√". Any other value, such as a choice
            // label, is shown as-is.
            private String toAnswerMark(String value) {
                if(value.equals("0")) {
                    return "X";
                } else if(value.equals("1")){
                    return "√";
                }
                return value;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return options.size();
            }

            // Updates the option selection, then calls `refreshQuestions(parentPosition)`. That
            // rebuilds the other two types, so answering one type clears the others. If the parent
            // row was not yet selected, it then becomes the only selected row. Both adapters are
            // notified so the marks and the row styles redraw.
            @Override
            public void onItemClick(View view, int position) {
                // Choice questions (`multiSelect` true) toggle each option independently. Judge
                // questions clear every option first so exactly one stays selected.
                if(isMultiSelect) {
                    // 多选时切换选中状态
                    options.get(position).setSelected(!options.get(position).isSelected());
                } else {
                    // 单选需要选项清除再选中
                    for(int j = 0; j < options.size(); j++) {
                        options.get(j).setSelected(false);
                    }
                    options.get(position).setSelected(true);
                }
                // 刷新选项改变数据
                refreshQuestions(parentPosition);
                // 调整数据
                if(!questions.get(parentPosition).isSelected()) {
                    // 重置选择状态
                    for(int i = 0; i < questions.size(); i++) {
                        // This runs only when the answered row was not already selected, mirroring
                        // the row click handler so a tap on an answer also switches the selected
                        // type.
                        questions.get(i).setSelected(false);
                    }
                    questions.get(parentPosition).setSelected(!questions.get(parentPosition).isSelected());
                }
                // 刷新选择文字显示
                showSelectedText(questions.get(parentPosition).getTitle());
                // 刷新选项列表
                notifyDataSetChanged();
                // 刷新列表
                questionList.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * 生成选项列表
     */
    private List<CaptureQuestionModel.Option> createOptions(int type, int count) {
        // Type 1 returns `count` labeled options, type 2 returns the fixed pair "0"/"1", and any
        // other type returns an empty list. All options start unselected.
        List<CaptureQuestionModel.Option> list = new ArrayList<>();
        if(type == 1) {
            for(int i = 0; i < count; i++) {
                // `count` must not exceed the length of `optionLabels`. Here it is at most 4
                // initially and at most 8 via `createOption`.
                list.add(new CaptureQuestionModel.Option(CommonString.optionLabels[i], false));
            }
        } else if(type == 2) {
            // Value "0" is shown as "X" and "1" as "√" by `toAnswerMark`. These values also become
            // the sent answer text.
            list.add(new CaptureQuestionModel.Option("0", false));
            list.add(new CaptureQuestionModel.Option("1", false));
        }
        return list;
    }

    /**
     * 生成选项对象
     */
    private CaptureQuestionModel.Option createOption(int position) {
        // The position is 1-based, so position 5 maps to `optionLabels[4]`.
        return new CaptureQuestionModel.Option(CommonString.optionLabels[position - 1], false);
    }

    /**
     * 显示已选择的题型
     */
    private void showSelectedText(String title) {
        tipsView.setText("已选择：" + title);
    }

    @Override
    public void onClick(View view) {
        // The back button goes through `onBackPressed` and so shows the exit confirmation instead
        // of closing directly.
        int id = view.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.normal_topbar_right2) {
            // 开始答题
            if (!isConnected()) {
                // Nothing is validated or uploaded without a connection. The user only sees a
                // toast.
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            // Submission starts only when the selected type has a valid answer selection.
            if(validateAnswer()) {
                submitQuestions();
            }
        }
    }

    /**
     * 提交题目
     */
    private void submitQuestions() {
        // Shows the loading state, which every success or error path below hides again. It then
        // uploads the image and builds the question data in a map step. In `onSuccess`, the
        // questions are saved and sent according to the device type.
        showLoading();
        // Takes the text after the last "/", so "/a/b/shot.png" gives "shot.png". This name is
        // sent in the upload params and in every later packet.
        final String fileName = tempFilePath.substring(tempFilePath.lastIndexOf("/") + 1);
        Map<String, String> params = new HashMap<>();
        params.put("name", fileName);
        params.put("type", "1");
        // The mapped value is the command number later passed as the "cmd" extra: 2 or 3 on the
        // non-1/4 path and 0 otherwise.
        UploadFileTask.uploadFile(new File(tempFilePath), params).map(new Function<String,
                Integer>() {
            @Override
            public Integer apply(String filePath) throws Exception {
                int cmd = 0;
                try {
                    QuestionTypeModel model = new QuestionTypeModel();
                    // Only the first selected entry is copied into `model`. With no selected
                    // entry, `model` keeps its defaults, which `validateAnswer` prevents by
                    // returning false in that case.
                    for (CaptureQuestionModel questionModel : questions) {
                        if (!(questionModel.selected)) {
                            continue;
                        }
                        // For example, a judge question with "1" selected gives answer "1". A
                        // choice question with the first and third options selected gives
                        // `optionLabels[0]` followed by `optionLabels[2]`.
                        model.setAnswer(getAnswerText(questionModel.getOptions()));
                        // The body is the local image path, not the uploaded file path that the
                        // map function receives.
                        model.setBody(tempFilePath);
                        model.setsNumber("1");
                        model.setAnalysis("");
                        model.setbTitle(questionModel.getTitle());
                        model.setCurrent(false);
                        model.setMissingScore("");
                        model.setType(questionModel.getType());
                        model.setbNumber(Utils.toChineseNumeral("1"));
                        model.setScore("");
                        model.setRate("");
                        // The uuid is the current millis as a string. It is also copied to the
                        // questions bean below.
                        model.setUuid("" + System.currentTimeMillis());
                        // This is the current option count: 4 by default for choice, 2 for judge
                        // and 0 for subjective.
                        model.setOptionNum(questionModel.getOptions().size());
                        break;
                    }
                    List<QuestionTypeModel> models = new ArrayList<>();
                    models.add(model);
                    String json = CommUtils.getGson().toJson(models);
                    // Writes the JSON and records a resource. As a side effect this sets
                    // `resourcePriKey`, which the save and navigation calls in `onSuccess` read.
                    // If the write throws, that record is skipped and `resourcePriKey` keeps its
                    // previous value.
                    saveJsonFile(json);
                    // 按设备类型组装下发数据
                    if (!(ClassHelperUtils.getInstance().getDeviceType() == 1 || ClassHelperUtils.getInstance().getDeviceType() == 4)) {
                        // 先投屏图片，再组装答题数据
                        TouPingModel touPingModel = new TouPingModel();
                        // Device types other than 1 and 4 first send an image packet (outer cmd 6)
                        // carrying the file name. The question packet is only prepared here and is
                        // sent later in `onSuccess`.
                        touPingModel.setCmd(0);
                        touPingModel.setName(fileName);
                        touPingModel.setTypes(0);
                        PadBasicModel<TouPingModel> basicModel = new PadBasicModel<>();
                        basicModel.setCmd(6);
                        basicModel.setData(touPingModel);
                        SocketJsonUtils.sendPadModelPlain(basicModel);

                        NewPadToServerModel newPadToServerModel = new NewPadToServerModel();
                        newPadToServerModel.setCmd(0);
                        newPadToServerModel.setName("");
                        // The course is taken from the resource currently held by
                        // `SelectModuleActivity`, which must be non-null at this point.
                        newPadToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());

                        List<NewPadToServerModel.QuestionsBean> beans = new ArrayList<>();
                        NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
                        // `sNumber` was set to "1" above, so `snum` is 1.
                        questionsBean.setSnum(Integer.parseInt(model.getsNumber()));
                        questionsBean.setBnum(0);
                        questionsBean.setAnswer(model.getAnswer());
                        questionsBean.setUuid(model.getUuid());
                        // Choice and judge return 2 as the command and subjective returns 3. The
                        // bean type distinguishes the kinds further: 0 or 1 for choice, 2 for
                        // judge and 3 for subjective.
                        if (model.getType() == 1) {
                            cmd = 2;
                            // Bean type is 1 when the answer has at least two characters after
                            // removing commas, otherwise 0. For example, with one-character
                            // labels, two selected options give length 2 and type 1, while one
                            // option gives type 0.
                            questionsBean.setType(model.getAnswer().replace(",", "").length() >= 2 ? 1 : 0);
                        } else if (model.getType() == 2) {
                            cmd = 2;
                            questionsBean.setType(2);
                        } else {
                            cmd = 3;
                            questionsBean.setType(3);
                        }
                        beans.add(questionsBean);
                        newPadToServerModel.setQuestions(beans);
                        // The file name is set on the stored model so the later send in
                        // `onSuccess` carries it.
                        padToServerModel = newPadToServerModel;
                        padToServerModel.setFileName(fileName);
                    } else {
                        // Device types 1 and 4 send a single package containing the whole question
                        // JSON, with no separate image packet here.
                        SocketPackageModel packageModel = new SocketPackageModel();
                        packageModel.setClassTitle(lessonTitle);
                        packageModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                        packageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                        // Choice and judge map to class type 1 and subjective maps to 2.
                        packageModel.setClassType(model.getType() == 1 || model.getType() == 2 ? 1 : 2);
                        packageModel.setQJson(json);
                        packageModel.setFileType(5);
                        packageModel.setFileName(fileName);
                        packageModel.setClassUuid(classUuid);
                        socketPackageModel = packageModel;
                        cmd = 0;
                    }
                    // A new list is built from `models`. The same list instance is passed twice to
                    // each save call in `onSuccess`.
                    questionTypeModels = new ArrayList<>(models);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrowing fails the Single, so the outer `onError` hides loading and logs
                    // the message.
                    throw e;
                }
                return cmd;
            }
        }).subscribe(new SingleObserver<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Integer cmd) {
                // Device type 2 stores, adds a title to and sends `padToServerModel`. Other device
                // types go through the package path that uses `socketPackageModel`. The two paths
                // differ in which save call they make and which screen they open next.
                if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
                    // 根据是否加入云教室走不同的流程
                    if(ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        // 设置保存题目
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionsForClasses(questionTypeModels, resourcePriKey,
                                "" + SelectModuleActivity.getCurrentPeriod(), "" + SelectModuleActivity.getCurrentResource().getCourse_id(),
                                questionTypeModels, false)
                        .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String title) {
                            // The title produced by the save call is put on the packet before it
                            // is sent. This path also attaches the question models and the module
                            // id.
                            padToServerModel.setTitle(title);
                            padToServerModel.setQuesionTypeModels(questionTypeModels);
                            padToServerModel.setModule_id(CommUtils.getModuleId(17));

                            PadBasicModel<NewPadToServerModel> basicModel = new PadBasicModel<>();
                            basicModel.setCmd(0);
                            basicModel.setData(padToServerModel);
                            // The packet is sent only after the save succeeds, so a failed save
                            // sends nothing.
                            SocketJsonUtils.sendPadModel(basicModel, false);
                            hideLoading();
                            // The command from the map step is passed as a string together with
                            // the save title as "mAnalysis_title".
                            ARouter.getInstance().build("/teach/TeachingDTQMainActivity")
                                    .withInt("module_id", 17)
                                    .withString("priKey", resourcePriKey)
                                    .withString("title", lessonTitle)
                                    .withString("title_end", "" + SelectModuleActivity.getCurrentResource().getCourse_name())
                                    .withString("cmd", "" + String.valueOf(cmd))
                                    .withString("mAnalysis_title", title)
                                    .withBoolean("isJP", true)
                                    .navigation();
                            // The screen closes after navigation, so returning from the next
                            // screen does not come back here.
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            e.printStackTrace();
                            // On failure the loading state is cleared and the user stays on this
                            // screen with their selections intact.
                            showToast("下发题目失败");
                        }
                    });
                    } else {
                        // 保存题目后下发
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionsWithAnalysis(questionTypeModels, resourcePriKey,
                                "" + SelectModuleActivity.getCurrentPeriod(), "" + SelectModuleActivity.getCurrentResource().getCourse_id(),
                                questionTypeModels, false).subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(String title) {
                                // Unlike the cloud-room path, only the title is added here. The
                                // question models and module id are not set on the packet.
                                padToServerModel.setTitle(title);
                                PadBasicModel<NewPadToServerModel> basicModel = new PadBasicModel<>();
                                basicModel.setCmd(0);
                                basicModel.setData(padToServerModel);
                                SocketJsonUtils.sendPadModel(basicModel, false);
                                hideLoading();
                                // Uses the same target and extras as the cloud-room path, except
                                // there is no "mAnalysis_title".
                                ARouter.getInstance().build("/teach/TeachingDTQMainActivity")
                                        .withInt("module_id", 17)
                                        .withString("priKey", resourcePriKey)
                                        .withString("title", lessonTitle)
                                        .withString("title_end", "" + SelectModuleActivity.getCurrentResource().getCourse_name())
                                        .withString("cmd", "" + String.valueOf(cmd))
                                        .withBoolean("isJP", true)
                                        .navigation();
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                hideLoading();
                                showToast("下发失败");
                            }
                        });
                    }
                } else {
                    // 设置保存题目
                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionPackage(questionTypeModels, resourcePriKey,
                            "" + SelectModuleActivity.getCurrentPeriod(), "" + SelectModuleActivity.getCurrentResource().getCourse_id(),
                            "-1", "-1", "17", "随堂练习").subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(String title) {
                            // Reads `socketPackageModel`, which the map step fills only when the
                            // device type is 1 or 4.
                            socketPackageModel.setAnalysis_Title(title);
                            socketPackageModel.setCeYan(false);
                            socketPackageModel.setModule_id(CommUtils.getModuleId(17));
                            String json = CommUtils.getGson().toJson(socketPackageModel);
                            // The package is sent as JSON over the socket helper using the primary
                            // command code, rather than through `SocketJsonUtils`.
                            OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), json);
                            hideLoading();
                            BaiduEventUtils.sendEventWithParam(CaptureResultActivity.this, "K21", "下发答题", "答题模式", "无分");
                            // On this path, "priKey" carries `classUuid` and the saved resource
                            // key goes in "res_prikey". "isNeedImgTouPing" is true only for device
                            // type 4.
                            ARouter.getInstance().build("/teach/TeachingMainContentActivity")
                                    .withBoolean("isEnterDaTi", true)
                                    .withBoolean("isNeedImgTouPing", ClassHelperUtils.getInstance().getDeviceType() == 4)
                                    .withInt("module_id", 17)
                                    .withString("priKey", classUuid)
                                    .withString("title", lessonTitle)
                                    .withString("res_prikey", resourcePriKey)
                                    .navigation();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A save failure hides loading and prints the trace without showing a
                            // toast.
                            hideLoading();
                            e.printStackTrace();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                // Upload or map-step failures only hide loading and log the message. The user sees
                // no toast.
                hideLoading();
                Logger.log("capture_result= " + e.getMessage());
            }
        });
    }

    /**
     * 保存临时的json文件
     */
    private void saveJsonFile(String json) {
        // Writes the JSON to a new file named with the current millis plus ".json", then records
        // it as a resource. Any exception is printed and swallowed, so the caller continues either
        // way.
        try {
            // The folder path ends with "/" so that concatenating it with the file name below
            // yields a full path.
            String questionFolderPath = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() + "/";
            String questionFilePath = System.currentTimeMillis() + ".json";
            File file = new File(questionFolderPath);
            if(!file.exists()){
                // `mkdir` creates only the last folder level, so the parent directories must
                // already exist.
                file.mkdir();
            }
            File targetFile = new File(questionFolderPath, questionFilePath);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // `getBytes()` uses the platform default charset. The stream is closed only when the
            // write succeeds.
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            fileOutputStream.write(json.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            // Runs only after a successful write, so the resource record always points at a file
            // that exists.
            saveResourceRecord(questionFolderPath + questionFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存该资源
     */
    private void saveResourceRecord(String path) {
        // Records the JSON file as a local resource and assigns `resourcePriKey` as a side effect.
        // Later save and navigation calls rely on that key.
        ResourceModel model = new ResourceModel();
        // The key joins "17", the course id, the current period and the current millis with "_".
        // For example, course 12 in period 3 gives "17_12_3_" followed by the millis.
        resourcePriKey = "17_" + SelectModuleActivity.getCurrentResource().getCourse_id() + "_" + SelectModuleActivity.getCurrentPeriod()
                + "_" + System.currentTimeMillis();
        model.setPriKey(resourcePriKey);
        model.setModule_id("" + 17);
        model.setTitle(lessonTitle);
        model.setDownload_time("" + System.currentTimeMillis());
        model.setFile_type("9");
        model.setLocal_path(path);
        model.setFile_size("1");
        model.setClass_id("" + SelectModuleActivity.getCurrentPeriod());
        model.setCourse_id("" + SelectModuleActivity.getCurrentResource().getCourse_id());
        model.setUpload_time("" + System.currentTimeMillis());
        model.setUuid("" + System.currentTimeMillis());
        // `saveOrUpdate` stores the record under `resourcePriKey`. Since the key includes the
        // millis, each submission adds a new record.
        DbUtil.getResourceService().saveOrUpdate(model);
    }

    /**
     * Joins the values of the selected options in list order with no separator. A null or empty
     * list yields "", as does a list with no selection.
     */
    private String getAnswerText(List<CaptureQuestionModel.Option> options) {
        String answer = "";
        if (options != null && !options.isEmpty()) {
            List<String> list = new ArrayList<>();
            for (CaptureQuestionModel.Option option : options) {
                if (option.isSelected()) {
                    list.add(option.getValue());
                }
            }
            // For a judge question with "0" selected the result is "0". For a choice question it
            // is the selected labels run together.
            answer = StringUtil.join(list, "");
        }
        return answer;
    }

    /**
     * 校验所选题型的答案是否已选择
     */
    private boolean validateAnswer() {
        // Checks only the first selected entry, because the loop always breaks after it. If no
        // entry is selected, it returns false without a toast.
        boolean ok = false;
        for (CaptureQuestionModel model : questions) {
            if (!model.isSelected()) {
                continue;
            }
            // Subjective questions have no options, so they pass without any check.
            if (model.getType() != 1 && model.getType() != 2) {
                ok = true;
            } else {
                // 计算答案数量
                int c = 0;
                // Counts how many options of the selected question are marked.
                for (CaptureQuestionModel.Option option : model.getOptions()) {
                    c = option.isSelected() ? c + 1 : c;
                }
                // 根据答案类型和选择匹配
                if (model.isMultiSelect()) {
                    // Multi-select (choice) needs at least one selected option. Zero shows a toast
                    // and returns false.
                    if(c < 1) {
                        showToast("至少选择一个答案");
                        break;
                    } else {
                        ok = true;
                    }
                } else {
                    // Single-select (judge) needs exactly one selected option. The judge click
                    // handler already enforces this, so the check mainly catches the zero case.
                    if(c != 1) {
                        showToast("请选择一个答案");
                        break;
                    } else {
                        ok = true;
                    }
                }
            }
            // Stops after the first selected entry whether or not it passed.
            break;
        }
        return ok;
    }

    @Override
    public void onBackPressed() {
        // The system back button and the top bar back both route here, so the screen closes only
        // after the user confirms.
        showExitDialog();
    }

    /**
     * 提示关闭该页面弹框
     */
    private void showExitDialog() {
        // Only the confirm button finishes the activity. Cancelling the dialog keeps the
        // selections and the captured image.
        K12AlertDialog.showDialogWithPositiveText(this, "提示", "确认取消本次截屏出题?", "确认",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * UI state for one question row. `type` is 1, 2 or 4 as set by the create methods. `selected`
     * marks the chosen type, and `options` is the list that the nested adapter edits in place.
     */
    public static class CaptureQuestionModel {
        private String title;
        private int type;
        private List<Option> options;
        private boolean selected;
        private boolean multiSelect;
        /**
         * Meaningful only for choice rows, where the add/delete handlers keep it equal to
         * `options.size()` within 2 to 8. Judge and subjective rows leave it at 0.
         */
        private int optionCount;

        public int getOptionCount() {
            return optionCount;
        }

        public void setOptionCount(int optionCount) {
            this.optionCount = optionCount;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<Option> getOptions() {
            return options;
        }

        public void setOptions(List<Option> options) {
            this.options = options;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public void setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
        }

        /**
         * One answer mark. `value` is a choice label or the judge value "0"/"1", and `selected`
         * feeds both the drawn state and `getAnswerText`.
         */
        public static class Option {
            private String value;
            private boolean selected;

            public Option(String value, boolean selected) {
                this.value = value;
                this.selected = selected;
            }

            public String getValue() {
                return value;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
