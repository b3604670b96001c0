/*
 * Works out counts, names and scores from answer record lists passed into each call, keyed by
 * question uuid and student id and filtered on each record's right flag: 1 counts as correct, 0 as
 * wrong, and some methods leave out 2 and 3. The class keeps no data of its own. getInstance hands
 * out one shared instance, created lazily with double-checked locking on a volatile field.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;

import org.jsoup.helper.StringUtil;

/**
 * SP报告辅助类
 */

public class SpAnalysisHelper {
    private volatile static SpAnalysisHelper instance = null;

    private SpAnalysisHelper() {
    }

    public static SpAnalysisHelper getInstance() {
        if (instance == null) {
            synchronized (SpAnalysisHelper.class) {
                if (instance == null) {
                    instance = new SpAnalysisHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 统计对于题目的正误人数
     *
     * @param uuid  题号
     * @return 正误人数
     */
    public int[] countQuestionResults(List<AnswerDbModel> records, String uuid) {
        int[] record = {0, 0};//答对人数-0, 答错人数-1
        if (records == null || records.size() == 0) {
            return record;
        }
        // Records for the question with flag 2 are skipped; 1 counts as correct and every other
        // flag, 3 included, as wrong. Example: flags 1, 0, 2, 3 give {1, 2}.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getUuid().equals(uuid) && records.get(i).getRight() != 2) {
                if (records.get(i).getRight() == 1) {   //答对
                    record[0] += 1;
                } else {                                //答错
                    record[1] += 1;
                }
            }
        }
        return record;
    }

    /**
     * 统计对于题目的正误人数
     *
     * @param records  答题记录列表
     * @param uuid     题号
     * @return 正误人数
     */
    public int[] countQuestionAnswers(List<AnswerDbModel> records, String uuid) {
        int[] record = {0, 0};//答对人数-0, 答错人数-1
        if (records == null || records.size() == 0) {
            return record;
        }
        // Unlike countQuestionResults, only flags 1 and 0 are counted, so flags 1, 0, 2, 3 give
        // {1, 1}.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getUuid().equals(uuid)) {
                if (records.get(i).getRight() == 1) {   //答对
                    record[0] += 1;
                } else if (records.get(i).getRight() == 0) {                                //答错
                    record[1] += 1;
                }
            }
        }
        return record;
    }

