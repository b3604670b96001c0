/*
 * Builds the answer-card setup screen for an in-class practice, where the teacher adds sections of
 * single-choice, true/false or subjective questions and sets each section's question count,
 * per-question score, optional partial-credit score and starting question number. The state is
 * split in two: a QuestionCardTypeModel holds the card title, time and the scoring flag, and a
 * list of QuestionTypeListModel entries holds one item per section. The scoring switch, the three
 * add icons, the per-row steppers and the input dialogs all change that list directly and then
 * notify the RecyclerView adapter, which redraws every row from the list. The start numbers are
 * kept in ascending, non-overlapping order by shiftFollowingStartNumbers, which pushes later
 * sections forward whenever a section grows or moves past the next one.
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

/**
 *
 * 设置选择题判断主观题
 *
 */
public class TeachingSetQuestionTypeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public no-argument constructor, which the Android framework needs to re-create the fragment;
     * callers should go through newInstance.
     */
    public TeachingSetQuestionTypeFragment() {
    }

    /**
     * Attaches an empty argument Bundle, so the fragment reads no arguments and takes all of its
     * state from user input.
     */
    public static TeachingSetQuestionTypeFragment newInstance() {
        Bundle args = new Bundle();
        TeachingSetQuestionTypeFragment fragment = new TeachingSetQuestionTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SwitchButton fufenSwitch;
    private MultiRecyclerView questionTypeList;
    private BaseAdapter adapter;
    private TextView cardNameText;
    private RelativeLayout titleLayout;
    private ImageView singleChoiceIcon, judgeIcon, subjectiveIcon;
    /**
     * Template for the next section to add; initQuestionTypes presets it and addQuestion replaces
     * it with a fresh instance on each add.
     */
    private QuestionCardTypeModel.QuestionTypeListModel newQuestionType;
    /**
     * Fixed choices in the order single-choice (type 1), true/false (type 2), subjective (type 4);
     * onClick picks one by index 0, 1 or 2, so the order must match those indices.
     */
    private List<QuestionSelectModel> selectModels;

    /**
     * Returns the live card model held by this fragment, so the host reads the current title, time
     * and has_score values rather than a snapshot.
     */
    public QuestionCardTypeModel getCardModel() {
        return cardModel;
    }

    /**
     * Returns the same list instance that every handler here mutates, so the host sees each
     * section, count, score and start number as currently edited.
     */
    public List<QuestionCardTypeModel.QuestionTypeListModel> getQuestionTypes() {
        return questionTypes;
    }

    /**
     * The question type for the next addQuestion call; onClick sets it just before calling
     * addQuestion.
     */
    private QuestionSelectModel selectedModel;
    /**
     * Card-level data: has_score is kept as the string "0" or "1" in step with hasScore, and
     * name_title and time are written by buildDisplayName.
     */
    private QuestionCardTypeModel cardModel = new QuestionCardTypeModel();
    /**
     * One entry per section in display order; the list index is the adapter position, and entries
     * are added only at the end and removed by position.
     */
    private List<QuestionCardTypeModel.QuestionTypeListModel> questionTypes = new ArrayList<>();
    /**
     * Scoring mode; it controls which controls each row shows and is mirrored into cardModel as
     * "1" or "0" by the switch listener.
     */
    private boolean hasScore = false;
    /**
     * The pattern gives an eight-digit day, a space, then hour and minute; it is used only to
     * stamp the default card name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
    private String time;
    private String title;
    /**
     * User-entered practice name; when it is non-empty it replaces both the default title and the
     * time suffix in the header.
     */
    private String customName;
    /**
     * Overwritten by every buildDisplayName call with the text shown in cardNameText.
     */
    private String displayName = "%1$s %2$s";

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_set_question_type;
    }

    @Override
    public void setupView(View view) {
        // Binds the views from the inflated layout; these fields must be set before initViews,
        // which uses cardNameText, questionTypeList and fufenSwitch.
        fufenSwitch = (SwitchButton) findView(view, R.id.fufen_checkbox);
        questionTypeList = (MultiRecyclerView) findView(view, R.id.question_type_rv);
        cardNameText = (TextView) findView(view, R.id.question_card_name_tv);
        titleLayout = (RelativeLayout) findView(view, R.id.rl_question_title);

        singleChoiceIcon = (ImageView) findView(view, R.id.xuanzeti);
        judgeIcon = (ImageView) findView(view, R.id.panduanti);
        subjectiveIcon = (ImageView) findView(view, R.id.zhuguanti);

        // The title row opens the name dialog, and each icon adds a section of its type; onClick
        // tells the four apart by view id.
        titleLayout.setOnClickListener(this);
        singleChoiceIcon.setOnClickListener(this);
        judgeIcon.setOnClickListener(this);
        subjectiveIcon.setOnClickListener(this);
        // Starts the card as unscored to match the initial hasScore value of false.
        cardModel.setHas_score("0");

    }

    /**
     * Works out the header text and, as a side effect, writes the title and a fresh timestamp into
     * cardModel, so each call restamps the time.
     */
    private String buildDisplayName() {
        // The time is taken at call time, so renaming the practice also updates the stored time.
        time = dateFormat.format(new Date());

        if (hasScore) {
            title = "随堂练习";
        } else {
            title = "随堂练习";
        }
        // A non-empty custom name wins over the default title whatever the scoring mode.
        if (!TextUtils.isEmpty(customName)) {
            title = customName;
        }

        // Stores the resolved title and time on the card model before the display text is formed,
        // so the model matches what the header shows.
        cardModel.setName_title(title);
        cardModel.setTime(time);
        // Without a custom name the header is the title, a space and the timestamp; with one, only
        // the name is shown.
        if (TextUtils.isEmpty(customName)) {
            displayName = title + " " + time;
        } else {
            displayName = title;
        }
        return displayName;
    }

    @Override
    public void initViews() {
        // Sets the header text first, so cardModel already has a title and time when the host
        // reads it; initQuestionTypes must run before any add icon is tapped, because onClick
        // reads selectModels.
        cardNameText.setText(buildDisplayName());
        initQuestionTypes();
        // Load-more paging is turned off because the whole list is held in memory.
        questionTypeList.setLoadMoreEnabled(false);

        fufenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is the only place that changes hasScore, and it keeps cardModel's
                // string flag in step.
                hasScore = isChecked;
                if (hasScore) {
                    cardModel.setHas_score("1");
                } else {
                    cardModel.setHas_score("0");
                    // Turning scoring off clears every section's partial-credit checkbox and
                    // resets its miss score to 0, so no stale partial credit survives once scoring
                    // is back on.
                    if (questionTypes != null && !questionTypes.isEmpty()) {
                        for (int i = 0; i < questionTypes.size(); i++) {
                            questionTypes.get(i).setChecked(false);
                            questionTypes.get(i).setMissScore(0);
                        }
                    }
                }
                // Clears the custom name, so the next buildDisplayName call falls back to the
                // default title; the header text is not rebuilt here.
                customName = "";
                // The adapter is created only once the list has an item, so it can still be null
                // when the switch is toggled on an empty card.
                if (questionTypeList.getAdapter() != null)
                    questionTypeList.getAdapter().notifyDataSetChanged();
            }
        });
        // Shows the empty state on first display, since questionTypes starts out empty.
        refreshList();
    }


    private void initQuestionTypes() {
        // Type codes 1, 2 and 4 are the same codes that convert maps back to labels, so a new type
        // needs a case there too.
        QuestionSelectModel[] models = {new QuestionSelectModel(1, "选择题"), new QuestionSelectModel(2, "判断题")
                , new QuestionSelectModel(4, "主观题")};
        selectModels = new LinkedList<>(Arrays.asList(models));
        // Defaults to single-choice so that selectedModel is never null.
        selectedModel = selectModels.get(0);
        // Presets a section with one question worth 1 point; addQuestion builds its own entry with
        // the same defaults.
        newQuestionType = new QuestionCardTypeModel.QuestionTypeListModel();
        newQuestionType.setQuestionCount(1);
        newQuestionType.setQuestionValue(1);
        newQuestionType.setType(1);
    }

    private void refreshList() {
        // An empty list switches the RecyclerView to its empty view and leaves any existing
        // adapter untouched.
        if (questionTypes == null || questionTypes.isEmpty()) {
            questionTypeList.setViewState(MultiRecyclerView.ViewState.EMPTY);
        } else {
            // The adapter is built once and reads questionTypes directly, so later calls only need
            // to notify it that the data changed.
            if (adapter == null) {
                adapter = new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, final int position) {
                        // Row label: the 1-based position is passed through Utils.toChineseNumeral
                        // and a separator is appended, so the labels follow list order and
                        // renumber after a removal.
                        holder.setText2(R.id.fast_ceyan_number, Utils.toChineseNumeral("" + (position + 1)) + "、");
                        final TextView titleView = (TextView) holder.getView(R.id.fast_ceyan_title);
                        TextView fastCount = (TextView) holder.getView(R.id.fast_count);
                        TextView fastCount2 = (TextView) holder.getView(R.id.fast_count2);

                        LinearLayout fufenLayout = (LinearLayout) holder.getView(R.id.fufen_layout);
                        LinearLayout titleEditLayout = (LinearLayout) holder.getView(R.id.ll_title_edit);
                        LinearLayout tvSetStartNumberLayout = (LinearLayout) holder.getView(R.id.rl_setStartNumber);
                        LinearLayout tvSetStartNumberLayout_ground = (LinearLayout) holder.getView(R.id.rl_setStartNumber_ground);
                        final LinearLayout missScoreLayout = (LinearLayout) holder.getView(R.id.rl_setMissScore);
                        LinearLayout checkMissScoreLayout = (LinearLayout) holder.getView(R.id.llCheckMissScore);
                        final ImageView tvCheckMissScore = (ImageView) holder.getView(R.id.ivCheckMissScore);
                        // In scoring mode the score controls are shown, and only single-choice
                        // rows (type 1) get the partial-credit checkbox; unscored mode hides both.
                        if (hasScore) {
                            fufenLayout.setVisibility(View.VISIBLE);
                            if (questionTypes.get(position).getType() == 1) {
                                checkMissScoreLayout.setVisibility(View.VISIBLE);
                            } else {
                                checkMissScoreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            fufenLayout.setVisibility(View.GONE);
                            checkMissScoreLayout.setVisibility(View.GONE);
                        }
                        // Toggles partial credit for this section; unchecking resets the miss
                        // score to 0, so hidden partial credit never carries a value.
                        checkMissScoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every listener in this row uses the position captured at bind
                                // time, so it acts on the right entry only after the row is
                                // rebound; each mutator here ends with an adapter notify for that
                                // reason.
                                questionTypes.get(position).setChecked(!questionTypes.get(position).isChecked());
                                if (!questionTypes.get(position).isChecked()) {
                                    questionTypes.get(position).setMissScore(0);
                                }
                                notifyItemChanged(position);
                            }
                        });
                        // The miss-score row needs both the checkbox and scoring mode; after the
                        // switch is turned off, isChecked is already false for every entry.
                        if (questionTypes.get(position).isChecked() && hasScore) {
                            missScoreLayout.setVisibility(View.VISIBLE);
                            tvCheckMissScore.setImageResource(R.mipmap.common_yixuan);
                        } else {
                            missScoreLayout.setVisibility(View.GONE);
                            tvCheckMissScore.setImageResource(R.mipmap.common_weixuan);
                        }
                        fastCount.setText("" + questionTypes.get(position).getQuestionCount());
                        fastCount2.setText("" + questionTypes.get(position).getQuestionValue());
                        // A null or empty custom section name is treated as "" and passed to the
                        // title dialog as its starting text.
                        final String currentName = TextUtils.isEmpty(questionTypes.get(position).getName()) ? "" : questionTypes.get(position).getName();
                        String name;
                        switch (questionTypes.get(position).getType()) {
                            case 1:
                                name = "选择题";
                                break;
                            case 2:
                                name = "判断题";
                                break;
                            case 4:
                                name = "主观题";

                                break;
                            default:
                                name = "";
                                break;
                        }
                        // With no custom name, the title falls back to the label for the type
                        // code; an unknown code gives an empty title.
                        if (TextUtils.isEmpty(currentName)) {
                            titleView.setText(name);
                        } else {
                            titleView.setText(currentName);
                        }
                        // Opens the rename dialog pre-filled with the name captured at bind time.
                        titleEditLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTitleDialog(position, currentName);
                            }
                        });
                        // Steppers and a tap-to-type count for the miss score; the limits are
                        // enforced in increaseMissScore, decreaseMissScore and
                        // showMissScoreDialog.
                        TextView fastReduce4 = (TextView) holder.getView(R.id.fast_reduce4);
                        TextView fastCount4 = (TextView) holder.getView(R.id.fast_count4);
                        TextView fastAdd4 = (TextView) holder.getView(R.id.fast_add4);
                        fastCount4.setText("" +questionTypes.get(position).getMissScore());
                        fastAdd4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                increaseMissScore(position);
                            }
                        });
                        fastReduce4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                decreaseMissScore(position);
                            }
                        });
                        // Tapping the number opens a dialog for typing an exact miss score,
                        // starting from the current value.
                        fastCount4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showMissScoreDialog(position, questionTypes.get(position).getMissScore());
                            }
                        });
                        // Deletes this section; other sections keep their start numbers.
                        TextView fastCeyanDatiDelete = (TextView) holder.getView(R.id.fast_ceyan_dati_delete);
                        fastCeyanDatiDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeQuestion(position);
                            }
                        });
                        TextView fastAdd = (TextView) holder.getView(R.id.fast_add);
                        fastAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                increaseQuestionCount(position);
                            }
                        });
                        TextView fastReduce = (TextView) holder.getView(R.id.fast_reduce);
                        fastReduce.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decreaseQuestionCount(position);
                            }
                        });
                        TextView fastReduce2 = (TextView) holder.getView(R.id.fast_reduce2);
                        fastReduce2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decreaseQuestionValue(position);
                            }
                        });
                        TextView fastAdd2 = (TextView) holder.getView(R.id.fast_add2);
                        fastAdd2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                increaseQuestionValue(position);
                            }
                        });
                        // Tapping the count or score value opens a typed-input dialog as an
                        // alternative to the plus and minus buttons.
                        fastCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCountDialog(position, questionTypes.get(position).getQuestionCount());
                            }
                        });
                        fastCount2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showValueDialog(position, questionTypes.get(position).getQuestionValue());
                            }
                        });


                        // Two copies of the start-number controls exist, one per scoring mode;
                        // both copies are bound to the same entry and the same handlers.
                        final TextView fastCount3 = (TextView) holder.getView(R.id.fast_count3);
                        final TextView fastCount3_ground = (TextView) holder.getView(R.id.fast_count3_ground);
                        fastCount3.setText(String.valueOf(questionTypes.get(position).getStartQuestionNumber()));
                        fastCount3_ground.setText(String.valueOf(questionTypes.get(position).getStartQuestionNumber()));
                        // Both start-number texts open the same dialog, so the range and ordering
                        // checks in showStartNumberDialog apply in either mode.
                        fastCount3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showStartNumberDialog(questionTypes.get(position).getStartQuestionNumber(), position);
                            }
                        });
                        fastCount3_ground.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showStartNumberDialog(questionTypes.get(position).getStartQuestionNumber(), position);
                            }
                        });
                        final TextView fastAdd3 = (TextView) holder.getView(R.id.fast_add3);
                        final TextView fastAdd3_ground = (TextView) holder.getView(R.id.fast_add3_ground);
                        fastAdd3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                incrementStartNumber(position);
                            }
                        });
                        fastAdd3_ground.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                incrementStartNumber(position);
                            }
                        });

                        final TextView fastReduce3 = (TextView) holder.getView(R.id.fast_reduce3);
                        final TextView fastReduce3_ground = (TextView) holder.getView(R.id.fast_reduce3_ground);
                        fastReduce3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decrementStartNumber(position);
                            }
                        });
                        fastReduce3_ground.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decrementStartNumber(position);
                            }
                        });
                        // In scoring mode only the first start-number layout is visible and its
                        // controls are clickable; otherwise the second layout is shown and the
                        // first layout's controls are hidden and made non-clickable.
                        if (hasScore) {
                            tvSetStartNumberLayout.setVisibility(View.VISIBLE);
                            tvSetStartNumberLayout_ground.setVisibility(View.GONE);
                            fastAdd3.setVisibility(View.VISIBLE);
                            fastReduce3.setVisibility(View.VISIBLE);
                            fastAdd3.setClickable(true);
                            fastReduce3.setClickable(true);
                            fastCount3.setClickable(true);
                        } else {
                            tvSetStartNumberLayout.setVisibility(View.GONE);
                            tvSetStartNumberLayout_ground.setVisibility(View.VISIBLE);
                            fastAdd3.setVisibility(View.INVISIBLE);
                            fastReduce3.setVisibility(View.INVISIBLE);
                            fastAdd3.setClickable(false);
                            fastReduce3.setClickable(false);
                            fastCount3.setClickable(false);
                        }

                    }

                    // Every row uses the same item layout; BaseAdapter appears to use this value
                    // as the view type.
                    @Override
                    public int getItemType(int position) {
                        return R.layout.teach_item_question_type;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        // Row clicks are turned off; all interaction goes through the listeners
                        // set on child views in convert.
                        return false;//不可以点击
                    }

                    @Override
                    public int getItemCount() {
                        // The count is read live from questionTypes, so adds and removes show up
                        // after a notify without rebuilding the adapter.
                        return questionTypes.size();
                    }
                };
                // A vertical, non-reversed layout keeps the rows in list order, top to bottom.
                LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                questionTypeList.setup(manager, adapter);
            } else {
                // The adapter already exists, so a full data-change notify is enough to redraw
                // every row.
                adapter.notifyDataSetChanged();
            }
            // Leaves the empty state once at least one section exists.
            questionTypeList.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * Moves the section's first question number down by one, with 1 as the floor, and does not
     * touch later sections.
     */
    private void decrementStartNumber(int position) {
        int currentStartNumber = questionTypes.get(position).getStartQuestionNumber();
        // A start number of 1 is the smallest allowed, so the step is refused with a toast.
        if (currentStartNumber == 1) {
            showToast2("起始题号最小值为1");
            return;
        }
        // Refuses the step when the new start would equal the previous section's last number; for
        // example, a previous section starting at 1 with 3 questions ends at 3, so a start of 4
        // cannot drop to 3.
        int decrementStartNumber = currentStartNumber - 1;
        //判断前一道大题是否符合条件
        if (position != 0 && questionTypes.get(position - 1).getStartQuestionNumber() + questionTypes.get(position - 1).getQuestionCount() - 1 == decrementStartNumber) {
            return;
        }
        questionTypes.get(position).setStartQuestionNumber(decrementStartNumber);
        adapter.notifyDataSetChanged();

    }

    /**
     * Moves the section's start up by one and passes the change on to later sections that would
     * now overlap.
     */
    private void incrementStartNumber(int position) {
        int currentStartNumber = questionTypes.get(position).getStartQuestionNumber();
        int incrementStartNumber = currentStartNumber + 1;
        questionTypes.get(position).setStartQuestionNumber(incrementStartNumber);
        // The delta is always 1 here; shiftFollowingStartNumbers shifts the next section only if
        // this section's range now reaches into it.
        shiftFollowingStartNumbers(position, incrementStartNumber - currentStartNumber);
        adapter.notifyDataSetChanged();

    }

    /**
     * 给定值判断大题的值
     *
     * @param position 序号
     * @param value    起始题号改变的差值
     */
    private void shiftFollowingStartNumbers(int position, int value) {
        // Nothing follows the last item, and a list with fewer than two entries has no neighbour
        // to shift.
        if (questionTypes.size() < 2 || position >= questionTypes.size() - 1) {
            return;
        }
        int currentSNumber = questionTypes.get(position).getStartQuestionNumber();
        int currentQuestionCount = questionTypes.get(position).getQuestionCount();

        // Overlap test: the last number of this section is start + count - 1. For example, start 1
        // with count 4 ends at 4; if the next section starts at 4, it becomes 4 + value, and the
        // check repeats from there.
        if (currentSNumber + currentQuestionCount - 1 >= questionTypes.get(position + 1).getStartQuestionNumber()) {
            int lastSNumber = questionTypes.get(position + 1).getStartQuestionNumber();
            questionTypes.get(position + 1).setStartQuestionNumber(lastSNumber + value);
            // Recursing with the same delta carries the shift down the list until some section no
            // longer overlaps the next one, so a single change can move many sections.
            shiftFollowingStartNumbers(position + 1, value);
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; the three icon branches differ only in which selectModels index
        // they pick.
        int id = v.getId();
        if (id == R.id.rl_question_title) {
            showNameDialog();
        } else if (id == R.id.xuanzeti) {
            // Indices 0, 1 and 2 must stay aligned with the order built in initQuestionTypes.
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

    private void addQuestion() {
        // At most 30 sections; past the cap a toast is shown and the list is refreshed without
        // changes.
        if (questionTypes.size() < 30) {
            newQuestionType = new QuestionCardTypeModel.QuestionTypeListModel();
            newQuestionType.setQuestionCount(1);
            newQuestionType.setQuestionValue(1);
            newQuestionType.setType(selectedModel.getType());
            // A new section starts right after the last one; for example, if the last section
            // starts at 4 with 2 questions, the new one starts at 6, and the first section starts
            // at 1.
            int startNumber = 1;
            if (questionTypes != null && questionTypes.size() != 0) {
                startNumber = questionTypes.get(questionTypes.size() - 1).getStartQuestionNumber() + questionTypes.get(questionTypes.size() - 1).getQuestionCount();
            }
            newQuestionType.setStartQuestionNumber(startNumber);
            questionTypes.add(newQuestionType);
        } else {
            showToast("最多只能选择30道大题");
        }
        // Refreshes to create the adapter on the first add, then scrolls to the last row so the
        // new section comes into view.
        refreshList();
        questionTypeList.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * A callback type the host can pass in; it declares no methods.
     */
    public interface NextStepInterface {
    }

    /**
     * Set through setNextStepListener by the host.
     */
    private NextStepInterface nextStepListener;

    public void setNextStepListener(NextStepInterface nextStepListener) {
        this.nextStepListener = nextStepListener;
    }

    /**
     * 设置标题名称弹框
     */
    private void showNameDialog() {
        // A single-line field capped at 10 characters serves as the dialog body; the same pattern
        // is used by every dialog below.
        final EditText v = new EditText(getActivity());
        // The length filter cuts input at 10 characters, which also bounds the header text.
        v.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        String msg;
        if (hasScore) {
            msg = "";
        } else {
            msg = "";
        }
        // Tapping outside cannot close the dialog, and the positive button's builder listener is
        // empty because the real handler is attached after show.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setView(v).setCancelable(false).setTitle("设置练习名称")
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
        // getButton returns the button only after show(), and replacing its click listener stops
        // the dialog from closing by itself, so invalid input keeps it open until the user fixes
        // it or cancels.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = v.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast2("名称不能为空");
                } else {
                    try {
                        // The custom name is stored before the header is rebuilt, because
                        // buildDisplayName reads customName.
                        customName = text.toString();
                        dialog.dismiss();
                        cardNameText.setText(buildDisplayName());
                    } catch (Exception e) {
                        showToast2("名称不合法");
                    }
                }
            }
        });
    }

    /**
     * 大题标题名称
     *
     * @param position
     * @param name
     */
    private void showTitleDialog(final int position, String name) {
        // Renames a single section; an empty name is refused, so a custom name cannot be cleared
        // from here.
        final EditText v = new EditText(getActivity());
        v.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // Pre-fills the current custom name, or leaves the field empty when the section still uses
        // its type label.
        v.setText(name);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setView(v).setCancelable(false).setTitle("请设置大题名称")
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
        // Same after-show listener pattern as the name dialog, so an empty entry leaves the dialog
        // open with a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = v.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast2("名称不能为空");
                } else {
                    try {
                        String name = text.toString();
                        // The stored name replaces the type label in this row on the next bind.
                        questionTypes.get(position).setName(name);
                        dialog.dismiss();
                        // Only this row changes, so a single-item notify is enough.
                        questionTypeList.getAdapter().notifyItemChanged(position);
                    } catch (Exception e) {
                        showToast2("名称不合法");
                    }
                }
            }
        });
    }

    /**
     * Removes the section at the given position without renumbering the others, so a gap in
     * question numbers can remain where it was.
     */
    private void removeQuestion(int position) {
        int startNum = 0;
        if (position != 0) {
            startNum = questionTypes.get(0).getStartQuestionNumber();
        }
        // Positions after the removed one move up by one; the full refresh below rebinds every row
        // so the captured positions match again.
        questionTypes.remove(position);
        // If this removed the last section, refreshList switches to the empty view.
        refreshList();
    }

    /**
     * Lowers the count by one with a floor of 1; shrinking cannot create an overlap, so later
     * start numbers stay as they are.
     */
    private void decreaseQuestionCount(int position) {
        int count = questionTypes.get(position).getQuestionCount();
        // At a count of 1, a toast is shown and nothing changes.
        if (count == 1) {
            showToast("题目数量不能小于1");
        } else {
            questionTypes.get(position).setQuestionCount(count - 1);
            // Only this row's count text changes, so a single-item notify is used.
            questionTypeList.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Adding a question pushes this section's end forward by one, so later sections are shifted by
     * 1 wherever they would overlap.
     */
    private void increaseQuestionCount(int position) {
        int count = questionTypes.get(position).getQuestionCount();
        questionTypes.get(position).setQuestionCount(count + 1);
        // A full notify is needed because later rows' start numbers may have changed.
        shiftFollowingStartNumbers(position, 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lowers the per-question score in steps of 0.5, and the score must stay above the miss score
     * by more than 0.5.
     */
    private void decreaseQuestionValue(int position) {
        double currentValue = questionTypes.get(position).getQuestionValue();
        // Refuses when the current score is at most missScore + 0.5; for example, a score of 2
        // with a miss score of 1.5 cannot go down, because 2 <= 2.
        if (currentValue <= questionTypes.get(position).getMissScore() + 0.5) {
            showToast("小题分分值不能小于或等于漏选分");
            return;
        }
        // A score of 0.5 is the lowest this stepper reaches; with a miss score of 0, the check
        // above already stops any score at or below 0.5.
        if (currentValue <= 0.5) {
            showToast("小题分分值不能小于0.5");
            return;
        }
        // Subtracts exactly 0.5; typed scores may not be multiples of 0.5, and they keep their
        // fraction when stepped.
        questionTypes.get(position).setQuestionValue(currentValue - 0.5);
        questionTypeList.getAdapter().notifyItemChanged(position);
    }

    /**
     * Lowers the miss score by 0.5 and never below 0; at 0 it returns without notifying.
     */
    private void decreaseMissScore(int position) {
        double currentMissScore = questionTypes.get(position).getMissScore();
        if(currentMissScore <= 0) return;
        // Math.max clamps a typed miss score under 0.5, such as 0.3, to 0 instead of going
        // negative.
        questionTypes.get(position).setMissScore(Math.max(0, currentMissScore - 0.5));
        questionTypeList.getAdapter().notifyItemChanged(position);
    }

    /**
     * Raises the miss score by 0.5 only while it stays below the question score minus 0.5.
     */
    private void increaseMissScore(int position) {
        double currentValue = questionTypes.get(position).getQuestionValue();
        double currentMissScore = questionTypes.get(position).getMissScore();
        // For example, a score of 2 lets the miss score climb 0, 0.5, 1, 1.5 and then stop, since
        // 1.5 < 1.5 is false; at the limit the tap does nothing and shows no toast.
        if(currentMissScore < currentValue - 0.5){
            questionTypes.get(position).setMissScore(currentMissScore + 0.5);
            questionTypeList.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Raises the per-question score in 0.5 steps up to a cap of 100.
     */
    private void increaseQuestionValue(int position) {
        double currentValue = questionTypes.get(position).getQuestionValue();
        // The cap is an exact equality test, which stops stepping from the default of 1 at 100,
        // since 1 plus a whole number of 0.5 steps lands on 100.
        if (currentValue == 100) {
            showToast("小题分分值不能超过100");
            return;
        }
        // Only this row changes, so a single-item notify follows.
        questionTypes.get(position).setQuestionValue(currentValue + 0.5);
        questionTypeList.getAdapter().notifyItemChanged(position);
    }

    /**
     * Lets the user type an exact per-question score, checked against the miss score and the range
     * 0 to 100.
     */
    private void showValueDialog(final int position, double currentValue) {
        final EditText v = new EditText(getActivity());
        // Decimal number input; DecimalInputTextWatcher is given the arguments 3 and 1, which
        // appear to limit the integer and fraction digits.
        v.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        v.addTextChangedListener(new DecimalInputTextWatcher(v, 3, 1));
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // Pre-fills Java's default double text, such as "1.0", and places the cursor at its end.
        v.setText(currentValue + "");
        v.setSelection(String.valueOf(currentValue).length());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setView(v).setCancelable(false).setTitle("请设置小题分")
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
        // After-show pattern again, so a rejected value leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = v.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast2("小题分分值不能为空");
                } else {
                    try {
                        // Input that cannot be parsed makes Double.valueOf throw, and the catch
                        // shows a toast instead.
                        double i = Double.valueOf(text.toString());
                        // The checks run in order and the first match wins: at or below the miss
                        // score, negative, zero, then above 100; with a miss score of 0, a typed 0
                        // hits the first message.
                        if (i <= questionTypes.get(position).getMissScore()) {
                            showToast2("小题分分值不能小于或者等于漏选分");
                        } else if (i < 0) {
                            showToast2("小题分分值不能小于0");
                        } else  if (i == 0) {
                            showToast2("小题分分值不能为0");
                        }else if(i > 100){
                            showToast2("小题分分值不能超过100");
                        }else {
                            questionTypes.get(position).setQuestionValue(i);
                            dialog.dismiss();
                            questionTypeList.getAdapter().notifyItemChanged(position);
                        }

                    } catch (Exception e) {
                        showToast2("请输入有效数字");
                    }
                }
            }
        });
    }

    /**
     * Lets the user type an exact question count, then shifts later sections by the change.
     */
    private void showCountDialog(int position, int currentValue) {
        final EditText v = new EditText(getActivity());
        v.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The three-character limit with number input keeps the parsed count at most 999.
        v.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        v.setText(currentValue + "");
        v.setSelection(String.valueOf(currentValue).length());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.
                setView(v).setCancelable(false).setTitle("请设置小题数量")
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
            public void onClick(View view) {
                Editable text = v.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast2("小题数量不能为空");
                } else {
                    try {
                        // Integer.valueOf throws on anything that is not a whole number, and the
                        // catch turns that into a toast.
                        int i = Integer.valueOf(text.toString());
                        if (i < 0) {
                            showToast2("小题数量不能小于0");
                        } else if (i == 0) {
                            showToast2("小题数量不能为0");
                        } else {
                            // The delta is worked out before the count is overwritten; it is
                            // negative when the section shrinks.
                            int delta = i - questionTypes.get(position).getQuestionCount();
                            questionTypes.get(position).setQuestionCount(i);
                            // With a negative delta, later sections shift only if this section
                            // still reaches into the next one; for example, start 1 with count 5
                            // cut to 3 ends at 3, so a next section at 6 stays put.
                            shiftFollowingStartNumbers(position, delta);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        showToast2("请输入有效数字");
                    }
                }
            }
        });
    }

    /**
     * Lets the user type an exact miss score, which must be non-negative and strictly below the
     * question score.
     */
    private void showMissScoreDialog(final int position, double currentScore) {
        // The question score is read once when the dialog opens and used as the upper bound on
        // confirm.
        double all = questionTypes.get(position).getQuestionValue();
        final EditText v = new EditText(getActivity());
        v.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        v.addTextChangedListener(new DecimalInputTextWatcher(v, 3, 1));
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        v.setText(currentScore + "");
        v.setSelection(String.valueOf(currentScore).length());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setView(v).setCancelable(false).setTitle("请设置漏选分数")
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
            public void onClick(View view) {
                Editable text = v.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast2("漏选分不能为空");
                } else {
                    try {
                        double i = Double.valueOf(text.toString());
                        if (i < 0) {
                            showToast2("漏选分不能小于0");
                        } else if (i >= all) {
                            showToast2("漏选分不能大于或者等于满分");
                        } else {
                            questionTypes.get(position).setMissScore(i);
                            questionTypeList.getAdapter().notifyItemChanged(position);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        showToast2("请输入有效数字");
                    }
                }
            }
        });
    }

    /**
     * Lets the user type a start number from 1 to 500 that does not fall inside the previous
     * section, then shifts later sections by the change.
     */
    private void showStartNumberDialog(int currentValue, final int position) {
        final EditText v = new EditText(getActivity());
        v.setInputType(InputType.TYPE_CLASS_NUMBER);
        v.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        v.setText(currentValue + "");
        v.setSelection(String.valueOf(currentValue).length());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.
                setView(v).setCancelable(false).setTitle("请设置起始题号")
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
            public void onClick(View view) {
                Editable text = v.getText();
                if (TextUtils.isEmpty(text)) {
                    showToast2("起始题号不能为空");
                } else {
                    try {
                        // The three-character limit caps the parsed value at 999, so the check
                        // against 500 is what sets the real upper bound.
                        int i = Integer.valueOf(text.toString());
                        if (i < 0) {
                            showToast2("起始题号不能小于0");
                        } else if (i == 0) {
                            showToast2("起始题号不能为0");
                        } else if (i > 500) {
                            showToast2("起始题号不能大于500");
                        } else if (!isStartNumberValid(position, i)) {//符合逻辑才执行。
                            showToast("起始题号必须大于上一题题号");
                        } else {
                            // The delta is taken against the old start before it is overwritten; a
                            // positive delta pushes overlapping later sections forward by the same
                            // amount.
                            int delta = i - questionTypes.get(position).getStartQuestionNumber();
                            questionTypes.get(position).setStartQuestionNumber(i);
                            shiftFollowingStartNumbers(position, delta);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        showToast2("请输入有效数字");
                    }
                }
            }
        });
    }

    /**
     * Returns whether start number i begins after the previous section's last question; the first
     * section accepts any value.
     */
    private boolean isStartNumberValid(int position, int i) {
        Boolean flag = true;
        if (position != 0) {
            int start = questionTypes.get(position - 1).getStartQuestionNumber();
            int count = questionTypes.get(position - 1).getQuestionCount();
            // The previous section covers start to start + count - 1, so i must be at least start
            // + count; for example, a previous section starting at 4 with 2 questions requires i
            // >= 6.
            if (i < start + count) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Passes the message straight to BaseFragment's showToast.
     */
    private void showToast2(String msg) {
        showToast(msg);
    }
}
