/*
 * Runs an S-P chart analysis over static fields: callers fill studentModels, questionModels and
 * answerRecords, then call computeSpResults. That method sorts students and questions by their
 * correct counts, builds a 0/1 matrix with row and column totals, and derives a caution score for
 * every student and every question. Each score is paired with the model's rate to pick a region
 * label and note through the two build methods, and the results land in spStudents and
 * spQuestions. The find methods read those lists back by id, and every computation clears them
 * first, so only the last run's results remain.
 */
package cn.fentalia.teachanalysismodule.utils;

import cn.fentalia.teachanalysismodule.model.QModel;
import cn.fentalia.teachanalysismodule.model.SModel;
import cn.fentalia.teachanalysismodule.model.SpModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.db.answer.AnswerDbModel;

/**
 * SP分析专用方法
 */

public class SPAnalyUtils {
    /**
     * Distinct ids of students with at least one record whose right flag is not 2, refilled on
     * each computeSpResults call.
     */
    private static List<String> studentIds = new ArrayList<>();
    /**
     * Inputs that callers set before computeSpResults; that method re-orders the student and
     * question lists in place.
     */
    public static List<SModel> studentModels;
    public static List<QModel> questionModels;
    public static List<AnswerDbModel> answerRecords;
    /**
     * Results of the last computation, one entry per student and per question in sorted order.
     */
    public static List<SP_Student> spStudents = new ArrayList<>();
    public static List<SP_Quesition> spQuestions = new ArrayList<>();

    /**
     * 清空上次的结果
     */
    public static void clearResults() {
        if (!spStudents.isEmpty()) {
            spStudents.clear();
        }
        if (!spQuestions.isEmpty()) {
            spQuestions.clear();
        }
        if (!studentIds.isEmpty()) {
            studentIds.clear();
        }
    }

    /**
     * 在答题记录列表中根据 学生id 和 题目id 查找答题记录
     *
     * @param student_sequence_no  学生id
     * @param question_uuid        题目id
     * @return                     找到的该记录
     */
    private static AnswerDbModel findAnswer(String student_sequence_no, String question_uuid) {
        if (answerRecords == null || answerRecords.size() == 0) {
            return null;
        }
        // Linear scan returning the first record matching both ids; computeSpResults calls it once
        // per matrix cell, so filling the matrix costs students × questions × records comparisons.
        for (int i = 0; i < answerRecords.size(); i++) {
            if (answerRecords.get(i).getStudent_id().equals(student_sequence_no) &&
                    answerRecords.get(i).getUuid().equals(question_uuid)) {
                return answerRecords.get(i);
            }
        }
        return null;
    }

