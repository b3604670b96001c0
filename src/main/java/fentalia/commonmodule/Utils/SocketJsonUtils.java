/*
 * Builds the JSON messages of a classroom session and sends each one through the OkSocketHelper
 * singleton, tagged with a two-character channel code. A few methods only return the JSON string
 * to their caller. Many messages share one envelope: {"cmd": n, "data": {...}}. The static
 * className and classId are shared state. They must be set through their setters before
 * buildLoginJson, buildOnlineStudentJson or queryStudentJson run, because those methods read them
 * directly. Most send methods catch every exception and print the stack trace, so a failure drops
 * the message silently. Several send methods also update flags on ClassHelperUtils after sending.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.common.SocketCommd;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.RushAnswerModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 封装类
 */
public class SocketJsonUtils {

    /**
     * Read by buildLoginJson as ClassName. It stays null until setClassName is called, and
     * JSONObject.put with a null value removes the key, so the login message then has no ClassName
     * at all.
     */
    public static String className;
    /**
     * Defaults to 0. It is the ClassId of the login message and of every entry that
     * buildOnlineStudentJson writes. It is also the filter that queryStudentJson applies to the
     * student table.
     */
    public static int classId;

    public static String getClassName() {
        return className;
    }

    public static void setClassName(String className) {
        SocketJsonUtils.className = className;
    }

    public static int getClassId() {
        return classId;
    }

    public static void setClassId(int classId) {
        SocketJsonUtils.classId = classId;
    }

