/*
 * Uploads a locally stored question card to a remote question service and keeps the local database
 * in step with it. syncQuestionCard builds an RxJava chain of three steps: obtain a remote id,
 * either by reusing the web id already stored on the card type or by creating one through
 * "question/add"; save the card content through "question/save" using JSON built by buildPostJson;
 * then remove older local cards bound to the same web id. The chain subscribes on the io scheduler
 * and delivers on the Android main thread, and it does nothing until the caller subscribes.
 * deleteQuestion sends "question/del" and subscribes on its own, only printing failures.
 * buildPostJson, formatCorrect and getNetType turn the parsed answer model into the posted JSON.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.model.HtmlQuestionCardAnswerModel;
import cn.fentalia.teachanalysismodule.model.QuestionCardTypeModel;
import cn.fentalia.teachanalysismodule.model.XitikuAddModel;
import cn.fentalia.teachanalysismodule.model.XitikuPostJsonModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.questioncard.QuestionCardModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;

/**
 * Holds only static members and no fields, so every call builds its own independent request chain.
 */
public class FastQuestionSyncWebHelper {
    /**
     * Returns a cold, raw-typed Observable whose single final item is the empty string from the
     * cleanup step; an error from the add or save request ends the chain before cleanup runs.
     */
    public static Observable syncQuestionCard(final String id, final String html, final QuestionCardTypeModel questionCardTypeModel, final Context context) {
        // The local lookup runs at call time on the caller's thread, not on the io scheduler, so
        // id must already parse as a long here or parseLong throws before any Observable exists.
        final QuestionCardModel questionCardModel = DbUtil.getQuestionCardService().query(Long.parseLong(id));
        // Only an exact "0" turns scoring off; any other value, including an empty string, gives
        // "1". getHas_score() must not return null because equals is called on it.
        final String isScore = questionCardTypeModel.getHas_score().equals("0") ? "0" : "1";
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe( final ObservableEmitter<Integer> emitter ) {

                // A missing local card is reported to the subscriber as an error.
                if (questionCardModel == null) emitter.onError(new Throwable());
                final int webId = questionCardTypeModel.getWeb_id();
                // A positive stored web id means the card already exists remotely, so it is passed
                // straight on and the add request is skipped; zero or a negative value triggers
                // creation.
                if (webId > 0) {
                    emitter.onNext(webId);
                    emitter.onComplete();
                } else {
                    // The remote title joins name_title and time with a space, and the grade id is
                    // the current section with "_1" appended.
                    K12OkHttpUtils.newRouterRequest(context, "question/add")
                            .addHeader("k12av", "1.1")
                            .addParams("grade_ids", SelectModuleActivity.getCurrentSection() + "_1")
                            .addParams("course_id", SelectModuleActivity.getCurrentResource().getCourse_id() + "")
                            .addParams("title", questionCardTypeModel.getName_title() + " " + questionCardTypeModel.getTime())
                            .build()
                            .execute(new NormalCallBack<BaseModel<XitikuAddModel>>() {
                                @Override
                                public void onSuccess( BaseModel<XitikuAddModel> response ) {
                                    handleAddResponse(response);
                                }

                                @Override
                                public void onFail( ws_ret error ) {
                                    // The server message becomes the Throwable's message, which
                                    // stops the chain so neither save nor cleanup runs.
                                    emitter.onError(new Throwable(error.getMsg()));
                                }

                                public void handleAddResponse( BaseModel<XitikuAddModel> response ) {
                                    // The id the server assigned is emitted and becomes the webId
                                    // used by the save step.
                                    emitter.onNext(response.getData().getId());
                                    emitter.onComplete();
                                }
                            });
                }
            }
        })
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply( Integer integer ) {
                        // The save step waits on its own request, so cleanup only starts after the
                        // save has succeeded.
                        return saveQuestion(integer);
                    }

                    public ObservableSource<Integer> saveQuestion( final Integer webId ) {
                        return Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe( final ObservableEmitter<Integer> emitter ) {
                                // The is_score parameter carries the same flag that decided
                                // whether scores go into data_json, keeping the two consistent.
                                K12OkHttpUtils.newRouterRequest(context, "question/save")
                                        .addHeader("k12av", "1.1")
                                        .addParams("id", webId + "")
                                        .addParams("data_json", buildPostJson(html, isScore))
                                        .addParams("type", "0")
                                        .addParams("is_score", isScore)
                                        .build()
                                        .execute(new NormalCallBack<BaseModel<Object>>() {
                                            @Override
                                            public void onSuccess( BaseModel<Object> response ) {
                                                handleSaveResponse(response);
                                            }

                                            @Override
                                            public void onFail( ws_ret error ) {
                                                emitter.onError(new Throwable(error.getMsg()));
                                            }

                                            public void handleSaveResponse( BaseModel<Object> response ) {
                                                // Writing the web id back into the type model,
                                                // reserializing it onto the card and saving it means
                                                // the next sync of this card takes the reuse branch
                                                // at the first step; this also changes the caller's
                                                // questionCardTypeModel object.
                                                questionCardTypeModel.setWeb_id(webId);
                                                questionCardModel.setQuestion_type_model(CommUtils.getGson().toJson(questionCardTypeModel));
                                                DbUtil.getQuestionCardService().saveOrUpdate(questionCardModel);
                                                emitter.onNext(webId);
                                                emitter.onComplete();
                                            }
                                        });
                            }
                        });
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply( Integer integer ) {
                        return deleteOldQuestions(integer);
                    }

                    // removes older local cards that are bound to the same web id
                    public ObservableSource<Object> deleteOldQuestions( final Integer webId ) {
                        return Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe( ObservableEmitter<Object> emitter ) {
                                try {
                                    // A web id of zero skips the database scan and finishes the
                                    // step at once.
                                    if (webId == 0) {
                                        emitter.onNext("");
                                        emitter.onComplete();
                                    } else {
                                        // Each stored card's type model is parsed from its JSON
                                        // column to read its web id.
                                        List<QuestionCardModel> questionCardModels = DbUtil.getQuestionCardService().queryAll();
                                        if (questionCardModels == null || questionCardModels.isEmpty())
                                            emitter.onError(new Throwable());
                                        for (int i = 0; i < questionCardModels.size(); i++) {
                                            QuestionCardTypeModel questionCardTypeModelQuery = Utils.getGson().fromJson(questionCardModels.get(i).getQuestion_type_model(), QuestionCardTypeModel.class);
                                            if (questionCardTypeModelQuery.getWeb_id() == webId) {
                                                // Only cards with a smaller local id are removed, so
                                                // the card being synced and any newer ones keep the
                                                // shared web id.
                                                if (questionCardModels.get(i).getId() < Long.parseLong(id)) {
                                                    DbUtil.getQuestionCardService().deleteByKey(questionCardModels.get(i).getId());
                                                    questionCardModels.remove(i);
                                                    // Stepping the index back after removal makes the
                                                    // next pass look at the element that shifted into
                                                    // this slot. Example: ids 3, 5, 7 all with web id 12
                                                    // while syncing card 7: id 3 is removed, then id 5
                                                    // at the same index, and id 7 is kept.
                                                    i--;
                                                }
                                            }
                                        }
                                        emitter.onNext("");
                                        emitter.onComplete();
                                    }
                                } catch (Exception e) {
                                    // Any exception during cleanup, such as a JSON parse failure,
                                    // is swallowed and the step still completes, so cleanup
                                    // problems never fail the sync.
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget removal of the remote question: the result is ignored and a failure is only
     * printed, so callers get no signal either way.
     */
    public static void deleteQuestion( final Context context, final String webId ) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe( final ObservableEmitter<Object> emitter ) {
                K12OkHttpUtils.newRouterRequest(context, "question/del")
                        .addHeader("k12av", "1.1")
                        .addParams("id", webId)
                        .build()
                        .execute(new NormalCallBack<BaseModel<Object>>() {
                            @Override
                            public void onSuccess( BaseModel<Object> response ) {
                                handleDeleteResponse(response);
                            }

                            @Override
                            public void onFail( ws_ret error ) {
                                emitter.onError(new Throwable(error.getMsg()));
                            }

                            // Success emits a placeholder item that the subscriber below ignores.
                            public void handleDeleteResponse( BaseModel<Object> response ) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept( Object o ) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept( Throwable throwable ) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Parses html as JSON into the answer model and maps it into one posted section per question
     * entity and one posted question per list entry under it, then serializes the result with
     * Gson.
     */
    private static String buildPostJson( String html, String isScore ) {
        HtmlQuestionCardAnswerModel model = CommUtils.getGson().fromJson(html, HtmlQuestionCardAnswerModel.class);
        XitikuPostJsonModel json_model = new XitikuPostJsonModel();
        json_model.setName(model.getName_title() + " " + model.getTime());
        json_model.setCategories(new ArrayList<>());
        json_model.setContexts(new ArrayList<>());
        List<XitikuPostJsonModel.SectionsBean> list2 = new ArrayList<>();
        int qcount = 0;
        float fmark = 0;
        // The question list must be present: a null list makes the for-each throw.
        for (HtmlQuestionCardAnswerModel.QuestionEntity questionEntity : model.getQuestion()) {
            XitikuPostJsonModel.SectionsBean sectionsBean = new XitikuPostJsonModel.SectionsBean();
            sectionsBean.setCategory(getNetType(questionEntity.getType()));
            // Section order comes from Utils.toChineseNumeral applied to the entity number, while
            // each question below keeps its raw number.
            sectionsBean.setOrder(Utils.toChineseNumeral(questionEntity.getNumber()));
            // When scoring is off, every score field is sent as an empty string rather than
            // omitted.
            sectionsBean.setScore(isScore.equals("1") ? questionEntity.getTotalScore() : "");
            sectionsBean.setBody(questionEntity.getType_name());
            sectionsBean.setOptionalScore("");
            List<XitikuPostJsonModel.SectionsBean.QuestionsBean> list3 = new ArrayList<>();
            for (HtmlQuestionCardAnswerModel.QuestionEntity.ListEntity listEntity : questionEntity.getList()) {
                XitikuPostJsonModel.SectionsBean.QuestionsBean questionsBean = new XitikuPostJsonModel.SectionsBean.QuestionsBean();
                // A question takes its category from its parent entity, since list entries carry
                // no type of their own.
                questionsBean.setCategory(getNetType(questionEntity.getType()));
                questionsBean.setUuid(listEntity.getUuid());
                questionsBean.setScore(isScore.equals("1") ? listEntity.getScore() : "");
                // An empty options count becomes 0; any other value must be a decimal integer or
                // parseInt throws.
                questionsBean.setOptionNum(TextUtils.isEmpty(listEntity.getOptionsNumber()) ? 0 : Integer.parseInt(listEntity.getOptionsNumber()));
                questionsBean.setMissingScore(listEntity.getLeakageScore());
                questionsBean.setCorrect(formatCorrect(questionEntity.getType(), listEntity.getSelectedOptions()));
                questionsBean.setItemMark(new ArrayList<>());
                questionsBean.setKnowledgePoint(new ArrayList<>());
                questionsBean.setOrder(listEntity.getNumber());
                questionsBean.setAnalysis("");
                questionsBean.setBody("");
                questionsBean.setBodyUrl("");
                questionsBean.setAnalysis("");
                questionsBean.setAnalysisUrl("");
                questionsBean.setCourse("");
                questionsBean.setCourseStandard(new XitikuPostJsonModel.SectionsBean.QuestionsBean.CourseStandardBean());
                list3.add(questionsBean);
            }
            sectionsBean.setQuestions(list3);
            list2.add(sectionsBean);
            // Running totals: qcount adds the size of each entity's list, and fmark adds each
            // totalScore, counting an empty one as 0.
            qcount += questionEntity.getList().size();
            fmark += !TextUtils.isEmpty(questionEntity.getTotalScore()) ? Float.parseFloat(questionEntity.getTotalScore()) : 0;
        }
        // fmark is a float, so the text keeps a decimal part. Example: totals "10" and "" with 3
        // and 2 items give qcount 5 and score "10.0".
        json_model.setScore(isScore.equals("1") ? fmark + "" : "");
        json_model.setQuestionCount(qcount);
        // The course name is read from the module's current resource, not from the html payload.
        json_model.setCourse(SelectModuleActivity.getCurrentResource().getCourse_name());
        json_model.setQuestionOrderMode(0);
        json_model.setSections(list2);
        return CommUtils.getGson().toJson(json_model);
    }

    /**
     * For type 2, which getNetType maps to "judge", "0" becomes "false" and any other answer
     * "true"; every other type returns the answer unchanged. type must parse as an integer.
     */
    private static String formatCorrect( String type, String correct ) {
        if (Integer.parseInt(type) == 2) {
            if (correct.equals("0"))
                return "false";
            else return "true";
        }
        return correct;
    }

    /**
     * Maps local type codes "1" to "4" to the remote category names; any other code yields an
     * empty string, and a null type throws because switch on a String dereferences it.
     */
    private static String getNetType( String type ) {
        String result = "";
        switch (type) {
            case "1":
                result = "select";
                break;
            case "2":
                result = "judge";
                break;
            case "3":
                result = "blank";
                break;
            case "4":
                result = "solution";
                break;
        }
        return result;
    }
}
