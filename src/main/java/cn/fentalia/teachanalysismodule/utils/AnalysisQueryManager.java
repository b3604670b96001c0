/*
 * Turns locally stored teaching data into list items and answer-sheet models for analysis screens.
 * queryAnalysisItems runs on an IO thread and reads one page of 10 rows, from the resource table
 * for modules 7, 8 and 9 or from the analysis table otherwise. It sorts the page newest first and
 * delivers it on the Android main thread. While AnalysisClassFragment.needRefresh is set, the same
 * pass also recomputes a page count in AnalysisClassFragment and then clears the flag. The
 * question loaders read a JSON array of QuestionTypeModel from a resource's local_path, filter it
 * by TeachingTiMuAnalysisActivity.checkedUUids, and overwrite each question's rate from answer
 * records in the question table. They then group the questions by bNumber, which the
 * buildAnswerSingle variants flatten into an AnswerXiTiModel. Every query is scoped to the course
 * of SelectModuleActivity.getCurrentResource(), so that resource must be set before any call.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.text.TextUtils;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingTiMuAnalysisActivity;
import cn.fentalia.teachanalysismodule.fragment.AnalysisClassFragment;
import cn.fentalia.teachanalysismodule.model.AnalysisItemModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.response.AnswerXiTiModel;
import fentalia.commonmodule.response.QuestionTypeModel;

/**
 * 教学分析数据查询管理类
 * 负责从数据库查询分析资源列表及题目数据
 */
public class AnalysisQueryManager {

