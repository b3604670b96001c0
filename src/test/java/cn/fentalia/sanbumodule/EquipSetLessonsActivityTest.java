/*
 * Tests the timetable and the lesson-control screens against the Platform rule. Lessons are
 * created through the platform's HTTP API before signing in, so the timetable loads them at
 * sign-in. Screens are driven by clicking the views that show given texts in any window. Results
 * are checked both in the UI and in the platform's own lesson records, read through
 * standIn.lessons(). Each step waits with waitFor because both change asynchronously.
 */
package cn.fentalia.sanbumodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;

import static cn.fentalia.mainmodule.activity.Screens.app;
import static cn.fentalia.mainmodule.activity.Screens.open;
import static cn.fentalia.mainmodule.activity.Screens.started;
import static cn.fentalia.mainmodule.activity.Screens.startedOf;
import static cn.fentalia.mainmodule.activity.Screens.texts;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 课程表：设置时间和内容后添加的课程出现在课表中；互动课程、直播课程上课后，按平台推送的状态控制设备，结束前提示加时
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EquipSetLessonsActivityTest {

    @Rule
    public final Platform platform = new Platform();

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the
     * timetable.
     */
    private ActivityController<EquipSetLessonsActivity> signIn() throws Exception {
        return Platform.signIn(open(new Intent(app(), EquipLoginActivity.class)), "wangfang", "123456");
    }

    /** Schedules a math lesson today, signs in and opens it from the timetable (the start dialog's "上课"). */
    private Activity openScheduled(String lessonType, String name, Class<? extends Activity> screen) throws Exception {
        platform.schedule(lessonType, name, "08:00", "08:45");
        EquipSetLessonsActivity lessons = signIn().get();
        Platform.click(name + "\n数学");
        Platform.click("上课");
        return open(startedOf(lessons, screen));
    }

    /** The platform's state of its only lesson. */
    private String lesson(String name) {
        // Returns "" while the platform has no lesson, so waitFor conditions can be polled before
        // one exists. A field missing from the lesson makes Gson's get return null and the call
        // throw.
        return platform.standIn.lessons().isEmpty() ? "" : platform.standIn.lessons().get(0).get(name).getAsString();
    }

    @Test
    public void lessonWithTimeAndContentIsCreatedAndListed() throws Exception {
        ActivityController<EquipSetLessonsActivity> lessons = signIn();
        // rl_add opens a menu, and its "添加互动" entry starts the lesson form.
        lessons.get().findViewById(R.id.rl_add).performClick();
        Platform.click("添加互动");
        Intent add = startedOf(lessons.get(), EquipSetLessonContentActivity.class);
        // The timetable is paused while the form is in front, so resume() at the end runs
        // onResume, where the new lesson must appear.
        lessons.pause();
        Activity form = open(add);
        waitFor("the grades and subjects", () -> texts(form).contains("七年级") && texts(form).contains("同步课堂"));
        ((EditText) form.findViewById(R.id.et_class_name)).setText("数学互动");
        form.findViewById(R.id.tv_select_other_classroom).performClick();
        // The classroom list opens in its own window, so its texts are read with windowTexts
        // instead of from the form.
        waitFor("the classrooms to listen in", () -> Platform.windowTexts().contains("东湖小学 | 听课教室201"));
        Platform.click("东湖小学 | 听课教室201");

        form.findViewById(R.id.tv_select_time).performClick();
        Intent choose = started(form);
        // Robolectric does not return activity results by itself, so the picker is opened here and
        // its result is handed back to the form through receiveResult.
        Activity time = open(choose);
        ((RecyclerView) time.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        time.findViewById(R.id.btn_ok).performClick();
        shadowOf(form).receiveResult(choose, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // The form shows exactly the time string the picker returned.
        assertEquals(shadowOf(time).getResultIntent().getStringExtra("time"), ((TextView) form.findViewById(R.id.tv_select_time)).getText().toString());

        form.findViewById(R.id.btn_ok).performClick();
        waitFor("the lesson added", form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The chosen listening classroom reaches the platform as the first reception, with
        // classroom id c-201.
        assertEquals("c-201", platform.standIn.lessons().get(0).getAsJsonArray("receptions").get(0).getAsJsonObject().get("classroomId").getAsString());
        lessons.resume();
        waitFor("the lesson in the timetable", () -> texts(lessons.get()).contains("数学互动\n数学"));
    }

    @Test
    public void interactiveLessonStartsAndFollowsThePlatform() throws Exception {
        Activity control = openScheduled("ct-1401", "数学互动", EquipHuDongActivity.class);
        waitFor("the lesson's classroom", () -> EquipSaveUtil.getInstance().getClassRoomInfo() != null);

        control.findViewById(R.id.rl_start_lesson).performClick();
        // the platform reports the listening classroom, which the app calls in
        waitFor("the classrooms connected", () -> texts(control).contains("听课教室201") && platform.standIn.lessons().get(0)
                .getAsJsonArray("parties").get(1).getAsJsonObject().get("state").getAsString().equals("connected"));
        // Once started, the platform records lessonStatus "1", and the button switches to offering
        // to end the lesson.
        assertEquals("1", lesson("lessonStatus"));
        assertEquals("下课", ((TextView) control.findViewById(R.id.tv_lesson_status)).getText().toString());

        // the platform's recording is refused until the platform has reported its live stream
        control.findViewById(R.id.rl_platform_zhibo).performClick();
        ImageView live = control.findViewById(R.id.iv_platform_zhibo);
        // The icon is compared by the resource it was created from; it switches to the open image
        // only after the platform has reported the stream.
        waitFor("the live stream reported", () -> shadowOf(live.getDrawable()).getCreatedFromResId() == R.mipmap.common_pingtaizhibo_open);
        assertEquals("living", lesson("liveStatus"));
        control.findViewById(R.id.rl_platform_record).performClick();
        waitFor("the platform recording", () -> "recording".equals(lesson("platRecStatus")));

        // five minutes before the conference's end the timetable offers overtime, with the platform's delay
        long end = Long.parseLong(lesson("scheduledEndTime"));
        Bundle endTime = new Bundle();
        // Four minutes ahead falls inside the five-minute window, so the conferenceCreated event
        // on EventBus makes the timetable offer overtime.
        endTime.putLong("endtime", System.currentTimeMillis() + 4 * 60 * 1000);
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.conferenceCreated, endTime));
        waitFor("the overtime offer", () -> Platform.windowTexts().contains("加时"));
        Platform.click("加时");
        // Overtime moves the platform's end time by exactly 600000 ms, so for example an end of
        // 08:45 becomes 08:55.
        waitFor("the overtime", () -> Long.parseLong(lesson("scheduledEndTime")) == end + 10 * 60 * 1000);
    }

    @Test
    public void liveLessonStartsAndFollowsThePlatform() throws Exception {
        Activity control = openScheduled("ct-1402", "物理直播", EquipZhiBoActivity.class);
        TextView status = control.findViewById(R.id.tv_lesson_status);
        // Starting is only tried once the screen shows "上课" and the split policy has been loaded.
        waitFor("the lesson's layouts", () -> "上课".equals(status.getText().toString()) && EquipSaveUtil.getInstance().getSplitPolicy() != null);

        control.findViewById(R.id.rl_start_lesson).performClick();
        waitFor("the lesson started", () -> "下课".equals(status.getText().toString()));
        assertEquals("1", lesson("lessonStatus"));

        // local live on, then off: the second click asks for "off" only once the platform reported "on"
        control.findViewById(R.id.rl_local_live).performClick();
        ImageView live = control.findViewById(R.id.iv_local_live);
        waitFor("the local live reported", () -> shadowOf(live.getDrawable()).getCreatedFromResId() == R.mipmap.common_bendizhibo_open);
        // The platform records local live as innerLive "1", and "0" after the second click.
        assertEquals("1", lesson("innerLive"));
        control.findViewById(R.id.rl_local_live).performClick();
        waitFor("the local live stopped", () -> "0".equals(lesson("innerLive")));
    }
}
