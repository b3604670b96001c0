package cn.fentalia.teachanalysismodule;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingMainActivity;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;
import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.MainResourceModel;
import fentalia.commonmodule.response.RelationModel;
import fentalia.commonmodule.response.UserAccountModel;
import standin.cloud.CloudStandIn;
import standin.pc.PcStandIn;
import testhost.RouterHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * A class started and linked to the PC stand-in, which the tests speak for as the PC: teacher 10001 of 阳光实验小学 teaches
 * 语文 in 三年级(1)班, whose students are 20001 张小明, 20002 刘小红 and 20003 陈小华 (ids 5001-5003, as the cloud
 * stand-in's data has them); and an exercise set of three questions
 * (1. single choice, answer B; 2. true/false, answer 1; 3. a subjective question) downloaded to the tablet.
 */
public class Classroom {

    public final PcStandIn pc = new PcStandIn();
    public final PcStandIn.Options pcOptions = new PcStandIn.Options();
    public ResourceModel exercises;
    public int httpPort;
    /** Home, when teacher1 signed in to the cloud stand-in. */
    public Activity home;
    private final CloudStandIn cloud;

    public Classroom(int deviceType) throws Exception {
        this(deviceType, null);
    }

    /** The class of teacher1 signed in to the cloud stand-in (home, once signed in, loads its classes, courses and students). */
    public Classroom(int deviceType, CloudStandIn cloud) throws Exception {
        RouterHost.useTestApplication();
        this.cloud = cloud;
        if (cloud != null) {
            home = Screens.signIn(cloud);
            Screens.waitFor("the class's students from the school service", () -> DbUtil.getStudentDbService().queryBuilder()
                    .where(StudentDbModelDao.Properties.Class_id.eq("301")).list().size() == 3);
        } else {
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
            SelectModuleActivity.currentResource = new MainResourceModel();
            SelectModuleActivity.currentResource.setCourse_id(1);
            SelectModuleActivity.currentResource.setCourse_name("语文(小学)");
            UserInfoUtils.getInstance().saveChoiceCourse(Screens.app(), SelectModuleActivity.currentResource);
        }
        SocketJsonUtils.setClassId(301);
        SelectModuleActivity.currentPeriod = 301;
        SelectModuleActivity.currentTitle = "三年级(1)班";
        StudentOnLineUtils.getInstance().loadStudents().subscribe();
        Screens.waitFor("the class's students", () -> StudentOnLineUtils.getInstance().getCurrentStudents().size() == 3);
        // as connecting to the PC leaves it: its teaching mode, and the clickers' base station plugged in
        ClassHelperUtils.getInstance().setDeviceType(deviceType);
        ClassHelperUtils.getInstance().setInitialized(true);
        SharePrefUtil.putInt2(Screens.app(), "lastUsageType", deviceType);

        File file = new File(Screens.app().getExternalFilesDir(null), "exercises.json");
        Files.write(file.toPath(), ("[{\"uuid\":\"q1\",\"sNumber\":\"1\",\"bNumber\":\"0\",\"bTitle\":\"选择题\",\"type\":1,"
                + "\"optionNum\":4,\"answer\":\"B\",\"score\":\"5\",\"body\":\"<p>春天来了，燕子从哪里飞回来？</p>\"},"
                + "{\"uuid\":\"q2\",\"sNumber\":\"2\",\"bNumber\":\"0\",\"bTitle\":\"判断题\",\"type\":2,\"optionNum\":2,"
                + "\"answer\":\"1\",\"score\":\"5\",\"body\":\"<p>燕子是候鸟。</p>\"},"
                + "{\"uuid\":\"q3\",\"sNumber\":\"3\",\"bNumber\":\"0\",\"bTitle\":\"主观题\",\"type\":3,\"optionNum\":0,"
                + "\"answer\":\"\",\"score\":\"10\",\"body\":\"<p>写一写春天的燕子。</p>\"}]").getBytes("UTF-8"));
        exercises = downloaded("x1", "第一课 练习", "9", file, System.currentTimeMillis());

        pcOptions.announceMillis = 60000;
        int[] ports = pc.start(pcOptions);
        int tcpPort = ports[0];
        httpPort = ports[1];
        OkSocketHelper.getInstance().initClient("127.0.0.1", tcpPort);
        OkSocketHelper.getInstance().connect();
        nextFrame("07");
    }

    public void close() {
        OkSocketHelper.getInstance().disconnect();
        OkSocketHelper.getInstance().release();
        pc.stop();
        AppManager.getInstance().finishAllActivity();
        StudentOnLineUtils.getInstance().reset();
        ClassHelperUtils.instance = null;
        if (cloud != null) {
            Screens.stopCloud(cloud);
        }
    }

    /** Saves a file of 备课中心 (module 1) downloaded to the tablet at this time; the hub's tabs list the newest first. */
    public static ResourceModel downloaded(String key, String title, String fileType, File file, long time) {
        ResourceModel model = new ResourceModel();
        model.setPriKey(key);
        model.setUuid(key);
        model.setTitle(title);
        model.setModule_id("1");
        model.setFile_type(fileType);
        model.setCourse_id("1");
        model.setLocal_path(file.getPath());
        model.setDownload_time(String.valueOf(time));
        DbUtil.getResourceService().saveOrUpdate(model);
        return model;
    }

    /** Sends a frame as the PC. */
    public void send(String command, String json) throws Exception {
        pc.send(command, json);
    }

    public PcStandIn.Frame nextFrame(String command) throws Exception {
        return Screens.nextFrame(pc, command);
    }

    /** Opens the exercise set on the tablets' quiz screen and starts the questions with these ids on its page. */
    public Activity startTabletQuiz(String ids) throws Exception {
        Activity quiz = Screens.open(openFromRecentTab());
        HTML5WebView.JavaScriptMethods bridge = bridge(quiz);
        bridge.jsLoadComplete("10");
        Screens.waitFor("the questions on the page", () -> String.valueOf(shadowOf(findWebView(quiz)).getLastEvaluatedJavascript()).startsWith("data_append("));
        bridge.onStartAnswerClick(ids);
        return quiz;
    }

    /** The hub, opened as class choice opens it, with the tab of this title shown. */
    public static TeachingMainActivity hub(String tab) throws Exception {
        TeachingMainActivity hub = Robolectric.buildActivity(TeachingMainActivity.class).setup().get();
        if (tab != null) {
            click(hub.getWindow().getDecorView(), tab);
        }
        return hub;
    }

    /** Clicks the view showing this text under root, or the clickable view holding it. */
    public static void click(View root, String text) {
        View item = find(root, text);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    public Intent openFromRecentTab() throws Exception {
        TeachingMainActivity hub = hub(null);
        Screens.waitFor("the exercise set in the recent tab", () -> fileList(hub) != null && fileList(hub).getChildCount() > 0);
        fileList(hub).getChildAt(0).performClick();
        return nextStarted();
    }

    private static RecyclerView fileList(Activity hub) {
        RecyclerView days = hub.findViewById(R.id.teach_recent_file);
        return days == null || days.getChildCount() == 0 ? null
                : (RecyclerView) days.getChildAt(0).findViewById(R.id.file_download_time);
    }

    /** The rows of an answer table as "title -> names", its header row left out. */
    public static List<String> rows(RecyclerView table) {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) {
            rows.add(((android.widget.TextView) table.getChildAt(i).findViewById(R.id.tvTitle)).getText() + " -> "
                    + ((android.widget.TextView) table.getChildAt(i).findViewById(R.id.tvNames)).getText());
        }
        return rows;
    }

    /** The JavaScript bridge of the question page on this screen. */
    public static HTML5WebView.JavaScriptMethods bridge(Activity activity) throws Exception {
        return (HTML5WebView.JavaScriptMethods) shadowOf(findWebView(activity)).getJavascriptInterface("android");
    }

    public static HTML5WebView findWebView(Activity activity) throws Exception {
        HTML5WebView[] found = new HTML5WebView[1];
        Screens.waitFor("the question page", () -> (found[0] = find(activity.getWindow().getDecorView(), HTML5WebView.class)) != null);
        return found[0];
    }

    /** The first view of this type, or the TextView showing this text, in the view's tree. */
    public static <T extends View> T find(View view, Object typeOrText) {
        if (typeOrText instanceof Class ? ((Class<?>) typeOrText).isInstance(view)
                : view instanceof android.widget.TextView && typeOrText.equals(((android.widget.TextView) view).getText().toString())) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), typeOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity started next. */
    public static Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        Screens.waitFor("an activity to start",
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