    /**
     * 计算SP结果
     */
    public static void computeSpResults() {

        // Results are cleared before any early return, so missing or empty input leaves empty
        // result lists rather than old ones.
        clearResults();

        if (answerRecords == null || answerRecords.size() == 0) {
            return;
        }

        //计算总人数
        for (int i = 0; i < answerRecords.size(); i++) {
            if (answerRecords.get(i).getRight() != 2 &&
                    !studentIds.contains(answerRecords.get(i).getStudent_id())) {
                studentIds.add(answerRecords.get(i).getStudent_id());
            }
        }

        if (studentModels == null || questionModels == null) {
            return;
        }

        int n = studentModels.size();
        int m = questionModels.size();

        if (n == 0 || m == 0) {
            return;
        }

        //题目按答对数降序排列
        sortQuestionsByRight(questionModels);

        //学生按答对数降序排列
        sortStudentsByRight(studentModels);

        // Both matrices have one extra row and column: in s, column m holds each student's count
        // of cells equal to 1 and row n holds each question's count. Rows follow the student sort
        // and columns the question sort, and the curve steps below rely on that order.
        int[][] s = new int[n + 1][m + 1];  //存放01矩阵 (0-答错,1-答对)
        int[][] m1 = new int[n + 1][m + 1]; //存放1,2两种分类
        int i;
        int j;

        //填写01矩阵
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                AnswerDbModel model = findAnswer(studentModels.get(i).getSequence_no(), questionModels.get(j).getUuid());
                if (model != null) {
                    // The flag is copied unchanged, so values other than 0 and 1 can appear;
                    // totals and q only count cells equal to 1, p only cells equal to 0, and a
                    // missing record becomes 0.
                    s[i][j] = model.getRight();
                } else {
                    s[i][j] = 0;
                }
            }
        }

        //第m+1列和第n+1行
        for (i = 0; i < n + 1; i++) {
            s[i][m] = 0;
        }
        for (i = 0; i < m + 1; i++) {
            s[n][i] = 0;
        }

        //填写m+1列和n+1行
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                if (s[i][j] == 1) {
                    s[i][m]++;
                    s[n][j]++;
                }
            }
        }

        //初始化m1每一项为0
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                m1[i][j] = 0;
            }
        }

        //填充中S
        for (i = 0; i < n; i++) {       //行控制
            // S curve: each student row is marked 1 across its first s[i][m] columns, the leading
            // columns of the question sort.
            for (j = 0; j < s[i][m]; j++) {         //列控制
                m1[i][j] = 1;
            }
        }

        //填充中P
        for (i = 0; i < m; i++) {       //列控制
            // P curve: each question column is marked 2 down its first s[n][i] rows, overwriting
            // 1s where the regions overlap.
            for (j = 0; j < s[n][i]; j++) {         //行控制
                m1[j][i] = 2;
            }
        }

        //计算t1
        float t1 = 0;
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                if (s[i][j] == 1) {     //s[i][j]=1代表答对
                    t1 += s[i][j];
                }
            }
        }

        //计算tg
        float tg = 0;
        // tg ends as the number of cells inside exactly one of the S and P regions. This pass
        // counts the 1s left outside P, the S region is then redrawn as 1, and the next pass
        // counts the 2s left outside S. Example: for [[1,0],[0,1]], S covers (0,0),(1,0) and P
        // covers (0,0),(0,1); the passes find (1,0) and then (0,1), so tg = 2.
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                if (m1[i][j] == 1) {
                    tg += m1[i][j];
                }
            }
        }
        for (i = 0; i < n; i++) {
            for (j = 0; j < s[i][m]; j++) {
                m1[i][j] = 1;
            }
        }
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                if (m1[i][j] == 2) {
                    tg += 1;
                }
            }
        }

        //计算难度
        double q0 = (double) t1 / (n * m);
        //计算区分度
        double p0 = (double) tg / (n * m) * 0.7 / (q0 * (1 - q0));

        // Above, q0 is the share of correct cells and p0 scales tg/(n*m) by 0.7/(q0(1−q0)); for
        // the [[1,0],[0,1]] example q0 = 2/4 = 0.5 and p0 = 0.5 × 0.7 / 0.25 = 1.4.
        double p, q, pa, cp;
        //计算每个学生的A/B值
        for (i = 0; i < n; i++) {
            // With k = s[i][m], p sums column totals of wrong answers among the first k columns, q
            // sums column totals of correct answers from column k on, and pa sums the first k
            // column totals.
            p = 0;
            q = 0;
            pa = 0;
            //在小于 Si（包括Si）的情况下,每列的sum[n]的和
            for (j = 0; j < s[i][m]; j++) {
                if (s[i][j] == 0) {     //s[i][j]=0代表答错（错误→错误）
                    p += s[n][j];
                }
            }
            //在大于Si的情况下，每列的sum[n]的和
            for (j = s[i][m]; j < m; j++) {
                if (s[i][j] == 1) {     //s[i][j]=1代表答对（错误→正确）
                    q += s[n][j];
                }
            }

            for (j = 0; j < s[i][m]; j++) {
                pa += s[n][j];
            }

            // cp = (p − q) / (pa − k·t1/m), or 0 when p equals q or the denominator is 0. Example:
            // column totals [3,2,1], t1 = 6, m = 3 and row [0,1,1] give k = 2, p = 3, q = 1, pa =
            // 5, denominator 5 − 4 = 1, so cp = 2.
            if ((p - q) != 0 && (pa - (double) s[i][m] * t1 / m) != 0) {
                cp = (p - q) / (pa - (double) s[i][m] * t1 / m);
            } else {
                cp = 0;
            }

            // The region uses the model's own rate, not a value taken from the matrix.
            spStudents.add(new SP_Student().setStudentId(studentModels.get(i).getSequence_no()).setSpModel(buildStudentSpModel(cp, studentModels.get(i).getRate())));
            Logger.log("S-P  p0=" + p + "  p1=" + q + " pa=" + pa + " cs=" + cp + "\n");
        }


        //计算每个题目的A/B值
        double sa, cs;
        // Same formulas with rows and columns swapped: with k = s[n][j], p sums row totals of
        // wrong answers in the first k rows, q sums row totals of correct answers from row k on,
        // sa sums the first k row totals, and the denominator uses t1/n.
        for (j = 0; j < m; j++) {
            sa = 0;
            p = 0;
            q = 0;
            //在小于Si（包括Si）的情况下，每列的sum[m]的和
            for (i = 0; i < s[n][j]; i++) {
                if (s[i][j] == 0) {
                    p += s[i][m];
                }
            }
            //在大于Si的情况下，每列的sum[m]的和
            for (i = s[n][j]; i < n; i++) {
                if (s[i][j] == 1) {
                    q += s[i][m];
                }
            }

            for (i = 0; i < s[n][j]; i++) {
                sa += s[i][m];
            }

            if ((p - q) != 0 && (sa - (double) s[n][j] * t1 / n) != 0) {
                cs = (p - q) / (sa - (double) s[n][j] * t1 / n);
            } else {
                cs = 0;
            }

            spQuestions.add(new SP_Quesition().setQuestionId(questionModels.get(j).getUuid()).setSpModel(buildQuestionSpModel(cs, questionModels.get(j).getRate())));
            Logger.log("S-P  s0=" + p + "  s1=" + q + " sa=" + sa + " cp=" + cs + "\n");
        }
    }

    /**
     * 根据学生id查找Sp报告对象
     *
     * @param student_sequence_no 学生id
     * @return SP报告对象
     */
    public static SpModel findStudentSpModel(String student_sequence_no) {
        if (spStudents == null || spStudents.size() == 0) {
            return null;
        }
        // Returns the first match's model, or null before any computation or for an unknown id;
        // findQuestionSpModel does the same by question id.
        for (int i = 0; i < spStudents.size(); i++) {
            if (spStudents.get(i).getStudentId().equals(student_sequence_no)) {
                return spStudents.get(i).getSpModel();
            }
        }
        return null;
    }

    /**
     * 根据题目id查找Sp报告对象
     *
     * @param question_uuid 题目id
     * @return SP报告对象
     */
    public static SpModel findQuestionSpModel(String question_uuid) {
        if (spQuestions == null || spQuestions.size() == 0) {
            return null;
        }
        for (int i = 0; i < spQuestions.size(); i++) {
            if (spQuestions.get(i).getQuestionId().equals(question_uuid)) {
                return spQuestions.get(i).getSpModel();
            }
        }
        return null;
    }

    /**
     * 构建学生SP报告对象
     *
     * @param cp     Cp值
     * @param rate   正确率
     * @return SP报告对象
     */
    private static SpModel buildStudentSpModel(double cp, double rate) {
        SpModel model = new SpModel();
        String region;
        String spNote;
        // Rate picks the band (A at 0.75 or more, B at 0.5 or more, C at 0 or more), and cp of 0.5
        // or more adds the prime mark; a negative cp or rate falls to the last branch with an
        // empty region. Example: cp 0.6 with rate 0.8 gives A', cp 0.2 with rate 0.6 gives B, and
        // cp −0.1 gives "".
        if (cp >= 0.5F && rate >= 0.75) {//区域A
            region = "A'";
            spNote = "优秀，稳定性不足。需克服粗心大意。";
        } else if (cp >= 0 && rate >= 0.75) {
            region = "A";
            spNote = "优秀，稳定性高。可挑战更高难度。";
        } else if (cp >= 0.5F && rate >= 0.5F) {//区域B
            region = "B'";
            spNote = "良好，稳定性不足。需克服粗心大意。";
        } else if (cp >= 0 && rate >= 0.5F) {
            region = "B";
            spNote = "良好，稳定性高。需提高学习难度。";
        } else if (cp >= 0.5F && rate >= 0) {//区域C
            region = "C'";
            spNote = "有潜力，稳定性不足。需努力夯实基础。";
        } else if (cp >= 0 & rate >= 0) {
            region = "C";
            spNote = "有潜力，准备不足。需努力夯实基础。";
        } else {//不符合任何区域（数据错误）
            region = "";
            spNote = "有潜力，准备不足。需努力夯实基础。";
        }
        model.setRatio(CommUtils.roundScore(cp)).setRegion(region).setSpNote(spNote);
        return model;
    }

    /**
     * 构建题目SP报告对象
     *
     * @param cs    Cs值
     * @param rate  正确率
     * @return      SP报告对象
     */
    private static SpModel buildQuestionSpModel(double cs, double rate) {
        SpModel model = new SpModel();
        String region;
        String spNote;
        // Same layout as the student rules with bands at rate 0.7 and 0.3; for example cs 0.5 with
        // rate 0.4 gives B', and cs 0.1 with rate 0.2 gives C.
        if (cs >= 0.5F && rate >= 0.7) {//区域A
            region = "A'";
            spNote = "易答异质试题";
        } else if (cs >= 0 && rate >= 0.7) {
            region = "A";
            spNote = "易答试题";
        } else if (cs >= 0.5F && rate >= 0.3) {//区域B
            region = "B'";
            spNote = "中等难度易错试题";
        } else if (cs >= 0 && rate >= 0.3) {
            region = "B";
            spNote = "中等难度试题";
        } else if (cs >= 0.5F && rate >= 0) {//区域C
            region = "C'";
            spNote = "高难度异质试题";
        } else if (cs >= 0 & rate >= 0) {
            region = "C";
            spNote = "高难度试题";
        } else {
            region = "";
            spNote = "高难度试题";
        }
        model.setRatio(CommUtils.roundScore(cs)).setRegion(region).setSpNote(spNote);
        return model;
    }

    /**
     * 获取题目的Sp描述
     *
     * @param region  题目所在区域
     * @return        Sp描述
     */
    public static String getQuestionSpNote(String region) {
        String spNote;
        // Gives the same note buildQuestionSpModel assigns to each label; any other label, the
        // empty one included, gets the C note, and a null region throws NullPointerException from
        // the string switch.
        switch (region) {
            case "A'"://区域A
                spNote = "易答异质试题";
                break;
            case "A":
                spNote = "易答试题";
                break;
            case "B'"://区域B
                spNote = "中等难度易错试题";
                break;
            case "B":
                spNote = "中等难度试题";
                break;
            case "C'"://区域C
                spNote = "高难度异质试题";
                break;
            case "C":
                spNote = "高难度试题";
                break;
            default:
                spNote = "高难度试题";
                break;
        }
        return spNote;
    }

    /**
     * 获取题目的SP区域类型
     *
     * @param region  题目所在区域
     * @return        区域类型1,2,3,4,5,6
     */
    public static int getQuestionSpLevel(String region) {
        int type;
        // Numbers the regions 1 to 6 in the order A', A, B', B, C', C; unknown labels map to 6
        // like C, and a null region throws.
        switch (region) {
            case "A'"://区域A（易答异质）-1
                type = 1;
                break;
            case "A":   //易答试题-2
                type = 2;
                break;
            case "B'":  //区域B（中等难度易错）-3
                type = 3;
                break;
            case "B":   //中等难度试题-4
                type = 4;
                break;
            case "C'": //区域C（高难度异质）-5
                type = 5;
                break;
            case "C":   //高难度试题-6
                type = 6;
                break;
            default:    //高难度试题-6
                type = 6;
                break;
        }
        return type;
    }

    /**
     * 题目按答对数降序排列
     *
     * @param models  question列表
     * @return        排序好的question列表
     */
    private static List<QModel> sortQuestionsByRight(List<QModel> models) {
        // Sorts the passed list in place and returns that same list; Collections.sort is stable,
        // so questions with equal counts keep their previous order.
        Collections.sort(models, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                QModel s1 = (QModel) o1;
                QModel s2 = (QModel) o2;
                return compareByRight(s1, s2);
            }

            public int compareByRight(QModel s1, QModel s2) {
                Long lec1 = s1.getRightnNum();
                Long lec2 = s2.getRightnNum();
                // Larger count first: −1 when the first is greater, 0 when equal, 1 otherwise, so
                // counts 5, 2, 5 sort to 5, 5, 2.
                return lec1 > lec2 ?
                        -1 : (lec1.longValue() == lec2.longValue() ? 0 : 1);
            }
        });
        return models;
    }

    /**
     * 学生按答对数降序排列
     *
     * @param models  student列表
     * @return        排序好的student列表
     */
    private static List<SModel> sortStudentsByRight(List<SModel> models) {
        Collections.sort(models, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SModel s1 = (SModel) o1;
                SModel s2 = (SModel) o2;
                return compareByRight(s1, s2);
            }

            public int compareByRight(SModel s1, SModel s2) {
                Long lec1 = s1.getRightNum();
                Long lec2 = s2.getRightNum();
                return lec1 > lec2 ?
                        -1 : (lec1.longValue() == lec2.longValue() ? 0 : 1);
            }
        });
        return models;
    }


    /**
     * Pairs a student sequence number with its SP result; setters return this so computeSpResults
     * builds each entry in one chained expression.
     */
    static class SP_Student {
        private String studentId;
        private SpModel spModel;

        public String getStudentId() {
            return studentId;
        }

        public SP_Student setStudentId(String studentId) {
            this.studentId = studentId;
            return this;
        }

        public SpModel getSpModel() {
            return spModel;
        }

        public SP_Student setSpModel(SpModel spModel) {
            this.spModel = spModel;
            return this;
        }
    }

    static class SP_Quesition {
        private String questionId;
        private SpModel spModel;

        public SpModel getSpModel() {
            return spModel;
        }

        public SP_Quesition setSpModel(SpModel spModel) {
            this.spModel = spModel;
            return this;
        }

        public String getQuestionId() {
            return questionId;
        }

        public SP_Quesition setQuestionId(String questionId) {
            this.questionId = questionId;
            return this;
        }
    }
}
