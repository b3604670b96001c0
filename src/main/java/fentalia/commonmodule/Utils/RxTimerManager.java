/*
 * Runs a once-per-second timer with RxJava and reports each tick to a listener as formatted text.
 * It counts either up to or down from a given number of seconds. Each constructor subscribes at
 * once, so ticks start as soon as the object exists, and a listener set later misses ticks already
 * delivered. When the end value is reached, the subscription is disposed and onFinish follows.
 * cancel stops the timer early without calling onFinish.
 */
package fentalia.commonmodule.Utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 一个timer
 */

public class RxTimerManager {

    /**
     * Handle of the running subscription; cancel disposes it.
     */
    private Disposable disposable;

    public RxTimerManager(int duration, final boolean countDown) {

        // Negative durations become zero, which finishes on the first tick in both directions.
        if (duration < 0) {
            duration = 0;
        }

        final long maxTime = duration;

        // Emits 0, 1, 2, ... at once and then every second, delivered on the main thread.
        disposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) {
                        long time = (Long) o; //[0, +00)
                        if (countDown) {
                            // Counting down maps tick n to maxTime - n; with 10 seconds, that
                            // gives 10, 9, ..., 0.
                            time = maxTime - time;
                        }
                        return time;
                    }
                }).doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        long time = (Long) o;
                        if (listener != null) {
                            // onTick runs before the end check, so the final value (0 counting
                            // down, maxTime counting up) is shown before onFinish.
                            listener.onTick(formatTime(time));
                        }
                        if (countDown) {
                            if (time <= 0) {
                                // Disposing first stops further ticks, so onFinish is reached
                                // once.
                                cancel();
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        } else {
                            if (time >= maxTime) {
                                cancel();
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        //handle error
                        if (listener != null) {
                            listener.onError(throwable.getMessage());
                        }
                    }
                }).subscribe();
    }

    public RxTimerManager(int duration, final boolean countDown, int startCounting) {

        if (duration < 0) {
            duration = 0;
        }
        final long maxTime = duration;

        // intervalRange emits duration + 1 values starting at startCounting. For example,
        // startCounting 5 and duration 10 give 5..15. Counting up then stops at 10, after six
        // ticks, because the end check compares against maxTime.
        disposable = Flowable.intervalRange(startCounting, duration + 1L, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) {
                        long time = (Long) o; //[0, +00)
                        if (countDown) {
                            // Counting down from startCounting s shows maxTime - s first; for
                            // example 10 - 5 = 5. It finishes four ticks later at 0.
                            time = maxTime - time;
                        }
                        return time;
                    }
                }).doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        long time = (Long) o;
                        if (listener != null) {
                            listener.onTick(formatTime(time));
                        }
                        if (countDown) {
                            if (time <= 0) {
                                cancel();
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        } else {
                            if (time >= maxTime) {
                                cancel();
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        //handle error
                        if (listener != null) {
                            listener.onError(throwable.getMessage());
                        }
                    }
                }).subscribe();
    }


    /**
     * Read on every tick; while it is null, ticks, finish and errors are dropped.
     */
    public ITimerListener listener;

    public void setListener(ITimerListener listener) {
        this.listener = listener;
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss from one hour on.
     */
    public static String formatTime(Long second) {
        String theTime;

        // Zero and negative values both format as 00:00.
        if (second > 0) {
            // Under an hour gives mm:ss; for example 125 s is 02:05.
            if (second / 60 < 60) { //when less 00:00  [0-59]
                long minute = second / 60;
                second = second % 60;
                theTime = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                // 3725 s gives 1 h, 62 % 60 = 2 min and 3725 - 3600 - 120 = 5 s, so 01:02:05.
                // Above 99 hours, the result is clamped.
                long hour = second / 60 / 60;
                // when more 00:00:00  [0-59]
                if (hour > 99) {
                    return "99:59:59";
                } else {
                    long minute = second / 60 % 60;
                    second = second - hour * 3600 - minute * 60;
                    theTime = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":"
                            + padTwoDigits(second);
                }
            }
            return theTime;
        } else {
            return "00:00";
        }
    }

    public static String padTwoDigits(long n) {
        // Pads 0-9 to two digits; negative values and values of 10 or more are printed unchanged.
        return (n >= 0 && n < 10) ? ("" + '0' + Long.toString(n)) : ("" + n);
    }


    /**
     * Callbacks run on the main thread because of observeOn. onError receives the throwable's
     * message, which can be null.
     */
    public interface ITimerListener {

        void onTick(String time);

        void onFinish();

        void onError(String msg);
    }


    /**
     * Calling cancel again after disposal has no further effect, and onFinish is not called.
     */
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
