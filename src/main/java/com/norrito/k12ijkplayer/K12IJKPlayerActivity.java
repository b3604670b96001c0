/*
 * Builds a player page in code: a black FrameLayout with a VideoView filling it and a white title
 * laid over the top. It reads the title, url and position extras that K12IJKPlayer puts in its
 * Intent. Playback starts in onCreate, pauses in onPause and is released in onDestroy.
 */
package com.norrito.k12ijkplayer;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * 播放页：标题在上，视频用系统的 VideoView 从给定进度播放，带播放控制条
 */
public class K12IJKPlayerActivity extends Activity {
    /**
     * Extra keys shared with K12IJKPlayer; renaming one here changes what the builder writes as
     * well.
     */
    static final String KEY_TITLE = "title";
    static final String KEY_URL = "url";
    static final String KEY_POSITION = "position";

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        titleView.setText(getIntent().getStringExtra(KEY_TITLE));
        // The title is added after the VideoView, so it draws on top of the video.
        root.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        String url = getIntent().getStringExtra(KEY_URL);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url));
        // Seeking before start makes playback begin at the passed millisecond offset, or at 0 when
        // the extra is absent.
        videoView.seekTo(getIntent().getIntExtra(KEY_POSITION, 0));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Releases the media player before the activity's own teardown runs.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
