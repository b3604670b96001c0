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
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.teachanalysismodule.Classroom;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.ToolsModel;
import standin.pc.PcStandIn;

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

    /**
     * These fields are filled anew in setUp for each test and belong to that test's classroom,
     * which tearDown closes.
     */
    protected Classroom classroom;
    protected PcStandIn pc;
    protected File pcFolder;
    protected int pcHttpPort;

    @Before
    public void setUp() throws Exception {
        // the class as signing in and starting it leave it: the account, the class's students, the PC's device type
        classroom = new Classroom(1);
        pc = classroom.pc;
        pcHttpPort = classroom.httpPort;
        pcFolder = classroom.pcOptions.folder;
        ClassHelperUtils.getInstance().restoreToolList();

        // Each frame marks one student as logged in by their kid.
        pc.send("03", "{\"cmd\":2,\"data\":{\"Kid\":\"20001\",\"IsLogin\":true}}");
        pc.send("03", "{\"cmd\":2,\"data\":{\"Kid\":\"20002\",\"IsLogin\":true}}");
        // Setup blocks until both logins have been applied to the local list, so tests start with
        // a known online set.
        Screens.waitFor("students online", () -> online().size() == 2);
    }

    @After
    public void tearDown() {
        classroom.close();
    }

    protected static List<String> online() {
        // Collects the kids of the current students marked online, in list order. The result is
        // empty when none are online.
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
        // The panel route is navigated with the application as context, and the resulting start is
        // picked up by nextStarted.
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
        // Returns the first attached fragment of the given type, searching in the order the
        // fragment manager lists them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // A missing fragment fails the test at once rather than returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The activity started next (ARouter starts its routes from the main thread). */
    protected static Intent nextStarted() throws Exception {
        return Classroom.nextStarted();
    }

    /** Clicks the visible view showing this text (or the clickable view holding it). */
    protected static void click(Activity activity, String text) {
        // The search starts from the decor view, so dialogs in other windows are not searched.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            // The failure message lists the screen's texts so that a renamed label can be spotted.
            fail("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
        }
        // This climbs to the nearest clickable ancestor. If there is none, it clicks the outermost
        // view it reaches.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static View find(View view, String text) {
        // A view that is gone or invisible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match must be exact and on the full text, so "投屏" would not match "投屏(1/9)".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match wins.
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
        // This advances the paused main looper's clock by 20 ms and runs the tasks that fall due
        // within that time, including ones posted with short delays.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
