package cn.fentalia.teachanalysismodule.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.teachanalysismodule.Classroom;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingQuestionStudentAnalysisFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingTotalQuestionsAnalysisFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingWebAbstractFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingWebStuAnalysisFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingWebTotalQuestionFragment;
import cn.fentalia.teachanalysismodule.service.UploadService;
import cn.fentalia.teachanalysismodule.utils.AnalysisIntentDataUtil;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.widget.AnalysisWebView;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.chart.ChartLayout;
import standin.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lesson analysis: the local report of a quiz's answers, uploads to the school service and its report, answer cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AnalysisTest {

    private Classroom room;

    @After
    public void tearDown() {
        room.close();
    }

    /**
     * A tablet quiz answered by two students is listed on the hub's statistics tab; its report gives each question's and
     * student's figures, and 进入题目 shows each question with its accuracy on the app's question page.
     */
    @Test
    public void theLocalReportShowsTheFiguresOfTheAnswersAQuizStored() throws Exception {
        room = new Classroom(1);
        quiz();

        TeachingMainActivity hub = Classroom.hub("统计分析");
        RecyclerView analyses = analyses(hub, 1);
        assertTrue(((TextView) analyses.getChildAt(0).findViewById(R.id.file_name)).getText().toString().startsWith("第一课 练习 "));
        analyses.getChildAt(0).findViewById(R.id.ll_content).performClick();
        AppCompatActivity report = (AppCompatActivity) Screens.open(Classroom.nextStarted());

        TeachingTotalQuestionsAnalysisFragment questions = fragment(report, TeachingTotalQuestionsAnalysisFragment.class);
        assertEquals("50.0%", questions.questionModels.get(0).getRate());
        assertEquals("100.0%", questions.questionModels.get(1).getRate());
        RecyclerView students = fragment(report, TeachingQuestionStudentAnalysisFragment.class).getView().findViewById(R.id.recyclerView);
        Screens.waitFor("the students", () -> students.getChildCount() == 2);
        assertEquals(Arrays.asList("01", "张小明", "2", "100.0%"), Screens.texts(students.getChildAt(0)).subList(0, 4));
        assertEquals(Arrays.asList("02", "刘小红", "1", "50.0%"), Screens.texts(students.getChildAt(1)).subList(0, 4));

        report.findViewById(R.id.button_enter_one_question).performClick();
        Activity page = Screens.open(Classroom.nextStarted());
        HTML5WebView web = Classroom.findWebView(page);
        assertEquals("file:///android_asset/new_question_answer/subjects_7.html?report", shadowOf(web).getLastLoadedUrl());
        Classroom.bridge(page).jsLoadComplete("10");
        Screens.waitFor("the questions on the page", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("data_append("));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches(
                "data_append\\(.*春天来了.*\"accuracy\":\"50\\.0\".*燕子是候鸟.*\"accuracy\":\"100\\.0\".*"));
    }

    /**
     * From home's analysis button, a quiz's analysis is uploaded to the school service, which then lists it to the teacher's
     * other tablets; there it opens its web report, with the figures the service computes from the uploaded answers.
     */
    @Test
    public void theWebReportShowsWhatTheSchoolServiceComputesFromTheUploadedAnswers() throws Exception {
        View listed = uploadedAndListedAgain(new CloudStandIn());
        assertTrue(((TextView) listed.findViewById(R.id.file_name)).getText().toString().startsWith("第一课 练习 "));
        assertEquals(View.INVISIBLE, listed.findViewById(R.id.rl_share).getVisibility());
        listed.findViewById(R.id.ll_content).performClick();
        AppCompatActivity report = (AppCompatActivity) Screens.open(Classroom.nextStarted());
        TeachingWebAbstractFragment summary = fragment(report, TeachingWebAbstractFragment.class);
        Screens.waitFor("the summary", () -> "2".equals(((TextView) summary.getView().findViewById(R.id.tv_commit_student)).getText().toString()));
        assertEquals(Arrays.asList("1", "2", "3", "75"), Screens.texts(summary.getView()).subList(0, 4));
        Screens.waitFor("the questions' rates", () -> AnalysisIntentDataUtil.getInstance().getQuestionTypes() != null
                && AnalysisIntentDataUtil.getInstance().getQuestionTypes().size() == 2);
        assertEquals("50.0%", AnalysisIntentDataUtil.getInstance().getQuestionTypes().get(0).getRate());
        assertEquals("100.0%", AnalysisIntentDataUtil.getInstance().getQuestionTypes().get(1).getRate());
        RecyclerView students = fragment(report, TeachingWebStuAnalysisFragment.class).getView().findViewById(R.id.recyclerView);
        Screens.waitFor("the students", () -> students.getChildCount() == 2);
        assertEquals(Arrays.asList("01", "张小明", "2", "100.0%"), Screens.texts(students.getChildAt(0)).subList(0, 4));
        assertEquals(Arrays.asList("02", "刘小红", "1", "50.0%"), Screens.texts(students.getChildAt(1)).subList(0, 4));
    }

    /** A choice question whose text gives its answer (【答案】) but no analysis (【解析】) opens from the web report with that answer. */
    @Test
    public void aChoiceQuestionWithAnAnswerButNoAnalysisOpensFromTheWebReport() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        cloud.records().titles().put("q1", "<p>春天来了，燕子从哪里飞回来？</p>【答案】B. 南方");
        Activity question = Screens.open(firstQuestionOfTheWebReport(cloud));
        JsoupHtmlWebView parse = question.findViewById(R.id.mParseWebView);
        Screens.waitFor("the answer and analysis", () -> shadowOf(parse).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(parse).getLastLoadDataWithBaseURL().data.matches("(?s).*\\[答案]\\s+B\\. 南方\\s*<p>\\[解析]\\s+暂无解析</p>.*"));
    }

    /** 名单投屏 on the next question, switched to in the question list, projects a capture of that question's roster, not the last one. */
    @Test
    public void theRosterProjectedAfterSwitchingQuestionsIsCapturedAnew() throws Exception {
        Activity question = Screens.open(firstQuestionOfTheWebReport(new CloudStandIn()));
        String first = projectedRoster(question);
        ((RecyclerView) question.findViewById(R.id.question_switch_recycler)).getChildAt(1).performClick();
        assertNotEquals(first, projectedRoster(question));
    }

    /** An answer card made from the tool panel is saved as a draft, synced to the school service, listed in the drafts and deleted there and on the service. */
    @Test
    public void anAnswerCardIsSavedAsADraftSyncedListedAndDeleted() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        RecyclerView list = syncedDraft(cloud);
        assertEquals("共1题", ((TextView) list.getChildAt(0).findViewById(R.id.item_draft_count_tv)).getText().toString());
        JsonObject synced = cloud.records().questionSets().get(1);
        assertEquals("B", synced.getAsJsonObject("data_json").getAsJsonArray("sections").get(0).getAsJsonObject()
                .getAsJsonArray("questions").get(0).getAsJsonObject().get("correct").getAsString());

        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the set deleted on the service", () -> cloud.records().questionSets().isEmpty());
        assertTrue(DbUtil.getQuestionCardService().queryAll().isEmpty());
    }

    /** A synced draft deleted while the school service cannot be reached goes from the tablet, and the app goes on. */
    @Test
    public void aDraftDeletedWhileTheServiceIsDownGoesWithoutACrash() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        RecyclerView list = syncedDraft(cloud);
        cloud.stop();
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            list.getChildAt(0).performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 20 && crashes.isEmpty(); i++) { // the refused request's answer
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertTrue(DbUtil.getQuestionCardService().queryAll().isEmpty());
        assertEquals(Collections.emptyList(), crashes);
    }

    /** An answer card made from the tool panel with B as its answer, saved as a draft and synced; the drafts' list. */
    private RecyclerView syncedDraft(CloudStandIn cloud) throws Exception {
        room = new Classroom(1, cloud);
        ClassHelperUtils.getInstance().restoreToolList();
        ARouter.getInstance().build("/tools/ClassHelperActivity").navigation(Screens.app());
        Activity panel = Screens.open(Classroom.nextStarted());
        Classroom.click(panel.getWindow().getDecorView(), "答题卡出题");
        Activity card = Screens.open(Classroom.nextStarted());
        card.findViewById(R.id.xuanzeti).performClick();
        card.findViewById(R.id.normal_topbar_right2).performClick();
        AnalysisWebView[] pages = new AnalysisWebView[1];
        Screens.waitFor("the card's page", () -> (pages[0] = Classroom.find(card.getWindow().getDecorView(), AnalysisWebView.class)) != null);
        AnalysisWebView page = pages[0];
        AnalysisWebView.JavaScriptMethods bridge = (AnalysisWebView.JavaScriptMethods) shadowOf(page).getJavascriptInterface("android");
        bridge.jsLoadComplete();
        Screens.waitFor("the card on its page", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("data_append("));
        Matcher shown = Pattern.compile("data_append\\((.*),0,0,1\\)").matcher(shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(shown.matches());
        // as the page: the teacher marks B as the answer, then saves the card as a draft
        card.findViewById(R.id.normal_topbar_right1).performClick();
        assertEquals("get_data_details()", shadowOf(page).getLastEvaluatedJavascript());
        bridge.onGetQuestioncardData(shown.group(1).replace("\"selectedOptions\":\"\"", "\"selectedOptions\":\"B\""), "");

        Activity drafts = Screens.open(Classroom.nextStarted());
        RecyclerView list = drafts.findViewById(R.id.question_card_draft_rv);
        Screens.waitFor("the draft", () -> list.getChildCount() == 1);
        Screens.waitFor("the draft synced", () -> list.getChildAt(0).findViewById(R.id.tvUploaded).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The quiz's analysis uploaded from home's analysis button, then listed from the school service as on another tablet. */
    private View uploadedAndListedAgain(CloudStandIn cloud) throws Exception {
        room = new Classroom(1, cloud);
        quiz();
        room.home.findViewById(cn.fentalia.mainmodule.R.id.select_module_data_analysis_btn).performClick();
        Button upload = analyses(Screens.open(Classroom.nextStarted()), 1).getChildAt(0).findViewById(R.id.button_share);
        assertEquals("上传", upload.getText().toString());
        upload.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
        Screens.waitFor("the upload", () -> "已上传".equals(upload.getText().toString()));

        DbUtil.getAnalysisDbService().deleteAll();
        room.home.findViewById(cn.fentalia.mainmodule.R.id.select_module_data_analysis_btn).performClick();
        return analyses(Screens.open(Classroom.nextStarted()), 1).getChildAt(0);
    }

    /** The quiz's web report on another tablet, its 题目统计 tab shown; the screen its first question's bar opens. */
    private Intent firstQuestionOfTheWebReport(CloudStandIn cloud) throws Exception {
        uploadedAndListedAgain(cloud).findViewById(R.id.ll_content).performClick();
        AppCompatActivity report = (AppCompatActivity) Screens.open(Classroom.nextStarted());
        Classroom.click(report.getWindow().getDecorView(), "题目统计");
        Screens.waitFor("the questions' rates", () -> AnalysisIntentDataUtil.getInstance().getQuestionTypes() != null
                && AnalysisIntentDataUtil.getInstance().getQuestionTypes().size() == 2);
        ChartLayout chart = fragment(report, TeachingWebTotalQuestionFragment.class).getView().findViewById(R.id.chartView);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888))); // as the screen draws it
        Intent started = null;
        for (int x = 0; x < chart.getWidth() && started == null; x += 5) { // tapped from the left until a bar answers
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    /** The picture the PC is told to show (and holds) when the teacher opens the 未提交 list and presses 名单投屏. */
    private String projectedRoster(Activity question) throws Exception {
        question.findViewById(R.id.tv_uncommit_title1).performClick();
        question.findViewById(R.id.button_mingdan).performClick();
        JSONObject shown;
        do { // a switch first tells the PC to close the picture shown (cmd 1)
            shown = new JSONObject(room.nextFrame("15").body);
        } while (!"0".equals(shown.getString("cmd")));
        assertTrue(new File(room.pcOptions.folder, shown.getString("name")).isFile());
        return shown.getString("name");
    }

    /** A tablet quiz of questions 1 and 2: 张小明 answers both right, 刘小红 only the second; its end opens the report. */
    private void quiz() throws Exception {
        Activity quiz = room.startTabletQuiz("1,2");
        room.nextFrame("40");
        room.send("41", "{\"Kid\":\"20001\",\"Answer\":[{\"Uuid\":\"q1\",\"Option\":\"B\",\"Right\":1},{\"Uuid\":\"q2\",\"Option\":\"1\",\"Right\":1}]}");
        room.send("41", "{\"Kid\":\"20002\",\"Answer\":[{\"Uuid\":\"q1\",\"Option\":\"C\",\"Right\":0},{\"Uuid\":\"q2\",\"Option\":\"1\",\"Right\":1}]}");
        Screens.waitFor("two answers", () -> "2".equals(((TextView) quiz.findViewById(R.id.tv_commitstudents)).getText().toString()));
        quiz.findViewById(R.id.button_start_end).performClick();
        room.nextFrame("43");
        assertEquals(TeachingQuestionsAnalysisActivity.class.getName(), Classroom.nextStarted().getComponent().getClassName());
    }

    /** The list of analyses on this screen, once it shows this many. */
    private static RecyclerView analyses(Activity activity, int count) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        Screens.waitFor(count + " analyses", () -> (list[0] = activity.findViewById(R.id.teach_analysis_main)) != null && list[0].getChildCount() == count);
        return list[0];
    }

    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
