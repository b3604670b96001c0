/*
 * Shows a read-only list of questions from a downloaded resource package. initData reads the
 * resource ids from the intent, and loadQuestions finds the stored resource record. It parses the
 * record's package JSON, reads each listed question file with Gson on an io thread, and hands one
 * QuestionJsonModel to the main thread. Those questions are appended to the shared questions list,
 * which the adapter reads by position. The adapter is built or refreshed only on completion, and
 * any failure ends in a toast with the same generic message.
 */
package cn.fentalia.downloadmodule.preview;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.downloadmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.Bash64ImageGetter;
import fentalia.commonmodule.Utils.IDGenerateUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.response.QJsonModel;
import fentalia.commonmodule.response.QuestionJsonModel;
import fentalia.commonmodule.response.QuestionPackageJsonPathModel;
import fentalia.commonmodule.response.QuestionPackageJsonPathParentModel;
import fentalia.commonmodule.widget.IconTextView;

@Route(path = "/comm/QPreviewActivity")
public class QPreviewActivity extends BaseActivity {

    private IconTextView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * Shared between addQuestions, which appends to it, and the adapter, which reads its size and
     * its items by position.
     */
    private List<QuestionJsonModel.QuestionsBean> questions = new ArrayList<>();

    /**
     * These ids, together with courseId, make up the database key of the resource shown here.
     * Absent int extras read as 0.
     */
    private int bottomId;
    private int courseStandardId;
    private int resourceId;
    private String courseId;

    @Override
    public int getLayoutId() {
        return R.layout.comm_activity_qpreview;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        recyclerView = findView(R.id.preview_q);
    }

    @Override
    public void initData() {
        String os = getIntent().getExtras().getString("title", "");
        bottomId = getIntent().getExtras().getInt("mBottomId");
        courseStandardId = getIntent().getExtras().getInt("course_standard_id");
        resourceId = getIntent().getExtras().getInt("id");
        courseId = getIntent().getExtras().getString("course_id");

        titleView.setText(os);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadQuestions();
    }