    /**
     * 统计答题记录列表中该学生答对题数和总题数
     *
     * @param student_sequence_no  学生id
     * @param isExcludeUnReadAccount  是否不包含未标记的题目数（true-统计结果中不包含未批改的题目，false-包含未批改的题目）
     * @return int[]
     */
    public int[] countStudentAnswers(List<AnswerDbModel> records,String student_sequence_no, boolean isExcludeUnReadAccount) {
        int[] record = {0, 0};//答对题目数-0，总题目数-1
        if (records == null || records.size() == 0) {
            return record;
        }
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getStudent_id().equals(student_sequence_no)) {
                if (records.get(i).getRight() == 1) { //答对
                    record[0] += 1;
                }
                // Index 0 counts flag 1 in both modes; index 1 counts all of the student's
                // records, or all but flag 2 when excluding. Example: flags 1, 2, 0 give {1, 2}
                // when excluding and {1, 3} otherwise.
                if (isExcludeUnReadAccount) {
                    if (records.get(i).getRight() != 2) {
                        record[1] += 1;
                    }
                } else {
                    record[1] += 1;
                }
            }
        }
        return record;
    }

    /**
     * 统计答题记录列表中该学生答对题数和总题数（不包含全部未做答和半对的情况）
     *
     * @param records              答题记录列表
     * @param student_sequence_no  学生id
     * @return int[]
     */
    public int[] countStudentValidAnswers(List<AnswerDbModel> records,String student_sequence_no) {
        int[] record2 = {0, 0};//答对题目数-0，总题目数-1
        if (records == null || records.size() == 0) {
            return record2;
        }
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getStudent_id().equals(student_sequence_no)) {
                // Records with flag 2 or 3 count toward neither value, so flags 1, 3, 0 give {1,
                // 2}.
                if (records.get(i).getRight() != 3 && records.get(i).getRight() != 2) {
                    if (records.get(i).getRight() == 1) {
                        record2[0] += 1;
                    }
                    record2[1] += 1;
                }
            }
        }
        return record2;
    }

    /**
     * 某题做错的学生名单
     *
     * @param students  学生列表
     * @param records        答题记录列表
     * @param uuid      题目id
     * @return 做错的学生名单
     */
    public String getWrongStudentNames(List<StudentDbModel> students,List<AnswerDbModel> records, String uuid) {
        if (records == null || records.size() == 0) {
            return "";
        }
        List<String> students_names = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getUuid().equals(uuid)) {
                // Only flag 0 counts as wrong here. Names are added in record order, a student
                // with two matching records appears twice, and ids without a name are dropped
                // before the join with 、.
                if (records.get(i).getRight() == 0) {
                    String student_name = findStudentName(students,records.get(i).getStudent_id());   //根据ID获得学生名
                    if (!TextUtils.isEmpty(student_name)) {
                        students_names.add(student_name);
                    }
                }
            }
        }
        return students_names.isEmpty() ? "" : StringUtil.join(students_names, "、");
    }

    /**
     * 根据id获得学生名
     *
     * @param student_sequence_no 学生id
     * @return 学生名，未找到时为空串
     */
    public String findStudentName(List<StudentDbModel> dbModels,String student_sequence_no) {
        if(dbModels!=null&&!dbModels.isEmpty()){
            for (StudentDbModel model:dbModels){
                // equals is called on the passed id, so it must not be null; the first student
                // with that id wins.
                if(student_sequence_no.equals(model.getStudent_id())){
                    return  model.getName();
                }
            }
        }
        return "";
    }


    /**
     * 计算某个学生的总分
     *
     * @param records             答题记录列表
     * @param student_sequence_no 学生id
     * @return 总分，没有有效分数时为空串
     */
    public String sumStudentScore(List<AnswerDbModel> records, String student_sequence_no) {
        if (records == null || records.size() == 0) {
            return "";
        }
        double score = 0;
        boolean isSuccess = false;
        for (int i = 0; i < records.size(); i++) {
            // Only records not flagged 2 that have a non-empty score are counted, and a score
            // Double.parseDouble cannot read throws NumberFormatException out of this method.
            // Example: scores "2.5" and "3" give "5.5".
            if (records.get(i).getStudent_id().equals(student_sequence_no) && records.get(i).getRight() != 2) {
                if (!TextUtils.isEmpty(records.get(i).getScore())) {
                    score = score + Double.parseDouble(records.get(i).getScore());
                    isSuccess = true;
                }
            }
        }
        if (!isSuccess) {
            return "";
        }
        return String.valueOf(score);
    }

    /**
     * 平均分
     *
     * @param records 答题记录列表
     * @return 平均分，无法计算时为空串
     */
    public String averageScore(List<AnswerDbModel> records) {
        List<String> student_id = new ArrayList<>();
        double score = 0;
        if (records == null || records.size() == 0) {
            return "";
        }
        for (int i = 0; i < records.size(); i++) {
            // The total over every scored record is divided by the number of distinct students who
            // had one, giving a per-student average: A with 3 and 4 plus B with 5 give 12 / 2 = 6
            // before CommUtils.roundRate. Parsing happens in this loop, outside the try below.
            if (!TextUtils.isEmpty(records.get(i).getScore()) && records.get(i).getRight() != 2) {
                score = score + Double.parseDouble(records.get(i).getScore());
                if (!student_id.contains(records.get(i).getStudent_id())) {
                    student_id.add(records.get(i).getStudent_id());
                }
            }
        }
        try {
            return student_id.size() == 0 ? "" : String.valueOf(CommUtils.roundRate(score / student_id.size()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 对于某个题目的平均分
     *
     * @param records       答题记录列表
     * @param question_uuid 题目id
     * @return 平均分，无法计算时为空串
     */
    public String averageQuestionScore(List<AnswerDbModel> records, String question_uuid) {
        if (records == null || records.size() == 0) {
            return "";
        }
        double score = 0;
        int num = 0;
        // num counts the records that added to the sum, so the result is the mean score per scored
        // answer to this question, rounded with CommUtils.roundScore.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getUuid().equals(question_uuid) && !TextUtils.isEmpty(records.get(i).getScore()) && records.get(i).getRight() != 2) {
                score = score + Double.parseDouble(records.get(i).getScore());
                num++;
            }
        }
        try {
            return String.valueOf(CommUtils.roundScore(score / num));
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 根据学生id和题号获取其答题记录
     *
     * @param student_id    学生id
     * @return 答题记录
     */
    public AnswerDbModel findAnswerByStudent(List<AnswerDbModel> answerDbModels,String uuid, String student_id) {
        // The list is iterated with no null check, so a null list throws; returns the first record
        // matching both ids, or null.
        for (AnswerDbModel model : answerDbModels) {
            if (model.getStudent_id().equals(student_id) && model.getUuid().equals(uuid)) {
                return model;
            }
        }
        return null;
    }
}
