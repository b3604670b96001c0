package cn.fentalia.teachanalysismodule.activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.trello.rxlifecycle2.android.ActivityEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableDataModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.chart.ChartLayout;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener,TopMenuLayout.IOnTabClick {

    private LinearLayout contentLayout;

    private List<AnswerDbModel> answers;
    private boolean isPreview=false;
    private TopMenuLayout topMenu;
    private DragFloatActionButton floatButton;
    private ChartLayout chartLayout;
    private TextView countText, rateText,listTitleText;
    private IconTextView answerIcon;
    private TextView titleText;
    private LinearLayout answerBar;
    private QuestionTypeModel currentQuestion;
    private RecyclerView questionSwitchList;
    private QType questionKind;
    private String analysisKey;
    private IconTextView iconTextView;
    private int moduleId;

    private List<StudentDbModel> students;

    /**
     *     单选 多选 判断 主观
     */
    private enum QType {
        DANXUAN, DUOXUAN, PADUAN, ZHUGUAN
    }

    private List<TableDataModel> optionRows = new ArrayList<>();
    private List<TableDataModel> statusRows = new ArrayList<>();
    /**
     *     查询答案
     */
    private void loadAnswers() {
        if(isPreview){
            answers=new ArrayList<>();
            List<AnswerDbModel> byliveStudentAnswers = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getAnswers();
            for(AnswerDbModel item:byliveStudentAnswers){
                if(item.getUuid().equals(currentQuestion.getUuid())){
                    answers.add(item);
                }
            }
        }    else  {
            answers = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.a(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.a(currentQuestion.getUuid()), new WhereCondition[0])  .where(AnswerDbModelDao.Properties.Class_id.a(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])   .where(AnswerDbModelDao.Properties.Course_id.a(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                    .a(new Property[]{AnswerDbModelDao.Properties.Student_id}).a().c();
        }
    }
    /**
     * 统计答案中某个选项出现的次数
     */

    private int countAnswers(String content) {
        int total = 0;
        String contentStr = "";
        if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
            //去掉分隔符“#”后逐字比较
            for (int i = 0; i < answers.size(); i++) {
                contentStr = answers.get(i).getStu_answer().replace("#", "");
                if (currentQuestion.getType() == 2){
                    //Y转成1，N转成0
                    contentStr = contentStr.replace("N", "0");
                    contentStr = contentStr.replace("Y", "1");
                }
                if (!TextUtils.isEmpty(contentStr)) {
                    char[] chars = contentStr.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        if (String.valueOf(chars[j]).equals(content)) {
                            total++;
                        }
                    }
                } else if (questionKind == QType.PADUAN) {
                    //特殊处理  判断的answers
                    if (answers.get(i).getRight()==2) continue;
                    if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                        if (answers.get(i).getRight()==0) {
                            contentStr = "0";
                        } else {
                            contentStr = "1";
                        }
                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                        if (answers.get(i).getRight()==0) {
                            contentStr = "1";
                        } else {
                            contentStr = "0";
                        }
                    }
                    char[] chars = contentStr.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        if (String.valueOf(chars[j]).equals(content)) {
                            total++;
                        }
                    }
                }


            }
        } else {
            if (content.equals("Y")||content.equals("true")) {
                content = "1";
            } else if (content.equals("N")||content.equals("false")) {
                content = "0";
            }
            //直接通过right的值计算
            for (int i = 0; i < answers.size(); i++) {
                if(answers.get(i).getRight()==2) continue;
                if (String.valueOf(answers.get(i).getRight()).equals(content)) {
                    total++;
                }
            }
        }
        return total;
    }

    private boolean isScored(){
        boolean isScored=false;
        if (moduleId==14){
            ResourceModel resource = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.a(analysisKey), new WhereCondition[0]).c();
            isScored= resource.getExam_type()==1?true:TextUtils.isEmpty(resource.getReserve_5())?false:resource.getReserve_5().equals("1");
        }
        else{
            isScored=(moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18);
        }
        return isScored;
    }

    private synchronized void refreshTables() {
        if ((isScored() && questionKind == QType.ZHUGUAN)) {
            listTitleText.setText("得分表");
        } else {
            listTitleText.setText("答题名单");
        }

        optionRows.clear();

        statusRows.clear();
        Single single = Single.create(new SingleOnSubscribe<Map<String, List<TableDataModel>>>() {
            @Override
            public void subscribe(SingleEmitter<Map<String, List<TableDataModel>>> e) {
                try {
                    Map<String, List<TableDataModel>> listSeries = new HashMap<>();
                    if (questionKind == QType.DANXUAN) {
                        for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                            optionRows.add(buildOptionTable(false, false, CommonString.OPTIONS[i], CommonString.OPTIONS[i]));
                        }
                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                            String strs = "";
                            for (int j = 0; j < answers.size(); j++) {
                                if (answers.get(j).getRight()==2) continue;
                                strs = strs + answers.get(j).getStu_answer();
                            }
                            String strs2 = collapseRepeatedChars(strs);
                            if (!TextUtils.isEmpty(strs2)) {
                                for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                                    strs2 = strs2.replace(CommonString.OPTIONS[i], "");
                                }
                                for (int i = 0; i < CommonString.OPTIONS.length; i++) {
                                    if (strs2.contains(CommonString.OPTIONS[i])) {
                                        optionRows.add(buildOptionTable(false, true, CommonString.OPTIONS[i], CommonString.OPTIONS[i]));
                                    }
                                }
                            }
                        }
                        optionRows.add(buildOptionTable(false, true, "未作答", "Q"));
                        statusRows.add(buildOptionTable(true, true, "未作答", "2"));

                    } else if (questionKind == QType.DUOXUAN) {
                        for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                            optionRows.add(buildOptionTable(false, true, CommonString.OPTIONS[i], CommonString.OPTIONS[i]));
                        }
                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                            String strs = "";
                            for (int j = 0; j < answers.size(); j++) {
                                if (answers.get(j).getRight()==2) continue;
                                strs = strs + answers.get(j).getStu_answer();
                            }
                            String strs2 = collapseRepeatedChars(strs);
                            if (!TextUtils.isEmpty(strs2)) {
                                for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                                    strs2 = strs2.replace(CommonString.OPTIONS[i], "");
                                }
                                for (int i = 0; i < CommonString.OPTIONS.length; i++) {
                                    if (strs2.contains(CommonString.OPTIONS[i])) {
                                        optionRows.add(buildOptionTable(false, true, CommonString.OPTIONS[i], CommonString.OPTIONS[i]));
                                    }
                                }
                            }
                        }
                        optionRows.add(buildOptionTable(false, true, "未作答", "Q"));
                        statusRows.add(buildOptionTable(true, true, "未作答", "2"));
                    } else if (questionKind == QType.PADUAN) {
                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                            optionRows.add(buildOptionTable(false, false, "答对", "Y,1,true"));
                            optionRows.add(buildOptionTable(false, false, "答错", "N,0,false"));
                        } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                            optionRows.add(buildOptionTable(false, false, "答对", "N,0,false"));
                            optionRows.add(buildOptionTable(false, false, "答错", "Y,1,true"));
                        }
                        statusRows.add(buildOptionTable(true, false, "未作答", "2"));
                    } else {
                        if (isScored()) {
                            double fraction = 0;
                            if(!TextUtils.isEmpty(currentQuestion.getScore())){
                                fraction=Double.parseDouble(currentQuestion.getScore());
                            }
                            if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 1) {
                                while (fraction >= 0) {

                                    optionRows.add(buildScoreTable(fraction + "分", fraction+""));
                                    // 0.5 递减
                                    fraction -= 0.5;
                                }
                                boolean isHas = false;
                                for (AnswerDbModel answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("2")) {
                                        isHas = true;
                                        break;
                                    }
                                }
                                boolean isR = false;
                                for (AnswerDbModel answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("4")) {
                                        isR = true;
                                        break;
                                    }
                                }
                                if (isHas) {
                                    optionRows.add(buildStatRow("未批阅", "2", true));
                                }
                                if (isR) {
                                    optionRows.add(buildStatRow("已阅", "4", true));
                                }
                            } else {
                                while (fraction >= 0) {
                                    optionRows.add(buildOptionTable(false, false, fraction + "分", fraction+""));
                                    // 0.5 递减
                                    fraction -= 0.5;
                                }
                            }

                        } else {
                            if (TextUtils.isEmpty(currentQuestion.getRate())||SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 1 ) {
                                optionRows.add(buildStatRow("正确", "1", false));
                                optionRows.add(buildStatRow("错误", "0", false));

                                boolean isHas = false;
                                for (AnswerDbModel answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("2") && !TextUtils.isEmpty(answer.getReserve_3())) {
                                        isHas = true;
                                        break;
                                    }
                                }
                                boolean isR = false;
                                for (AnswerDbModel answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("4")) {
                                        isR = true;
                                        break;
                                    }
                                }
                                if (isHas) {
                                    optionRows.add(buildStatRow("未批阅", "2", false));
                                }
                                if (isR) {
                                    optionRows.add(buildStatRow("已阅", "4", false));
                                }
                            } else {
                                optionRows.add(buildOptionTable(false, false, "正确", "Y,1,true"));
                                optionRows.add(buildOptionTable(false, false, "错误", "N,0,false"));
                            }
                        }

                        if (TextUtils.isEmpty(currentQuestion.getRate())||SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2 ) {

                            statusRows.add(buildOptionTable(true, false, "未作答", "2"));

                        } else {
                            statusRows.add(buildOptionTable(true, false, "未批改", "2"));
                        }
                    }

                    listSeries.put("table1", optionRows);
                    listSeries.put("table2", statusRows);
                    e.onSuccess(listSeries);
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
        single.b(new Function() {
            @Override
            public Object apply(@NonNull Object o) {
                //过滤方法
                return filterZeroRows((Map<String, List<TableDataModel>>) o);
            }

            public Map<String, List<TableDataModel>> filterZeroRows(@NonNull Map<String, List<TableDataModel>> map) {
                //得分表中人数为0的行（未参与除外）不显示
                if ((questionKind == QType.ZHUGUAN && isScored())) {
                    List<TableDataModel> tableDataModels = map.get("table1");
                    for (int i = 0; i < tableDataModels.size(); i++) {
                        if (!tableDataModels.get(i).getTitle().equals("未参与") && tableDataModels.get(i).getNumber().equals("0")) {
                            tableDataModels.remove(i);
                            i--;
                        }
                    }
                    List<TableDataModel> tableDataModels2 = map.get("table2");
                    for (int i = 0; i < tableDataModels2.size(); i++) {
                        if (!tableDataModels2.get(i).getTitle().equals("未参与") && tableDataModels2.get(i).getNumber().equals("0")) {
                            tableDataModels2.remove(i);
                            i--;
                        }
                    }
                    map.put("table1", tableDataModels);
                    map.put("table2", tableDataModels2);
                }


                return map;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).b(Schedulers.b())
                .a(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {

            public void onSubscribe(Disposable d) {

            }

            public void onSuccess(Object value) {
                handleTables((Map<String, List<TableDataModel>>) value);
            }

            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            public void handleTables(Map<String, List<TableDataModel>> map) {
                List<TableDataModel> table1 = map.get("table1");
                List<TableDataModel> table2 = map.get("table2");

                showTables(table1, table2);
            }
        });


    }

    /**
     * 去除字符串 重复连续出现的字符
     */
    public String collapseRepeatedChars(String str) {
        if (str == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        int i = 0, len = str.length();
        while (i < len) {
            char tmp = str.charAt(i);
            result.append(tmp);
            while (++i < len) {
                if (str.charAt(i) != tmp) {
                    break;
                }
            }
        }
        return result.toString();
    }


    private TableDataModel buildStatRow(String title, String code, boolean isAnswer) {
        TableDataModel model = new TableDataModel();
        model.setTitle(title);
        if (this.answers == null || this.answers.isEmpty()) {
            return model;
        }
        List<String> names = new ArrayList<>();
        int number = 0;
        for (int i = 0; i < this.answers.size(); i++) {
            //1.过滤作答情况
            if (isAnswer && !TextUtils.isEmpty(this.answers.get(i).getReserve_2())
                    && !this.answers.get(i).getReserve_2().equals("2")
                    && !this.answers.get(i).getReserve_2().equals("4")) {
                continue;
            }
            //2.过滤right为2的答案
            if (this.answers.get(i).getRight()==2)
                continue;
            if (!TextUtils.isEmpty(this.answers.get(i).getReserve_2())) {//有值
                if (code.equals(this.answers.get(i).getReserve_2())) {//code为2时需有reserve_3才计入
                    if (!code.equals("2") || !TextUtils.isEmpty(this.answers.get(i).getReserve_3())) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }
                }

            } else {//无值的时候用right判断
                if (this.answers.get(i).getRight()==0) {//错误
                    if (code.equals("0")) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }

                } else if (this.answers.get(i).getRight()==1) {//正确
                    if (code.equals("1")) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }
                } else {
                    if (code.equals("2") && !TextUtils.isEmpty(this.answers.get(i).getReserve_3())) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }
                }

            }

        }
        model.setRate(Utils.formatPercent((double) number, (double) this.students.size()));
        model.setNumber(number + "");
        model.setNames(names);
        return model;
    }



}
