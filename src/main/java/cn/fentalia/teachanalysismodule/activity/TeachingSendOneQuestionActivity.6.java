package cn.fentalia.teachanalysismodule.activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableModel;
import fentalia.commonmodule.response.TopMenuModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;

/**
 * 单个题目投屏界面
 */

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {

    private ChartLayout chartLayout;

    private JsoupHtmlWebView questionWebView;
    private JsoupHtmlWebView analysisWebView;
    private LinearLayout rateLayout, answerBar;
    private TextView rateText, rateLabel, titleText;

    private Button buttonThird;
    private DragFloatActionButton floatButton;

    private List<ChartModel> chartModels = new ArrayList<>();
    private List<Integer> selectedIndexes = new ArrayList<>();
    private List<TableModel> tableModels = new ArrayList<>();
    private QuestionTypeModel currentQuestion;
    private List<StudentDbModel> students;
    private boolean isPreview = false;
    private int moduleId;
    private QType questionKind;
    private TopMenuLayout topMenu;
    private LinearLayout contentLayout;

    private enum QType {
        DANXUAN,
        DUOXUAN,
        PADUAN,
        ZHUGUAN,
    }

    private void updateRateView() {
        QuestionDbModel dbModel = null;
        if (isPreview) {
            for (QuestionDbModel d : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                if (d.getUuid().equals(currentQuestion.getUuid())) {
                    dbModel = d;
                    break;
                }
            }
        } else {
            dbModel = (QuestionDbModel) DbUtil.getQuestionDbService().queryBuilder()
                    .a(QuestionDbModelDao.Properties.Prikey.a(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .a(QuestionDbModelDao.Properties.Uuid.a(currentQuestion.getUuid()))
                    .a(QuestionDbModelDao.Properties.Course_id.a(SelectModuleActivity.getCurrentResource().getCourse_id()))
                    .a(QuestionDbModelDao.Properties.Class_id.a(SelectModuleActivity.getCurrentPeriod()))
                    .c();
        }
        if (dbModel == null) {
            rateLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(dbModel.getRight_rate())) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
                rateText.setText(CommUtils.formatRate(Double.parseDouble(dbModel.getRight_rate().replace("%", ""))) + "%");
                int color = R.color._ffffff;
                if (TextUtils.isEmpty(dbModel.getRight_rate())) {
                    color = R.color._333333;
                } else {
                    double rate = Double.parseDouble(dbModel.getRight_rate().replace("%", ""));
                    if (rate < 60) {
                        rateLayout.setBackground(buildSolidRedBackground());
                    } else if (rate < 80 && rate >= 60) {
                        rateLayout.setBackground(buildSolidYellowBackground());
                    } else if (rate < 90 && rate >= 80) {
                        rateLayout.setBackground(buildSolidBlueAltBackground());
                    } else {
                        rateLayout.setBackground(buildSolidGreenBackground());
                    }
                }
                rateText.setTextColor(ContextCompat.getColor(this, color));
                rateLabel.setTextColor(ContextCompat.getColor(this, color));
            }
            if (isScored()) {
                rateLabel.setText("得分率");
            } else {
                rateLabel.setText("正确率");
            }
        }
    }

    private void loadStudents() {
        try {
            if (BaseApplication.isSingleLogin) {
               List<AnswerDbModel> answers= DbUtil.getAnswerDbService().queryBuilder()
                        .a(AnswerDbModelDao.Properties.Prikey.a(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).a().c();
                List<String> realStudentIds = new ArrayList<>();
                students = new ArrayList<>();
                if (!answers.isEmpty()) {
                    for (AnswerDbModel answerDbModel : answers) {
                        realStudentIds.add(answerDbModel.getStudent_id());
                    }
                    AnalysisQueryManager.distinctPreserveOrder(realStudentIds);
                    StudentDbModel student;
                    for (String studentId : realStudentIds) {
                        for (AnswerDbModel answerDbModel : answers) {
                            if (answerDbModel.getStudent_id().equals(studentId)) {
                                student = new StudentDbModel();
                                student.setKid(answerDbModel.getStudent_id());
                                student.setName(answerDbModel.getStudent_id());
                                student.setSequence_no(answerDbModel.getStudent_id());
                                student.setStudent_id(answerDbModel.getStudent_id());
                                student.setClass_id("-9999");
                                students.add(student);
                                break;
                            }
                        }
                    }
                    if (!SharePrefUtil.getBoolean(this, "isSwitched", false)) {
                        List<StudentDbModel> nameStudents = DbUtil.getStudentDbService().queryBuilder()
                                .a(StudentDbModelDao.Properties.Class_id.a(SelectModuleActivity.getCurrentPeriod()))
                                .a(StudentDbModelDao.Properties.Kid.b(""))
                                .b()
                                .a().c();
                        if (!nameStudents.isEmpty()) {
                            for (StudentDbModel students1 : students) {
                                for (StudentDbModel nameStudent : nameStudents) {
                                    if (students1.getKid().equals(nameStudent.getKid())) {
                                        students1.setName(nameStudent.getName());
                                        students1.setSequence_no(nameStudent.getSequence_no());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        for (StudentDbModel students1 : students) {
                            students1.setName(students1.getKid());
                            students1.setSequence_no(students1.getKid());
                        }
                    }
                }
                if (students.isEmpty()) {//离线没有名单
                    students = StudentOnLineUtils.getInstance().getStudents();
                }
            } else {
                students = DbUtil.getStudentDbService().queryBuilder()
                        .a(StudentDbModelDao.Properties.Class_id.a(SelectModuleActivity.getCurrentPeriod()))
                        .a(StudentDbModelDao.Properties.Kid.b(""))
                        .a(StudentDbModelDao.Properties.Kid)
                        .a().c();
                if (students.isEmpty()) {//离线没有名单
                    students = StudentOnLineUtils.getInstance().getStudents();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getStudentName(String student_id) {
        if (students == null || students.size() == 0) {
            return "";
        } else {
            if (isPreview) {
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getStudent_id().equals(student_id)) {
                        return students.get(i).getName();
                    }
                }
            } else {
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getKid().equals(student_id)) {
                        return students.get(i).getName();
                    }
                }
            }

        }
        return "";
    }

    void initTopMenu() {
        List<TopMenuModel> lsts = new ArrayList<>();
        lsts.add(new TopMenuModel(1, "题目投屏", false));
        lsts.add(new TopMenuModel(2, "解析投屏", false));
        if (moduleId == 5 || moduleId == 10 || moduleId == 17 || moduleId == 7 || moduleId == 9 ||
                (moduleId == 6 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)) ||
                (moduleId == 18 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)) ||
                (moduleId == 11 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)) ||
                (moduleId == 8 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2))) {
            lsts.add(new TopMenuModel(3, "统计投屏", false));
        }
        if (isScored() && questionKind == QType.ZHUGUAN) {
            lsts.add(new TopMenuModel(4, "得分投屏", false));
            buttonThird.setText("得分投屏");
        } else {
            lsts.add(new TopMenuModel(4, "结果投屏", false));
            buttonThird.setText("名单投屏");
        }
        topMenu.setMenuData(lsts);
        topMenu.setOnMenuClick(this);
        floatButton.setVisibility(View.GONE);
    }
}
