/*
 * Builds cache keys, identifiers and database file names by joining values with "_" or "-". Grade
 * values first pass through normalizeGrade, which folds 21–29 onto 1–9. Since normalizeGrade uses
 * Integer.parseInt, any grade-like string that is not an integer throws NumberFormatException from
 * every builder that takes one.
 */
package fentalia.commonmodule.Utils;

public class IDGenerateUtils {

    /**
     * E.g. grade "23", subject 2 gives "teaching/resource/course_standard_tree_3_2".
     */
    public static String courseStandardTreeKey(String grade, int subject) {
        return  "teaching/resource/course_standard_tree_" + normalizeGrade(grade) + "_" + subject;
    }

    public static String bookListKey(String grade) {
        return "teaching/resource/book_list_" + normalizeGrade(grade);
    }
    /**
     * 生成数据库名字
     */
    public static String databaseFileName(String userId, String dateName) {
        Logger.log("init database name = " + userId + " : " + dateName);
        // Joined with no separator: userId "42" and dateName "abc" give "42abc.db".
        return userId + dateName + ".db";
    }
    /**
     * 生成习题库 ServerID 的缓存 key
     */
    public static String xiTiKuServerId(int grade, int gradeKind, int subject_id, int chapter_id, int lv1_id) {
        // E.g. (25, 1, 3, 10, 7) gives "5-1-3-10-7", returned as "question/list_5-1-3-10-7".
        String str = normalizeGrade(String.valueOf(grade)) + "-" + gradeKind+"-" + subject_id + "-" + chapter_id + "-" + lv1_id;
        Logger.log("generateXiTiKuServerID:"+str);
        return "question/list_" + str;
    }
    /**
     * 生成习题库 ServerID
     */
    public static String xiTiKuServerIdBody(int grade, int gradeKind, int subject_id, int chapter_id, int lv1_id) {
        // Same string as xiTiKuServerId, but without the "question/list_" prefix.
        String str = normalizeGrade(String.valueOf(grade)) + "-"+ gradeKind+"-" + subject_id + "-" + chapter_id + "-" + lv1_id;
        Logger.log("generateXiTiKuServerID:"+str);
        return str;
    }

    /**
     * 生成习题库底部附加信息
     */
    public static String xiTiKuBottomExtra(int grade, int gradeKind, int subject_id, int chapter_id, int lv1_id) {
        String str = normalizeGrade(String.valueOf(grade)) + "-"+ gradeKind+"-" + subject_id + "-" + chapter_id + "-" + lv1_id;
        Logger.log("generateXiTiKuBottomExtra:"+str);
        return str;
    }

    public static String gradeSectionKey(int grade) {
        // No separator before the grade: 22 gives "question/grade_section2".
        return "question/grade_section" + normalizeGrade(String.valueOf(grade));
    }


    // 规范化年级（21-29 映射到 1-9）
    public static int normalizeGrade(String grade) {
        int gradeValue = Integer.parseInt(grade);
        // 21 maps to 1 and 29 to 9; 5 or 30 come back unchanged.
        if (gradeValue >= 21 && gradeValue <= 29) {
            return gradeValue - 20;
        }
        return gradeValue;
    }

    // 将年级转换为字符串
    public static String normalizedGradeString(int grade) {
        // Calls the static String.valueOf through an instance; 24 gives "4".
        return "".valueOf(normalizeGrade(String.valueOf(grade)));
    }

    public static String specialListKey(String subject, int grade) {
        // Here the subject string goes through normalizeGrade, so it must parse as an int, while
        // grade is appended as given.
        return  "guiding/special_list_" + normalizeGrade(subject) + "_" + grade;
    }

    public static String joinKeyWithSuffix(int kid, int grade, int type, int gradeKind, String subject) {
        // E.g. (7, 23, 1, 2, "math") gives "7_3_1_2_math".
        return kid + "_" + normalizedGradeString(grade) + "_" + type + "_" + gradeKind + "_" + subject;
    }

    /**
     * 讲解练习资源的主键：班级_课程_练习id
     */
    public static String generatePriKey(int classId, int courseId, int exerciseId) {
        // courseId is normalized like a grade: (3, 22, 9) gives "3_2_9".
        return classId + "_" + normalizedGradeString(courseId) + "_" + exerciseId;
    }

    /**
     * 形成班级,年级量的三元素的组合id
     * 21 - 29 均规范为 1 - 9
     */
    public static String buildGradeIdTriple(int gradeKind, int grade, int classId) {
        // Digits are concatenated without separators: (1, 23, 5) gives "135".
        return gradeKind + normalizedGradeString(grade) + classId;

    }

    public static String buildSubjectKey4(int kid, String grade, int type, int gradeKind) {
        // The buildSubjectKey variants below share the kid_grade prefix and differ only in the
        // trailing fields.
        return kid + "_" + normalizeGrade(grade) + "_" + type + "_" + gradeKind;
    }

    public static String buildSubjectKey6(int kid, String grade, int time, int heart_id, int pageNo, int pageSize) {
        return kid + "_" + normalizeGrade(grade) + "_" + time + "_" + heart_id + "_" + pageNo + "_" + pageSize;
    }

    public static String buildSubjectKey5(int kid, String grade, int time, int heart_id, int times) {
        return kid + "_" + normalizeGrade(grade) + "_" + time + "_" + heart_id + "_" + times;
    }

    public static String buildSubjectKey5Alt(int kid, String grade, int time, int heart_id, int noshow) {
        return kid + "_" + normalizeGrade(grade) + "_" + time + "_" + heart_id + "_" + noshow;
    }

    public static String buildSubjectKeyWithSuffix(int kid, String grade, int time, int heart_id, String state) {
        return kid + "_" + normalizeGrade(grade) + "_" + time + "_" + heart_id + "_" + state;
    }

}
