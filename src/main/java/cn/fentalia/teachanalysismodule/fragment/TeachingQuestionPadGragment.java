/*
 * Builds an answer card as an ordered list of question groups, and lets the user edit each group's
 * type, count, per-question value, miss score, name and starting question number. Each group is a
 * QuestionTypeListModel whose type code is 1, 2 or 4; codes other than 4 count as objective and 4
 * counts as subjective. Icon clicks append groups through addQuestion. Row buttons and dialogs
 * edit fields in place, and shiftFollowingStartNumbers pushes later groups' start numbers forward
 * whenever a group's numbers now run into the next group. setupView must run before initViews
 * because initViews uses the views it binds. hasScore, driven by the switch, decides which score
 * rows are shown.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.QuestionCardTypeModel;
import cn.fentalia.teachanalysismodule.model.QuestionSelectModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DecimalInputTextWatcher;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.switchbutton.SwitchButton;
import fentalia.commonmodule.widget.MultiRecyclerView;

public class TeachingQuestionPadGragment extends BaseFragment implements View.OnClickListener {
    /**
     * Its checked state is copied into hasScore and into cardModel's has_score as "1" or "0".
     */
    private SwitchButton fufenSwitch;
    private MultiRecyclerView questionRecyclerView;
    private RelativeLayout titleLayout;
    private TextView cardNameText;
    /**
     * Read by convert on every bind, so flipping it only takes effect on screen after the rows are
     * rebound.
     */
    private boolean hasScore = false;
    /**
     * Card-level data (title, time, has_score) handed to callers through getCardModel; the group
     * list is exposed separately through getQuestionTypes.
     */
    private QuestionCardTypeModel cardModel = new QuestionCardTypeModel();
    private String title;
    private String time;
    /**
     * Non-empty only after the name dialog is confirmed; the switch listener resets it to an empty
     * string.
     */
    private String customName;
    private BaseAdapter adapter;
    /**
     * Row order equals list order; positions captured by row listeners index straight into this
     * list.
     */
    private List<QuestionCardTypeModel.QuestionTypeListModel> questionTypes = new ArrayList<>();
    private List<QuestionSelectModel> selectModels;
    /**
     * Its type becomes the type of the next group that addQuestion creates.
     */
    private QuestionSelectModel selectedModel;
    /**
     * Reassigned to a fresh model on every successful add; the instance placed in questionTypes is
     * this one.
     */
    private QuestionCardTypeModel.QuestionTypeListModel newQuestionType;
    /**
     * Pattern gives the date as eight digits, then a space, then hours and minutes, so the card
     * time has minute resolution.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
    private ImageView singleChoiceIcon;
    private ImageView judgeIcon;
    private ImageView subjectiveIcon;
    private TeachingSetQuestionTypeFragment.NextStepInterface nextStepListener;
    /**
     * Starts as a format template but is overwritten with plain text by buildDisplayName before it
     * is ever shown.
     */
    private String displayName = "%1$s %2$s";

    /**
     * Arguments bundle is empty; all state is built in setupView and initViews.
     */
    public static TeachingQuestionPadGragment newInstance() {

        Bundle args = new Bundle();

        TeachingQuestionPadGragment fragment = new TeachingQuestionPadGragment();
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionCardTypeModel getCardModel() {
        return cardModel;
    }

    public List<QuestionCardTypeModel.QuestionTypeListModel> getQuestionTypes() {
        return questionTypes;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_set_question_type;
    }


    /**
     * Called before initViews; binds the title area and the three add icons to this fragment's
     * onClick.
     */
    @Override
    public void setupView(View view) {
        fufenSwitch = findView(view, R.id.fufen_checkbox);
        questionRecyclerView = findView(view, R.id.question_type_rv);
        cardNameText = findView(view, R.id.question_card_name_tv);
        titleLayout = findView(view, R.id.rl_question_title);
        singleChoiceIcon = findView(view, R.id.xuanzeti);
        judgeIcon = findView(view, R.id.panduanti);
        subjectiveIcon = findView(view, R.id.zhuguanti);
        titleLayout.setOnClickListener(this);
        singleChoiceIcon.setOnClickListener(this);
        judgeIcon.setOnClickListener(this);
        subjectiveIcon.setOnClickListener(this);

        // Matches hasScore's initial false so the card model and the switch agree before the user
        // touches it.
        cardModel.setHas_score("0");

    }

    /**
     * Recomputes time on every call, so renaming the card also refreshes its time stamp. It writes
     * title and time into cardModel. The label is "title time" when customName is empty, otherwise
     * just the custom name; with customName "Quiz" it returns "Quiz".
     */
    private String buildDisplayName() {
        time = dateFormat.format(new Date());
        if (hasScore) {
            title = "随堂练习";

        } else {
            title = "随堂练习";

        }
        // A custom name replaces the default title in both cardModel and the label.
        if (!TextUtils.isEmpty(customName)) {
            title = customName;
        }
        cardModel.setName_title(title);
        cardModel.setTime(time);

        if (TextUtils.isEmpty(customName)) {
            displayName = title + " " + time;
        } else {
            displayName = title;
        }
        return displayName;
    }

    /**
     * Order matters: the label is set first, initQuestionTypes fills selectModels before any icon
     * click can read it, and refreshList runs last on the still-empty list so the view shows its
     * empty state.
     */
    @Override
    public void initViews() {
        cardNameText.setText(buildDisplayName());
        initQuestionTypes();
        questionRecyclerView.setLoadMoreEnabled(false);

        fufenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning scoring off also clears every group's checked flag and resets its miss
                // score to 0, so no hidden miss score survives.
                hasScore = isChecked;
                if (hasScore) {
                    cardModel.setHas_score("1");
                } else {
                    cardModel.setHas_score("0");
                    if (questionTypes != null && !questionTypes.isEmpty()) {
                        for (int i = 0; i < questionTypes.size(); i++) {
                            questionTypes.get(i).setChecked(false);
                            questionTypes.get(i).setMissScore(0);
                        }
                    }
                }
                customName = "";
                // The adapter only exists after the first group has been added, so the rebind is
                // skipped while the list has never held a group.
                if (questionRecyclerView.getAdapter() != null) {
                    questionRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

        refreshList();

    }

    /**
     * Type codes 1, 2 and 4 here match the switch in convert and the type == 4 tests in the limit
     * helpers. onClick picks list indices 0, 1 and 2.
     */
    private void initQuestionTypes() {
        String[] questionStrings = new String[]{"选择题", "判断题", "主观题"};
        QuestionSelectModel select1 =  new QuestionSelectModel(1,questionStrings[0]);
        QuestionSelectModel select2 =  new QuestionSelectModel(2,questionStrings[1]);
        QuestionSelectModel select3 =  new QuestionSelectModel(4,questionStrings[2]);
        selectModels = new LinkedList<>(Arrays.asList(select1,select2,select3));
        selectedModel = selectModels.get(0);

        // Placeholder group with count 1, value 1 and type 1; addQuestion replaces it before
        // anything is added.
        newQuestionType = new QuestionCardTypeModel.QuestionTypeListModel();
        newQuestionType.setQuestionCount(1);
        newQuestionType.setQuestionValue(1);
        newQuestionType.setType(1);

    }

    /**
     * Creates the adapter lazily on the first non-empty list and reuses it afterwards with
     * notifyDataSetChanged. An empty list only switches the view to EMPTY and keeps the adapter.
     */
    private void refreshList() {
        if (questionTypes != null && !questionTypes.isEmpty()) {
            if (adapter == null) {
                adapter = new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, final int position) {
                        // Passes the 1-based index as a string, "1" for position 0, to
                        // Utils.toChineseNumeral and appends an enumeration comma.
                        holder.setText2(R.id.fast_ceyan_number, Utils.toChineseNumeral(position + 1 + "") + "、");
                        final TextView fastCeyanTitle = holder.getView(R.id.fast_ceyan_title);
                        TextView questionCount = holder.getView(R.id.fast_count);
                        TextView questionValue = holder.getView(R.id.fast_count2);
                        LinearLayout fufenLayout = holder.getView(R.id.fufen_layout);
                        LinearLayout llTitleEdit = holder.getView(R.id.ll_title_edit);
                        LinearLayout startQuestionNumberLayout = holder.getView(R.id.rl_setStartNumber);
                        LinearLayout startQuestionNumberLayout_temp = holder.getView(R.id.rl_setStartNumber_temp);
                        LinearLayout missScoreSetLayout = holder.getView(R.id.rl_setMissScore);

                        LinearLayout checkMissScoreLayout = holder.getView(R.id.llCheckMissScore);

                        final ImageView ivCheckMissScore = holder.getView(R.id.ivCheckMissScore);

                        // Score rows appear only with hasScore on; the miss-score toggle only for
                        // type 1. For a type-1 group its checked flag picks which of the two
                        // start-number rows is visible; other types leave both rows as the layout
                        // or earlier binds set them.
                        if (hasScore) {
                            fufenLayout.setVisibility(View.VISIBLE);
                            if (questionTypes.get(position).getType() == 1) {
                                checkMissScoreLayout.setVisibility(View.VISIBLE);
                                if (questionTypes.get(position).isChecked()) {
                                    startQuestionNumberLayout.setVisibility(View.GONE);
                                    startQuestionNumberLayout_temp.setVisibility(View.VISIBLE);
                                } else {
                                    startQuestionNumberLayout.setVisibility(View.VISIBLE);
                                    startQuestionNumberLayout_temp.setVisibility(View.GONE);
                                }
                            } else {
                                checkMissScoreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            fufenLayout.setVisibility(View.GONE);
                            checkMissScoreLayout.setVisibility(View.GONE);
                        }

                        // Flips the checked flag; unchecking zeroes the miss score. Only this row
                        // is rebound, because no other row depends on it.
                        checkMissScoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                questionTypes.get(position).setChecked(!questionTypes.get(position).isChecked());
                                if (!questionTypes.get(position).isChecked()) {
                                    questionTypes.get(position).setMissScore(0);
                                }
                                notifyItemChanged(position);
                            }
                        });

                        //每次notifyItemChanged都会进
                        if (questionTypes.get(position).isChecked() && hasScore) {
                            missScoreSetLayout.setVisibility(View.VISIBLE);
                            ivCheckMissScore.setImageResource(R.mipmap.common_yixuan);

                        } else {
                            missScoreSetLayout.setVisibility(View.GONE);
                            ivCheckMissScore.setImageResource(R.mipmap.common_weixuan);
                        }

                        questionCount.setText(questionTypes.get(position).getQuestionCount() + "");
                        questionValue.setText(questionTypes.get(position).getQuestionValue() + "");
                        String s;
                        // A stored name wins over the type label; a type outside 1, 2 and 4 leaves
                        // the label empty.
                        if (TextUtils.isEmpty(questionTypes.get(position).getName())) {
                            s = "";
                        } else {
                            s = questionTypes.get(position).getName();
                        }
                        String string = "";
                        switch (questionTypes.get(position).getType()) {
                            case 2:
                                string = ("判断题");
                                break;
                            case 1:
                                string = ("选择题");
                                break;
                            case 4:
                                string = ("主观题");

                                break;
                        }

                        if (TextUtils.isEmpty(s)) {
                            fastCeyanTitle.setText(string);
                        } else {
                            fastCeyanTitle.setText(s);
                        }
                        // Effectively final copy so the click listener can pass the current name,
                        // or an empty string, as the dialog's prefill.
                        String finalS = s;
                        llTitleEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTitleDialog(position, finalS);
                            }
                        });
                        // Removal rebuilds the whole list, so every row gets fresh positions.
                        TextView deleteQuestion = holder.getView(R.id.fast_ceyan_dati_delete);
                        deleteQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeQuestion(position);
                            }
                        });

                        TextView reduceMissScore = holder.getView(R.id.fast_reduce4);
                        TextView missScoreCount = holder.getView(R.id.fast_count4);
                        TextView addMissScore = holder.getView(R.id.fast_add4);
                        // Shown as a double, so 1.5 reads "1.5" and 0 reads "0.0".
                        missScoreCount.setText(questionTypes.get(position).getMissScore() + "");


                        addMissScore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                increaseMissScore(position);

                            }
                        });

                        reduceMissScore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decreaseMissScore(position);
                            }
                        });
                        missScoreCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMissScoreDialog(position, questionTypes.get(position).getMissScore());

                            }
                        });

                        // Plus and minus buttons for count and value call the step helpers;
                        // tapping the number itself opens a dialog for an exact value.
                        TextView addCount = holder.getView(R.id.fast_add);
                        addCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                increaseQuestionCount(position);

                            }
                        });

                        TextView reduceCount = holder.getView(R.id.fast_reduce);
                        reduceCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                decreaseQuestionCount(position);

                            }
                        });

                        TextView reduceScaore = holder.getView(R.id.fast_reduce2);
                        reduceScaore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                decreaseQuestionValue(position);

                            }
                        });

                        TextView addScore = holder.getView(R.id.fast_add2);
                        addScore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                increaseQuestionValue(position);
                            }
                        });
                        questionCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showCountDialog(position, questionTypes.get(position).getQuestionCount());

                            }
                        });
                        questionValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                showValueDialog(position, questionTypes.get(position).getQuestionValue());
                            }
                        });

                        // The two start-number text views show the same value and call the same
                        // dialog and step helpers, so whichever row variant is visible behaves the
                        // same.
                        final TextView startQuestionNumberLayout_temp_tv = holder.getView(R.id.fast_count3);
                        final TextView startQuestionNumberLayout_temp_tv_temp = holder.getView(R.id.fast_count3_temp);
                        startQuestionNumberLayout_temp_tv.setText(questionTypes.get(position).getStartQuestionNumber() + "");
                        startQuestionNumberLayout_temp_tv_temp.setText(questionTypes.get(position).getStartQuestionNumber() + "");
                        startQuestionNumberLayout_temp_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showStartNumberDialog(questionTypes.get(position).getStartQuestionNumber(), position);
                            }
                        });
                        startQuestionNumberLayout_temp_tv_temp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showStartNumberDialog(questionTypes.get(position).getStartQuestionNumber(), position);
                            }
                        });
                        TextView fast_add3 = holder.getView(R.id.fast_add3);
                        TextView fast_add3_temp = holder.getView(R.id.fast_add3_temp);
                        fast_add3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                incrementStartNumber(position);
                            }
                        });
                        fast_add3_temp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                incrementStartNumber(position);
                            }
                        });
                        TextView fast_reduce3 = holder.getView(R.id.fast_reduce3);
                        TextView fast_reduce3_temp = holder.getView(R.id.fast_reduce3_temp);
                        fast_reduce3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decrementStartNumber(position);
                            }
                        });
                        fast_reduce3_temp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decrementStartNumber(position);
                            }
                        });


                    }

                    // One row layout for every item; the returned layout id doubles as the view
                    // type.
                    @Override
                    public int getItemType(int position) {
                        return R.layout.teach_datiqi_item_question_type;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        // Item clicks are off; all interaction goes through the child listeners
                        // bound in convert.
                        return false;
                    }

                    @Override
                    public int getItemCount() {
                        // Reads the live list size, so additions and removals show after the next
                        // notify.
                        return questionTypes.size();
                    }
                };
                // Runs only once, when the adapter is first created; later refreshes reuse the
                // same manager and adapter.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
                questionRecyclerView.setup(layoutManager, adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            questionRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            questionRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        }
    }

    /**
     * Refuses to go below 1 with a toast. It also returns silently when the lower number would
     * equal the previous group's last number (start + count - 1). Example: previous group starts
     * at 1 with 3 questions (1 to 3) and this one starts at 5; 5 goes to 4, then 4 to 3 is
     * refused. Later groups are not moved.
     */
    private void decrementStartNumber(int position) {
        int startNumber = questionTypes.get(position).getStartQuestionNumber();

        if (startNumber == 1) {
            showToast2("起始题号最小值为1");
        } else {
            startNumber = startNumber - 1;

            // The first group has no predecessor, so only the minimum of 1 applies to it.
            if (position != 0) {
                if (questionTypes.get(position - 1).getStartQuestionNumber() + questionTypes.get(position - 1).getQuestionCount() - 1 == startNumber) {
                    return;
                }
            }
            questionTypes.get(position).setStartQuestionNumber(startNumber);
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * No upper bound here. The difference passed on is always 1, so an overlapping next group
     * moves up by one, and so on down the chain.
     */
    private void incrementStartNumber(int position) {
        int startNumberNew = questionTypes.get(position).getStartQuestionNumber();
        int startNumberOld = startNumberNew;
        startNumberNew = startNumberNew + 1;
        questionTypes.get(position).setStartQuestionNumber(startNumberNew);

        shiftFollowingStartNumbers(position, startNumberNew - startNumberOld);
        adapter.notifyDataSetChanged();

    }

    /**
     * Recursive walk down the list. It stops at the last group, or as soon as the current group's
     * last number (start + count - 1) is below the next group's start. Otherwise it adds diff to
     * the next start and continues from there. Example: A starts 1 with 4 questions, B starts 4, C
     * starts 10, diff 1: A ends at 4, not below 4, so B becomes 5; B with 2 questions ends at 6 <
     * 10, so the walk stops.
     */
    private void shiftFollowingStartNumbers(int startPosition, int diffStartNumber) {
        if (questionTypes.size() < 2) {
            return;
        }
        if (startPosition >= questionTypes.size() - 1) {
            return;
        }
        int start = questionTypes.get(startPosition).getStartQuestionNumber();

        // A negative diff only moves the next group when the two ranges still overlap after the
        // change.
        if (start + questionTypes.get(startPosition).getQuestionCount() - 1 <
                questionTypes.get(startPosition + 1).getStartQuestionNumber()) {
            return;
        }
        questionTypes.get(startPosition + 1).setStartQuestionNumber(questionTypes.get(startPosition + 1).getStartQuestionNumber() + diffStartNumber);
        shiftFollowingStartNumbers(startPosition + 1, diffStartNumber);
    }


    /**
     * The title area opens the rename dialog; each icon selects its type from selectModels and
     * appends one group.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_question_title) {
            showNameDialog();

        } else if (id == R.id.xuanzeti) {
            selectedModel = selectModels.get(0);
            addQuestion();

        } else if (id == R.id.panduanti) {
            selectedModel = selectModels.get(1);
            addQuestion();

        } else if (id == R.id.zhuguanti) {
            selectedModel = selectModels.get(2);
            addQuestion();
        }
    }


    /**
     * Steps down by 0.5 and clamps at 0; at 0 nothing changes and no rebind happens.
     */
    private void decreaseMissScore(int position) {
        double missScore = questionTypes.get(position).getMissScore();
        if (missScore > 0) {
            missScore = Math.max(0, missScore - 0.5);
            questionTypes.get(position).setMissScore(missScore);
            questionRecyclerView.getAdapter().notifyItemChanged(position);
        }

    }

    /**
     * Steps up by 0.5 only while the miss score is below value - 0.5, so it stays strictly below
     * the question value. Example: value 2 allows 0.5, 1.0 and 1.5, and stops at 1.5.
     */
    private void increaseMissScore(int position) {
        double questionValue = questionTypes.get(position).getQuestionValue();
        double missScore = questionTypes.get(position).getMissScore();
        if (missScore < (questionValue - 0.5)) {
            missScore += 0.5;
            questionTypes.get(position).setMissScore(missScore);
            questionRecyclerView.getAdapter().notifyItemChanged(position);
        }

    }

    /**
     * Checks in order: the total limit of 200, the objective or subjective limit of 100 chosen by
     * the selected type, then the cap of 10 groups. Each limit check counts the new group as one
     * question.
     */
    private void addQuestion() {
        int startNumber = 1;
        if (exceedsTotalLimit()) {
            showToast("题目总数不能冲过200道");
        } else {
                    if(selectedModel.getType() != 4){
            //客观题总数
            if (exceedsObjectiveLimit()) {
                showToast("客观题目总数不能超过100道");
                return;
            }

        }else {
            if (exceedsSubjectiveLimit()) {
                showToast("主观题目总数不能超过100道");
                return;
            }
        }
            // The 10-group cap only skips the append; refreshList and the scroll still run
            // afterwards.
            if (questionTypes.size() < 10) {
                newQuestionType = new QuestionCardTypeModel.QuestionTypeListModel();
                newQuestionType.setQuestionCount(1);
                newQuestionType.setQuestionValue(1);
                newQuestionType.setType(selectedModel.getType());
                if (questionTypes != null && questionTypes.size() != 0) {
                    // Continues numbering right after the last group: last start 5 with 3
                    // questions gives a new start of 8.
                    startNumber = questionTypes.get(questionTypes.size() - 1).getStartQuestionNumber() + questionTypes.get(questionTypes.size() - 1).getQuestionCount();
                }
                newQuestionType.setStartQuestionNumber(startNumber);
                newQuestionType.setStartQuestionNumber(startNumber);
                questionTypes.add(newQuestionType);
            } else {
                showToast("最多只能选择10道大题");
            }

            refreshList();
            questionRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }


    /**
     * Stores the listener passed in by the host; the type is the one declared in
     * TeachingSetQuestionTypeFragment.
     */
    public void setNextStepListener(TeachingSetQuestionTypeFragment.NextStepInterface nextStepListener) {
        this.nextStepListener = nextStepListener;
    }

    /**
     * The builder's positive listener is empty on purpose. The real handler is installed on the
     * button after show() so an empty entry can keep the dialog open. Input is limited to 10
     * characters.
     */
    private void showNameDialog() {
        final EditText editText = new EditText(getActivity());
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(10)};
        editText.setFilters(inputFilters);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);
        if (hasScore) {
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setCancelable(false)
                .setTitle("设置练习名称")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // getButton only returns the button once the dialog is shown, so this override has to
        // follow show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable et = editText.getText();
                if (TextUtils.isEmpty(et)) {
                    showToast2("名称不能为空");
                } else {
                    try {
                        customName = et.toString();
                        alertDialog.dismiss();
                        // Rebuilding through buildDisplayName also stamps a new time into
                        // cardModel.
                        cardNameText.setText(buildDisplayName());
                    } catch (Exception e) {
                        showToast2("名称不合法");
                    }
                }
            }
        });


    }

    /**
     * Accepts a miss score from 0 up to, but not including, the group's current question value.
     * The value is read once when the dialog opens. Input that Double.valueOf cannot parse is
     * caught and reported by toast.
     */
    private void showMissScoreDialog(final int position, double score) {
        final double questionValue = questionTypes.get(position).getQuestionValue();
        final EditText et = new EditText(getActivity());
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Input goes through DecimalInputTextWatcher with arguments 3 and 1 in addition to the
        // decimal input type.
        DecimalInputTextWatcher m = new DecimalInputTextWatcher(et, 3, 1);
        et.addTextChangedListener(m);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        et.setLayoutParams(layoutParams);
        et.setText(score + "");
        // Puts the cursor after the prefilled text so the user can delete or append right away.
        et.setSelection((score + "").length());
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(et)
                .setCancelable(false)
                .setTitle("请设置漏选分数")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable et1 = et.getText();
                if (TextUtils.isEmpty(et1)) {
                    showToast2("漏选分不能为空");
                    return;
                }
                try {
                    double temp = Double.valueOf(et1.toString());
                    if (temp < 0) {
                        showToast2("漏选分不能小于0");
                        return;
                    }
                    // Equal to the full value is rejected too, which keeps the same strict bound
                    // as increaseMissScore.
                    if (temp >= questionValue) {
                        showToast2("漏选分不能大于或者等于满分");
                        return;
                    }
                    questionTypes.get(position).setMissScore(temp);
                    questionRecyclerView.getAdapter().notifyItemChanged(position);
                    alertDialog.dismiss();

                } catch (Exception e) {
                    showToast2("漏选分不合法");
                }
            }
        });

    }


    /**
     * Prefills the current name, empty when none is set. A non-empty entry of up to 10 characters
     * is stored, and only this row is rebound.
     */
    private void showTitleDialog(final int position, String title) {
        final EditText editText = new EditText(getActivity());
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(10)};
        editText.setFilters(inputFilters);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);
        editText.setText(title);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setCancelable(false)
                .setTitle("请设置大题名称")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable et = editText.getText();
                if (TextUtils.isEmpty(et)) {
                    showToast2("名称不能为空");
                } else {
                    try {
                        String name = et.toString();
                        questionTypes.get(position).setName(name);
                        dialog.dismiss();
                        questionRecyclerView.getAdapter().notifyItemChanged(position);
                    } catch (Exception e) {
                        showToast2("名称不合法");
                    }
                }
            }
        });


    }

    /**
     * 进行删除元素
     */
    private void removeQuestion(int position) {
        int startNumberNew = 1;
        if (position != 0) {
            startNumberNew = questionTypes.get(0).getStartQuestionNumber();
        }

        questionTypes.remove(position);
        refreshList();
    }


    /**
     * Minimum of 1. Lowering a count never moves later groups, so a gap can open before the next
     * start.
     */
    private void decreaseQuestionCount(int position) {
        int count = questionTypes.get(position).getQuestionCount();
        if (count == 1) {
            showToast("题目数量不能小于1");
        } else {
            count--;
            questionTypes.get(position).setQuestionCount(count);
            questionRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Raises the count by one and pushes later groups forward by 1 where their ranges now overlap.
     * A full refresh is needed because other rows may have changed.
     */
    private void increaseQuestionCount(int position) {
        int count = questionTypes.get(position).getQuestionCount();
        count = count + 1;
        questionTypes.get(position).setQuestionCount(count);

        shiftFollowingStartNumbers(position, 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Two conditions: the value after the step must stay above the miss score, and it must not
     * drop below 0.5. Example: value 2 with miss 1.5 is refused; with miss 1 it becomes 1.5.
     */
    private void decreaseQuestionValue(int position) {
        double score = questionTypes.get(position).getQuestionValue();
        double missScore = questionTypes.get(position).getMissScore();
        if (score <= (missScore + 0.5)) {
            showToast("小题分分值不能小于或等于漏选分");
        } else {
            if (score <= 0.5) {
                showToast("小题分分值不能小于0.5");
            } else {
                questionTypes.get(position).setQuestionValue(score - 0.5);
                questionRecyclerView.getAdapter().notifyItemChanged(position);
            }
        }

    }

    /**
     * Stops only when the value equals 100 exactly; otherwise it adds 0.5.
     */
    private void increaseQuestionValue(int position) {
        double score = questionTypes.get(position).getQuestionValue();
        if (score == 100) {
            showToast("小题分分值不能超过100");
        } else {
            questionTypes.get(position).setQuestionValue(score + 0.5);
            questionRecyclerView.getAdapter().notifyItemChanged(position);
        }

    }

    /**
     * Checks in order: not above the miss score, not negative, not zero, not above 100. Because
     * the miss score is at least 0, a zero or negative entry is usually caught by the first check.
     * Example: miss 0 and entry 0 gives the miss-score message.
     */
    private void showValueDialog(final int position, double score) {

        final EditText et = new EditText(getActivity());
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        DecimalInputTextWatcher m = new DecimalInputTextWatcher(et, 3, 1);
        et.addTextChangedListener(m);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        et.setLayoutParams(layoutParams);
        et.setText(score + "");
        et.setSelection((score + "").length());
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(et)
                .setCancelable(false)
                .setTitle("请设置小题分")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable et1 = et.getText();
                if (TextUtils.isEmpty(et1)) {
                    showToast2("小题分分值不能为空");
                    return;
                }
                try {
                    double temp = Double.valueOf(et1.toString());

                    // The miss score is read at confirm time, not when the dialog opened.
                    if (temp <= questionTypes.get(position).getMissScore()) {
                        showToast2("小题分分值不能小于或者等于漏选分");
                        return;
                    }

                    if (temp < 0) {
                        showToast2("小题分分值不能小于0");
                        return;
                    }

                    if (temp == 0) {
                        showToast2("小题分分值不能为0");
                        return;
                    }
                    if (temp > 100) {
                        showToast2("小题分分值不能超过100");
                        return;
                    }

                    questionTypes.get(position).setQuestionValue(temp);
                    alertDialog.dismiss();
                    questionRecyclerView.getAdapter().notifyItemChanged(position);

                } catch (Exception e) {
                    showToast2("请输入有效数字");
                }
            }
        });

    }


    /**
     * Digits only, up to 3 characters, and the accepted range is 1 to 100. After that the
     * type-specific limit is checked, then the total of 200. All of them replace this group's old
     * count with the new one.
     */
    private void showCountDialog(final int position, final int count) {
        final EditText et = new EditText(getActivity());
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(3)};
        et.setFilters(inputFilters);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        et.setLayoutParams(layoutParams);
        et.setText(count + "");
        et.setSelection((count + "").length());
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(et)
                .setCancelable(false)
                .setTitle("请设置小题数量")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable et1 = et.getText();

                if (TextUtils.isEmpty(et1)) {
                    showToast2("小题数量不能为空");
                    return;
                }
                try {
                    int temp = Integer.valueOf(et1.toString());
                    if (temp < 0) {
                        showToast2("小题数量不能小于0");
                        return;
                    }
                    if (temp == 0) {
                        showToast2("小题数量不能为0");
                        return;
                    }
                    if (temp > 100) {
                        showToast2("小题数量不能超过100");
                        return;
                    }

                    // Type 4 goes through the subjective limit and every other type through the
                    // objective one, the same split used when adding.
                    if (questionTypes.get(position).getType() != 4) {
                        //客观题总数
                        if (exceedsObjectiveLimit(position, temp)) {
                            showToast2("客观题数量不能超过100");
                            return;
                        }

                    } else {
                        if (exceedsSubjectiveLimit(position, temp)) {
                            showToast2("主观题数量不能超过100");
                            return;
                        }
                    }
                    //题目总数
                    if (exceedsTotalLimit(position, temp)) {
                        showToast2("总题数不能超过200");
                        return;
                    }
                    // Difference between the new and old count; e.g. 3 to 5 gives 2, which pushes
                    // overlapping later groups forward by 2.
                    int diffNumber = temp - questionTypes.get(position).getQuestionCount();

                    questionTypes.get(position).setQuestionCount(temp);
                    shiftFollowingStartNumbers(position, diffNumber);
                    adapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                } catch (Exception e) {
                    showToast2("请输入有效数字");
                }
            }
        });

    }

    /**
     * Accepts 1 to 500. The value must also come at or after the end of the previous group's
     * range. The difference from the old start is then passed to shiftFollowingStartNumbers so
     * later overlapping groups move with it.
     */
    private void showStartNumberDialog(int startNumberOld, final int position) {
        final EditText et = new EditText(getActivity());
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(3)};
        et.setFilters(inputFilters);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        et.setLayoutParams(layoutParams);
        et.setText(startNumberOld + "");
        et.setSelection((startNumberOld + "").length());
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(et)
                .setCancelable(false)
                .setTitle("请设置起始题号")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable et1 = et.getText();
                if (TextUtils.isEmpty(et1)) {
                    showToast2("起始题号不能为空");
                    return;
                }
                try {
                    int temp = Integer.valueOf(et1.toString());
                    if (temp < 0) {
                        showToast2("起始题号不能小于0");
                        return;
                    }
                    if (temp == 0) {
                        showToast2("起始题号不能为0");
                        return;
                    }
                    if (temp > 500) {
                        showToast2("起始题号不能大于500");
                        return;
                    }

                    // Uses showToast directly, unlike the other messages in this handler; both end
                    // in the same call.
                    if (!isStartNumberValid(position, temp)) {
                        showToast("起始题号必须大于上一题题号");
                        return;
                    }

                    int diffNumber = temp - questionTypes.get(position).getStartQuestionNumber();
                    questionTypes.get(position).setStartQuestionNumber(temp);
                    shiftFollowingStartNumbers(position, diffNumber);
                    adapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                } catch (Exception e) {
                    showToast2("请输入有效数字");
                }

            }
        });


    }

    /*
    判断起始题号是否合法
     */
    private boolean isStartNumberValid(int position, int temp) {
        if (position == 0) {

        } else {
            int previousStartNumber = questionTypes.get(position - 1).getStartQuestionNumber();
            int previousLastQuestionNumber = previousStartNumber + questionTypes.get(position - 1).getQuestionCount();
            if (temp < previousLastQuestionNumber) {

                return false;
            }
        }

        return true;
    }

    /**
     * Sums every group except the one at position, then adds the proposed count; e.g. other groups
     * 120 and 70 with a proposed 15 gives 205, which is over 200.
     */
    private boolean exceedsTotalLimit(int position, int temp) {
        int sum = 0;
        for (int i = 0; i < questionTypes.size(); i++) {
            if (i == position) {

            } else {
                sum += questionTypes.get(i).getQuestionCount();
            }
        }

        sum += temp;
        return sum > 200;
    }

    /**
     * Counts groups whose type is not 4. The type of the edited group itself is not checked here;
     * the caller chooses this helper or the subjective one.
     */
    private boolean exceedsObjectiveLimit(int position, int temp) {
        int sum = 0;
        for (int i = 0; i < questionTypes.size(); i++) {
            if (i == position) {

            } else if (questionTypes.get(i).getType() != 4) {
                sum += questionTypes.get(i).getQuestionCount();

            }
        }

        sum += temp;
        return sum > 100;
    }

    /**
     * Same sum as the objective check, restricted to type 4 and with the same limit of 100.
     */
    private boolean exceedsSubjectiveLimit(int position, int temp) {
        int sum = 0;
        for (int i = 0; i < questionTypes.size(); i++) {
            if (i == position) {

            } else if (questionTypes.get(i).getType() == 4) {
                sum += questionTypes.get(i).getQuestionCount();

            }
        }

        sum += temp;
        return sum > 100;
    }

    /******************************添加********************************/

    private boolean exceedsTotalLimit() {
        int sum = 1;
        if (questionTypes != null && questionTypes.size() > 0) {
            for (int i = 0; i < questionTypes.size(); i++) {
                sum += questionTypes.get(i).getQuestionCount();
            }
        } else {

        }
        return sum > 200;
    }

    /**
     * Counts only type-4 groups, plus the one question of the pending group.
     */
    private boolean exceedsSubjectiveLimit() {
        int sum = 1;
        if (questionTypes != null && questionTypes.size() > 0) {
            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() == 4) {
                    sum += questionTypes.get(i).getQuestionCount();
                }

            }
        } else {

        }
        return sum > 100;
    }


    /**
     * Counts groups of any type other than 4, plus the one question of the pending group, against
     * a limit of 100.
     */
    private boolean exceedsObjectiveLimit() {
        int sum = 1;
        if (questionTypes != null && questionTypes.size() > 0) {
            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() != 4) {
                    sum += questionTypes.get(i).getQuestionCount();

                }

            }
        } else {

        }
        return sum > 100;
    }


    /**
     * Delegates straight to showToast, so both names show the same kind of message.
     */
    private void showToast2(String s) {
       showToast(s);
    }


    /**
     * Empty nested interface; the listener field and setter use
     * TeachingSetQuestionTypeFragment.NextStepInterface, not this type.
     */
    public interface NextStepInterface {
    }

}
