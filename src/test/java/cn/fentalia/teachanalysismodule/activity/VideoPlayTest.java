package cn.fentalia.teachanalysismodule.activity;

import android.app.Activity;
import android.net.Uri;
import android.widget.VideoView;

import com.norrito.k12ijkplayer.K12IJKPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import cn.fentalia.mainmodule.activity.Screens;
import cn.fentalia.teachanalysismodule.Classroom;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audio and video opened through /teach/VideoPlayActivity: a tablet's file in the player, a PC's file on the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VideoPlayTest {

    private Classroom classroom;

    @Before
    public void setUp() throws Exception {
        classroom = new Classroom(1);
    }

    @After
    public void tearDown() {
        classroom.close();
    }

    /** A video downloaded to the tablet, tapped in the hub's recent tab, plays in the tablet's player. */
    @Test
    public void aTabletVideoPlaysInThePlayer() throws Exception {
        File file = new File(Screens.app().getExternalFilesDir(null), "swallow.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        ResourceModel video = new ResourceModel();
        video.setPriKey("v1");
        video.setUuid("v1");
        video.setTitle("燕子飞回来了");
        video.setModule_id("1");
        video.setFile_type("6");
        video.setCourse_id("1");
        video.setLocal_path(file.getPath());
        video.setDownload_time(String.valueOf(System.currentTimeMillis() + 1));
        DbUtil.getResourceService().saveOrUpdate(video);

        Activity route = Screens.open(classroom.openFromRecentTab());
        Activity player = Screens.open(Screens.startedOf(route, K12IJKPlayerActivity.class));
        assertTrue(Screens.texts(player).contains("燕子飞回来了"));
        VideoView view = Classroom.find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(view).getVideoURIString());
    }
}
