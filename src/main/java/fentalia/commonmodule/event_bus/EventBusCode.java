/*
 * Holds the int codes that tag EventBus events, grouped by feature in ranges that start at 1001,
 * 1010, 1030, 1040, 1050, 1070, 1090 and 1100. Many constants are defined as another constant, so
 * the names used by sender and receiver compare equal. Aliased names cannot both be case labels in
 * one switch, because duplicate case constants do not compile. The single instance carries no
 * state; all codes are static constants.
 */
package fentalia.commonmodule.event_bus;

/**
 * EventBus 事件码。
 * 300-350 与 403 由各处直接以数字发送/判断（上传进度、批改、投屏等），这里的命名事件码从 1001 起，不与之重复。
 * 同一事件在发送方与接收方名字不同的，取相同的值。
 */
public class EventBusCode {

    /**
     * The instance has no fields, so the codes can be read without it.
     */
    private static final EventBusCode instance = new EventBusCode();

    public static EventBusCode getInstance() {
        return instance;
    }

    // 登录、科目、页面
    public static final int REFRESH_LOGIN = 1001;
    public static final int RELOAD_DATA = 1002;
    public static final int refreshPage = 1003;
    public static final int courseChanged = 1004;//切换科目
    public static final int classError = 1005;//大屏异常断开（type, errorMsg）
    public static final int NETWORK_CHANGED = 1006;
    /**
     * wifiChanged equals NETWORK_CHANGED (1006), so a subscriber testing either name gets the same
     * event.
     */
    public static final int wifiChanged = NETWORK_CHANGED;
    public static final int refreshClassCode = 1007;
    public static final int CLOSE_ACTIVITY = 1008;

    // 课堂工具
    public static final int answerListSaved = 1010;
    public static final int screenShareStopped = 1011;
    public static final int presentationClosed = 1012;
    public static final int screenOpChanged = 1013;
    public static final int overtimeRemind = 1014;
    public static final int overtimeCancel = 1015;
    public static final int REFRESH_STUDENT_LIST = 1016;
    public static final int STUDENT_SHOW_START = 1017;
    public static final int STUDENT_SHOW_STOP = 1018;
    public static final int standaloneStudentsChanged = 1019;//单机版学生列表已修改
    public static final int groupsChanged = 1020;//分组

    // 抢答
    public static final int rushAnswerStart = 1030;
    /**
     * Names are paired here: start and started are 1030, prepareFinish and reply are 1031, finish
     * and remove are 1032. Only rushAnswerEnded (1033) stands alone.
     */
    public static final int rushAnswerStarted = rushAnswerStart;
    public static final int rushAnswerPrepareFinish = 1031;
    public static final int rushAnswerReply = rushAnswerPrepareFinish;
    public static final int rushAnswerFinish = 1032;
    public static final int rushAnswerRemove = rushAnswerFinish;
    public static final int rushAnswerEnded = 1033;

    // 分享
    public static final int shareStudentsCode = 1040;//分享给选中的学生（教学模块）
    /**
     * shareToStudents and shareToClass both equal 1040, so receivers cannot tell them apart by
     * code. shareKidsSelected shares 1041.
     */
    public static final int shareToStudents = shareStudentsCode;
    public static final int shareToClass = shareStudentsCode;
    public static final int shareStudentsOtherCode = 1041;//分享给选中的学生（课堂助手）
    public static final int shareKidsSelected = shareStudentsOtherCode;

    // 资源、文件
    public static final int refreshResource = 1050;
    public static final int refreshResourceIndex = 1051;
    public static final int deleteCourseware = 1052;
    public static final int deleteExercise = 1053;
    public static final int deleteQuestion = 1054;
    public static final int loadDraft = 1055;
    /**
     * Aliases in this block: 1055 for draft load and edit, 1056 for resource and PDF selection,
     * three names for 1057, CHANGE_FILE for 1058 and CLOSE_PAGE for 1059.
     */
    public static final int editDraft = loadDraft;
    public static final int selectResourceCode = 1056;
    public static final int selectPdf = selectResourceCode;
    public static final int wordImageListCode = 1057;
    public static final int receiveWordImages = wordImageListCode;
    public static final int showWordImages = wordImageListCode;
    public static final int pageChangeCode = 1058;//切换文件（filePath, fileIndex）
    public static final int CHANGE_FILE = pageChangeCode;
    public static final int displayCloseCode = 1059;//退出展示
    public static final int CLOSE_PAGE = displayCloseCode;

    // 答题、讲评
    public static final int questionsSent = 1070;
    /**
     * Seven values in this block have two names each: 1070, 1071, 1072, 1073, 1076, 1078 and 1079.
     */
    public static final int ANSWER_START = questionsSent;
    public static final int backFromDaTi = 1071;
    public static final int SHOW_ANSWER = backFromDaTi;
    public static final int lookCode = 1072;
    public static final int SHOW_DATI = lookCode;
    public static final int finishCode = 1073;
    public static final int RESET_DATI = finishCode;
    public static final int reportCode = 1074;
    public static final int REPORT_TOU_PING = 1075;
    public static final int SELECT_CLOUD_CLASS = 1076;
    public static final int eventClassSelected = SELECT_CLOUD_CLASS;
    public static final int BACK_TO_CLOUD_LIST = 1077;
    public static final int eventClassCleared = 1078;
    public static final int eventCodeResetClassSelect = eventClassCleared;
    public static final int eventCancelAnswer = 1079;
    public static final int eventCodeStopCommit = eventCancelAnswer;
    public static final int eventCodeAnalysisReady = 1080;
    public static final int eventCodeAnswerEnd = 1081;
    /**
     * 1083 is declared before 1082; only the values matter, not the order of declaration.
     */
    public static final int correctionFinished = 1083;//单题批改结束
    public static final int audioAnswerExited = 1082;//退出语音作答

    // 学情分析列表
    public static final int eventSlotC = 1090;
    public static final int analysisListChanged = 1091;
    public static final int analysisDeleted = 1092;
    public static final int reportProjectionClosed = 1093;
    public static final int eventSlotL = 1094;
    public static final int eventSlotM = 1095;
    public static final int eventSlotN = 1096;
    public static final int eventSlotO = 1097;

    // 录播、互动设备
    public static final int conferenceCreated = 1100;
    public static final int lessonFinished = 1101;
    public static final int endInteraction = 1102;
    public static final int runningLessonChosen = 1103;
}