    /**
     * On a freshly created JSONObject, accumulate stores the value just as put would, so "data" is
     * one object and not an array. The same holds for every accumulate call below.
     */
    public static void sendRoomMain(int cmd, String centerId, boolean isMain) {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            JSONObject args = new JSONObject();
            args.put("roomId", centerId);
            args.put("isMain", isMain);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("80", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same envelope and channel as sendRoomMain, but cmd is fixed at 5 and the flag is
     * sent under isAttendClass.
     */
    public static void sendAttendClass(String centerId, boolean isAttend) {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", 5);
            JSONObject args = new JSONObject();
            args.put("roomId", centerId);
            args.put("isAttendClass", isAttend);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("80", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the login payload from the logged-in account, the chosen course, the current region
     * and the static class fields, and returns it as a string without sending it. A JSONException
     * goes to the caller.
     */
    public static String buildLoginJson(Context context) throws JSONException {
        JSONObject loginJson = new JSONObject();
        // The getters are chained, so if any lookup here returns null, a NullPointerException
        // leaves this method uncaught.
        loginJson.put("Name", UserInfoUtils.getInstance().getUserInfoModel(context).getName());
        loginJson.put("Type", "T");
        loginJson.put("Kid", UserInfoUtils.getInstance().getLoginedAccount(context).getKid());
        loginJson.put("ClassName", className);
        loginJson.put("ClassId", classId);
        loginJson.put("SchoolCode", UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code());
        loginJson.put("SchoolName", UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_name());
        loginJson.put("RegionId", RegionInfo.getInstance().getCurrentRegion(context).getRegion_id());
        // The timestamp is wall-clock milliseconds taken at build time, so two calls yield
        // different strings.
        loginJson.put("Timestamp", System.currentTimeMillis());
        // When BaseApplication.isSingleLogin is set, activation is reported as true and the region
        // is not checked.
        if (BaseApplication.isSingleLogin) {
            loginJson.put("isActivation", true);
        } else {
            loginJson.put("isActivation", RegionInfo.getInstance().isRegionActivated(context));
        }
        loginJson.put("Subject",
                UserInfoUtils.getInstance().getChoiceCourse(context).getCourse_name());
        Logger.log("doLoginJson = " + loginJson.toString());
        return loginJson.toString();
    }

    /**
     * 生成发送的在线学生数组
     */
    public static String buildOnlineStudentJson() throws JSONException {
        // Builds a cmd 1 envelope that lists the students currently online, and logs and returns
        // it without sending. An empty list yields {"cmd":1,"data":{"Students":[]}}.
        List<StudentDbModel> studentLists = StudentOnLineUtils.getInstance().getCurrentStudents();

        JSONObject studentJson = new JSONObject();
        JSONArray sArray = new JSONArray();
        for (int i = 0; i < studentLists.size(); i++) {
            JSONObject sObj = new JSONObject();
            sObj.put("Name", studentLists.get(i).getName());
            sObj.put("Kid", studentLists.get(i).getKid());
            // Device type 4 puts the serial under the key Wacom_SN, taken from getWacom_sn. Every
            // other type uses SN from getDevice_sn, so each entry carries exactly one of the two
            // keys.
            if (ClassHelperUtils.getInstance().getDeviceType() == 4) {
                sObj.put("Wacom_SN", studentLists.get(i).getWacom_sn());
            } else {
                sObj.put("SN", studentLists.get(i).getDevice_sn());
            }
            sObj.put("SNumber", studentLists.get(i).getSequence_no());
            // Every entry gets the static classId, not the student's own class id, unlike
            // buildStudentJson.
            sObj.put("ClassId", classId);
            sArray.put(sObj);
        }
        studentJson.put("Students", sArray);
        JSONObject rootObj = new JSONObject();
        rootObj.put("cmd", 1);
        rootObj.accumulate("data", studentJson);
        String s = rootObj.toString();
        Logger.log("studentListJson = " + s);
        return s;
    }

    /**
     * Loads the students of the current classId from the local database and encodes them through
     * buildInitialStudentJson. It returns an empty string instead of throwing, so callers must
     * check for that.
     */
    public static String queryStudentJson() {
        String studentJson = "";
        try {
            // There are two where clauses, and the builder applies both: class_id must equal the
            // static classId, and Kid must differ from the empty string.
            List<StudentDbModel> students = DbUtil.getStudentDbService().queryBuilder()
                    .where(StudentDbModelDao.Properties.Class_id.eq(classId))
                    .where(StudentDbModelDao.Properties.Kid.notEq(""))
                    .build().list();
            studentJson = buildInitialStudentJson(students);
        } catch (Exception e) {
            e.printStackTrace();
            studentJson = "";
        }
        return studentJson;
    }

    /**
     * 生成发送的班级学生数组
     */
    public static String buildStudentJson(List<StudentDbModel> studentLists) throws JSONException {
        // Encodes the given students into a cmd 3 envelope and returns it unsent. ClassId comes
        // from each student's own record. An empty list gives an empty Students array.
        JSONObject studentJson = new JSONObject();
        JSONArray sArray = new JSONArray();
        //遍历数据源studentLists 数组,添加到student数组中
        for (int i = 0; i < studentLists.size(); i++) {
            JSONObject sObj = new JSONObject();
            sObj.put("Name", studentLists.get(i).getName());
            sObj.put("SNumber", studentLists.get(i).getSequence_no());
            sObj.put("Kid", studentLists.get(i).getKid());
            sObj.put("SN", studentLists.get(i).getDevice_sn());
            sObj.put("ClassId", studentLists.get(i).getClass_id());
            sArray.put(sObj);
        }
        studentJson.put("Students", sArray);
        JSONObject rootObj = new JSONObject();
        rootObj.put("cmd", 3);
        rootObj.accumulate("data", studentJson);
        return rootObj.toString();
    }

    /**
     * 生成初始发送的班级学生数组
     */
    public static String buildInitialStudentJson(List<StudentDbModel> studentLists) throws JSONException {
        // Produces the same per-student entries and cmd 3 envelope as buildStudentJson. The only
        // difference is an extra IsInitial true beside the array, so the receiver can tell the
        // first full list from later updates.
        JSONObject studentJson = new JSONObject();
        JSONArray sArray = new JSONArray();
        //遍历数据源studentLists 数组,添加到student数组中
        for (int i = 0; i < studentLists.size(); i++) {
            JSONObject sObj = new JSONObject();
            sObj.put("Name", studentLists.get(i).getName());
            sObj.put("SNumber", studentLists.get(i).getSequence_no());
            sObj.put("Kid", studentLists.get(i).getKid());
            sObj.put("SN", studentLists.get(i).getDevice_sn());
            sObj.put("ClassId", studentLists.get(i).getClass_id());
            sArray.put(sObj);
        }
        studentJson.put("Students", sArray);
        studentJson.put("IsInitial", true);
        JSONObject rootObj = new JSONObject();
        rootObj.put("cmd", 3);
        rootObj.accumulate("data", studentJson);
        return rootObj.toString();
    }

    /**
     * 重置状态值
     */
    public static String buildResetJson() throws JSONException {
        // Returns the fixed string {"Type":0} for the caller to send. Nothing is sent here.
        JSONObject rectJson = new JSONObject();
        rectJson.put("Type", 0);
        return rectJson.toString();
    }

    /**
     * Unlike most senders, this declares JSONException instead of catching it, so the caller
     * handles a failed build.
     */
    public static void sendFileName(String filePath) throws JSONException {
        JSONObject fileJson = new JSONObject();
        fileJson.put("FileName", filePath);
        OkSocketHelper.getInstance().sendMessage("09", fileJson.toString());
    }

    /**
     * The page is sent one higher than given, so pageCount 0 goes out as number 1 and pageCount 4
     * as 5. The string is logged before it is sent on channel "24".
     */
    public static void sendPptPage(String filePath, int ppt_flag, int pageCount) throws JSONException {
        JSONObject pptJson = new JSONObject();
        pptJson.put("Flag", ppt_flag);
        pptJson.put("FileName", filePath);
        pptJson.put("number", pageCount + 1);
        Logger.log("pptCommd = " + pptJson.toString());
        OkSocketHelper.getInstance().sendMessage("24", pptJson.toString());
    }

    /**
     * Word 和 PDF 发送 cmd 指令给学生端
     */
    public static void sendWordAndPdfCmd(String fileName, int cmd, String filePath) throws JSONException {
        // The name is the part after the last "/". For "/docs/a/b.pdf" that is "b.pdf". A path
        // without "/" gives lastIndexOf -1, then index 0, so the whole string is used. A null
        // filePath throws NullPointerException to the caller, because only JSONException is
        // declared.
        JSONObject wordPdfJson = new JSONObject();
        wordPdfJson.put("name", filePath.substring(filePath.lastIndexOf("/") + 1));
        wordPdfJson.put("cmd", cmd);
        wordPdfJson.put("types", 1);
        wordPdfJson.put("fileName", fileName);
        Logger.log("wordAndPdfCommd = " + wordPdfJson.toString());
        OkSocketHelper.getInstance().sendMessage("15", wordPdfJson.toString());
    }

    /**
     * 发送开启或关闭教学模式
     */
    public static void sendFlagFile(int oper_flag, String room) {
        // The room string travels under the key FileName, next to the operation flag, on channel
        // "21".
        try {
            JSONObject flagJson = new JSONObject();
            flagJson.put("Flag", oper_flag);
            flagJson.put("FileName", room);
            OkSocketHelper.getInstance().sendMessage("21", flagJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把文件夹路径发送给学生端
     */
    public static void sendFilePath(String filePath) throws JSONException {
        // Sends only the folder path on channel "58". A JSONException goes to the caller.
        JSONObject folderJson = new JSONObject();
        folderJson.put("FilePath", filePath);
        OkSocketHelper.getInstance().sendMessage("58", folderJson.toString());
    }

    /**
     * 切换 ppt、word、pdf 文件
     */
    public static void sendTypeCmd(String type) {
        // Sends only the type string on channel "42", the same channel that sendTypeWithForm uses.
        try {
            JSONObject styleJson = new JSONObject();
            styleJson.put("Type", type);
            OkSocketHelper.getInstance().sendMessage("42", styleJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendTypeWithForm(String type, boolean isCloudForm, String classKey) {
        try {
            JSONObject styleJson = new JSONObject();
            styleJson.put("Type", type);
            // FormType and ClassKey are added only after a cloud room has been joined. FormType is
            // 2 for a cloud form and 1 otherwise. Outside a cloud room only Type is sent.
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                styleJson.put("FormType", isCloudForm ? 2 : 1);
                styleJson.put("ClassKey", classKey);
            }
            OkSocketHelper.getInstance().sendMessage("42", styleJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送答案分析模式下的xml文件
     */
    public static void sendAnswerTask(String title, int classType, int classId, String classUuId,
                                      String analysis_json, String className, String analysis_title, boolean isEffective, int module_id) {
        // Records a tracking event first. Its last argument differs between scored and unscored
        // mode. The event is recorded even if building or sending the task later fails.
        if (isEffective) {
            BaiduEventUtils.sendEventWithMode(BaseApplication.getInstance().getApplicationContext(), "K21",
                    "\u4e0b\u53d1\u7b54\u9898", "\u7b54\u9898\u6a21\u5f0f", "\u6709\u5206");
        } else {
            BaiduEventUtils.sendEventWithMode(BaseApplication.getInstance().getApplicationContext(), "K21",
                    "\u4e0b\u53d1\u7b54\u9898", "\u7b54\u9898\u6a21\u5f0f", "\u65e0\u5206");
        }
        try {
            // The classId and className parameters shadow the static fields of the same names, so
            // the values passed in are sent here, not the stored ones.
            JSONObject taskJson = new JSONObject();
            taskJson.put("fileName", title);
            taskJson.put("classType", classType);
            taskJson.put("fileType", 9);
            taskJson.put("courseId", classId);
            taskJson.put("classUuid", classUuId);
            // qJson is always an empty string. The analysis JSON is sent under classTitle.
            taskJson.put("qJson", "");
            taskJson.put("classTitle", analysis_json);
            taskJson.put("courseName", className);
            taskJson.put("analysis_Title", analysis_title);
            taskJson.put("isCeYan", isEffective);
            taskJson.put("module_id", module_id);
            // The channel comes from SocketCommd.getPrimaryCode instead of a literal, so it
            // follows whatever that method returns.
            OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), taskJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEndAnswer(String second, String flag) {
        try {
            JSONObject endJson = new JSONObject();
            endJson.put("EndSecond", second);
            endJson.put("EndAnswer", flag);
            // The question key is added only when flag is "1". A null flag throws here, the catch
            // swallows it, and nothing is sent.
            if (flag.equals("1")) {
                endJson.put("Id", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            }
            OkSocketHelper.getInstance().sendMessage(SocketCommd.getSecondaryCode(), endJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 课堂放大指令
     */
    public static void sendRegion(int cmd, float[] upLeft, float[] lowerRight) {
        // put(String, double) rejects NaN and infinite values with a JSONException. Such a
        // coordinate, or an array shorter than two, is caught below, and nothing is sent.
        try {
            JSONObject zoomJson = new JSONObject();
            zoomJson.put("cmd", cmd);
            zoomJson.put("ulX", upLeft[0]);
            zoomJson.put("ulY", upLeft[1]);
            zoomJson.put("lrX", lowerRight[0]);
            zoomJson.put("lrY", lowerRight[1]);
            OkSocketHelper.getInstance().sendMessage("18", zoomJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 课堂放大指令
     */
    public static void sendZoom(int cmd, String upLeft, String lowerRight, String multiplyingPower) {
        // Each of x, y and multiple is added only when non-empty. A call with all three empty
        // sends just {"cmd":n} on channel "18".
        try {
            JSONObject zoomJson = new JSONObject();
            zoomJson.put("cmd", cmd);
            if (!TextUtils.isEmpty(upLeft)) {
                zoomJson.put("x", upLeft);
            }
            if (!TextUtils.isEmpty(lowerRight)) {
                zoomJson.put("y", lowerRight);
            }
            if (!TextUtils.isEmpty(multiplyingPower)) {
                zoomJson.put("multiple", multiplyingPower);
            }
            OkSocketHelper.getInstance().sendMessage("18", zoomJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照指令 (cmd : "pho,op", name : "T12345678,T", types : 4)
     *
     * @param op    系列码
     * @param types 设备标识
     */
    public static void sendNameCmdTypes(String name, String op, String types) {
        // Shares channel "15" with sendWordAndPdfCmd and sendNameCmdStudent. Here all three fields
        // are always present, even when null, in which case put drops the key.
        try {
            JSONObject flagJson = new JSONObject();
            flagJson.put("name", name);
            flagJson.put("cmd", op);
            flagJson.put("types", types);
            OkSocketHelper.getInstance().sendMessage("15", flagJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送图片指令 (cmd : "pho,op", name : "T12345678,T", types : 4)
     *
     * @param op    系列码
     * @param types 设备标识
     */
    public static void sendNameCmdStudent(String name, String op, String types, String imgName) {
        try {
            JSONObject flagJson = new JSONObject();
            flagJson.put("name", name);
            flagJson.put("cmd", op);
            flagJson.put("types", types);
            // studentName is added only when imgName is non-empty. Otherwise the payload matches
            // sendNameCmdTypes.
            if (!TextUtils.isEmpty(imgName)) {
                flagJson.put("studentName", imgName);
            }
            OkSocketHelper.getInstance().sendMessage("15", flagJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 移动指令
     *
     * @param op 系列码
     */
    public static void sendMoveCmd(String name, String op, String move) {
        try {
            JSONObject flagJson = new JSONObject();
            flagJson.put("name", name);
            flagJson.put("cmd", op);
            // move is optional and is left out when empty. The message uses channel "19".
            if (!TextUtils.isEmpty(move)) {
                flagJson.put("move", move);
            }
            OkSocketHelper.getInstance().sendMessage("19", flagJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 抢答器信息
     */
    public static void sendRushAnswer(int cmd, List<RushAnswerModel.ArgsBean> students, String examKey) {
        // Serialized with Gson instead of JSONObject. ClassKey is set only inside a cloud room.
        // Otherwise it stays unset, and the default Gson omits null fields.
        try {
            RushAnswerModel rushAnswerModel = new RushAnswerModel();
            rushAnswerModel.setCmd(cmd);
            rushAnswerModel.setArgs(students);
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                rushAnswerModel.setClassKey(examKey);
            }
            OkSocketHelper.getInstance().sendMessage("57", new Gson().toJson(rushAnswerModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单屏传屏
     */
    public static void sendStudentFlag(int cmd, int flag, String kid) {
        try {
            JSONObject stuFlagJson = new JSONObject();
            stuFlagJson.put("Cmd", cmd);
            stuFlagJson.put("Type", "T");
            // For cmd 1 and cmd 5 only Cmd and Type go out. Every other cmd also carries Flag and
            // Kid.
            if (cmd != 1 && cmd != 5) {
                stuFlagJson.put("Flag", flag);
                stuFlagJson.put("Kid", kid);
            }
            OkSocketHelper.getInstance().sendMessage("52", stuFlagJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 锁屏与解屏
     */
    public static void sendLockFlag(int flag) {
        try {
            JSONObject stuFlagJson = new JSONObject();
            stuFlagJson.put("Flag", flag);
            OkSocketHelper.getInstance().sendMessage("54", stuFlagJson.toString());
            // The presenting state becomes true only for flag 1. It is updated after sendMessage
            // returns, so an exception from building or sending leaves it unchanged.
            ClassHelperUtils.getInstance().setPresenting(flag == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消抢答
     */
    public static void sendFlag46(int flag) {
        try {
            JSONObject stuFlagJson = new JSONObject();
            stuFlagJson.put("flag", flag);
            OkSocketHelper.getInstance().sendMessage("46", stuFlagJson.toString());
            // Answering is set true only for flag 0, after the send. Any other value clears it.
            ClassHelperUtils.getInstance().setAnswering(flag == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置进入教师离开模式
     */
    public static void toggleType() {
        // Flips the suspended state of ClassHelperUtils and announces the new mode on channel
        // "05". If suspended, it sends "O" and clears the state. Otherwise it sends "L" and sets
        // it, so two calls in a row return to the start.
        try {
            //老师进入上课或者离开模式
            JSONObject teacherModeJson = new JSONObject();
            if (ClassHelperUtils.getInstance().isSuspended()) {
                //离开模式
                teacherModeJson.put("Type", "O");
                ClassHelperUtils.getInstance().setSuspended(false);
            } else {
                //进入离开模式
                teacherModeJson.put("Type", "L");
                ClassHelperUtils.getInstance().setSuspended(true);
            }
            OkSocketHelper.getInstance().sendMessage("05", teacherModeJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送鼠标事件给学生端
     */
    public static void sendMouseEvent(float x, float y, int MouseEventType) {
        try {
            JSONObject mouseJson = new JSONObject();
            mouseJson.put("X", x);
            mouseJson.put("Y", y);
            // DWData is y truncated to an int, so y 12.7 sends DWData 12 and y -3.9 sends -3.
            mouseJson.put("DWData", (int) y);
            mouseJson.put("MouseEventType", MouseEventType);
            OkSocketHelper.getInstance().sendMessage("50", mouseJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停释放
     */
    public static void sendFlag20(int flag) {
        try {
            JSONObject flagJson = new JSONObject();
            // Only the flag is sent, on channel "20".
            flagJson.put("Flag", flag);
            OkSocketHelper.getInstance().sendMessage("20", flagJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * (新的)发送PadBasicModel类给服务器
     */
    public static void sendPadModel(PadBasicModel padBasicModel, boolean isCeyan) {
        // A tracking event is recorded only when the outer cmd is 0, the data is a
        // NewPadToServerModel, and its inner cmd is between 0 and 3. isCeyan selects the scored or
        // unscored label. Every model is then serialized with the shared Gson from CommUtils and
        // sent on channel "61".
        if (padBasicModel.getCmd() == 0
                && padBasicModel.getData() instanceof NewPadToServerModel) {
            NewPadToServerModel newPadToServerModel = (NewPadToServerModel) padBasicModel.getData();
            if (newPadToServerModel.getCmd() == 0
                    || newPadToServerModel.getCmd() == 1
                    || newPadToServerModel.getCmd() == 2
                    || newPadToServerModel.getCmd() == 3) {
                BaiduEventUtils.sendEventWithMode(BaseApplication.getInstance().getApplicationContext(), "K21",
                        "\u4e0b\u53d1\u7b54\u9898", "\u7b54\u9898\u6a21\u5f0f", isCeyan ? "\u6709\u5206" : "\u65e0\u5206");
            }
        }
        try {
            String gsonString = CommUtils.getGson().toJson(padBasicModel);
            OkSocketHelper.getInstance().sendMessage("61", gsonString.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * (新的)发送PadBasicModel类给服务器
     */
    public static void sendPadModelPlain(PadBasicModel padBasicModel) {
        // Matches sendPadModel without any tracking event, and uses channel "62" instead of "61".
        try {
            String gsonString = CommUtils.getGson().toJson(padBasicModel);
            OkSocketHelper.getInstance().sendMessage("62", gsonString.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 锁屏指令
     *
     * @param cmd : 锁屏 1 , 解屏 2 , 关黑板 3
     */
    public static void sendCmdFlag25(int cmd, int len, boolean hasData) {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            // Without hasData the message is just {"cmd":n}. With it, len travels as data.Flag.
            if (hasData) {
                JSONObject args = new JSONObject();
                args.put("Flag", len);
                rootObj.accumulate("data", args);
            }
            OkSocketHelper.getInstance().sendMessage("25", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送禁止学生离开的标记
     */
    public static void sendStudentKidFlag(Context context, int ActType, int flag) {
        // Unlike sendStudentFlag, Type is "S" and Kid is the logged-in account's own kid. It uses
        // the same channel "52".
        try {
            JSONObject stuJson = new JSONObject();
            stuJson.put("Cmd", ActType);
            stuJson.put("Type", "S");
            stuJson.put("Kid", UserInfoUtils.getInstance().getLoginedAccount(context).getKid());
            stuJson.put("Flag", flag);
            OkSocketHelper.getInstance().sendMessage("52", stuJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否禁用学生列表
     */
    public static void sendListDisabled(boolean isShowWarning) {
        // The boolean is sent under the key ListDisabled on channel "72".
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("ListDisabled", isShowWarning);
            OkSocketHelper.getInstance().sendMessage("72", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 周围监测
     */
    public static void sendFlagCmd1(boolean flag) {
        // Uses fixed cmd 1 on channel "26". sendFlagCmd2, sendCustomData and sendNameData share
        // this channel, and the receiver tells them apart by cmd.
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", 1);
            JSONObject args = new JSONObject();
            args.put("Flag", flag);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("26", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 被广播指令
     */
    public static void sendFlagCmd2(boolean isOpen, int flag) {
        try {
            JSONObject rootObj = new JSONObject();
            // Uses fixed cmd 2. Both isOpen and flag always go into data.
            rootObj.put("cmd", 2);
            JSONObject args = new JSONObject();
            args.put("isOpen", isOpen);
            args.put("flag", flag);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("26", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 被广播指令
     */
    public static void sendCustomData(int cmd, String name1, String name2, Object t, Object f) {
        // The caller picks both keys and values. If name1 equals name2, the second put overwrites
        // the first. A null value removes that key. A null name throws, the exception is caught,
        // and nothing is sent.
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            JSONObject args = new JSONObject();
            args.put(name1, t);
            args.put(name2, f);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("26", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定文档操作
     */
    public static void sendNameData(int cmd, String name) {
        // data holds only name, under the caller's cmd.
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            JSONObject args = new JSONObject();
            args.put("name", name);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("26", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制字典模式进入
     */
    public static void sendOperatDM() {
        // The payload is always the constant {"Operat":"DM"} on channel "53".
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("Operat", "DM");
            OkSocketHelper.getInstance().sendMessage("53", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送手绘
     */
    public static void sendKeyFileName(String key, String name, int cmd) {
        // key and filename are each added only when non-empty. With both empty, data is still sent
        // as an empty object on channel "80".
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            JSONObject args = new JSONObject();
            if (!TextUtils.isEmpty(key)) {
                args.put("key", key);
            }
            if (!TextUtils.isEmpty(name)) {
                args.put("filename", name);
            }
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("80", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分组模式指令
     */
    public static void sendGroupMode(int cmd, int type, int groupMode, String name) {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            // Only cmd 1, which sends Type and GroupMode, and cmd 3, which sends FileName, carry
            // data. Any other cmd sends just {"cmd":n} on channel "83".
            if (cmd == 1) {
                JSONObject args = new JSONObject();
                args.put("Type", type);
                args.put("GroupMode", groupMode);
                rootObj.accumulate("data", args);
            } else if (cmd == 3) {
                JSONObject args = new JSONObject();
                args.put("FileName", name);
                rootObj.accumulate("data", args);
            }
            OkSocketHelper.getInstance().sendMessage("83", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 资源推送
     */
    public static void sendKidsFlag(int cmd, List<String> kids, int flag) {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            JSONObject args = new JSONObject();
            args.put("flag", flag);
            // The kid list is copied into a JSON array under data.kids, next to flag, on channel
            // "65".
            JSONArray kidsArray = new JSONArray(kids);
            args.put("kids", kidsArray);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("65", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开预览
     */
    public static void sendStartFile(int cmd, boolean isStart, String name) {
        try {
            // isStart and fileName always go into data under the caller's cmd, on channel "65".
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            JSONObject args = new JSONObject();
            args.put("isStart", isStart);
            args.put("fileName", name);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("65", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends type and speed under the caller's cmd. It is the third sender on channel "65", beside
     * sendKidsFlag and sendStartFile.
     */
    public static void sendTypeSpeed(int cmd, int type, int speed) {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", cmd);
            JSONObject args = new JSONObject();
            args.put("type", type);
            args.put("speed", speed);
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("65", rootObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始/重答/停止答题（异步）
     */
    public static void sendIdFlag48(int flag) {
        // Uses fixed cmd 3, and id is the current question key. Only JSONException is caught here,
        // so a runtime exception from getPrikey or sendMessage reaches the caller.
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("cmd", 3);
            JSONObject args = new JSONObject();
            args.put("flag", flag);
            args.put("id", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            rootObj.accumulate("data", args);
            OkSocketHelper.getInstance().sendMessage("48", rootObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
