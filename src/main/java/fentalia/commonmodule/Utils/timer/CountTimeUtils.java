/*
 * Runs two separate java.util.Timer loops, a countdown and a stopwatch, and publishes each tick as
 * text on static RxJava subjects that callers subscribe to. startCountdown seeds the countdown
 * from minutes and seconds. It then removes one from remainingMillis on each 1 ms tick and emits
 * "HH,MM,SS" strings, then "finish". After that it restores minutes and seconds from minutesStr
 * and secondsStr and, unless silent, sends a status message through OkSocketHelper. The stopwatch
 * counts 10 ms ticks in elapsed, emits "MM:SS.hh" strings and finishes when elapsed equals
 * targetTime. The cancel methods pause by dropping the Timer but keep the counters, so the resume
 * methods carry on from the same value.
 */
package fentalia.commonmodule.Utils.timer;

import io.reactivex.subjects.PublishSubject;

import java.util.Timer;
import java.util.TimerTask;

import fentalia.commonmodule.oksocket_helper.OkSocketHelper;

import org.json.JSONObject;

public class CountTimeUtils {
    /**
     * Shared instance returned by getInstance; both destroy methods null it, so the next
     * getInstance call builds a fresh object.
     */
    private static CountTimeUtils instance;
    /**
     * Static and reassigned by every constructor call, so after a new instance is built, ticks go
     * to the new subject, not to one obtained earlier.
     */
    public static PublishSubject<String> countdownSubject;
    public static PublishSubject<String> stopwatchSubject;

    /**
     * Inputs for startCountdown; while the countdown runs, every tick overwrites them with the
     * remaining whole minutes and leftover seconds.
     */
    private int minutes, seconds;
    /**
     * Parsed back into minutes and seconds when the countdown finishes, so by then they must hold
     * integer strings, or Integer.parseInt throws on the timer thread.
     */
    private String minutesStr, secondsStr;
    private boolean countdownDone = false;
    private boolean countdownRunning = false;
    private boolean countdownPaused = false;
    private boolean ready = true;
    /**
     * sendStatus sends it as Status 3 when true and 2 when false; the countdown clears it right
     * after sending.
     */
    private boolean reportSent = false;

    private boolean stopwatchDone = false;
    private boolean stopwatchRunning = false;
    private boolean stopwatchPaused = false;

    /**
     * targetTime is the stopwatch limit in 10 ms ticks, and elapsed counts those ticks from zero.
     * A null targetTime never equals elapsed, so the stopwatch then runs until it is cancelled or
     * reset.
     */
    private Long targetTime, elapsed = 0L;
    /**
     * Created here, and created again by runCountdown after a cancel has set it to null.
     */
    private Timer countdownTimer = new Timer();

    private Timer stopwatchTimer = new Timer();

    private String display;
    /**
     * When true, the countdown finishes without sending a status message.
     */
    private boolean silent = false;

    /**
     * Two-digit countdown fields set on every tick. Unlike the emitted text they carry total
     * minutes, so 62 minutes gives "62", not an hour part.
     */
    String minuteText = "";
    String secondText = "";
    /**
     * Countdown length in ms, set by startCountdown and copied back into remainingMillis at finish
     * so the same duration can run again.
     */
    private long totalMillis = 999;
    /**
     * Milliseconds left; each 1 ms timer tick takes one away.
     */
    private long remainingMillis = 0;

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public boolean getStopwatchDone() {
        return stopwatchDone;
    }

    public void setStopwatchDone(boolean stopwatchDone) {
        this.stopwatchDone = stopwatchDone;
    }

    public boolean getStopwatchRunning() {
        return stopwatchRunning;
    }

    public void setStopwatchRunning(boolean stopwatchRunning) {
        this.stopwatchRunning = stopwatchRunning;
    }

    public boolean getStopwatchPaused() {
        return stopwatchPaused;
    }

    public void setStopwatchPaused(boolean stopwatchPaused) {
        this.stopwatchPaused = stopwatchPaused;
    }

    public void setTargetTime(Long targetTime) {
        this.targetTime = targetTime;
    }

    public String getMinutesStr() {
        return minutesStr;
    }

    public void setMinutesStr(String minutesStr) {
        this.minutesStr = minutesStr;
    }

    public String getSecondsStr() {
        return secondsStr;
    }

