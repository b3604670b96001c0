/*
 * Counts elapsed time in steps of one second on a java.util.Timer thread, from a total set
 * beforehand through setTotalMillis. start creates a new timer on each call, and stop cancels the
 * latest one.
 */
package fentalia.commonmodule.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时工具抽取
 */
public class TimeCounter {

    private long elapsedMillis;
    private long totalMillis;
    public Timer timer;
    public TimerTask timerTask;

    public TimeCounter(){

    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setTotalMillis(long totalMillis){
        this.totalMillis=totalMillis;
    }

    /**
     * 启动计时
     */
    public void start(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The first tick runs at once. With a total of 3000, elapsed goes 1000, 2000,
                // 3000, 4000 and the timer cancels at 4000, though isFinished is already true at
                // 3000.
                elapsedMillis += 1000;
                if (elapsedMillis > totalMillis) {
                    timerTask.cancel();
                    timer.cancel();
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 判断答题是否结束
     */
    public boolean isFinished(){
        return (elapsedMillis >=totalMillis);
    }

    public void stop(){
        if (timerTask!=null){
            timerTask.cancel();
        }
        if (timer!=null){
            timer.cancel();
        }
    }
}
