/*
 * Fluent builder that collects a title, a media location and a start offset, then packs them into
 * an Intent for K12IJKPlayerActivity. Nothing reaches the activity until start() is called.
 */
package com.norrito.k12ijkplayer;

import android.content.Context;
import android.content.Intent;

/**
 * 播放视频：K12IJKPlayer.with(context).setTitle(标题).setUrl(本地路径、file:// 或网址)[.setPosition(毫秒)].start() 打开播放页
 */
public class K12IJKPlayer {
    private final Context context;
    private String title;
    private String url;
    /**
     * Start offset in milliseconds, read by the activity's seek; it stays 0 when setPosition is
     * never called.
     */
    private int position;

    private K12IJKPlayer(Context context) {
        this.context = context;
    }

    public static K12IJKPlayer with(Context context) {
        return new K12IJKPlayer(context);
    }

    public K12IJKPlayer setTitle(String title) {
        this.title = title;
        return this;
    }

    public K12IJKPlayer setUrl(String url) {
        this.url = url;
        return this;
    }

    public K12IJKPlayer setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Each field goes into the Intent as set; an unset title or url travels as null and an unset
     * position as 0.
     */
    public void start() {
        Intent intent = new Intent(context, K12IJKPlayerActivity.class);
        // The keys come from the activity itself, so sender and receiver always use the same
        // names.
        intent.putExtra(K12IJKPlayerActivity.KEY_TITLE, title);
        intent.putExtra(K12IJKPlayerActivity.KEY_URL, url);
        intent.putExtra(K12IJKPlayerActivity.KEY_POSITION, position);
        context.startActivity(intent);
    }
}
