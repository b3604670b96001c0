/*
 * Shows a per-student results table for one exercise, loaded from the
 * "lesson_record/exercise_student_statistics" route with the type and content ids passed through
 * the fragment arguments. The response is stored in webModel and turned into SPStudentModel rows
 * for attending students only, and the adapter renders those rows straight from the shared
 * students list. Each row holds either a score and score rate or a correct count and correct rate,
 * depending on the response's score mode. Tapping a column header sorts the list in place, toggles
 * or resets the direction, restyles the three headers and refreshes the adapter.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.SPStudentModel;
import cn.fentalia.teachanalysismodule.model.StuWebModel;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;

/**
 * Sort state is kept in sortColumn and sortAscending, and every sort path ends in refreshAdapter,
 * which builds the adapter on first use and otherwise notifies it.
 */
public class TeachingWebStuAnalysisFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent as the type_id and content_id request parameters; both are read from the arguments that
     * newInstance stores.
     */
    private int typeId;
    private int contentId;
    /**
     * Hidden in every outcome of the load: success, failure, no data and error.
     */
    private View loadDataView;
    /**
     * The first (sequence-number) column header, which gets the sort arrow and highlight when that
     * column is active.
     */
    private TextView scoreTableWeb;
    private TextView correctRateView;
    private TextView correctNumberView;
    private RecyclerView recyclerView;
    private RelativeLayout nameLayout;
    private BaseAdapter adapter;
    private RelativeLayout correctNumLayout;
    private RelativeLayout correctRateLayout;
    /**
     * Built only from entries with attend == 1 and sorted in place by the comparators; the adapter
     * reads it by position, so each change must be followed by a refresh.
     */
    private List<SPStudentModel> students = new ArrayList<>();
    /**
     * True means ascending. buildStudentList also checks it and re-sorts by sequence number
     * ascending when it is true.
     */
    private boolean sortAscending = true;
    /**
     * Active sort column: 0 is sequence number, 2 is correct count or score, 3 is correct rate or
     * score rate. These match the type values 1, 2 and 3 that sortStudents takes.
     */
    private int sortColumn = 0;
    /**
     * Last response data. Its score_mode decides which header labels, row fields and comparators
     * are used, so it must be set before buildStudentList or sortStudents runs.
     */
    private StuWebModel webModel;

    @Override
    public int getLayoutId() {
        return R.layout.teach_student_chengjibiao;
    }

    @Override
    public void initViews() {
        // The keys must match the ones newInstance writes; loadStatistics then sends both values
        // as request parameters.
        typeId = getArguments().getInt("type_id");
        contentId = getArguments().getInt("content_id");
        loadStatistics();
    }

    /**
     * The loading callbacks and onClick write to these views, so they must be looked up here
     * before any result arrives.
     */
    @Override
    public void setupView(View rootView) {
        scoreTableWeb = (TextView) findView(rootView, R.id.tv_number);
        correctNumberView = (TextView) findView(rootView, R.id.tv_correct_number);
        correctRateView = (TextView) findView(rootView, R.id.tv_correct_rate);
        recyclerView = (RecyclerView) findView(rootView, R.id.recyclerView);
        nameLayout = (RelativeLayout) findView(rootView, R.id.rl_name);
        correctNumLayout = (RelativeLayout) findView(rootView, R.id.rl_correctnum);
        correctRateLayout = (RelativeLayout) findView(rootView, R.id.rl_correctrate);
        loadDataView = findView(rootView, R.id.load_data);
        // All three header areas share onClick, which tells them apart by view id.
        nameLayout.setOnClickListener(this);
        correctNumLayout.setOnClickListener(this);
        correctRateLayout.setOnClickListener(this);
    }

    /**
     * Builds the fragment with its two ids in the arguments bundle, which initViews reads back
     * under the same keys.
     */
    public static TeachingWebStuAnalysisFragment newInstance(int type_id, int content_id) {
        TeachingWebStuAnalysisFragment fragment = new TeachingWebStuAnalysisFragment();
        Bundle args = new Bundle();
        args.putInt("type_id", type_id);
        args.putInt("content_id", content_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the callback-based HTTP request in a Single so that the result is delivered on the
     * main thread, where the table is built and views are touched.
     */
    private void loadStatistics() {
        Single.create(new SingleOnSubscribe<StuWebModel>() {
            @Override
            public void subscribe(final SingleEmitter<StuWebModel> emitter) {
                // The ids are turned into strings by concatenation with an empty string, and a
                // fixed "k12av" header is added to the request.
                K12OkHttpUtils.newRouterRequest(getActivity(), "lesson_record/exercise_student_statistics")
                        .addHeader("k12av", "1.1")
                        .addParams("type_id", "" + typeId)
                        .addParams("content_id", "" + contentId)
                        .build()
                        .execute(new NormalCallBack<BaseModel<StuWebModel>>() {
                            @Override
                            public void onSuccess(BaseModel<StuWebModel> obj) {
                                handleModel(obj);

                            }

                            // Stores the payload in the webModel field before emitting. The
                            // downstream handler reads that field rather than the emitted value.
                            private void handleModel(BaseModel<StuWebModel> obj) {
                                try {
                                    // Serializes the payload with the shared Gson instance only
                                    // for logging; any exception here or in getData goes to
                                    // emitter.onError.
                                    Logger.log("-----StuWebModel----" + CommUtils.getGson().toJson(obj.getData()));
                                    webModel = obj.getData();
                                    emitter.onSuccess(webModel);
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }

                            @Override
                            public void onFail(ws_ret obj) {
                                // Failure and no-data responses hide the loader and show a toast
                                // directly, without signalling the emitter, so the Single's
                                // observer sees neither success nor error in these cases.
                                loadDataView.setVisibility(View.GONE);
                                // The toast prefixes the server message with a fixed label.
                                showToast("学生统计" + obj.getMsg());
                            }

                            @Override
                            public void onNoData(ws_ret obj) {
                                loadDataView.setVisibility(View.GONE);
                                showToast(obj.getMsg());
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
            // Nothing keeps the Disposable, so the subscription is not cancelled from this
            // fragment.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object value) {
                handleResult((StuWebModel) value);
            }

            // Ignores its argument and builds the table from the webModel field that handleModel
            // set just before emitting.
            private void handleResult(StuWebModel value) {
                buildStudentList();
                loadDataView.setVisibility(View.GONE);
            }

            // Reached when handleModel throws; runs on the main thread because of observeOn.
            @Override
            public void onError(Throwable e) {
                loadDataView.setVisibility(View.GONE);
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Clears and rebuilds the students list from webModel, switches the two header labels between
     * score wording and correct-count wording, fills only the field pair for the current mode,
     * then refreshes.
     */
    private void buildStudentList() {
        // Clearing first keeps a reload from adding duplicate rows for the same students.
        students.clear();
        // Score mode 1 uses score and score-rate labels; any other value uses correct-count and
        // correct-rate labels, and the same test decides the row fields below.
        if (webModel.getScore_mode() == 1) {
            correctNumberView.setText("得分");
            correctRateView.setText("得分率");
        } else {
            correctNumberView.setText("正确题数");
            correctRateView.setText("正确率");
        }
        for (int i = 0; i < webModel.getList().size(); i++) {
            // Only entries with attend == 1 become rows; others are skipped and are absent from
            // both the table and sorting.
            if (webModel.getList().get(i).getAttend() == 1) {
                SPStudentModel student = new SPStudentModel();
                student.setSequence_no(webModel.getList().get(i).getSequence_no());
                student.setStudentName(webModel.getList().get(i).getName());
                if (webModel.getScore_mode() == 1) {
                    double score = webModel.getList().get(i).getScore();
                    double full_score = webModel.getList().get(i).getFull_score();
                    // A zero full score gives a fixed "0.0%" rate. Dividing would produce Infinity
                    // or NaN, and new BigDecimal throws on either.
                    if (full_score == 0) {
                        student.setStudent_scores(webModel.getList().get(i).getScore() + "");
                        student.setStudent_scorerate("0.0%");
                    } else {
                        student.setStudent_scores(webModel.getList().get(i).getScore() + "");
                        // The mode 4 passed to setScale is BigDecimal.ROUND_HALF_UP, the same as
                        // the count branch. Example: score 45, full 60 gives 75.0, shown as
                        // "75.0%"; score 2, full 3 gives 66.666..., shown as "66.7%".
                        student.setStudent_scorerate(new BigDecimal(score / full_score * 100).setScale(1, 4).floatValue() + "%");
                    }
                } else {
                    double right_num = webModel.getList().get(i).getRight_num();
                    // As in score mode, a zero total gives "0.0%" instead of dividing.
                    if (webModel.getList().get(i).getTotal_num() == 0) {
                        student.setRightNum(webModel.getList().get(i).getRight_num() + "");
                        student.setRightRate("0.0%");
                    } else {
                        // right_num is a double, so this is floating-point division. Example: 7
                        // right of 9 gives 77.777..., which rounds to "77.8%".
                        double rate = right_num / webModel.getList().get(i).getTotal_num() * 100;
                        student.setRightNum(webModel.getList().get(i).getRight_num() + "");
                        student.setRightRate(new BigDecimal(rate).setScale(1, java.math.BigDecimal.ROUND_HALF_UP).floatValue() + "%");
                    }
                }
                students.add(student);
            }
        }
        // When sortAscending is true, rebuilt rows are sorted by sequence number ascending
        // whatever column was last chosen; otherwise they keep response order.
        if (sortAscending)
            sortStudents(1, 1);
        // Needed even when no sort ran, because sortStudents refreshes only when the list is
        // non-empty.
        refreshAdapter();
    }

    /**
     * The first call creates the adapter and the layout manager; later calls just notify, since
     * the adapter reads the students list directly.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // Even rows set a white background and odd rows never reset it, so turning
                    // recycling off keeps a reused holder from carrying white into an odd row.
                    holder.setIsRecyclable(false);
                    LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_item);
                    TextView number = (TextView) holder.getView(R.id.tv_number);
                    TextView name = (TextView) holder.getView(R.id.tv_name);
                    TextView correctNum = (TextView) holder.getView(R.id.tv_correct_number);
                    TextView correctRate = (TextView) holder.getView(R.id.tv_correct_rate);
                    // Values are the strings prepared in buildStudentList; setText receives the
                    // sequence number as a String.
                    number.setText(students.get(position).getSequence_no());
                    name.setText(students.get(position).getStudentName());
                    // Reads the field pair that buildStudentList filled for the same score mode;
                    // the other pair is never set for these rows.
                    if (webModel.getScore_mode() == 1) {
                        correctNum.setText(students.get(position).getStudent_scores());
                        correctRate.setText(students.get(position).getStudent_scorerate());
                    } else {
                        correctNum.setText(students.get(position).getRightNum());
                        correctRate.setText(students.get(position).getRightRate());
                    }
                    // Positions 0, 2, 4 and so on get white; odd rows keep the item layout's own
                    // background, which gives the striped look.
                    if (position % 2 == 0) {
                        layout.setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_student_analysis;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            // Uses the inner layout manager, which catches and prints exceptions from layout and
            // vertical scrolling.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Each header tap either toggles the direction of the active column or makes the tapped column
     * active in ascending order. It then highlights the tapped header and gives the other two the
     * neutral up-and-down icon.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The name area drives the sequence-number column, sortColumn 0, which sortStudents knows
        // as type 1.
        if (id == R.id.rl_name) {
            // Repeated taps on the active column alternate between descending (down arrow) and
            // ascending (up arrow); each branch sets the flag before it sorts.
            if (sortColumn == 0) {
                if (sortAscending) {
                    sortAscending = false;
                    Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sandown);
                    top_ic2A_down.setBounds(0, 0, 50, 50);
                    scoreTableWeb.setCompoundDrawables(null, null, top_ic2A_down, null);
                    sortStudents(-1, 1);
                } else {
                    sortAscending = true;
                    Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sanup);
                    top_ic2A_down.setBounds(0, 0, 50, 50);
                    scoreTableWeb.setCompoundDrawables(null, null, top_ic2A_down, null);
                    sortStudents(1, 1);
                }
            } else {
                // Switching from another column always starts ascending, whatever direction that
                // column had.
                sortColumn = 0;
                sortAscending = true;
                Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sanup);
                top_ic2A_down.setBounds(0, 0, 50, 50);
                scoreTableWeb.setCompoundDrawables(null, null, top_ic2A_down, null);
                sortStudents(1, 1);
            }
            // Marks the active header with the accent color and resets the other two to the
            // default text color.
            scoreTableWeb.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            correctNumberView.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctRateView.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            // One Drawable instance is set on both inactive headers; the 50 by 50 bounds are
            // required because setCompoundDrawables uses the bounds as given.
            Drawable checktop_ic2A_down = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
            checktop_ic2A_down.setBounds(0, 0, 50, 50);
            correctNumberView.setCompoundDrawables(null, null, checktop_ic2A_down, null);
            correctRateView.setCompoundDrawables(null, null, checktop_ic2A_down, null);
        } else if (id == R.id.rl_correctnum) {
            // Same toggle and reset logic for column 2, which sorts by score or correct count
            // depending on score mode.
            if (sortColumn == 2) {
                if (sortAscending) {
                    sortAscending = false;
                    Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sandown);
                    top_ic2A_down.setBounds(0, 0, 50, 50);
                    correctNumberView.setCompoundDrawables(null, null, top_ic2A_down, null);
                    sortStudents(-1, 2);
                } else {
                    sortAscending = true;
                    Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sanup);
                    top_ic2A_down.setBounds(0, 0, 50, 50);
                    correctNumberView.setCompoundDrawables(null, null, top_ic2A_down, null);
                    sortStudents(1, 2);
                }
            } else {
                // A first tap on this column sorts ascending and shows the up arrow.
                sortColumn = 2;
                sortAscending = true;
                Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sanup);
                top_ic2A_down.setBounds(0, 0, 50, 50);
                correctNumberView.setCompoundDrawables(null, null, top_ic2A_down, null);
                sortStudents(1, 2);
            }
            scoreTableWeb.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctNumberView.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            correctRateView.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            Drawable checktop_ic2A_down2 = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
            checktop_ic2A_down2.setBounds(0, 0, 50, 50);
            scoreTableWeb.setCompoundDrawables(null, null, checktop_ic2A_down2, null);
            correctRateView.setCompoundDrawables(null, null, checktop_ic2A_down2, null);
        } else if (id == R.id.rl_correctrate) {
            // Same toggle and reset logic for column 3, which sorts by score rate or correct rate.
            if (sortColumn == 3) {
                if (sortAscending) {
                    sortAscending = false;
                    Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sandown);
                    top_ic2A_down.setBounds(0, 0, 50, 50);
                    correctRateView.setCompoundDrawables(null, null, top_ic2A_down, null);
                    sortStudents(-1, 3);
                } else {
                    sortAscending = true;
                    Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sanup);
                    top_ic2A_down.setBounds(0, 0, 50, 50);
                    correctRateView.setCompoundDrawables(null, null, top_ic2A_down, null);
                    sortStudents(1, 3);
                }
            } else {
                sortColumn = 3;
                sortAscending = true;
                Drawable top_ic2A_down = getResources().getDrawable(R.mipmap.sanup);
                top_ic2A_down.setBounds(0, 0, 50, 50);
                correctRateView.setCompoundDrawables(null, null, top_ic2A_down, null);
                sortStudents(1, 3);
            }

            // The rate header takes the accent color, and the other two headers get the neutral
            // icon.
            scoreTableWeb.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctNumberView.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctRateView.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            Drawable checktop_ic2A_down = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
            checktop_ic2A_down.setBounds(0, 0, 50, 50);
            scoreTableWeb.setCompoundDrawables(null, null, checktop_ic2A_down, null);
            correctNumberView.setCompoundDrawables(null, null, checktop_ic2A_down, null);
        }
    }

    /**
     * 班级列表中学生排序
     *
     * @param order 1：升序 ，-1：降序
     * @param type  1：学号；2：正确题数或得分；3：正确率或得分率
     */
    public void sortStudents(int order, int type) {
        // An empty or null list returns before refreshAdapter, so no notify happens in that case.
        if (students == null || students.size() == 0)
            return;
        // An order other than 1 or -1, or a type outside 1 to 3, leaves the list unchanged but
        // still refreshes.
        if (order == 1) {
            if (type == 1) {
                Collections.sort(students, new IdUpIndexComparator());
            } else if (type == 2) {
                // Score mode picks the comparator that reads the same field pair buildStudentList
                // filled, so the sort compares values that are actually set.
                if (webModel.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreUpIndexComparator());
                } else {
                    Collections.sort(students, new CorrectCountUpIndexComparator());
                }
            } else if (type == 3) {
                if (webModel.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreRateUpIndexComparator());
                } else {
                    Collections.sort(students, new CorrectRateUpIndexComparator());
                }
            }
        } else if (order == -1) {
            if (type == 1) {
                Collections.sort(students, new IdDownIndexComparator());
            } else if (type == 2) {
                if (webModel.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreDownIndexComparator());
                } else {
                    Collections.sort(students, new CorrectCountDownIndexComparator());
                }
            } else if (type == 3) {
                if (webModel.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreRateDownIndexComparator());
                } else {
                    Collections.sort(students, new CorrectRateDownIndexComparator());
                }
            }
        }
        // The sorts work in place on the list the adapter reads, so notifying is enough to show
        // the new order.
        refreshAdapter();
    }

    /**
     * Compares sequence numbers as integers, not as text. Example: "12" against "3" returns 1, so
     * 3 comes first, whereas string order would put "12" first.
     */
    public static class IdUpIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareIdAsc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        public int compareIdAsc(SPStudentModel student1, SPStudentModel student2) {
            // Null or empty values become -1, so they sort before any non-negative number. Any "%"
            // is removed before parsing.
            String left = TextUtils.isEmpty(student1.getSequence_no()) ? "-1" : student1.getSequence_no().replace("%", "");
            String right = TextUtils.isEmpty(student2.getSequence_no()) ? "-1" : student2.getSequence_no().replace("%", "");
            // Returns 1, 0 or -1 from an integer comparison; the value must parse as an int.
            return (Integer.parseInt(left) > Integer.parseInt(right) ? 1 : (Integer.parseInt(left) == Integer.parseInt(right) ? 0 : -1));

        }
    }

    /**
     * Mirror of the ascending id comparator with the signs swapped, so higher sequence numbers
     * come first and empty ones (-1) come last.
     */
    private class IdDownIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareIdDesc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        public int compareIdDesc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getSequence_no()) ? "-1" : student1.getSequence_no().replace("%", "");
            String right = TextUtils.isEmpty(student2.getSequence_no()) ? "-1" : student2.getSequence_no().replace("%", "");
            return (Integer.parseInt(left) > Integer.parseInt(right) ? -1 : (Integer.parseInt(left) == Integer.parseInt(right) ? 0 : 1));

        }
    }

    /**
     * 学生分数升序排序.
     */
    private class ScoreUpIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareScoreAsc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        public int compareScoreAsc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getStudent_scores()) ? "-1" : student1.getStudent_scores().replace("%", "");
            String right = TextUtils.isEmpty(student2.getStudent_scores()) ? "-1" : student2.getStudent_scores().replace("%", "");
            // Scores are parsed as doubles, so decimal values such as "92.5" order correctly;
            // equal scores return 0 and keep their relative order under Collections.sort.
            return (Double.parseDouble(left) > Double.parseDouble(right) ? 1 : (Double.parseDouble(left) == Double.parseDouble(right) ? 0 : -1));

        }
    }

    /**
     * 学生分数降序排序.
     */
    private class ScoreDownIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareScoreDesc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        public int compareScoreDesc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getStudent_scores()) ? "-1" : student1.getStudent_scores().replace("%", "");
            String right = TextUtils.isEmpty(student2.getStudent_scores()) ? "-1" : student2.getStudent_scores().replace("%", "");
            return (Double.parseDouble(left) > Double.parseDouble(right) ? -1 : (Double.parseDouble(left) == Double.parseDouble(right) ? 0 : 1));

        }
    }

    /**
     * 学生分数率升序排序.
     */
    private class ScoreRateUpIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareScoreRateAsc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        /**
         * Rates are stored like "66.7%", so removing "%" leaves "66.7" for parseDouble. Example:
         * "9.5%" sorts before "66.7%", unlike string order.
         */
        public int compareScoreRateAsc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getStudent_scorerate()) ? "-1" : student1.getStudent_scorerate().replace("%", "");
            String right = TextUtils.isEmpty(student2.getStudent_scorerate()) ? "-1" : student2.getStudent_scorerate().replace("%", "");
            return (Double.parseDouble(left) > Double.parseDouble(right) ? 1 : (Double.parseDouble(left) == Double.parseDouble(right) ? 0 : -1));

        }
    }

    /**
     * 学生分数率降序排序.
     */
    private class ScoreRateDownIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareScoreRateDesc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        public int compareScoreRateDesc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getStudent_scorerate()) ? "-1" : student1.getStudent_scorerate().replace("%", "");
            String right = TextUtils.isEmpty(student2.getStudent_scorerate()) ? "-1" : student2.getStudent_scorerate().replace("%", "");
            return (Double.parseDouble(left) > Double.parseDouble(right) ? -1 : (Double.parseDouble(left) == Double.parseDouble(right) ? 0 : 1));

        }
    }

    /**
     * 学生正确题数升序排序.
     */
    private class CorrectCountUpIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareCorrectCountAsc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        /**
         * Correct counts come from right_num concatenated into a string, and integer parsing
         * requires that string to have no decimal part.
         */
        public int compareCorrectCountAsc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getRightNum()) ? "-1" : student1.getRightNum().replace("%", "");
            String right = TextUtils.isEmpty(student2.getRightNum()) ? "-1" : student2.getRightNum().replace("%", "");
            return (Integer.parseInt(left) > Integer.parseInt(right) ? 1 : (Integer.parseInt(left) == Integer.parseInt(right) ? 0 : -1));

        }
    }

    /**
     * 学生正确题数降序排序.
     */
    private class CorrectCountDownIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareCorrectCountDesc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        public int compareCorrectCountDesc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getRightNum()) ? "-1" : student1.getRightNum().replace("%", "");
            String right = TextUtils.isEmpty(student2.getRightNum()) ? "-1" : student2.getRightNum().replace("%", "");
            return (Integer.parseInt(left) > Integer.parseInt(right) ? -1 : (Integer.parseInt(left) == Integer.parseInt(right) ? 0 : 1));

        }
    }

    /**
     * 学生正确率升序排序.
     */
    private class CorrectRateUpIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareCorrectRateAsc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        /**
         * Same parsing as the score-rate comparator, applied to the rightRate strings built in
         * count mode.
         */
        public int compareCorrectRateAsc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getRightRate()) ? "-1" : student1.getRightRate().replace("%", "");
            String right = TextUtils.isEmpty(student2.getRightRate()) ? "-1" : student2.getRightRate().replace("%", "");
            return (Double.parseDouble(left) > Double.parseDouble(right) ? 1 : (Double.parseDouble(left) == Double.parseDouble(right) ? 0 : -1));

        }
    }

    /**
     * 学生正确率降序排序.
     */
    private class CorrectRateDownIndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareCorrectRateDesc((SPStudentModel) o1, (SPStudentModel) o2);
        }

        public int compareCorrectRateDesc(SPStudentModel student1, SPStudentModel student2) {
            String left = TextUtils.isEmpty(student1.getRightRate()) ? "-1" : student1.getRightRate().replace("%", "");
            String right = TextUtils.isEmpty(student2.getRightRate()) ? "-1" : student2.getRightRate().replace("%", "");
            return (Double.parseDouble(left) > Double.parseDouble(right) ? -1 : (Double.parseDouble(left) == Double.parseDouble(right) ? 0 : 1));

        }
    }

    /**
     * A LinearLayoutManager whose layout and vertical scroll overrides catch any exception and
     * print its stack trace, so it does not propagate.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * An exception thrown during child layout is printed and this pass returns without
         * completing.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            int result = 0;
            try {
                result = super.scrollVerticallyBy(dy, recycler, state);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Returns 0 when the scroll threw, reporting that no distance was consumed; otherwise
            // returns what the superclass consumed.
            return result;
        }

    }
}
