package cn.fentalia.teachanalysismodule.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.norrito.k12ijkplayer.K12IJKPlayer;

import cn.fentalia.teachanalysismodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.response.MoreTaskModel;

/**
 * 播放音视频任务(task_model)：在播放页播放
 */
@Route(path = "/teach/VideoPlayActivity")
public class VideoPlayActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_video_play;
    }

    @Override
    public void initData() {
        MoreTaskModel task = (MoreTaskModel) getIntent().getSerializableExtra("task_model");
        K12IJKPlayer.with(this).setTitle(task.getTitle()).setUrl(task.getFilePath()).start();
        finish();
    }
}
