/*
 * Shows a grid of students' answer images for one subjective question and leads to the correction
 * screens. On start, loadPictures runs loadAnswers on an io thread to read answer rows and
 * students from the database. It turns each answer's path into a picture model, either by listing
 * an unpacked zip's images and .point files or by taking a single image, then builds the grid on
 * the main thread. The bottom buttons open a flat image list, read stored correction data from a
 * JSON file named in the analysis row, or send a request over the socket, whose reply arrives in
 * onMessage. The socket receiver registered in initData is removed in onDestroy.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import me.jessyan.autosize.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：教学分析---主观题页面
 */

public class TeachingShowZgAnswerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private IconTextView backIcon;
    private RecyclerView mRecyclerView;
    /**
     * Built on the first initAdapter call; every later call only refreshes it.
     */
    private BaseAdapter adapter = null;
    private Button compareButton, stuOwnCorrectButton, teacherCorrectButton, stuOtherCorrectButton;
    private List<AnswerDbModel> answerList = new ArrayList<>();//使用da查询数据库，查询学生答案
    /**
     * Filled by loadAnswers with the rows of answerList whose path is non-null; loadPictures reads
     * it afterwards on the same io thread.
     */
    private List<AnswerDbModel> answersWithPath = new ArrayList<AnswerDbModel>();//有路径地址的结果集，即答题了
    private List<StudentDbModel> studentList = new ArrayList<>();//从数据库查询 所有学生的列表
    /**
     * Students added in answer order, once per answer whose student_id equals their kid, so the
     * order follows the answers' student_id ascending.
     */
    private List<StudentDbModel> matchedStudents = new ArrayList<>();//有答案路径的学生
    private List<List<String>> pathGroups = new ArrayList<>();
    /**
     * pathList, pointPaths and sortedPoints are reassigned with new lists for each zip answer in
     * loadPictures.
     */
    private List<String> pathList;//解析zip包的路径
    private List<String> pointPaths; //解析.point文件的地址
    /**
     * In the name-matching branch it ends with exactly one entry per image, either a point file or
     * the placeholder string.
     */
    private List<String> sortedPoints;//重新整理过的点，这么多张图片，就要多少张点文件和他对应
    /**
     * Read from the "isCorrect" extra; true hides the bottom button bar, and the value is
     * forwarded to the per-student picture screen.
     */
    private Boolean isCorrect = false; //动态设置是否显示批改
    private String resPri, moduleId, title, priKey;
    private String filePath;//文件路径
    /**
     * Replaced on the io thread by loadCorrection and read on the main thread in its callback.
     */
    private List<CorrectionModel> corrections = new ArrayList<>();
    /**
     * Grid source: models built in loadPictures, read by the adapter's convert, getItemCount and
     * onItemClick.
     */
    private List<ZhuGuanPictureModel> pictureModels = new ArrayList<>();//保存图片
    /**
     * Flattened list with one model per image, passed whole to TeachingAnswerImageActivity by the
     * compare button.
     */
    private List<ZhuGuanPictureModel> imageModels = new ArrayList<>();//保存图片
    private RelativeLayout bottomLayout;
    private View lineView;


    @Override
    public int getLayoutId() {
        return R.layout.teach_show_zg_answer;
    }

    @Override
    public void initData() {
        // Uses the views assigned in initView, so it relies on initView having run first; it ends
        // by registering for socket messages and starting the background picture load.
        titleText.setText("主观题答题结果");
        resPri = getIntent().getStringExtra("res_pri");
        moduleId = getIntent().getStringExtra("module_id");
        title = getIntent().getStringExtra("title");
        priKey = getIntent().getStringExtra("pri_key");
        isCorrect = getIntent().getBooleanExtra("isCorrect", false);
        if (isCorrect) {
            bottomLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        //使用类型为4时，隐藏本人批改和其他批改
        if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 4) {
            stuOwnCorrectButton.setVisibility(View.GONE);
            stuOtherCorrectButton.setVisibility(View.GONE);
        } else {
            stuOwnCorrectButton.setVisibility(View.VISIBLE);
            stuOtherCorrectButton.setVisibility(View.VISIBLE);
        }
        filePath = getIntent().getStringExtra("filePath");
        // Paired with removeReceiver in onDestroy; while registered, socket replies reach
        // onMessage.
        OkSocketHelper.getInstance().addReceiver(this);
        loadPictures();
    }

    @Override
    public void initView() {
        super.initView();
        titleText = (TextView) findView(R.id.normal_topbar_title);
        mRecyclerView = (RecyclerView) findView(R.id.recyclerview);
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        compareButton = (Button) findView(R.id.button_compare_screen);
        stuOwnCorrectButton = (Button) findView(R.id.button_stu_own_correct);
        teacherCorrectButton = (Button) findView(R.id.button_teacher_correct);
        stuOtherCorrectButton = (Button) findView(R.id.button_stu_other_correct);
        bottomLayout = (RelativeLayout) findView(R.id.bottom_layout_option);
        lineView = findView(R.id.view_bottom_1);
        backIcon.setOnClickListener(this);
        compareButton.setOnClickListener(this);
        stuOwnCorrectButton.setOnClickListener(this);
        teacherCorrectButton.setOnClickListener(this);
        stuOtherCorrectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.normal_topbar_back) {
            onBackPressed();
            finish();

        } else if (i == R.id.button_compare_screen) {
            // imageModels is filled only when loadPictures finishes, so a tap before then shows
            // the no-image toast.
            if (imageModels != null && !imageModels.isEmpty()) {
                Bundle bundle = new Bundle();
                // imageModels is always assigned an ArrayList in this class, so the Serializable
                // cast holds.
                bundle.putSerializable("images", (Serializable) imageModels);
                openIntent(createIntent(TeachingAnswerImageActivity.class).putExtras(bundle));
            } else {
                showToast("暂无图片");
            }
        } else if (i == R.id.button_stu_own_correct) {
            // Both student-correction buttons need a live socket; the request goes out with cmd 1
            // here and cmd 2 below, and the progress shown is hidden only when onMessage gets a
            // "48" reply with cmd 4.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            showProgress();
            int cmd = 1;
            SocketJsonUtils.sendIdFlag48(cmd);

        } else if (i == R.id.button_teacher_correct) {
            //去加载批改页面
            loadCorrection();

        } else if (i == R.id.button_stu_other_correct) {
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            showProgress();
            int cmd = 2;
            SocketJsonUtils.sendIdFlag48(cmd);
        }
    }

    /**
     * 加载批改相关
     */
    private void loadCorrection() {
        // Reads the correction list off the main thread and opens the first committed or corrected
        // entry; any exception thrown in the read goes to onError, which hides the progress and
        // shows a read-error toast.
        showProgress();
        // subscribeOn below puts the database and file read on an io thread, and observeOn
        // delivers onSuccess and onError on the main thread, where views can be touched and
        // activities started.
        Single.create(new SingleOnSubscribe<CorrectionModel>() {
            @Override
            public void subscribe(SingleEmitter<CorrectionModel> e) throws Exception {
                try {
                    CorrectionModel resultModel = null;
                    // Looks up the analysis row by the current prikey; its reserve_4 column holds
                    // a path to a JSON file, not the JSON text itself.
                    AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).unique();

                    String json = analysisDbModel.getReserve_4();
                    // Reset first, so an empty reserve_4 leaves an empty list rather than data
                    // from an earlier load.
                    corrections = new ArrayList<>();
                    if (!TextUtils.isEmpty(json)) {
                        File f = new File(json);
                        FileInputStream stream = new FileInputStream(f);
                        JsonReader reader = new JsonReader(new InputStreamReader(stream));
                        // The TypeToken keeps the generic element type, so Gson builds a list of
                        // CorrectionModel rather than of plain maps.
                        corrections = CommUtils.getGson().fromJson(reader, new TypeToken<List<CorrectionModel>>() {
                        }.getType());
                    }
                    // A non-empty list is cached in shared preferences under the prikey; then the
                    // first entry with commit or correction set is chosen, and if none qualifies
                    // resultModel stays null.
                    if (corrections != null && !corrections.isEmpty()) {
                        SharePrefUtil.putObject(TeachingShowZgAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), corrections);
                        for (int i = 0; i < corrections.size(); i++) {
                            if (corrections.get(i).isCommit() || corrections.get(i).isCorrection()) {
                                resultModel = corrections.get(i);
                                break;
                            }
                        }
                    }
                    e.onSuccess(resultModel);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<CorrectionModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(CorrectionModel model) {
                        onCorrectionLoaded(model);
                    }

                    public void onCorrectionLoaded(CorrectionModel model) {
                        hideProgress();
                        // Both the field and the emitted model are checked; the module_id extra
                        // must be a decimal integer string, because Integer.parseInt runs here on
                        // the main thread and throws otherwise.
                        if (corrections != null && !corrections.isEmpty() && model != null) {
                            // 获取数据 如果数据没提交或批改 都认为没作答，对该问题进行提示
                            if (model.isCommit() || model.isCorrection()) {
                                openIntent(createIntent(TeachingCorrectionsActivity.class)
                                        .putExtra("res_pri", resPri)
                                        .putExtra("filePath", filePath)
                                        .putExtra("module_id", Integer.parseInt(moduleId))
                                        .putExtra("isFromAnalysis", true)
                                        .putExtra("model", model));
                            } else {
                                showToast("该学生未提交答案");
                            }
                        } else {
                            showToast("暂无批改信息");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        hideProgress();
                        showToast("读取错误");
                    }
                });
    }

    //初始化适配器
    private void initAdapter() {
        // The first call wires a four-column grid and adds the spacing decoration once; later
        // calls only notify, so decorations are not stacked on each refresh.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    LogUtils.d("initAdapter中---------------->"+pictureModels.size());
                    TextView nameTextView = (TextView) holder.getRootView().findViewById(R.id.tv_zg_stu_answer_name);
                    nameTextView.setText(pictureModels.get(position).getName());
                    SimpleDraweeView cornerImageView = (SimpleDraweeView) holder.getView(R.id.iv_zg_stu_answer_pic);
                    CommUtils.loadImage(cornerImageView, "file://" + pictureModels.get(position).getFirstPath());
                    TextView picAmountTextView = (TextView) holder.getRootView().findViewById(R.id.tv_pic_amount);
                    // Shows the image count with the 张 suffix, e.g. 3 paths gives "3张".
                    picAmountTextView.setText(pictureModels.get(position).getPaths().size() + "张");
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.item_zg_stu_answer;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return pictureModels.size();
                }

                @Override
                public void onItemClick(View itemView, int position) {
                    Bundle bundle = new Bundle();
                    // The clicked student's image paths go inside a bundle under "list", while the
                    // point-file list, name and student id travel as direct extras.
                    bundle.putStringArrayList("images", pictureModels.get(position).getPaths());

                    openIntent(createIntent(TeachingStudentAnswerPictureActivity.class)
                            .putExtra("kid", "" + pictureModels.get(position).getStudent_id())
                            .putExtra("name", pictureModels.get(position).getName())
                            .putStringArrayListExtra("point_filePath", (ArrayList<String>) pictureModels.get(position).getPoints_filePath())
                            .putExtra("list", bundle)
                            .putExtra("isCorrect", isCorrect));
                }
            };
            GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 4);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 15, false));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //从数据库读取当前课程的学生答案和学生信息，过滤掉没有答案路径的记录，在子线程中调用
    private void loadAnswers() {
        //过滤客观题，取第一个非客观题的uuid
        String types= null;
        // Takes the uuid of the first question type whose type is neither 1 nor 2; if every type
        // is 1 or 2, types stays null and the query below filters on a null uuid.
        for (QuestionTypeModel model : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()) {
            if (model.getType() != 1 && model.getType() != 2) {
                types = model.getUuid();
                break;
            }
        }
        // Answers are limited to the current prikey, that question uuid, the current class period
        // and the current course, sorted by student_id ascending.
        answerList = DbUtil.getAnswerDbService()
                .queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Uuid.eq(types), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                .orderAsc(AnswerDbModelDao.Properties.Student_id).build().list();

        // Students of the current class whose kid is not the empty string.
        studentList = DbUtil.getStudentDbService()
                .queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                .where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0])
                .build().list();

        //一定要把没有答案路径的给过滤掉
        int ansersizse = answerList.size();
        // Only a null path is dropped here; an empty path is kept and later skipped by the isEmpty
        // check in loadPictures.
        for (int i = 0; i < ansersizse; i++) {
            if (answerList.get(i).getPath() != null) {
                answersWithPath.add(answerList.get(i));
            }
        }

        // Answers with no matching student add nothing; a student is added once for each answer
        // that matches their kid.
        for (int i = 0; i < answersWithPath.size(); i++) {
            for (int j = 0; j < studentList.size(); j++) {
                if (studentList.get(j).getKid().equals(answersWithPath.get(i).getStudent_id())) {
                    matchedStudents.add(studentList.get(j));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addReceiver from initData so socket replies stop reaching this destroyed
        // activity.
        OkSocketHelper.getInstance().removeReceiver(this);
        isCorrect = false;

    }

    //加载图片 需要在子线程
    private void loadPictures() {

        // Two chained Singles run on the io thread: the first loads database rows, the flatMap
        // step builds picture models from them, and the grid is then built on the main thread; the
        // String passed between steps is always empty and only signals completion.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                loadAnswers();
                LogUtils.d("-------------------------->" + matchedStudents.size());
                e.onSuccess("");
            }
        }).flatMap(new Function<String, SingleSource<String>>() {
            @Override
            public SingleSource<String> apply(String o) throws Exception {
                return loadPictureSingle(o);
            }

            //加载图片
            public SingleSource<String> loadPictureSingle(String s) {
                return Single.create(new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(SingleEmitter<String> e) throws Exception {
                        LogUtils.d("-------------------------->" + answersWithPath.size());
                        // Each matched student is paired with every answer whose student_id equals
                        // the student's kid; answers with an empty path are skipped.
                        for (int i = 0; i < matchedStudents.size(); i++) {
                            for (AnswerDbModel answer : answersWithPath) {
                                if (matchedStudents.get(i).getKid().equals(answer.getStudent_id())) {
                                    final String path = answer.getPath();
                                    if (!TextUtils.isEmpty(path)) {
                                        String s1;
                                        // A path containing ".zip" is read from an
                                        // already-unpacked folder; any other path is taken as a
                                        // single image file.
                                        if (path.contains(".zip"))//解析zip包
                                        {
                                            pathList = new ArrayList<String>();
                                            pointPaths = new ArrayList<>();
                                            sortedPoints = new ArrayList<>();//临时名单
                                            // The folder is the zip's base name under the package
                                            // unpicture dir, e.g. path "/d/abc.zip" lists the
                                            // files under that dir plus "/abc/".
                                            Iterator iterator = ZipHelper.listFilePaths(FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE)
                                                    .toString() + "/" + path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".zip")) + "/").iterator();
                                            while (iterator.hasNext()) {
                                                s1 = (String) iterator.next();
                                                // Files whose path contains ".point" are point
                                                // files; every other file counts as an image.
                                                if (s1.contains(".point")) {
                                                    pointPaths.add(s1);
                                                } else {
                                                    pathList.add(s1);
                                                }
                                            }
                                            // Both lists are sorted by the number before the first
                                            // underscore, so the n-th image and the n-th point
                                            // file share a position.
                                            sortPathsByIndex(pathList);
                                            sortPathsByIndex(pointPaths);
                                            // With no point files, or exactly one per image, the
                                            // sorted point list is copied as is and paired by
                                            // position.
                                            if (pointPaths.isEmpty() || pointPaths.size() == pathList.size())//没有点文件或数量与图片一致时直接使用
                                            {
                                                sortedPoints = new ArrayList<String>(pointPaths);
                                            } else {
                                                //按文件名匹配图片对应的点文件，找不到的用占位
                                                for (int i1 = 0; i1 < pathList.size(); i1++) {
                                                    for (int i2 = 0; i2 < pointPaths.size(); i2++) {
                                                        // Names are compared without folder and extension;
                                                        // each image gets the first point file with the same
                                                        // name, or the placeholder once the last point file
                                                        // is passed without a match, e.g. images 1_a.jpg and
                                                        // 2_b.jpg with only 2_b.point give the placeholder,
                                                        // then the 2_b.point path.
                                                        if (pathList.get(i1).substring(pathList.get(i1).lastIndexOf("/") + 1, pathList.get(i1).lastIndexOf(".")).equals(
                                                                pointPaths.get(i2).substring(pointPaths.get(i2).lastIndexOf("/") + 1, pointPaths.get(i2).lastIndexOf(".")))) {
                                                            sortedPoints.add(pointPaths.get(i2));
                                                            break;
                                                        }
                                                        if (i2 == pointPaths.size() - 1) {
                                                            // The placeholder keeps sortedPoints the same length
                                                            // as pathList, so positions still pair images with
                                                            // point files.
                                                            sortedPoints.add("-11111111");
                                                        }
                                                    }

                                                }
                                            }
                                            ZhuGuanPictureModel model = new ZhuGuanPictureModel();
                                            model.setName(matchedStudents.get(i).getName());
                                            model.setStudent_id(matchedStudents.get(i).getStudent_id());
                                            model.setPaths((ArrayList<String>) pathList);
                                            model.setPoints_filePath(sortedPoints);
                                            // An empty folder gives an empty first path instead of
                                            // an index exception.
                                            model.setFirstPath(pathList.isEmpty() ? "" : pathList.get(0));
                                            // When the answer's class_id equals the current period
                                            // as a string, the zip name is the answer's path;
                                            // otherwise it comes from reserve_3.
                                            if (answer.getClass_id().equals(SelectModuleActivity.getCurrentPeriod() + "")) {
                                                model.setZipName(answer.getPath());
                                            } else {
                                                model.setZipName(answer.getReserve_3());
                                            }

                                            pictureModels.add(model);

                                        } else//单张
                                        {
                                            // A single image becomes a one-element list; no
                                            // student id or point list is set on its model.
                                            pathList = new ArrayList<String>();
                                            pathList.add(path);

                                            ZhuGuanPictureModel model = new ZhuGuanPictureModel();
                                            model.setName(matchedStudents.get(i).getName());
                                            model.setFirstPath(path);
                                            model.setZipName(path);
                                            model.setPaths((ArrayList<String>) pathList);
                                            pictureModels.add(model);
                                        }
                                    }
                                }
                            }
                        }
                        LogUtils.d("-------------------------->" + pictureModels.size());
                        //看图界面，为了排除点文件，单独生成用于展示的列表
                        imageModels = new ArrayList<>();
                        if (pictureModels != null && !pictureModels.isEmpty()) {
                            for (ZhuGuanPictureModel pictureModel : pictureModels) {
                                // Models whose zip name contains ".zip" expand to one entry per
                                // non-point path; any other model gives one entry whose path is
                                // its zip name, which for a single image is the image path.
                                if (pictureModel.getZipName().contains(".zip")) {
                                    for (String s1 : pictureModel.getPaths()) {
                                        if (!s1.contains(".point")) {
                                            ZhuGuanPictureModel model = new ZhuGuanPictureModel();
                                            model.setName(pictureModel.getName());
                                            model.setFirstPath(s1);
                                            imageModels.add(model);
                                        }
                                    }
                                } else {
                                    ZhuGuanPictureModel model = new ZhuGuanPictureModel();
                                    model.setName(pictureModel.getName());
                                    model.setFirstPath(pictureModel.getZipName());
                                    imageModels.add(model);
                                }
                            }
                        }
                        LogUtils.d("pictureModels" + imageModels.size());
                        e.onSuccess("");
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        // Runs on the main thread because of observeOn, so creating or refreshing
                        // the adapter here is allowed.
                        onPicturesReady(s);
                    }

                    public void onPicturesReady(String s) {
                        initAdapter();
                    }

                    // Errors are dropped, so after a failed load no adapter is set and the grid
                    // stays empty.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    @Override
    public void onMessage(String what, String response) {
        super.onMessage(what, response);
        try {
            // Every message is parsed as JSON; only type "48" with cmd 4 is acted on, and that
            // reply hides the progress shown by the student-correction buttons.
            JSONObject jsonObject = new JSONObject(response);
            switch (what) {
                case "48":
                    int cmd = jsonObject.optInt("cmd");
                    switch (cmd) {
                        case 4:
                            hideProgress();
                            // On data.isSuccess the result code is set to 1 and
                            // TeachingStuCorrectActivity opens with this screen's extras;
                            // otherwise data.msg is shown. A missing data object throws
                            // JSONException, which is only logged.
                            boolean isSuccess = jsonObject.getJSONObject("data").optBoolean("isSuccess");
                            if (isSuccess) {
                                setResult(1);
                                startActivity(createIntent(TeachingStuCorrectActivity.class)
                                        .putExtra("module_id", moduleId + "")
                                        .putExtra("res_pri", resPri)
                                        .putExtra("text_title", title)
                                        .putExtra("pri_key", priKey)
                                );
                            } else {
                                showToast(jsonObject.getJSONObject("data").optString("msg"));
                            }
                            break;
                    }
                    break;

            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * 根据数字文件名确定排序，
     */
    public static List<String> sortPathsByIndex(List<String> paths) {
        // Sorts the list in place and returns the same list, ordered by the integer before the
        // first underscore of the file name, e.g. "3_a.png" before "12_b.png", the reverse of
        // plain string order.
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareFileNames(o1, o2);
            }

            int compareFileNames(String path1, String path2) {
                int result = 0;
                // Any parse failure, such as a name with no underscore or a non-numeric prefix, is
                // swallowed and leaves 0, so that pair compares as equal.
                try {
                    String str1 = path1.substring(path1.lastIndexOf("/") + 1);
                    String str2 = path2.substring(path2.lastIndexOf("/") + 1);
                    int index1 = Integer.parseInt(str1.substring(0, str1.indexOf("_")));//取索引
                    int index2 = Integer.parseInt(str2.substring(0, str2.indexOf("_")));
                    if (index1 > index2) {
                        result = 1;
                    } else if (index1 != index2) {
                        result = -1;
                    }
                } catch (Exception e) {

                }
                return result;
            }
        });
        return paths;
    }
}
