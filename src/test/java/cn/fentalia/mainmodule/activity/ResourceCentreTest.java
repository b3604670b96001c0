package cn.fentalia.mainmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.barteksc.pdfviewer.PDFView;
import com.norrito.k12ijkplayer.K12IJKPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.fentalia.downloadmodule.pdf.PreviewPdfActivity;
import cn.fentalia.downloadmodule.preview.PhotoPreviewActivity;
import cn.fentalia.mainmodule.R;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.widget.HTML5WebView;
import standin.cloud.CloudStandIn;
import testhost.RouterHost;

import static android.os.Looper.getMainLooper;
import static cn.fentalia.mainmodule.activity.Screens.open;
import static cn.fentalia.mainmodule.activity.Screens.startedOf;
import static cn.fentalia.mainmodule.activity.Screens.texts;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 资源中心：主页的资源按钮打开它；各栏目列出云端替身为所选教材、章节、班级保存的内容；课件下载到 FileHelper 的目录并记入资源表，
 * 下载失败有提示；下载的 PDF、图片可预览，视频在播放页播放
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceCentreTest {

    private final CloudStandIn cloud = new CloudStandIn();
    /**
     * Set by signing in; its resource button is what `openCentre` clicks.
     */
    private Activity home;
    /**
     * Replaced every time `openCentre` runs, so after a reopen it holds the newest centre screen.
     */
    private Activity centre;
    /**
     * Looked up once in `setUp` and reused by the tests after the chapter is clicked.
     */
    private RecyclerView resources;

    public ResourceCentreTest() throws Exception {
    }

    /** teacher1 signs in at 阳光实验小学 (语文 first), taps home's resource button and opens 大青树下的小学 of 语文 三年级上册. */
    @Before
    public void setUp() throws Exception {
        RouterHost.useTestApplication();
        home = Screens.signIn(cloud);
        openCentre();
        // The chapter list fills only after the book is shown, so the test waits for the book
        // title before looking for a chapter.
        waitFor("the book", () -> texts(centre).contains("语文 三年级上册"));
        RecyclerView chapters = centre.findViewById(cn.fentalia.downloadmodule.R.id.ketang_index_left_rv);
        // `row` returns null until the chapter's row is laid out, so the test polls for it.
        waitFor("the chapter", () -> row(chapters, "大青树下的小学") != null);
        row(chapters, "大青树下的小学").performClick();
        resources = centre.findViewById(cn.fentalia.downloadmodule.R.id.recycler_kejian);
        // Seeing the video row shows that the chapter's resources have been bound to the list.
        waitFor("the chapter's resources", () -> row(resources, "上学路上 视频") != null);
    }

    /**
     * The `waitFor` only peeks at the next started activity, and `getNextStartedActivity` then
     * takes it, so each call consumes exactly one started intent.
     */
    private void openCentre() throws Exception {
        home.findViewById(R.id.select_module_res_download_btn).performClick();
        waitFor("the resource centre", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        centre = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        Screens.stopCloud(cloud);
    }

    /**
     * Scans only the children the list has laid out, not the whole adapter, and returns the first
     * one whose texts contain the string; returns null when no child matches.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private View download(String title) throws Exception {
        // Clicks the row's download area, not the row itself, because in the tests a tap on the
        // row opens the downloaded file instead.
        row(resources, title).findViewById(cn.fentalia.downloadmodule.R.id.rl_download).performClick();
        return row(resources, title);
    }

    /**
     * Polls the resource table for the first row with this uuid until it has a non-empty local
     * path, then queries again and returns that row.
     */
    private ResourceModel downloaded(String uuid) throws Exception {
        waitFor("the download of " + uuid, () -> {
            List<ResourceModel> rows = DbUtil.getResourceService().query(" where uuid=?", uuid);
            return !rows.isEmpty() && !rows.get(0).getLocal_path().isEmpty();
        });
        return DbUtil.getResourceService().query(" where uuid=?", uuid).get(0);
    }

    @Test
    public void everyTabListsWhatTheCloudHolds() throws Exception {
        // The assertion message is the screen's whole text list, which shows what was listed when
        // an entry is missing.
        assertTrue(texts(centre).toString(), texts(centre).containsAll(Arrays.asList(
                "大青树下的小学 课件", "校园 图片", "生字练习 讲义", "学校生活 课堂专题", "大青树下的小学 在线练习", "第一单元 单元测验", "第1课 认识生字")));
        // "我的" keeps only the teacher's own resources
        centre.findViewById(cn.fentalia.downloadmodule.R.id.tv_wd).performClick();
        // After "我的" is chosen, the image stays and the video leaves, so the wait passes only once
        // the list has been filtered.
        waitFor("mine", () -> row(resources, "上学路上 视频") == null && row(resources, "校园 图片") != null);
    }

    @Test
    public void downloadIsSavedAndRecordedAndAFailureIsReported() throws Exception {
        download("大青树下的小学 课件");
        ResourceModel pdf = downloaded("res-111-1");
        File file = new File(pdf.getLocal_path());
        // The download must land under the directory `FileHelper` gives for RESOURCE.
        assertTrue(file.getPath(), file.getPath().startsWith(FileHelper.getInstance().getKetangDir(FileHelper.DirType.RESOURCE).getPath()));
        // Comparing the length with the stub file checks that the whole file was written.
        assertEquals(new File("stubs/standin/cloud/files/lesson1.pdf").length(), file.length());
        waitFor("the delete button", () -> texts(row(resources, "大青树下的小学 课件")).contains("删除"));

        download("生字练习 讲义");
        // The toast uses a custom view, so its text is read from `toast_text` rather than from the
        // toast itself.
        waitFor("the failure", () -> ShadowToast.getLatestToast() != null
                && "课件下载失败,请重试".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(fentalia.commonmodule.R.id.toast_text)).getText().toString()));
        // A failed download keeps its row in the table, with an empty local path.
        assertTrue(DbUtil.getResourceService().query(" where uuid=?", "res-111-4").get(0).getLocal_path().isEmpty());
    }

    /**
     * 导学分析: a lesson the cloud has no questions for ends its download with the waiting dialog closed; a downloaded
     * lesson the cloud no longer lists is marked 已删除, and deleting it removes it for good.
     */
    @Test
    public void guidedStudyDownloadWithoutDataEndsAndARemovedLessonIsDeleted() throws Exception {
        RecyclerView lessons = centre.findViewById(cn.fentalia.downloadmodule.R.id.daoxue_index_right_rv);
        waitFor("the lessons", () -> row(lessons, "第2课 组词练习") != null);
        row(lessons, "第2课 组词练习").findViewById(cn.fentalia.downloadmodule.R.id.item_lianxi_resource_right).performClick();
        // The waiting dialog is already showing when the click returns, before any polling.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the waiting dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Lesson 912 has no questions on the cloud, so its row keeps a null local path after the
        // dialog closes.
        assertNull(DbUtil.getResourceService().query(" where uuid=?", "912").get(0).getLocal_path());

        ResourceModel removed = DbUtil.getResourceService().query(" where uuid=?", "911").get(0);
        // The suffix gives the copy a primary key apart from 911's row.
        removed.setPriKey(removed.getPriKey() + "-old");
        removed.setUuid("910");
        removed.setTitle("旧课");
        removed.setBook_id("0");
        // A real temp file serves as the copy's download, so the centre treats the lesson as
        // downloaded.
        removed.setLocal_path(File.createTempFile("guided", ".json").getAbsolutePath());
        DbUtil.getResourceService().saveOrUpdate(removed);
        // Reopening the centre rebuilds the list from the table, which now holds a lesson the
        // cloud does not list.
        openCentre();
        RecyclerView again = centre.findViewById(cn.fentalia.downloadmodule.R.id.daoxue_index_right_rv);
        waitFor("the removed lesson", () -> row(again, "第0课 旧课") != null);
        assertEquals(View.VISIBLE, row(again, "第0课 旧课").findViewById(cn.fentalia.downloadmodule.R.id.item_lianxi_resource_deleted).getVisibility());
        row(again, "第0课 旧课").findViewById(cn.fentalia.downloadmodule.R.id.item_lianxi_resource_right).performClick();
        // On a lesson marked deleted, the same button removes both its row and its table entry.
        waitFor("the removed lesson gone", () -> row(again, "第0课 旧课") == null);
        assertTrue(DbUtil.getResourceService().query(" where uuid=?", "910").isEmpty());
    }

    @Test
    public void downloadedPdfPreviewsWithItsPageCount() throws Exception {
        download("大青树下的小学 课件");
        downloaded("res-111-1");
        row(resources, "大青树下的小学 课件").performClick();
        // The preview is started from the centre activity, so the test checks the centre's shadow,
        // not the application's.
        waitFor("the pdf screen", () -> shadowOf(centre).peekNextStartedActivity() != null);
        Activity preview = open(startedOf(centre, PreviewPdfActivity.class));
        TextView pages = preview.findViewById(cn.fentalia.downloadmodule.R.id.pdf_page_number_tv);
        // The counter reads current page over page count, so a 3-page PDF opened at its first page
        // shows "1/3".
        waitFor("the page count", () -> "1/3".equals(pages.getText().toString()));
        assertEquals(3, ((PDFView) preview.findViewById(cn.fentalia.downloadmodule.R.id.pdf_view)).getPageCount());
    }

    @Test
    public void downloadedImageOpensInThePhotoPreview() throws Exception {
        download("校园 图片");
        ResourceModel image = downloaded("res-111-2");
        row(resources, "校园 图片").performClick();
        waitFor("the photo screen", () -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent intent = startedOf(centre, PhotoPreviewActivity.class);
        // The preview receives the downloaded file through the "files" list extra, with this file
        // as its first element.
        assertEquals(image.getLocal_path(), intent.getStringArrayListExtra("files").get(0));
        Activity preview = open(intent);
        ViewPager pager = preview.findViewById(cn.fentalia.downloadmodule.R.id.photo_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(texts(preview).contains("预览(1/1)"));
    }

    /** A question bank item downloads its questions and its reading passage; tapped, it shows them on its question page. */
    @Test
    public void questionBankItemDownloadsAndShowsItsQuestionsWithTheirPassage() throws Exception {
        RecyclerView bank = centre.findViewById(cn.fentalia.downloadmodule.R.id.xitiku_index_left_rv);
        // The `item_resource_right2` button starts the item's download; `downloaded("601")` then
        // waits for it to be recorded.
        row(bank, "学校生活 课堂专题").findViewById(cn.fentalia.downloadmodule.R.id.item_resource_right2).performClick();
        downloaded("601");
        // Half a second of main-looper time lets the waiting dialog close before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        row(bank, "学校生活 课堂专题").performClick();
        HTML5WebView page = centre.findViewById(cn.fentalia.downloadmodule.R.id.timu_webview);
        ((HTML5WebView.JavaScriptMethods) shadowOf(page).getJavascriptInterface("android")).jsLoadComplete("10");
        // The test calls the page's own `jsLoadComplete` callback through the bridge, and the
        // questions are pushed to the page only after that call.
        waitFor("the questions on the page", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("data_append("));
        String shown = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(shown, shown.contains("边疆的一所小学旁有一棵大青树") && shown.contains("“大青树下的小学”在哪里？") && shown.contains("同学们在大青树下做游戏。"));
    }

    @Test
    public void videoOpensThePlayerWithItsFile() throws Exception {
        // The video is tapped without a download and still opens the player.
        row(resources, "上学路上 视频").performClick();
        Intent intent = startedOf(centre, K12IJKPlayerActivity.class);
        Activity player = open(intent);
        assertTrue(texts(player).contains("上学路上 视频"));
        // The player's `VideoView` is reached by position: the first child of the content view's
        // first child.
        ViewGroup screen = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) screen.getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().endsWith("/file/clock.mp4"));
    }
}