    public void setSecondsStr(String secondsStr) {
        this.secondsStr = secondsStr;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean getReportSent() {
        return reportSent;
    }

    public void setReportSent(boolean reportSent) {
        this.reportSent = reportSent;
    }

    public boolean getCountdownPaused() {
        return countdownPaused;
    }

    public void setCountdownPaused(boolean countdownPaused) {
        this.countdownPaused = countdownPaused;
    }

    public boolean getCountdownRunning() {
        return countdownRunning;
    }

    public void setCountdownRunning(boolean countdownRunning) {
        this.countdownRunning = countdownRunning;
    }

    public boolean getCountdownDone() {
        return countdownDone;
    }

    public void setCountdownDone(boolean countdownDone) {
        this.countdownDone = countdownDone;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Creates the shared instance on first use under the class lock, so concurrent first calls
     * still get one object.
     */
    public static CountTimeUtils getInstance() {
        synchronized (CountTimeUtils.class) {
            {
                if (instance == null) {
                    instance = new CountTimeUtils();
                }
                return instance;
            }

        }
    }


    /**
     * Every construction replaces both static subjects with fresh ones.
     */
    public CountTimeUtils() {
        countdownSubject = PublishSubject.create();
        stopwatchSubject = PublishSubject.create();
    }

    /**
     * Converts the inputs to milliseconds and starts from the full length. Example: 2 minutes and
     * 30 seconds give (120 + 30) * 1000 = 150000; zero and zero give 0, which finishes on the
     * first tick.
     */
    public void startCountdown() {
        totalMillis = ((getMinutes() * 60) + getSeconds()) * 1000;
        remainingMillis = totalMillis;
        runCountdown();
    }

    /**
     * Completes the countdown subject so it emits nothing more, drops the singleton and the timer,
     * and zeroes minutes and seconds.
     */
    public void destroyCountdown() {
        countdownSubject.onComplete();
        instance = null;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        minutes = 0;
        seconds = 0;
    }

    /**
     * Stops the timer and zeroes the counters without completing the subject; a later
     * resumeCountdown therefore finishes on its first tick, while startCountdown begins anew.
     */
    public void resetCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        minutes = 0;
        seconds = 0;
        remainingMillis = 0;
    }

    /**
     * Pauses: the timer is dropped but remainingMillis is kept, so resumeCountdown picks up where
     * it stopped.
     */
    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public void resumeCountdown() {
        runCountdown();
    }

    public void resumeStopwatch() {
        runStopwatch();
    }

    /**
     * Same teardown as destroyCountdown but for the stopwatch; elapsed is left as it is.
     */
    public void destroyStopwatch() {
        stopwatchSubject.onComplete();
        instance = null;
        if (stopwatchTimer != null) {
            stopwatchTimer.cancel();
            stopwatchTimer = null;
        }
    }

    /**
     * Sets the count back to zero, stops ticking and emits "finish" to subscribers; the done and
     * running flags are left unchanged.
     */
    public void resetStopwatch() {
        elapsed = 0L;
        if (stopwatchTimer != null) {
            stopwatchTimer.cancel();
            stopwatchTimer = null;
        }
        if (stopwatchSubject != null) {
            stopwatchSubject.onNext("finish");
        }
    }

    /**
     * Pauses the stopwatch and keeps elapsed for resumeStopwatch or restartStopwatch.
     */
    public void cancelStopwatch() {
        if (stopwatchTimer != null) {
            stopwatchTimer.cancel();
            stopwatchTimer = null;
        }
    }

    /**
     * Carries on from the current elapsed value just like resumeStopwatch; it does not reset the
     * count.
     */
    public void restartStopwatch() {
        runStopwatch();
    }

    public String getMinuteText() {
        return minuteText;
    }

    public String getSecondText() {
        return secondText;
    }


    /**
     * onNext runs on the Timer thread, and any switch of thread is up to the subscriber. Each tick
     * takes one of three cases: zero finishes, under one second shows all zeros, and anything else
     * splits into hours, minutes and seconds.
     */
    private void runCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (remainingMillis == 0) {
                    countdownDone = true;
                    countdownRunning = false;
                    countdownPaused = false;
                    // "finish" goes out before minutes and seconds are restored below, so a
                    // subscriber that reads them at once still sees the last tick's values.
                    countdownSubject.onNext("finish");
                    setMinutes(Integer.parseInt(getMinutesStr()));
                    setSeconds(Integer.parseInt(getSecondsStr()));
                    // Resetting remainingMillis lets resumeCountdown run the full duration again
                    // without startCountdown.
                    remainingMillis = totalMillis;
                    if (!silent) {
                        // The message carries the restored minutes and seconds and the reportSent
                        // value from before it is cleared on the next line.
                        sendStatus("C");
                        setReportSent(false);
                    }
                    setCountdownDone(true);
                    // java.util.Timer allows a cancel from inside its own task; nulling the field
                    // makes the next runCountdown create a new Timer.
                    countdownTimer.cancel();
                    countdownTimer = null;
                } else if (remainingMillis < 1000) {
                    minuteText = formatTwoDigits(0);
                    secondText = formatTwoDigits(0);
                    minutes = 0;
                    seconds = 0;

                    String text = formatTwoDigits(0) + "," + formatTwoDigits(0) + "," + formatTwoDigits(0);
                    remainingMillis--;
                    countdownSubject.onNext(text);
                } else {
                    long totalSeconds = remainingMillis / 1000;

                    // The bound is inclusive, so 60000 to 60999 ms show "00,00,60", not
                    // "00,01,00".
                    if (totalSeconds <= 60) {
                        minuteText = formatTwoDigits(0);
                        secondText = formatTwoDigits(totalSeconds);
                        minutes = 0;
                        seconds = (int) totalSeconds;

                        String text = formatTwoDigits(0) + "," + formatTwoDigits(0) + "," + formatTwoDigits(totalSeconds);
                        remainingMillis--;
                        countdownSubject.onNext(text);
                    } else {
                        // Example: 3725000 ms give 3725 s and 62 minutes, so minutes becomes 62
                        // and seconds 5.
                        long totalMinutes = totalSeconds / 60;

                        minuteText = formatTwoDigits(totalMinutes);
                        secondText = formatTwoDigits(totalSeconds % 60);
                        minutes = (int) totalMinutes;
                        seconds = ((int) totalSeconds) % 60;

                        String text;
                        if(totalMinutes < 60) {
                            long seconds = totalSeconds % 60;
                            text = formatTwoDigits(0) + "," + formatTwoDigits(totalMinutes) + "," + formatTwoDigits(seconds);
                        }else{
                            // Example continued: 62 minutes give 1 hour and 2 minutes, and the
                            // seconds are 3725 - 3600 - 120 = 5, so the text is "01,02,05".
                            long hours = totalMinutes / 60;
                            totalMinutes = totalMinutes % 60;
                            text = formatTwoDigits(hours) + "," + formatTwoDigits(totalMinutes) + "," + formatTwoDigits(totalSeconds - (hours * 3600) - (totalMinutes * 60));
                        }

                        remainingMillis--;
                        countdownSubject.onNext(text);
                    }
                }
            }
        }, 0, 1);

    }


    /**
     * Ticks every 10 ms, so elapsed counts hundredths of a second; each text emitted is also
     * stored through setDisplay.
     */
    private void runStopwatch() {
        if (stopwatchTimer == null) {
            stopwatchTimer = new Timer();
        }

       stopwatchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Long.equals compares values, so a targetTime of 500 stops on the tick after
                // elapsed reaches 500.
                if (elapsed.equals(targetTime)) {
                    stopwatchDone = true;
                    stopwatchRunning = false;
                    stopwatchPaused = false;
                    stopwatchSubject.onNext("finish");
                    elapsed = 0L;
                    setStopwatchDone(true);
                    stopwatchTimer.cancel();
                    stopwatchTimer = null;
                } else if (elapsed <= 0) {
                    String text = "00:00.00";
                    elapsed = elapsed + 1;
                    setDisplay(text);
                    stopwatchSubject.onNext(text);
                } else {
                    // Example: an elapsed of 1234 gives 12 s and 34 hundredths, so the text is
                    // "00:12.34".
                    long elapsedSeconds = elapsed / 100;
                    String text;
                    if (elapsedSeconds < 60) {
                        long elapsedMillis = elapsed % 100;
                        text = "00" + ":" + formatTwoDigits(elapsedSeconds) + "." + formatTwoDigits(elapsedMillis);
                    } else {
                        // Example: an elapsed of 6543 gives 65 s, which is 1 minute and 5 s, and
                        // 6543 - 6000 - 500 = 43 hundredths, so the text is "01:05.43".
                        long elapsedMinutes = elapsedSeconds / 60;
                        elapsedSeconds = elapsedSeconds % 60;
                        long elapsedMillis = elapsed - (elapsedMinutes * 60 * 100) - (elapsedSeconds * 100);
                        text = formatTwoDigits(elapsedMinutes) + ":" + formatTwoDigits(elapsedSeconds) + "." + formatTwoDigits(elapsedMillis);
                    }

                    elapsed = elapsed  + 1;
                    setDisplay(text);
                    stopwatchSubject.onNext(text);
                }
            }
        }, 0, 10);

    }

    /**
     * Puts a leading zero on 0 to 9; negatives and values of 10 or more come back unpadded, so 7
     * gives "07" and 123 gives "123".
     */
    public static String formatTwoDigits(long n) {
        return (n >= 0 && n < 10) ? "0" + Long.toString(n) : "" + n;
    }


    /**
     * Builds a JSON object with Flag, Status, Minutes and Seconds and sends it through
     * OkSocketHelper with the code "56"; any exception is printed and dropped. Values are read
     * through getInstance(), not this, so they come from the current singleton.
     */
    private void sendStatus(String flag) {
        try {
            JSONObject messageObject = new JSONObject();
            messageObject.put("Flag", flag);
            messageObject.put("Status", CountTimeUtils.getInstance().getReportSent() ? 3 : 2);
            messageObject.put("Minutes", CountTimeUtils.getInstance().getMinutes());
            messageObject.put("Seconds", CountTimeUtils.getInstance().getSeconds());

            OkSocketHelper.getInstance().sendMessage("56", messageObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
