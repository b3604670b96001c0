/*
 * Drives each classroom tool of the tool panel end to end under Robolectric: a test opens the
 * panel or a tool, taps its views by their text, and checks what reaches the PC as frames
 * identified by a message type and a JSON body, plus the screens started and the toasts shown.
 * Messages from the PC are injected with pc.send, and Screens.waitFor polls until their effect
 * shows, so no assertion runs before the app has handled them. Repeated nextFrame calls for one
 * type return successive frames, so their order in each test follows the order of sending. Tests
 * that need the school service or the app store start a local server and stop it in finally.
 */
package cn.fentalia.toolsmodule.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.NumberPicker;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.teachanalysismodule.Classroom;
import cn.fentalia.teachanalysismodule.service.UploadFileService;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.bind.BindMachineFragment;
import cn.fentalia.toolsmodule.activity.group.ClassroomGroupActivity;
import cn.fentalia.toolsmodule.activity.bind.BindingZXingFragment;
import cn.fentalia.toolsmodule.activity.timer.CountTimeFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.timer.CountTimeUtils;
import fentalia.commonmodule.common.ApiUrl;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import standin.appstore.AppStoreStandIn;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom tools of the tool panel, in a class of teacher1 (the school-cloud stand-in's data) with the PC
 * stand-in as the classroom PC: of 三年级(1)班, 20001 张小明 and 20002 刘小红 are online, 20003 陈小华 is not.
 */
public class ClassToolsTest extends ToolsTestBase {

    /**
     * The hub opens the panel by its route: it counts the online students, locks the screens ("05") and opens each
     * tool; the sign-in tool is there once the PC enables it ("80" cmd 15). Without the PC, a tool that needs it says so.
     */
    @Test
    public void panelCountsStudentsLocksScreensAndOpensEachTool() throws Exception {
        // The sign-in tool only joins the tool list after the PC reports it valid with "80" cmd
        // 15, so the test waits for the list before opening the panel.
        pc.send("80", "{\"cmd\":15,\"data\":{\"isVaild\":true}}");
        Screens.waitFor("the sign-in tool", () -> toolTitles().contains("签到"));
        Activity panel = openPanel();
        // With two of the three students online, the count shows "2" next to "/3".
        assertTrue(Screens.texts(panel).containsAll(Arrays.asList("2", "/3")));

        // Tapping the unlocked label sends the lock frame "05" {"Type":"L"} and the label switches
        // to 锁屏中.
        click(panel, "已解锁");
        assertEquals("{\"Type\":\"L\"}", nextFrame("05").body);
        assertTrue(Screens.texts(panel).contains("锁屏中"));

        String[][] tools = {{"随机挑人", "random.SpotCheckActivity"}, {"抢答", "rushanswer.RushAnswerActivity"},
                {"计时器", "timer.CountTimeActivity"}, {"投票调查", "toupiao.TouPiaoActivity"},
                {"触摸板", "touch_board.TouchBoardActivity"}, {"课堂分组", "group.ClassroomGroupActivity"},
                {"签到", "signin.TeachingStudentSignInActivity"}, {"应用商店", "app_store.ApkShareActivity"}};
        // Each title must start the activity of its pair. Passing tool[0] as the message makes a
        // failure name the tool whose start was wrong.
        for (String[] tool : tools) {
            click(panel, tool[0]);
            assertEquals(tool[0], "cn.fentalia.toolsmodule.activity." + tool[1], nextStarted().getComponent().getClassName());
        }

        // 设置 opens ToolsIconSwitchActivity rather than a tool.
        click(panel, "设置");
        assertEquals(ToolsIconSwitchActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Dropping the socket and waiting until isConnected is false makes the next tap take the
        // no-PC path, which shows a toast instead of starting the grouping screen.
        OkSocketHelper.getInstance().disconnect();
        Screens.waitFor("the link to drop", () -> !OkSocketHelper.getInstance().isConnected());
        click(panel, "课堂分组");
        assertEquals("未连接电脑，请先连接电脑", ShadowToast.getTextOfLatestToast());
    }

    /** A closed panel is no longer told of the students' status: its count stays as it was when it closed. */
    @Test
    public void aClosedPanelIsNoLongerToldOfStudentsComingOnline() throws Exception {
        // The panel is reached by its ARouter route. The intent it starts is fed to buildActivity
        // so the test holds the controller and can run the lifecycle down to destroy.
        ARouter.getInstance().build("/tools/ClassHelperActivity").navigation(Screens.app());
        ActivityController<ClassHelperActivity> controller = Robolectric.buildActivity(ClassHelperActivity.class, nextStarted()).setup();
        // The count view is kept after destroy to show whether a later status update still reaches
        // it.
        TextView count = controller.get().findViewById(R.id.class_helper_online_count_tv);
        assertEquals("2", count.getText().toString());
        // The panel goes through pause, stop and destroy before the PC reports 20003 online.
        controller.pause().stop().destroy();
        pc.send("03", "{\"cmd\":2,\"data\":{\"Kid\":\"20003\",\"IsLogin\":true}}");
        // Waiting for three online students proves the login was handled. Only then does the
        // unchanged "2" show the closed panel was not updated.
        Screens.waitFor("three students online", () -> online().size() == 3);
        assertEquals("2", count.getText().toString());
    }

    /** Random pick "51": a number of students at random (start, pause), then chosen ones; leaving ends it. */
    @Test
    public void randomPickSendsItsRoundsToThePc() throws Exception {
        // The start label carries the quantity: 开始(1) picks one student, and RandomQuantity in the
        // frames is 1.
        Activity spotCheck = openTool("随机挑人");
        click(spotCheck, "开始(1)");
        assertEquals("{\"Flag\":\"S\",\"RandomQuantity\":1,\"IsShow\":1}", nextFrame("51").body);
        // Pausing sends the same fields with Flag "P". Starting sent Flag "S".
        click(spotCheck, "暂停");
        assertEquals("{\"Flag\":\"P\",\"RandomQuantity\":1,\"IsShow\":1}", nextFrame("51").body);

        // After 指定挑人, tapping two students raises the label to 开始(2), and the frame adds their ids
        // as AssignList.
        click(spotCheck, "指定挑人");
        click(spotCheck, "张小明");
        click(spotCheck, "刘小红");
        click(spotCheck, "开始(2)");
        assertEquals("{\"Flag\":\"S\",\"RandomQuantity\":2,\"IsShow\":1,\"AssignList\":[\"20001\",\"20002\"]}", nextFrame("51").body);
        // Leaving by back sends only {"Flag":"C"} to end the round.
        spotCheck.onBackPressed();
        assertEquals("{\"Flag\":\"C\"}", nextFrame("51").body);
    }

    /** Rush answer "57": it starts once the PC confirms, counts the answers and shows who was first. */
    @Test
    public void rushAnswerShowsTheFirstToAnswer() throws Exception {
        Activity rush = openTool("抢答");
        // The start request carries the expected number of answers, "1", as the Num arg, next to
        // Type "T".
        click(rush, "开始(1)");
        assertEquals("{\"Cmd\":1,\"Args\":[{\"value\":\"T\",\"key\":\"Type\"},{\"value\":\"1\",\"key\":\"Num\"}]}",
                nextFrame("57").body);
        // Only after the PC's Cmd 1 Success does the countdown run. The rush then shows 0 of 1
        // answers.
        pc.send("57", "{\"Cmd\":1,\"Result\":\"Success\"}");
        Screens.waitFor("the rush after the countdown", () -> Screens.texts(rush).contains("抢答人数:  0/1"));
        // A Cmd 2 Progress of "1" moves the count to 1/1. A Cmd 3 with Kids "20002" makes 刘小红 the
        // first shown.
        pc.send("57", "{\"Cmd\":2,\"Args\":[{\"key\":\"Progress\",\"value\":\"1\"}]}");
        Screens.waitFor("the count", () -> Screens.texts(rush).contains("抢答人数:  1/1"));
        pc.send("57", "{\"Cmd\":3,\"Args\":[{\"key\":\"Kids\",\"value\":\"20002\"}]}");
        Screens.waitFor("the first to answer", () -> Screens.texts(rush).contains("刘小红"));
    }

    /** Timer: a countdown runs to its end; leaving the timer then tells the PC it is over ("56"). */
    @Test
    public void countdownEndsAndLeavingReportsIt() throws Exception {
        // The timer is a FragmentActivity so CountTimeFragment's view can be reached.
        FragmentActivity timer = (FragmentActivity) openTool("计时器");
        View countdown = fragment(timer, CountTimeFragment.class).getView();
        ((NumberPicker) countdown.findViewById(R.id.picker_second)).setValue(1);
        // With the second picker set to 1 the countdown lasts one second. The start button becomes
        // visible again when it ends, and the test waits for that.
        countdown.findViewById(R.id.start).performClick();
        Screens.waitFor("the countdown to end", () -> countdown.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        // CountTimeUtils records the finished countdown. Leaving with 返回 then sends Flag "C" on
        // "56".
        assertTrue(CountTimeUtils.getInstance().getCountdownDone());
        click(timer, "返回");
        assertEquals("{\"Flag\":\"C\"}", nextFrame("56").body);
    }

    /** Vote: the options go out ("40"), the roster screen asks for votes ("42"), the PC's answers ("41") are counted,
     * stored and, after the end ("43"), shown per option. */
    @Test
    public void voteCountsThePcsAnswersPerOption() throws Exception {
        // The "40" frame carries classType 6. Its classUuid is the key the stored answers are
        // filed under, used below by votes().
        Activity vote = openTool("投票调查");
        click(vote, "开始投票");
        JSONObject options = new JSONObject(nextFrame("40").body);
        assertEquals(6, options.getInt("classType"));
        String prikey = options.getString("classUuid");
        // The roster screen opened next asks the PC for votes with "42" {"Type":"1"}.
        Activity enter = Screens.open(nextStarted());
        assertEquals("{\"Type\":\"1\"}", nextFrame("42").body);

        // Two answers from the PC, A from 20001 and B from 20002. The wait ends once both are
        // stored, read as "AB" by votes().
        pc.send("41", "{\"Kid\":\"20001\",\"Answer\":[{\"Option\":\"A\"}]}");
        pc.send("41", "{\"Kid\":\"20002\",\"Answer\":[{\"Option\":\"B\"}]}");
        Screens.waitFor("two votes stored", () -> "AB".equals(votes(prikey)));
        // Two have voted and one, 陈小华, has not.
        assertEquals("2", ((TextView) enter.findViewById(R.id.tv_commitstudents)).getText().toString());
        assertEquals("1", ((TextView) enter.findViewById(R.id.tv_uncommitstudent)).getText().toString());

        click(enter, "结束投票");
        // Ending sends "43" with EndAnswer "1" and starts the analysis screen.
        assertEquals("1", new JSONObject(nextFrame("43").body).getString("EndAnswer"));
        Activity analysis = Screens.open(nextStarted());
        // Each of A, B and 未投票 holds one of three students, so each shows 1/3 as 33.3%.
        Screens.waitFor("the votes per option", () -> Screens.texts(analysis).containsAll(Arrays.asList(
                "A", "张小明", "B", "刘小红", "未投票", "陈小华", "33.3%")));
    }

    /**
     * Concatenates the stored answers for one vote key in ascending student id. Answers therefore
     * read in id order whatever order they arrived in: 20001's A before 20002's B gives "AB".
     */
    private static String votes(String prikey) {
        StringBuilder votes = new StringBuilder();
        for (AnswerDbModel answer : DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Prikey.eq(prikey)).orderAsc(AnswerDbModelDao.Properties.Student_id).list()) {
            votes.append(answer.getStu_answer());
        }
        return votes.toString();
    }

    /** Touch pad: finger moves and the right button go to the PC as mouse events ("50"); leaving releases it ("20"). */
    @Test
    public void touchPadSendsMouseEvents() throws Exception {
        Activity touchPad = openTool("触摸板");
        View board = touchPad.findViewById(R.id.touch_board_view);
        // A press at (100, 100) and a move to (110, 105) send a move event of type 0 whose X and Y
        // are the offsets 10 and 5, not the absolute position.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 105, 0));
        JSONObject move = new JSONObject(nextFrame("50").body);
        assertEquals(0, move.getInt("MouseEventType"));
        assertEquals(10, move.getDouble("X"), 0);
        assertEquals(5, move.getDouble("Y"), 0);
        View right = touchPad.findViewById(R.id.touch_board_right_btn);
        // A press and release on the right button send two "50" frames, types 3 then 4, read in
        // that order.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(3, new JSONObject(nextFrame("50").body).getInt("MouseEventType"));
        assertEquals(4, new JSONObject(nextFrame("50").body).getInt("MouseEventType"));
        // Leaving the pad sends {"Flag":2} on "20".
        touchPad.onBackPressed();
        assertEquals("{\"Flag\":2}", nextFrame("20").body);
    }

    /** Grouping "11": two groups are opened, the students' choices from the PC fill them, finishing saves them; deleting them tells the PC. */
    @Test
    public void groupingShowsTheGroupsTheStudentsChose() throws Exception {
        Activity grouping = openTool("课堂分组");
        click(grouping, "开始分组");
        // 开始分组 opens a dialog with a NumberPickerView. Its change listener is called directly to
        // move from index 0 to 1, which the start frame reports as groupNumer 2.
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPickerView picker = dialog.findViewById(R.id.picker);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The start frame is Cmd 3. Its Information is a JSON string inside the JSON and has to be
        // parsed a second time.
        JSONObject start = new JSONObject(nextFrame("11").body);
        assertEquals(3, start.getInt("Cmd"));
        assertEquals(2, new JSONObject(start.getString("Information")).getInt("groupNumer"));

        // Each student's chosen groupId from the PC places them. 20001 goes to group 1 and 20002
        // to group 2, leaving 20003 ungrouped, so the count shown is "1".
        pc.send("11", "{\"kid\":\"20001\",\"groupId\":1}");
        pc.send("11", "{\"kid\":\"20002\",\"groupId\":2}");
        Screens.waitFor("the groups", () -> Screens.texts(grouping).containsAll(Arrays.asList("张小明", "刘小红")));
        assertEquals("1", ((TextView) grouping.findViewById(R.id.tv_weidaorenshu_2)).getText().toString());

        // Finishing asks for confirmation. The positive button saves, and idle() lets the queued
        // work send its frames.
        click(grouping, "完成分组");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The save frame is Cmd 1. Its second group, index 1, holds 20002 as its first item,
        // matching the choice above.
        JSONObject saved = new JSONObject(nextFrame("11").body);
        assertEquals(1, saved.getInt("Cmd"));
        assertEquals("20002", new JSONObject(saved.getString("Information")).getJSONArray("list")
                .getJSONObject(1).getJSONArray("itemBeans").getJSONObject(0).getString("kid"));
        // A Cmd 4 frame with isSave true follows the save, and the online-status helper is active
        // again afterwards.
        JSONObject end = new JSONObject(nextFrame("11").body);
        assertEquals(4, end.getInt("Cmd"));
        assertTrue(end.getBoolean("isSave"));
        assertTrue(StudentOnLineUtils.getInstance().getActive());

        // Reopening the tool with saved groups shows 删除分组. Confirming sends Cmd 2, then a frame
        // whose Information has groupNmber 0, and restarts ClassroomGroupActivity.
        Activity groups = openTool("课堂分组");
        click(groups, "删除分组");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, new JSONObject(nextFrame("11").body).getInt("Cmd"));
        JSONObject ungrouped = new JSONObject(new JSONObject(nextFrame("11").body).getString("Information"));
        assertEquals(0, ungrouped.getInt("groupNmber"));
        assertEquals(ClassroomGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The roster the panel opens: an offline student is not chosen; the online one chosen is demonstrated on the PC
     * ("52"); the button 投屏显示 toggles the projection it opened ("06").
     */
    @Test
    public void rosterDemonstratesTheChosenOnlineStudent() throws Exception {
        Activity panel = openPanel();
        // The roster is opened from the panel's student list view.
        panel.findViewById(R.id.class_helper_student_list_lt).performClick();
        Activity roster = Screens.open(nextStarted());
        // Starting with nobody chosen is refused by a toast. The offline 陈小华 cannot be chosen
        // either.
        click(roster, "开始演示");
        assertEquals("未选择学生", ShadowToast.getTextOfLatestToast());
        click(roster, "陈小华");
        assertEquals("该学生已离线", ShadowToast.getTextOfLatestToast());
        click(roster, "张小明");
        click(roster, "开始演示");
        // Demonstrating 张小明 sends Flag 1 with his id on "52".
        assertEquals("{\"Flag\":1,\"Kid\":\"20001\"}", nextFrame("52").body);
        // 投屏显示 sends {"Flag":"C"} on "06".
        click(roster, "投屏显示");
        assertEquals("{\"Flag\":\"C\"}", nextFrame("06").body);
    }

    /**
     * Share to chosen students: a student chosen and demonstrated in the hub's roster is not already chosen when a file
     * of 备课中心 is shared with 选择学生分享; only the student tapped there gets the file ("40").
     */
    @Test
    public void sharingToChosenStudentsStartsFromNone() throws Exception {
        // A four-byte file beginning with the PDF header is registered as a downloaded lesson, so
        // 备课中心 lists it with a share button.
        File lesson = new File(Screens.app().getExternalFilesDir(null), "lesson.pdf");
        Files.write(lesson.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        Classroom.downloaded("p1", "燕子 课件", "3", lesson, System.currentTimeMillis() + 1);
        Activity hub = Classroom.hub("备课中心");
        hub.findViewById(R.id.rl_studentonline).performClick();
        // In the hub's roster 张小明 is chosen and demonstrated. The share screen must still start
        // with no one chosen.
        Activity roster = Screens.open(nextStarted());
        click(roster, "张小明");
        click(roster, "开始演示");
        assertEquals("{\"Flag\":1,\"Kid\":\"20001\"}", nextFrame("52").body);
        roster.finish();

        Screens.waitFor("the file in 备课中心", () -> find(hub.getWindow().getDecorView(), "分享") != null);
        click(hub, "分享");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_stu).performClick();
        Activity share = Screens.open(nextStarted());
        Screens.waitFor("the online students", () -> Screens.texts(share).contains("刘小红"));
        // Confirming with nobody chosen is refused by a toast. Choosing 刘小红 then lets the screen
        // close.
        click(share, "确认");
        Screens.waitFor("the empty choice refused", () -> "当前未选择学生".equals(ShadowToast.getTextOfLatestToast()));
        click(share, "刘小红");
        click(share, "确认");
        Screens.waitFor("the share screen closed", share::isFinishing);
        // The share screen starts UploadFileService. The test builds that service from the started
        // intent and runs one start command so the upload and its "40" frame happen.
        Robolectric.buildService(UploadFileService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Only the tapped 刘小红, 20002, is in kids, so the earlier demonstration choice did not
        // carry over.
        assertEquals("[\"20002\"]", new JSONObject(nextFrame("40").body).getJSONArray("kids").toString());
    }

    /**
     * Student demonstration on handwriting pads ("65"): the panel holds that mode's tools; two students are chosen and
     * shown, a third is refused; after stopping, a new choice starts from none.
     */
    @Test
    public void handwritingPadDemonstrationShowsTwoChosenStudents() throws Exception {
        // Device type 4 with the tool list rebuilt gives the handwriting-pad set, which has no
        // 大屏广播.
        ClassHelperUtils.getInstance().setDeviceType(4);
        ClassHelperUtils.getInstance().restoreToolList();
        assertFalse(toolTitles().contains("大屏广播"));
        // 陈小华 comes online first so that all three can be chosen.
        pc.send("03", "{\"cmd\":2,\"data\":{\"Kid\":\"20003\",\"IsLogin\":true}}");
        Screens.waitFor("three students online", () -> online().size() == 3);
        Activity show = openTool("学生演示");
        Screens.waitFor("the students", () -> Screens.texts(show).contains("陈小华"));
        // Each round taps three students. Only the first two are taken, in tap order. The second
        // round begins with 陈小华, who was refused in the first, so its "20003","20001" shows that
        // stopping cleared the earlier choice.
        String[][] rounds = {{"张小明", "刘小红", "陈小华", "[\"20001\",\"20002\"]"}, {"陈小华", "张小明", "刘小红", "[\"20003\",\"20001\"]"}};
        for (String[] round : rounds) {
            // Resetting the toasts makes the check below depend only on this round's third tap.
            ShadowToast.reset();
            click(show, round[0]);
            click(show, round[1]);
            click(show, round[2]);
            assertEquals("最多选择两人", ShadowToast.getTextOfLatestToast());
            click(show, "开始演示");
            assertEquals("{\"cmd\":1,\"data\":{\"flag\":1,\"kids\":" + round[3] + "}}", nextFrame("65").body);
            click(show, "停止演示");
            // Stopping sends flag 0 with the same kids.
            assertEquals("{\"cmd\":1,\"data\":{\"flag\":0,\"kids\":" + round[3] + "}}", nextFrame("65").body);
        }
    }

    /**
     * Sign-in: opened first after the class starts, it projects the roster ("06") and asks the tablets to sign in
     * ("05"); the teacher signs in a missing student and the sign-in goes up to the school service (upload/attend).
     */
    @Test
    public void signInUploadsWhoSignedIn() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        // Starting the school service and choosing its region, then setting the school code and
        // token, makes the sign-in upload go to that service.
        Screens.chooseCloudRegion(Screens.startCloud(cloud));
        try {
            K12OkHttpUtils.setSchoolCode(Screens.app(), "ygsx");
            K12OkHttpUtils.setSchoolToken(Screens.app(), "st-ygsx-2101-4b8e");
            pc.send("80", "{\"cmd\":15,\"data\":{\"isVaild\":true}}");
            Screens.waitFor("the sign-in tool", () -> toolTitles().contains("签到"));
            Activity signIn = openTool("签到");
            // Opening sign-in projects the roster of class 301 on "06" and locks the tablets on
            // "05". Two students are present at first.
            assertEquals("{\"Flag\":\"O\",\"LoginType\":1,\"ClassKey\":\"301\",\"FormType\":2}", nextFrame("06").body);
            assertEquals("{\"Type\":\"L\"}", nextFrame("05").body);
            assertEquals("2", ((TextView) signIn.findViewById(R.id.tv_shidaorenshu)).getText().toString());

            // Tapping the absent 陈小华 signs him in by hand, so no one is missing.
            click(signIn, "陈小华");
            assertEquals("0", ((TextView) signIn.findViewById(R.id.tv_weidaorenshu)).getText().toString());
            signIn.findViewById(R.id.btn_sign_in).performClick();
            Screens.waitFor("the sign-in upload", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
            // The upload lists all three as attended and none as absent.
            JsonObject attendance = cloud.attendance("301").get(0);
            assertEquals("5001,5002,5003", attendance.get("attend_stu").getAsString());
            assertEquals("", attendance.get("not_attend_stu").getAsString());
        } finally {
            Screens.stopCloud(cloud);
        }
    }

    /** Binding (answer clickers): an offline student gets the clicker whose barcode is scanned ("60" cmd 4). */
    @Test
    public void bindingGivesAStudentTheScannedClicker() throws Exception {
        // Device type 2 with the list rebuilt offers the temporary binding tool.
        ClassHelperUtils.getInstance().setDeviceType(2);
        ClassHelperUtils.getInstance().restoreToolList();
        FragmentActivity binding = (FragmentActivity) openTool("临时绑定");
        // 离线 filters to the offline student, 20003, who is the kid in the bind frame.
        click(binding, "离线");
        click(binding, "绑定");
        View bind = fragment(binding, BindMachineFragment.class).getView();
        bind.findViewById(R.id.tvCamera).performClick();
        // idle() lets the scan fragment attach before its barcode view is looked up.
        idle();
        DecoratedBarcodeView scanner = fragment(binding, BindingZXingFragment.class).getView().findViewById(R.id.zxing_barcode_scanner);
        // stands for the camera's decoder thread reporting a decoded barcode
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        // setAccessible lets the test read the view's handler field whatever its access.
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(scanner.getBarcodeView()), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("DTQ2026000123", null, null, BarcodeFormat.CODE_128), null)).sendToTarget();
        // idle() runs the queued message on the main looper, so the scanned text is shown before
        // the assertion.
        idle();
        assertEquals("DTQ2026000123", ((TextView) bind.findViewById(R.id.tvMachine)).getText().toString());
        // Finishing sends "60" cmd 4 pairing the student's id with the scanned serial.
        bind.findViewById(R.id.dialog_users_finish).performClick();
        assertEquals("{\"cmd\":4,\"data\":{\"kid\":\"20003\",\"sn\":\"DTQ2026000123\"}}", nextFrame("60").body);
    }

    /** App store: the list comes from the app store (its stand-in), an app is downloaded and shared to the students. */
    @Test
    public void appStoreDownloadsAnAppAndSharesIt() throws Exception {
        AppStoreStandIn store = new AppStoreStandIn();
        // The app store URL is pointed at the local server on the port start returns. That server
        // is stopped in finally.
        ApiUrl.appStoreUrl = "http://127.0.0.1:" + store.start(0) + "/";
        try {
            Activity apps = openTool("应用商店");
            Screens.waitFor("the app list", () -> Screens.texts(apps).contains("智慧课堂学生端"));
            // From the app's title the test climbs two parents to its list row, so that row's own
            // download and share buttons are used.
            View studentApp = (View) find(apps.getWindow().getDecorView(), "智慧课堂学生端").getParent().getParent();
            studentApp.findViewById(R.id.tv_download).performClick();
            File apk = new File(FileHelper.getInstance().getApkDir(), "智慧课堂学生端V2.3.1.apk");
            // The label turns to 已下载 when the download is done, and the apk then exists under its
            // app name.
            Screens.waitFor("the download", () -> "已下载".equals(((TextView) studentApp.findViewById(R.id.tv_download)).getText().toString()));
            assertTrue(apk.isFile());

            studentApp.findViewById(R.id.tv_share).performClick();
            // Sharing sends "08" with Version 12 and ClientType 1. ApkName names the file copied
            // into the PC's folder.
            JSONObject share = new JSONObject(nextFrame("08").body);
            assertEquals(12, share.getInt("Version"));
            assertEquals(1, share.getInt("ClientType"));
            assertTrue(new File(pcFolder, share.getString("ApkName")).isFile());
        } finally {
            store.stop();
        }
    }

}
