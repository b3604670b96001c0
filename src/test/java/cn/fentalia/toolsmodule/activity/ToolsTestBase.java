package cn.fentalia.toolsmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.MainResourceModel;
import fentalia.commonmodule.response.RelationModel;
import fentalia.commonmodule.response.UserAccountModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.ToolsModel;
import standin.pc.PcStandIn;
import testhost.RouterHost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class of teacher1 (the school-cloud stand-in's data) with the PC stand-in as the classroom PC, and the tool panel
 * opened by its route, as the hub opens it: of 三年级(1)班, 20001 张小明 and 20002 刘小红 are online, 20003 陈小华 is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class ToolsTestBase {

    protected PcStandIn pc;
    protected File pcFolder;
    protected int pcHttpPort;

    @Before
    public void setUp() throws Exception {
        RouterHost.useTestApplication();
        PcStandIn.Options options = new PcStandIn.Options();
        options.announceMillis = 60000;
        pc = new PcStandIn();
        int[] ports = pc.start(options);
        int tcpPort = ports[0];
        pcHttpPort = ports[1];
        pcFolder = options.folder;
        // the class as signing in and starting it leave it: the account, the class's students, the PC's device type
        UserAccountModel account = new UserAccountModel();
        account.setKid("10001");
        RelationModel.RelationListEntity school = new RelationModel.RelationListEntity();
        school.setSchool_code("ygsx");
        school.setSchool_name("阳光实验小学");
        account.setRelationListEntity(school);
        UserInfoUtils.getInstance().setLoginedAccount(Screens.app(), account);
        List<StudentDbModel> students = new ArrayList<>();
        String[][] rows = {{"20001", "张小明", "01"}, {"20002", "刘小红", "02"}, {"20003", "陈小华", "03"}};
        for (String[] row : rows) {
            StudentDbModel student = new StudentDbModel();
            student.setKid(row[0]);
            student.setName(row[1]);
            student.setSequence_no(row[2]);
            student.setStudent_id("500" + row[2].charAt(1));
            student.setDevice_sn("PAD30100" + row[2]);
            student.setClass_id("301");
            students.add(student);
        }
        DbUtil.getStudentDbService().saveOrUpdate(students);
        SocketJsonUtils.setClassId(301);
        SelectModuleActivity.currentPeriod = 301;
        SelectModuleActivity.currentTitle = "三年级(1)班";
        SelectModuleActivity.currentResource = new MainResourceModel();
        SelectModuleActivity.currentResource.setCourse_id(1);
        SelectModuleActivity.currentResource.setCourse_name("语文(小学)");
        StudentOnLineUtils.getInstance().loadStudents().subscribe();
        Screens.waitFor("the class's students", () -> StudentOnLineUtils.getInstance().getCurrentStudents().size() == 3);
        ClassHelperUtils.getInstance().setDeviceType(1);
        ClassHelperUtils.getInstance().restoreToolList();

        OkSocketHelper.getInstance().initClient("127.0.0.1", tcpPort);
        OkSocketHelper.getInstance().connect();
        nextFrame("07");
        pc.send("03", "{\"cmd\":2,\"data\":{\"Kid\":\"20001\",\"IsLogin\":true}}");
        pc.send("03", "{\"cmd\":2,\"data\":{\"Kid\":\"20002\",\"IsLogin\":true}}");
        Screens.waitFor("students online", () -> online().size() == 2);
    }

    @After
    public void tearDown() {
        OkSocketHelper.getInstance().disconnect();
        OkSocketHelper.getInstance().release();
        pc.stop();
        AppManager.getInstance().finishAllActivity();
        StudentOnLineUtils.getInstance().reset();
        ClassHelperUtils.instance = null;
    }

    protected static List<String> online() {
        List<String> kids = new ArrayList<>();
        for (StudentDbModel student : StudentOnLineUtils.getInstance().getCurrentStudents()) {
            if (student.isOnline()) {
                kids.add(student.getKid());
            }
        }
        return kids;
    }

    protected static List<String> toolTitles() {
        List<String> titles = new ArrayList<>();
        for (ToolsModel tool : ClassHelperUtils.getInstance().getSwitchedTools()) {
            titles.add(tool.getTitle());
        }
        return titles;
    }

    // ---- helpers

    protected Activity openPanel() throws Exception {
        ARouter.getInstance().build("/tools/ClassHelperActivity").navigation(Screens.app());
        return Screens.open(nextStarted());
    }

    /** Opens the panel and the tool with this title from it. */
    protected Activity openTool(String title) throws Exception {
        Activity panel = openPanel();
        click(panel, title);
        return Screens.open(nextStarted());
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The activity started next (ARouter starts its routes from the main thread). */
    protected static Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        Screens.waitFor("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Clicks the visible view showing this text (or the clickable view holding it). */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected PcStandIn.Frame nextFrame(String command) throws Exception {
        return Screens.nextFrame(pc, command);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