    /**
     * The lookup and parsing run on Schedulers.io and results arrive on the main thread.
     * showLoading here is matched by hideLoading in both onError and onComplete, so the loading
     * view is dismissed on either outcome.
     */
    private void loadQuestions() {
        showLoading();
        Observable.create(new ObservableOnSubscribe<QuestionPackageJsonPathParentModel>() {
            @Override
            public void subscribe(ObservableEmitter<QuestionPackageJsonPathParentModel> e) throws Exception {
                try {
                    // The key is built from the fixed value 1 plus the intent ids. A missing
                    // record, or one with an empty local path, ends the stream with an error
                    // before any parsing.
                    ResourceModel back = DbUtil.getResourceService().query(IDGenerateUtils.buildSubjectKey5Alt(1, courseId,
                            bottomId, courseStandardId, resourceId));
                    if (back == null || TextUtils.isEmpty(back.getLocal_path())) {
                        e.onError(new Exception("发生错误"));
                        return;
                    }

                    Gson gson = Utils.getGson();
                    Type type = new TypeToken<QuestionPackageJsonPathParentModel>() {
                    }.getType();

                    // reserve_2 holds the package JSON. Each entry in its list carries a uuid and
                    // a key, and the key is later opened as the path of one question file.
                    QuestionPackageJsonPathParentModel parentModel = gson.fromJson(back.getReserve_2(), type);

                    // An empty package is reported as an error instead of showing an empty
                    // preview.
                    if (parentModel == null || parentModel.getLists().size() == 0) {
                        e.onError(new Exception("发生错误"));
                        return;
                    }
                    e.onNext(parentModel);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(new Exception("发生错误"));
                }

            }
        }).flatMap(new Function<QuestionPackageJsonPathParentModel, ObservableSource<QuestionJsonModel>>() {
            @Override
            public ObservableSource<QuestionJsonModel> apply(@NonNull QuestionPackageJsonPathParentModel questionPackageJsonPathParentModel) throws Exception {
                return buildQuestionModels(questionPackageJsonPathParentModel);
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuestionJsonModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(QuestionJsonModel questionJsonModel) {
                        // Only fills the shared list here. The adapter is not touched until
                        // onComplete.
                        addQuestions(questionJsonModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        // Completion is the only place the adapter is created or refreshed.
                        setupAdapter();
                    }
                });
    }

    /**
     * Reads every listed question file in list order and emits a single QuestionJsonModel holding
     * them. Any file that fails to open or parse aborts the whole batch with the generic error.
     */
    private Observable<QuestionJsonModel> buildQuestionModels(QuestionPackageJsonPathParentModel packageModel) {
        return Observable.create(new ObservableOnSubscribe<QuestionJsonModel>() {
            @Override
            public void subscribe(ObservableEmitter<QuestionJsonModel> e) throws Exception {
                try {
                    if (packageModel == null || packageModel.getLists() == null || packageModel.getLists().isEmpty()) {
                        e.onError(new Exception("发生错误"));
                        return;
                    }
                    QuestionJsonModel questionJsonModel = new QuestionJsonModel();
                    // The package id and title are copied as the period id and title of the
                    // combined model.
                    questionJsonModel.setPeriod_id(packageModel.getId());
                    questionJsonModel.setTitle(packageModel.getTitle());

                    List<QuestionJsonModel.QuestionsBean> questions = new ArrayList<>();
                    // Numbering is 1-based in list order, so a three-entry package gives the
                    // numbers 1, 2 and 3.
                    int i = 1;
                    for (QuestionPackageJsonPathModel item : packageModel.getLists()) {
                        QuestionJsonModel.QuestionsBean questionItem = new QuestionJsonModel.QuestionsBean();
                        FileInputStream fis = null;
                        InputStreamReader isr = null;
                        JsonReader jsonReader = null;

                        fis = new FileInputStream(new File(item.getKey()));

                        isr = new InputStreamReader(fis);
                        jsonReader = new JsonReader(isr);
                        QJsonModel jsonModel = Utils.getGson().fromJson(jsonReader, QJsonModel.class);

                        questionItem.setUuid(item.getUuid());
                        questionItem.setType(jsonModel.getType());
                        questionItem.setAnswer(jsonModel.getAnswer());
                        questionItem.setOptions(jsonModel.getOptions());
                        questionItem.setNumber(i++);
                        questionItem.setParse(jsonModel.getParse());
                        // Rate is left blank, and the preview rows hide the rate views anyway.
                        questionItem.setRate("");

                        // Builds the HTML title from parent title, parent title key, title and
                        // title key, skipping empty parts. Every part but the last is followed by
                        // <br/>. For example, pid_title "A" and title "B" with the others empty
                        // give "A<br/>B<br/>".
                        StringBuffer sb = new StringBuffer();
                        if (!TextUtils.isEmpty(jsonModel.getPid_title())) {
                            sb.append(jsonModel.getPid_title()).append("<br/>");
                        }

                        if (!TextUtils.isEmpty(jsonModel.getPid_title_key())) {
                            sb.append(jsonModel.getPid_title_key()).append("<br/>");
                        }

                        if (!TextUtils.isEmpty(jsonModel.getTitle())) {
                            sb.append(jsonModel.getTitle()).append("<br/>");
                        }

                        if (!TextUtils.isEmpty(jsonModel.getTitle_key())) {
                            sb.append(jsonModel.getTitle_key());
                        }

                        questionItem.setTitle(sb.toString());
                        questions.add(questionItem);

                        if (fis != null) {
                            fis.close();
                        }

                        if (jsonReader != null) {
                            jsonReader.close();
                        }
                    }
                    questionJsonModel.setQuestions(questions);
                    e.onNext(questionJsonModel);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(new Exception("发生错误"));
                }
            }
        });
    }

    /**
     * Null or empty models are ignored, so a package without questions leaves the list unchanged.
     */
    private void addQuestions(QuestionJsonModel jsonModel) {
        if (jsonModel != null && jsonModel.getQuestions() != null && !jsonModel.getQuestions().isEmpty()) {
            questions.addAll(jsonModel.getQuestions());
        }
    }

    /**
     * The first call creates the adapter and attaches it with a vertical LinearLayoutManager.
     * Later calls only notify the existing adapter that the shared list has changed.
     */
    private void setupAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // Marks each holder non-recyclable, which keeps it out of the RecyclerView's
                    // reuse pool.
                    holder.setIsRecyclable(false);
                    final LinearLayout ll_rate = holder.getView(R.id.ll_rate);
                    final TextView tvRate = holder.getView(R.id.tvRate);
                    // The row layout is shared with other screens, and the rate section is hidden
                    // in this preview.
                    ll_rate.setVisibility(View.GONE);
                    tvRate.setVisibility(View.GONE);

                    TextView tvContent = holder.getView(R.id.tvContent);
                    // The title is HTML. Bash64ImageGetter supplies the drawables for its image
                    // tags and is given the TextView they belong to.
                    tvContent.setText(Html.fromHtml(questions.get(position).getTitle(), new Bash64ImageGetter(tvContent, QPreviewActivity.this), null));

                    // The displayed number is position + 1, so row 0 shows "1、". It does not use
                    // the question's number field.
                    holder.setText2(R.id.tvNum, position + 1 + "、");
                }

                @Override
                public int getItemType(int position) {
                    // Every row uses the same layout.
                    return R.layout.down_item_ketang_right;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    // The row count always follows the shared list.
                    return questions.size();
                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        // The list is cleared and dropped after super.onDestroy has run.
        super.onDestroy();
        if (questions != null) {
            questions.clear();
            questions = null;
        }
    }
}
