/*
 * Mutable per-student audio item with a uuid, an int student_id that can only be set, a name, an
 * audio file path and a level string. It also holds int right, state and currentPosition values,
 * plus references to an Android MediaPlayer and an ImageView. Each entry therefore carries live
 * platform objects alongside its data.
 */
package fentalia.commonmodule.response;

import android.media.MediaPlayer;
import android.widget.ImageView;

import java.io.Serializable;

public class StuAudioLianXiModel implements Serializable {

    private String uuid;
    private int student_id;
    private String name;
    private String audioPath;
    private String level;
    private int right;
    private int state;
    private int currentPosition;
    /**
     * MediaPlayer keeps native resources until release() is called. Replacing it through
     * setMediaPlayer without releasing the old player leaves those resources allocated.
     */
    private MediaPlayer mediaPlayer;
    private ImageView imageView;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
