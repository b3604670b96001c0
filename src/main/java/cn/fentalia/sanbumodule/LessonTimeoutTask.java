/*
 * Timer task that acts on its first run that falls within five minutes of startMillis while the
 * activity's initialized flag is false. That run sets the flag, cancels the activity's timer and
 * sends message 1 to the activity's handler.
 */
package cn.fentalia.sanbumodule;

import android.os.Message;

import java.util.TimerTask;

class LessonTimeoutTask extends TimerTask {

    /**
     * Both fields must be set before the task is scheduled; a null activity throws inside the try,
     * and the exception is only logged.
     */
    long startMillis;
    EquipSetLessonsActivity lessonsActivity;

    @Override
    public void run() {
        try {
            long value = Math.abs(startMillis - System.currentTimeMillis()); //5分钟到达
            if (value <= 1000 * 60 * 5 && !lessonsActivity.initialized) {
                lessonsActivity.initialized = true;
                lessonsActivity.cancelTimer();
                Message message = new Message();
                message.what = 1;
                lessonsActivity.handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