    /**
     * 创建分析资源数据查询 Observable
     * @param moduleId 资源类型ID
     * @param classId 班级ID
     * @param pageIndex 分页索引（基于10条每页）
     * @return 分析资源列表 Observable，按时间降序排列
     */
    public static Observable<List<AnalysisItemModel>> queryAnalysisItems(
            int moduleId, int classId, int pageIndex) {

        // Everything inside this lambda runs on the Schedulers.io() thread chosen below. Any
        // exception from the queries, including a NumberFormatException from parsing module_id,
        // reaches the subscriber through onError.
        return Observable.create((ObservableEmitter<List<AnalysisItemModel>> e) -> {
            // The empty list is replaced by whichever branch runs, so no rows gives an empty page
            // rather than null.
            List<AnalysisItemModel> itemModels = new ArrayList<>();
            try {
                // 根据资源类型选择查询路径
                if (moduleId == 7 || moduleId == 8 || moduleId == 9) {
                    // 7、8、9 - 查询资源表
                    itemModels = queryResourceItems(moduleId, classId, pageIndex);
                } else {
                    // 其他类型 - 查询分析数据库表
                    itemModels = queryAnalysisDbItems(classId, pageIndex);
                    // Only the analysis-table branch logs its page size.
                    Logger.log("itemModels:"+itemModels.size());
                }
                // Exactly one page is emitted per subscription, followed by completion.
                e.onNext(itemModels);
                e.onComplete();
            } catch (Exception ex) {
                e.onError(ex);
            }
        })
        .map(new Function<List<AnalysisItemModel>, List<AnalysisItemModel>>() {
            // The page list is sorted in place and returned as the same instance. The sort covers
            // only the up to 10 rows of this page, not the whole table.
            @Override
            public List<AnalysisItemModel> apply(List<AnalysisItemModel> models) {
                // 按时间降序排列
                Collections.sort(models, new Comparator<AnalysisItemModel>() {
                    // The comparator reverses the natural order of getDate(). When o1's date
                    // compares greater than o2's, o2.compareTo(o1) is negative and -1 places o1
                    // first, so the newest item leads.
                    @Override
                    public int compare(AnalysisItemModel o1, AnalysisItemModel o2) {
                        if (o2.getDate().compareTo(o1.getDate()) < 0) {
                            return -1;
                        } else if (o2.getDate().compareTo(o1.getDate()) > 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                return models;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 同步查询资源表模块（类型 7、8、9）
     * @param moduleId 资源类型ID
     * @param classId 班级ID
     * @param pageIndex 分页索引
     * @return 当前分页的资源列表
     */
    private static List<AnalysisItemModel> queryResourceItems(
            int moduleId, int classId, int pageIndex) {

        // The resource query keeps rows matching the module, the class and the current course, and
        // it drops rows whose local_path is an empty string. It orders them by download_time,
        // newest first, and skips pageIndex * 10 rows before taking 10. For example, pageIndex 2
        // returns rows 21 to 30, and a pageIndex past the end gives an empty list.
        List<AnalysisItemModel> itemModels = new ArrayList<>();

        // 查询当前分页的资源
        List<ResourceModel> resources = DbUtil.getResourceService()
                .queryBuilder()
                .where(ResourceModelDao.Properties.Module_id.eq(moduleId))
                .where(ResourceModelDao.Properties.Class_id.eq(classId))
                .where(ResourceModelDao.Properties.Course_id.eq(
                        SelectModuleActivity.getCurrentResource().getCourse_id()))
                .where(ResourceModelDao.Properties.Local_path.notEq(""))
                .orderDesc(ResourceModelDao.Properties.Download_time)
                .offset(pageIndex * 10)
                .limit(10)
                .build()
                .list();

        // 需要时更新分页总数
        if (AnalysisClassFragment.needRefresh) {
            // The count repeats the page query's filters without offset or limit, so it is the
            // size of the full matching set.
            int count = 0;
            // 查询总数以计算分页总数
            count = DbUtil.getResourceService()
                    .queryBuilder()
                    .where(ResourceModelDao.Properties.Module_id.eq(moduleId))
                    .where(ResourceModelDao.Properties.Class_id.eq(classId))
                    .where(ResourceModelDao.Properties.Course_id.eq(
                            SelectModuleActivity.getCurrentResource().getCourse_id()))
                    .where(ResourceModelDao.Properties.Local_path.notEq(""))
                    .build()
                    .list().size();

            // 根据资源类型更新对应的分页总数
            switch (moduleId) {
                // Each resource module keeps its own page count field. The value is a ceiling
                // division by 10: a count of 25 gives 25 / 10 + 1 = 3 pages, 20 gives 2, and 0
                // gives 0.
                case 7:
                    AnalysisClassFragment.pageCountExercise = (count % 10 == 0) ? (count / 10) : (count / 10 + 1);
                    break;
                // Module 8 stores its page count separately from modules 7 and 9.
                case 8:
                    AnalysisClassFragment.pageCountQuiz = (count % 10 == 0) ? (count / 10) : (count / 10 + 1);
                    break;
                // Module 9 writes pageCountAnalysis.
                case 9:
                    AnalysisClassFragment.pageCountAnalysis = (count % 10 == 0) ? (count / 10) : (count / 10 + 1);
                    break;
            }
            // Clearing the shared flag means later page loads skip the count query until other
            // code sets it again. queryAnalysisDbItems clears the same flag, so whichever method
            // runs first consumes it.
            AnalysisClassFragment.needRefresh = false;
        }

        // 转换为 AnalysisItemModel
        if (resources != null && !resources.isEmpty()) {
            // Items keep the query's download_time order. The position-5 and position-6
            // constructor arguments are fixed to "0" and "" for every resource row.
            for (ResourceModel resourceModel : resources) {
                AnalysisItemModel model;

                // 类型 7 额外包含 reserve_5 字段
                if (moduleId == 7) {
                    // Module 7 uses the nine-argument constructor so that reserve_5 is carried
                    // along. Modules 8 and 9 use the eight-argument form without it.
                    model = new AnalysisItemModel(
                            resourceModel.getTitle(),
                            resourceModel.getFile_size(),
                            resourceModel.getDownload_time(),
                            resourceModel.getPriKey(),
                            moduleId,
                            resourceModel.getLocal_path(),
                            "0",
                            "",
                            resourceModel.getReserve_5()
                    );
                } else {
                    // 其他资源类型使用标准构造函数
                    model = new AnalysisItemModel(
                            resourceModel.getTitle(),
                            resourceModel.getFile_size(),
                            resourceModel.getDownload_time(),
                            resourceModel.getPriKey(),
                            moduleId,
                            resourceModel.getLocal_path(),
                            "0",
                            ""
                    );
                }
                // Each row becomes exactly one item.
                itemModels.add(model);
            }
        }

        // The result holds at most 10 items.
        return itemModels;
    }

    /**
     * 同步查询分析数据库表模块
     * @param classId 班级ID
     * @param pageIndex 分页索引
     * @return 当前分页的分析记录列表
     */
    public static List<AnalysisItemModel>  queryAnalysisDbItems(int classId, int pageIndex) {
        // Unlike the resource path, this query does not filter by module, so one page can mix
        // records of every module for the class and course. Rows come newest create_time first, 10
        // per page, starting at offset pageIndex * 10.
        List<AnalysisItemModel> itemModels = new ArrayList<>();

        // 查询当前分页的分析记录，按创建时间排序
        List<AnalysisDbModel> dbModels = DbUtil.getAnalysisDbService()
                .queryBuilder()
                .where(AnalysisDbModelDao.Properties.Class_id.eq(classId))
                .where(AnalysisDbModelDao.Properties.Course_id.eq(
                        SelectModuleActivity.getCurrentResource().getCourse_id()))
                .offset(pageIndex * 10)
                .limit(10)
                .orderDesc(AnalysisDbModelDao.Properties.Create_time)
                .build()
                .list();

        // 需要时更新分页总数
        if (AnalysisClassFragment.needRefresh) {
            // 查询总数以计算分页总数
            List<AnalysisDbModel> allDbModels = DbUtil.getAnalysisDbService()
                    .queryBuilder()
                    .where(AnalysisDbModelDao.Properties.Class_id.eq(classId))
                    .where(AnalysisDbModelDao.Properties.Course_id.eq(
                            SelectModuleActivity.getCurrentResource().getCourse_id()))
                    .orderDesc(AnalysisDbModelDao.Properties.Create_time)
                    .build()
                    .list();
            // The total is the size of the full unpaged list; 31 records, for example, give 31 /
            // 10 + 1 = 4 pages for pageCountAll.
            int count = allDbModels.size();
            AnalysisClassFragment.pageCountAll = (count % 10 == 0) ? (count / 10) : (count / 10 + 1);
            // This clears the same shared flag that queryResourceItems uses.
            AnalysisClassFragment.needRefresh = false;
        }

        // 转换为 AnalysisItemModel
        if (dbModels != null && !dbModels.isEmpty()) {
            // module_id is stored as text and parsed with Integer.parseInt, so a non-numeric value
            // throws out of this method. An empty reserve_5 becomes "0" and an empty reserve_2
            // becomes "". reserve_1 is passed in two positions of the constructor.
            for (AnalysisDbModel dbModel : dbModels) {
                AnalysisItemModel model = new AnalysisItemModel(
                        dbModel.getName(),
                        dbModel.getReserve_1(),
                        dbModel.getCreate_time(),
                        dbModel.getPrikey(),
                        Integer.parseInt(dbModel.getModule_id()),
                        dbModel.getResource_uuid(),
                        TextUtils.isEmpty(dbModel.getReserve_5()) ? "0" : dbModel.getReserve_5(),
                        TextUtils.isEmpty(dbModel.getReserve_2()) ? "" : dbModel.getReserve_2(),
                        dbModel.getReserve_1(),
                        ""
                );

                // reserve_5 = "9999" 时需要额外处理
                if (!TextUtils.isEmpty(dbModel.getReserve_5()) && dbModel.getReserve_5().equals("9999")) {
                    // This block runs only when reserve_5 is exactly "9999". content_id is parsed
                    // from book_id, and type_id comes from reserve_4, defaulting to 1 when
                    // reserve_4 is empty. The parses throw on non-numeric text.
                    model.setContent_id(Integer.parseInt(dbModel.getBook_id()));
                    model.setType_id(TextUtils.isEmpty(dbModel.getReserve_4()) ? 1 : Integer.parseInt(dbModel.getReserve_4()));
                    // 若 type_id == 3，设置总时长
                    if (model.getType_id() == 3) {
                        // Only for type_id 3 is reserve_3 read as a long duration and passed to
                        // CommUtils.formatDuration; a non-numeric reserve_3 throws here.
                        model.setTotal_time(CommUtils.formatDuration(Long.parseLong(dbModel.getReserve_3())));
                    }
                }

                // 设置大小
                model.setSize(dbModel.getReserve_3());
                // The size is set from reserve_3 for every record, whatever its reserve_5 value.
                itemModels.add(model);
            }
        }

        // The result holds at most 10 items, in create_time descending order.
        return itemModels;
    }

    /**
     * 获取分析数据库模型列表（直接返回数据对象）
     * @param classId 班级ID
     * @return 分析数据库模型列表
     */
    public static List<AnalysisDbModel> queryAnalysisDbModels(int classId) {
        // This uses the same filters and order as the page-count query, but returns the full
        // entity list without paging. It neither reads nor changes needRefresh.
        return DbUtil.getAnalysisDbService()
                .queryBuilder()
                .where(AnalysisDbModelDao.Properties.Class_id.eq(classId))
                .where(AnalysisDbModelDao.Properties.Course_id.eq(
                        SelectModuleActivity.getCurrentResource().getCourse_id()))
                .orderDesc(AnalysisDbModelDao.Properties.Create_time)
                .build()
                .list();
    }

    /**
     * 异步加载答案数据（不含正确率）
     * @param uuid 资源ID
     * @param moduleId 资源类型ID
     * @return Single<AnswerXiTiModel> 答案模型
     */
    public static Single<AnswerXiTiModel> loadAnswerModel(String uuid, int moduleId) {
        // With hasRate false, uuid is treated as a resource-table key and questions come from
        // loadGroupedQuestions.
        return buildAnswerSingle(uuid, moduleId, false);
    }

    /**
     * 异步加载答案数据（包含正确率）
     * @param uuid 资源ID
     * @param moduleId 资源类型ID
     * @return Single<AnswerXiTiModel> 答案模型
     */
    public static Single<AnswerXiTiModel> loadAnswerModelWithRate(String uuid, int moduleId, boolean withRate) {
        // This builds with hasRate true, so the key is looked up in the analysis table through
        // loadGroupedQuestionsByPrikey, and modules 14 and 1 get accuracy values and status 1.
        return buildAnswerSingle(uuid, moduleId, true);
    }

    /**
     * 异步加载答案数据（使用已缓存的题目数据）
     * @param moduleId 资源类型ID
     * @param classId 班级ID
     * @return Single<AnswerXiTiModel> 答案模型
     */
    public static Single<AnswerXiTiModel> loadAnswerModelByClass(int moduleId, int classId) {
        // Nothing is read from files or the database here. The question list already held by
        // AnalysisIntentDataUtil is regrouped, and classId is not used in building the model.
        return buildAnswerSingleFromIntent(moduleId, classId);
    }

    /**
     * 构建答案查询 Single（通用方法）
     * 统一处理 AnswerXiTiModel 构建逻辑
     * @param prikey 资源ID或考情ID
     * @param moduleId 资源类型ID
     * @param hasRate 是否包含正确率数据
     * @return Single<AnswerXiTiModel> 答案模型
     */
    private static Single buildAnswerSingle(String prikey, int moduleId, boolean hasRate) {
        // The returned Single is a raw type whose value is an AnswerXiTiModel. Loading and mapping
        // run on an IO thread, and the result is observed on the main thread.
        return Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
            @Override
            public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> e) {
                try {
                    // The hasRate flag decides how prikey is read: as a resource key when false,
                    // or as an analysis-record key when true.
                    List<List<QuestionTypeModel>> questionTypes = null;

                    // 根据是否包含正确率选择不同的加载方法
                    if (!hasRate) {
                        questionTypes = loadGroupedQuestions(prikey, moduleId);
                    } else {
                        questionTypes = loadGroupedQuestionsByPrikey(prikey, moduleId, hasRate);
                    }

                    // Both loaders catch their own exceptions and return null, so null here
                    // signals that reading the file or the database failed.
                    if (questionTypes == null) {
                        e.onError(new Throwable());
                    }
                    e.onSuccess(questionTypes);
                } catch (Exception e1) {
                    // Exceptions thrown while calling the loaders end the Single with that error.
                    e.onError(e1);
                }
            }
        })
        .map(new Function<List<List<QuestionTypeModel>>, AnswerXiTiModel>() {
            @Override
            public AnswerXiTiModel apply(List<List<QuestionTypeModel>> questions) {
                // The groups are flattened into one bean list. Ids run from 1 across all groups,
                // and item_id_all maps each group position, as a string from "1", to the ids in
                // that group. For example, groups of sizes 2 and 3 give {"1":[1,2],"2":[3,4,5]}
                // and beans with ids 1 to 5.
                AnswerXiTiModel xiTiModel = new AnswerXiTiModel();
                List<AnswerXiTiModel.ListBean> beans = new ArrayList<>();
                JsonObject item_id_all = new JsonObject();
                int currentId = 1;

                // 遍历所有分组的题目，构建完整的数据结构
                for (int i = 0; i < questions.size(); i++) {
                    JsonArray item_ids = new JsonArray();

                    // 处理每个分组中的各个题目
                    for (int j = 0; j < questions.get(i).size(); j++) {
                        item_ids.add(currentId);
                        AnswerXiTiModel.ListBean bean = new AnswerXiTiModel.ListBean();

                        // 设置大题分组编号
                        if (questions.get(0).get(0).getbNumber().equals("0")) {
                            bean.setBNumber(0);
                        } else {
                            bean.setBNumber(i + 1);
                        }

                        // 设置题型信息
                        bean.setType_id(questions.get(i).get(0).getType());
                        bean.setType_name(questions.get(i).get(0).getbTitle());
                        bean.setId(currentId);
                        currentId++;
                        // sNumber must be an integer string; otherwise Integer.parseInt throws and
                        // the Single fails.
                        bean.setNumber(Integer.parseInt(questions.get(i).get(j).getsNumber()));

                        // 根据资源类型填充不同字段
                        if (moduleId == 7 || moduleId == 9) {
                            // An empty rate shows "--". Otherwise the "%" is stripped and the
                            // number goes through CommUtils.formatRate, so "85%" becomes
                            // formatRate(85.0). Questions without an answer record carry "-1" from
                            // the loaders and become formatRate(-1.0).
                            bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : ""+CommUtils.formatRate(Double.parseDouble(questions.get(i).get(j).getRate().replace("%",""))));
                            bean.setAverage("");
                            bean.setStatus(1);
                            bean.setTitle(questions.get(i).get(j).getBody());
                        } else if (moduleId == 8) {
                            bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : ""+CommUtils.formatRate(Double.parseDouble(questions.get(i).get(j).getRate().replace("%",""))));
                            bean.setAverage("");
                            bean.setStatus(1);
                            bean.setTitle(questions.get(i).get(j).getBody());
                        } else if (moduleId == 14 || moduleId == 1) {
                            // 类型 14、1 - 根据是否包含正确率有所不同
                            if (!hasRate) {
                                // 无正确率时显示空值
                                bean.setAccuracy("");
                                // Without rate data, modules 14 and 1 get an empty accuracy and
                                // status 0.
                                bean.setAverage("");
                                bean.setStatus(0);
                            } else {
                                // 包含正确率时显示原始值
                                bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : questions.get(i).get(j).getRate().replace("%",""));
                                bean.setAverage("");
                                bean.setStatus(1);
                            }
                            // 从 body 中提取题目内容（去掉答案部分【答案】）
                            if (questions.get(i).get(j).getBody().contains("【答案】")) {
                                // The title keeps only the text before the first 【答案】 marker; for
                                // example, "题干【答案】B" becomes "题干". This branch calls getBody()
                                // without an emptiness check.
                                bean.setTitle(questions.get(i).get(j).getBody().substring(0, questions.get(i).get(j).getBody().indexOf("【答案】")));
                            } else {
                                bean.setTitle(questions.get(i).get(j).getBody());
                            }
                        } else {
                            // 其他资源类型默认处理
                            bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : ""+CommUtils.formatRate(Double.parseDouble(questions.get(i).get(j).getRate().replace("%",""))));
                            // Other modules format the rate as in the 7/9 branch.
                            bean.setAverage("");
                            bean.setStatus(1);
                            // body 非空时去掉答案部分，为空时根据资源类型设置默认图片
                            if (!TextUtils.isEmpty(questions.get(i).get(j).getBody())) {
                                if (questions.get(i).get(j).getBody().contains("【答案】")) {
                                    bean.setTitle(questions.get(i).get(j).getBody().substring(0, questions.get(i).get(j).getBody().indexOf("【答案】")));
                                } else {
                                    bean.setTitle(questions.get(i).get(j).getBody());
                                }
                            } else if (moduleId == 17) {
                                bean.setTitle("1@2x.png");
                            } else if (moduleId == 10 || moduleId == 11) {
                                bean.setTitle("2@2x.png");
                            }
                        }
                        // Beans are added in group order, then in question order inside each
                        // group, matching the ids in item_id_all.
                        beans.add(bean);
                    }
                    // Keys are one-based group positions, not bNumber values.
                    item_id_all.add(""+(i+1), item_ids);
                }
                // The list and the id map are set together, so each id in item_id_all matches one
                // bean's id.
                xiTiModel.setList(beans);
                xiTiModel.setItem_id_all(item_id_all);
                return xiTiModel;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 构建答案查询 Single（使用 AnalysisIntentDataUtil 中的题目数据）
     * @param moduleId 资源类型ID
     * @param classId 班级ID
     * @return Single<AnswerXiTiModel> 答案模型
     */
    private static Single buildAnswerSingleFromIntent(int moduleId, int classId) {
        // The question list comes from the AnalysisIntentDataUtil singleton, so it must be filled
        // before subscribing; a null list throws and is reported through onError.
        return Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
            @Override
            public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> e) {
                try {
                    // 从管理器中获取已处理的题目类型数据
                    List<QuestionTypeModel> questionTypes = AnalysisIntentDataUtil.getInstance().getQuestionTypes();

                    // The bNumber of each question is collected in list order, duplicates
                    // included.
                    List<String> iNumbers = new ArrayList<>();
                    // 提取所有题号信息
                    for (int i = 0; i < questionTypes.size(); i++) {
                        iNumbers.add(questionTypes.get(i).getbNumber());
                    }
                    // 去重并排序（按降序）
                    distinctPreserveOrder(iNumbers);
                    // The descending sort runs only when the first distinct bNumber is non-empty.
                    // With IndexMaxComparator, the group whose number parses to 2 comes before the
                    // group whose number parses to 1.
                    if (iNumbers.size() > 0 && !iNumbers.get(0).equals("") && iNumbers.get(0) != null) {
                        Collections.sort(iNumbers, new IndexMaxComparator());
                    }

                    // Each distinct bNumber becomes one group holding its questions in their
                    // original order. For example, bNumbers ["一","二","一"] give two groups, with
                    // the first holding questions 1 and 3.
                    List<List<QuestionTypeModel>> list = new ArrayList<>();
                    List<List<QuestionTypeModel>> answerList = new ArrayList<>();

                    // 按题号进行分组
                    for (int i = 0; i < iNumbers.size(); i++) {
                        List<QuestionTypeModel> itemList = new ArrayList<>();
                        for (int j = 0; j < questionTypes.size(); j++) {
                            if (questionTypes.get(j).getbNumber().equals(iNumbers.get(i))) {
                                itemList.add(questionTypes.get(j));
                            }
                        }
                        answerList.add(itemList);
                    }
                    // The groups are moved into list in the sorted bNumber order.
                    list.addAll(answerList);

                    if (list == null) {
                        e.onError(new Throwable());
                    }
                    // The grouped list goes to the map step below.
                    e.onSuccess(list);
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        })
        .map(new Function<List<List<QuestionTypeModel>>, AnswerXiTiModel>() {
            @Override
            public AnswerXiTiModel apply(List<List<QuestionTypeModel>> questions) {
                // The mapping catches every exception and returns null in its place. In RxJava 2,
                // a null returned from map reaches the subscriber as a NullPointerException error
                // rather than as a value.
                AnswerXiTiModel xiTiModel = null;
                try {
                    xiTiModel = new AnswerXiTiModel();
                    List<AnswerXiTiModel.ListBean> beans = new ArrayList<>();
                    JsonObject item_id_all = new JsonObject();
                    int currentId = 1;

                    // 遍历所有分组，构建数据结构
                    for (int i = 0; i < questions.size(); i++) {
                        JsonArray item_ids = new JsonArray();
                        for (int j = 0; j < questions.get(i).size(); j++) {
                            item_ids.add(currentId);
                            AnswerXiTiModel.ListBean bean = new AnswerXiTiModel.ListBean();

                            // 设置大题分组编号
                            if (questions.get(0).get(0).getbNumber().equals("0")) {
                                bean.setBNumber(0);
                            } else {
                                bean.setBNumber(Integer.parseInt(questions.get(i).get(j).getbNumber()));
                            }

                            // 设置题型信息
                            bean.setType_id(questions.get(i).get(0).getType());
                            bean.setType_name(questions.get(i).get(0).getbTitle());
                            bean.setId(currentId);
                            currentId++;
                            // sNumber must parse as an integer.
                            bean.setNumber(Integer.parseInt(questions.get(i).get(j).getsNumber()));

                            // 根据资源类型填充字段
                            if (moduleId == 7 || moduleId == 9) {
                                // Modules 7 and 9: an empty rate shows "--", otherwise the
                                // formatted rate with "%" removed, and the body is used as the
                                // title.
                                bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : ""+CommUtils.formatRate(Double.parseDouble(questions.get(i).get(j).getRate().replace("%",""))));
                                bean.setAverage("");
                                bean.setStatus(1);
                                bean.setTitle(questions.get(i).get(j).getBody());
                            } else if (moduleId == 8) {
                                // Module 8 is handled the same as modules 7 and 9.
                                bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : ""+CommUtils.formatRate(Double.parseDouble(questions.get(i).get(j).getRate().replace("%",""))));
                                bean.setAverage("");
                                bean.setStatus(1);
                                bean.setTitle(questions.get(i).get(j).getBody());
                            } else if (moduleId == 14 || moduleId == 1) {
                                // Here modules 14 and 1 always show the raw rate without "%" and
                                // status 1; there is no hasRate switch in this variant.
                                bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : questions.get(i).get(j).getRate().replace("%",""));
                                bean.setAverage("");
                                bean.setStatus(1);
                                // Text from the 【答案】 marker onward is cut from the title.
                                if (questions.get(i).get(j).getBody().contains("【答案】")) {
                                    bean.setTitle(questions.get(i).get(j).getBody().substring(0, questions.get(i).get(j).getBody().indexOf("【答案】")));
                                } else {
                                    bean.setTitle(questions.get(i).get(j).getBody());
                                }
                            } else {
                                // Other modules get formatted accuracy and status 1.
                                bean.setAccuracy(TextUtils.isEmpty(questions.get(i).get(j).getRate()) ? "--" : ""+CommUtils.formatRate(Double.parseDouble(questions.get(i).get(j).getRate().replace("%",""))));
                                bean.setAverage("");
                                bean.setStatus(1);
                                // body 非空时去掉答案部分，为空时根据资源类型设置默认图片
                                if (!TextUtils.isEmpty(questions.get(i).get(j).getBody())) {
                                    if (questions.get(i).get(j).getBody().contains("【答案】")) {
                                        bean.setTitle(questions.get(i).get(j).getBody().substring(0, questions.get(i).get(j).getBody().indexOf("【答案】")));
                                    } else {
                                        bean.setTitle(questions.get(i).get(j).getBody());
                                    }
                                } else if (moduleId == 17|| moduleId == 18) {
                                    bean.setTitle("zijiantimu.png");
                                } else if (moduleId == 10 || moduleId == 11) {
                                    bean.setTitle("2@2x.png");
                                }
                            }
                            beans.add(bean);
                        }
                        // Group keys are one-based positions, as in buildAnswerSingle.
                        item_id_all.add(""+(i+1), item_ids);
                    }
                    xiTiModel.setList(beans);
                    xiTiModel.setItem_id_all(item_id_all);
                } catch (Exception e) {
                    e.printStackTrace();
                    xiTiModel = null;
                }

                // The result is null when any step above threw.
                return xiTiModel;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 加载分组题目（按题号 bNumber 分组）
     * 直接根据 prikey 从资源表获取 JSON 文件路径
     *
     * @param prikey 资源ID
     * @param moduleId 资源类型ID
     * @return 分组后的题目列表，每个元素是同一题号下的所有小题
     */
    public static List<List<QuestionTypeModel>> loadGroupedQuestions(String prikey, int moduleId) {
        // The result stays null when any step throws, such as no resource row for prikey, an
        // unreadable file or malformed JSON. Callers treat null as a failed load.
        List<List<QuestionTypeModel>> groupedList = null;
        try {
            // 从资源表中查询本地 JSON 文件路径
            String jsonPath = DbUtil.getResourceService()
                    .query(prikey).getLocal_path();
            // The JSON file path is the resource row's local_path.
            Logger.log("jsonPath:" + jsonPath);

            // 读取 JSON 文件并解析题目数据
            InputStream is = new FileInputStream(new File(jsonPath));
            JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
            List<QuestionTypeModel> questionTypes = CommUtils.getGson()
                    .fromJson(jsonReader, new TypeToken<List<QuestionTypeModel>>() {
                    }.getType());
            // The stream and the reader are closed only after parsing succeeds.
            is.close();
            jsonReader.close();

            // Outside preview, answer rows are matched to questions by prikey. If
            // TeachingTiMuAnalysisActivity.classId is null, rows from every class are used;
            // otherwise only rows from that class are used.
            List<QuestionDbModel> dbModels;
            // When checkedUUids is null or empty, every question is kept. Otherwise only questions
            // whose uuid is in checkedUUids are kept, in file order.
            List<QuestionTypeModel> questions = new ArrayList<>();

            // 非预览模式需要查询数据库和过滤
            if (!TeachingTiMuAnalysisActivity.isPreview) {
                // 查询所有题目的作答数据
                if (TeachingTiMuAnalysisActivity.classId == null) {
                    dbModels = DbUtil.getQuestionDbService()
                            .queryBuilder()
                            .where(QuestionDbModelDao.Properties.Prikey.eq(prikey))
                            .build()
                            .list();
                } else {
                    dbModels = DbUtil.getQuestionDbService()
                            .queryBuilder()
                            .where(QuestionDbModelDao.Properties.Prikey.eq(prikey))
                            .where(QuestionDbModelDao.Properties.Class_id.eq(TeachingTiMuAnalysisActivity.classId))
                            .build()
                            .list();
                }

                // 按 selectedUuids 过滤题目
                if (TeachingTiMuAnalysisActivity.checkedUUids == null ||
                        TeachingTiMuAnalysisActivity.checkedUUids.isEmpty()) {
                    // 选中所有题目
                    questions = new ArrayList<>(questionTypes);
                } else {
                    // 仅选中已过滤的题目
                    for (QuestionTypeModel questionTypeModel : questionTypes) {
                        for (String selectedUuid : TeachingTiMuAnalysisActivity.checkedUUids) {
                            if (selectedUuid.equals(questionTypeModel.getUuid())) {
                                questions.add(questionTypeModel);
                                break;
                            }
                        }
                    }
                }

                // 初始化所有题目的正确率为 -1
                for (int i = 0; i < questions.size(); i++) {
                    // Each kept question starts at "-1", so one with no matching answer row keeps
                    // "-1" instead of any rate from the file. Rates are set on the model objects
                    // themselves, so the unfiltered list later handed to
                    // SaveOrUpdateQuestionAndAnalysisUtil shares these values for the kept
                    // questions.
                    questions.get(i).setRate("-1");
                }

                // 填充作答数据中的正确率
                for (int i = 0; i < dbModels.size(); i++) {
                    for (int j = 0; j < questions.size(); j++) {
                        // Questions match answer rows by sNumber equal to the row's number. If
                        // several rows match one question, the last row wins.
                        if (questions.get(j).getsNumber().equals(dbModels.get(i).getNumber())) {
                            // 格式化正确率字符串
                            String rate = "";
                            if (TextUtils.isEmpty(dbModels.get(i).getRight_rate())) {
                                rate = "";
                            } else {
                                // 检查是否已经包含百分号
                                if (dbModels.get(i).getRight_rate().contains("%")) {
                                    // The source format is kept: "66.6%" becomes formatRate(66.6)
                                    // + "%", "0.5" becomes formatRate(0.5) without a sign, and an
                                    // empty right_rate gives "".
                                    rate = CommUtils.formatRate(Double.parseDouble(dbModels.get(i).getRight_rate().replace("%", ""))) + "%";
                                } else {
                                    rate = ""+CommUtils.formatRate(Double.parseDouble(dbModels.get(i).getRight_rate().replace("%","")));
                                }
                            }
                            // Unlike the initial "-1", an empty rate here makes the answer sheet
                            // show "--".
                            questions.get(j).setRate(rate);
                        }
                    }
                }
                // 保存到全局管理器
                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(new ArrayList<>(questionTypes));
            } else {
                // 预览模式：直接使用全部题目，无需查询数据库
                questions = new ArrayList<>(questionTypes);
            }

            // 提取所有题号
            List<String> iNumbers = new ArrayList<>();
            // In preview no database is read, and questions keep the rates from the file. Both
            // modes then collect bNumbers for grouping.
            for (int i = 0; i < questions.size(); i++) {
                iNumbers.add(questions.get(i).getbNumber());
            }
            // 去重（保留顺序）
            distinctPreserveOrder(iNumbers);

            // 按题号进行分组
            groupedList = new ArrayList<>();
            List<List<QuestionTypeModel>> tempAnswerList = new ArrayList<>();

            // Groups follow the order in which each bNumber first appears, with no numeric sort,
            // unlike loadGroupedQuestionsByPrikey.
            for (int i = 0; i < iNumbers.size(); i++) {
                List<QuestionTypeModel> itemList = new ArrayList<>();
                for (int j = 0; j < questions.size(); j++) {
                    if (questions.get(j).getbNumber().equals(iNumbers.get(i))) {
                        itemList.add(questions.get(j));
                    }
                }
                tempAnswerList.add(itemList);
            }
            // One group is produced per distinct bNumber; a file with no questions gives an empty
            // list rather than null.
            groupedList.addAll(tempAnswerList);
        } catch (Exception e) {
            // The failure is only printed; the null result tells the caller.
            e.printStackTrace();
        }
        // The result is null on failure, otherwise the grouped questions.
        return groupedList;
    }

    /**
     * 加载题目类型列表（根据 prikey）
     */
    public static List<QuestionTypeModel> loadQuestionTypes(String prikey) {
        // This returns an empty list rather than null on failure. It applies the checkedUUids
        // filter but does not change rates, read answer rows or update any shared manager.
        List<QuestionTypeModel> questionTypes = new ArrayList<>();
        try {
            // prikey is looked up directly as a resource-table key.
            String jsonPath = DbUtil.getResourceService()
                    .query(prikey).getLocal_path();

            Logger.log("jsonPath:" + jsonPath);
            // The file is parsed as a JSON array of QuestionTypeModel.
            InputStream is = new FileInputStream(new File(jsonPath));
            JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
            List<QuestionTypeModel> list = CommUtils.getGson()
                    .fromJson(jsonReader, new TypeToken<List<QuestionTypeModel>>() {
                    }.getType());
            List<QuestionTypeModel> questions = new ArrayList<>();
            // A null or empty checkedUUids keeps every question; otherwise only questions with a
            // listed uuid are kept, in file order.
            if (TeachingTiMuAnalysisActivity.checkedUUids == null ||
                    TeachingTiMuAnalysisActivity.checkedUUids.isEmpty()) {
                questions = new ArrayList<>(list);
            } else {
                //仅包含过滤出的题目
                for (QuestionTypeModel questionTypeModel : list) {
                    for (String str : TeachingTiMuAnalysisActivity.checkedUUids) {
                        if (str.equals(questionTypeModel.getUuid())) {
                            questions.add(questionTypeModel);
                            break;
                        }
                    }
                }
            }
            // The filtered list replaces the empty default only after parsing succeeds.
            questionTypes = questions;
            is.close();
            jsonReader.close();
        } catch (Exception e) {
            // After an exception, the empty default list is returned.
            e.printStackTrace();
        }

        return questionTypes;
    }

    /**
     * 加载分组题目（按题号分组）
     * 通过分析数据库记录获取资源信息
     *
     * @param prikey 考情ID
     * @param moduleId 资源类型ID
     * @param hasRate 是否包含正确率
     * @return 分组后的题目列表，每个元素是同一题号下的所有小题
     */
    public static List<List<QuestionTypeModel>> loadGroupedQuestionsByPrikey(String prikey, int moduleId, boolean hasRate) {
        // prikey names an analysis record here, and the record's resource_uuid leads to the JSON
        // file. If no analysis row matches, get(0) throws and the method returns null.
        List<List<QuestionTypeModel>> groupedList = null;
        try {
            // 通过分析数据库记录获取资源UUID
            AnalysisDbModel tempModel = DbUtil.getAnalysisDbService()
                    .queryBuilder()
                    .where(AnalysisDbModelDao.Properties.Prikey.eq(prikey))
                    .build()
                    .list()
                    .get(0);
            // resource_uuid serves as the key into the resource table.
            String resourceUuid = tempModel.getResource_uuid();

            // 从资源表中查询本地 JSON 文件路径
            String jsonPath = DbUtil.getResourceService()
                    .query(resourceUuid).getLocal_path();
            // The path is the local_path of that resource row.
            Logger.log("jsonPath:" + jsonPath);

            // 读取 JSON 文件并解析题目数据
            InputStream is = new FileInputStream(new File(jsonPath));
            JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
            List<QuestionTypeModel> list = CommUtils.getGson()
                    .fromJson(jsonReader, new TypeToken<List<QuestionTypeModel>>() {
                    }.getType());
            is.close();
            jsonReader.close();

            // 查询所有题目的作答数据
            List<QuestionDbModel> dbModels;
            // Answer rows are looked up by the analysis prikey, not by the resource uuid, and are
            // narrowed to TeachingTiMuAnalysisActivity.classId when one is set.
            if (TeachingTiMuAnalysisActivity.classId == null) {
                dbModels = DbUtil.getQuestionDbService()
                        .queryBuilder()
                        .where(QuestionDbModelDao.Properties.Prikey.eq(prikey))
                        .build()
                        .list();
            } else {
                dbModels = DbUtil.getQuestionDbService()
                        .queryBuilder()
                        .where(QuestionDbModelDao.Properties.Prikey.eq(prikey))
                        .where(QuestionDbModelDao.Properties.Class_id.eq(TeachingTiMuAnalysisActivity.classId))
                        .build()
                        .list();
            }

            // When checkedUUids is null or empty, every question is kept; otherwise only those
            // with a listed uuid, in file order.
            List<QuestionTypeModel> questions = new ArrayList<>();

            // 按 selectedUuids 过滤题目
            if (TeachingTiMuAnalysisActivity.checkedUUids == null ||
                    TeachingTiMuAnalysisActivity.checkedUUids.isEmpty()) {
                // 选中所有题目
                questions = new ArrayList<>(list);
            } else {
                // 仅选中已过滤的题目
                for (QuestionTypeModel questionTypeModel : list) {
                    for (String str : TeachingTiMuAnalysisActivity.checkedUUids) {
                        if (str.equals(questionTypeModel.getUuid())) {
                            questions.add(questionTypeModel);
                            break;
                        }
                    }
                }
            }

            // 初始化所有题目的正确率为 -1
            for (int i = 0; i < questions.size(); i++) {
                // "-1" marks questions with no matching answer row.
                questions.get(i).setRate("-1");
            }

            // 填充作答数据中的正确率
            for (int i = 0; i < dbModels.size(); i++) {
                for (int j = 0; j < questions.size(); j++) {
                    // Matching is by sNumber against the row's number, and later matches overwrite
                    // earlier ones.
                    if (questions.get(j).getsNumber().equals(dbModels.get(i).getNumber())) {
                        // 格式化正确率字符串
                        String rate = "";
                        if (TextUtils.isEmpty(dbModels.get(i).getRight_rate())) {
                            rate = "";
                        } else {
                            // 检查是否已经包含百分号
                            if (dbModels.get(i).getRight_rate().contains("%")) {
                                // A "%" in right_rate is kept after formatting, and a value
                                // without one stays without; an empty right_rate gives "".
                                rate = CommUtils.formatRate(Double.parseDouble(dbModels.get(i).getRight_rate().replace("%", ""))) + "%";
                            } else {
                                rate = ""+CommUtils.formatRate(Double.parseDouble(dbModels.get(i).getRight_rate().replace("%","")));
                            }
                        }
                        // The rate is written onto the shared model object, so the full list
                        // stored in SaveOrUpdateQuestionAndAnalysisUtil after this loop carries it
                        // too.
                        questions.get(j).setRate(rate);
                    }
                }
            }

            // 保存到全局管理器
            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(new ArrayList<>(list));

            // 提取所有题号
            List<String> iNumbers = new ArrayList<>();
            // bNumbers are taken only from the kept questions.
            for (int i = 0; i < questions.size(); i++) {
                iNumbers.add(questions.get(i).getbNumber());
            }
            // 去重并排序
            distinctPreserveOrder(iNumbers);
            // Unlike loadGroupedQuestions, the distinct bNumbers are sorted in ascending parsed
            // order when the first one is non-empty. For example, numbers parsing to 3 and 1 come
            // out with 1 first.
            if (iNumbers.size() > 0 && !iNumbers.get(0).equals("") && iNumbers.get(0) != null) {
                Collections.sort(iNumbers, new IndexComparator());
            }

            // 按题号进行分组
            groupedList = new ArrayList<>();
            List<List<QuestionTypeModel>> tempAnswerList = new ArrayList<>();

            // Each group keeps its questions in file order.
            for (int i = 0; i < iNumbers.size(); i++) {
                List<QuestionTypeModel> itemList = new ArrayList<>();
                for (int j = 0; j < questions.size(); j++) {
                    if (questions.get(j).getbNumber().equals(iNumbers.get(i))) {
                        itemList.add(questions.get(j));
                    }
                }
                tempAnswerList.add(itemList);
            }
            // The groups follow the sorted bNumber order.
            groupedList.addAll(tempAnswerList);
        } catch (Exception e) {
            // Failures leave groupedList null for the caller to detect.
            e.printStackTrace();
        }

        // The result is null on failure, otherwise the ascending groups.
        return groupedList;
    }

    /**
     * 读取题目类型列表（简单版本）
     *
     * @param prikey 资源ID
     * @param moduleId 资源类型ID
     * @return 题目类型列表，出错时为 null
     */
    public static List<QuestionTypeModel> readQuestionTypes(String prikey, int moduleId) {
        // This parses the whole file with no checkedUUids filtering and no rate changes; moduleId
        // is not read.
        List<QuestionTypeModel> questionTypes = null;
        try {
            // 从资源表中查询本地 JSON 文件路径
            String jsonPath = DbUtil.getResourceService()
                    .query(prikey).getLocal_path();
            Logger.log("jsonPath:" + jsonPath);

            // 读取 JSON 文件并解析题目数据
            InputStream is = new FileInputStream(new File(jsonPath));
            JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
            // The parsed list is returned unchanged when reading succeeds.
            questionTypes = CommUtils.getGson()
                    .fromJson(jsonReader, new TypeToken<List<QuestionTypeModel>>() {
                    }.getType());
            is.close();
            jsonReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing resource row or file, gives null.
            questionTypes = null;
        }

        return questionTypes;
    }

    /**
     * 对字符串列表去重并保留原有顺序
     * @param list 待处理的列表
     * @return 去重后的列表
     */
    public static List<String> distinctPreserveOrder(List<String> list) {
        // LinkedHashSet drops repeats while keeping first-seen order, and the passed list is
        // rewritten in place. For example, ["2","1","2","3"] becomes ["2","1","3"]. Callers here
        // rely on the in-place change and ignore the return value.
        Set<String> set = new LinkedHashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * 升序比较器 - 按题号从小到大排列
     */
    public static class IndexComparator implements Comparator {
        /**
         * As a raw Comparator, the Object overload casts both arguments to String, so lists of
         * other types throw ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compare((String) o1, (String) o2);
        }

        public int compare(String s1, String s2) {
            // Both strings are converted by Utils.parseChineseNumberLegacy and narrowed to int
            // before comparing.
            int i1 = (int) Utils.parseChineseNumberLegacy(s1);
            int i2 = (int) Utils.parseChineseNumberLegacy(s2);
            // The result is 1 only when s1 parses strictly greater than s2; every other case
            // returns -1. Values parsing to 3 and 1 therefore give 1, placing s1 after s2.
            return i1 > i2 ? 1 : -1;
        }
    }

    /**
     * 降序比较器 - 按题号从大到小排列
     */
    public static class IndexMaxComparator implements Comparator {
        /**
         * The Object overload casts to String like IndexComparator.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compare((String) o1, (String) o2);
        }

        public int compare(String s1, String s2) {
            // The strings are parsed with the same Chinese-number conversion as IndexComparator.
            int i1 = (int) Utils.parseChineseNumberLegacy(s1);
            int i2 = (int) Utils.parseChineseNumberLegacy(s2);
            // The result is -1 when s1 parses strictly greater, which puts larger numbers first.
            // Values parsing to 3 and 1 give -1, so s1 comes before s2.
            return i1 > i2 ? -1 : 1;
        }
    }
}
