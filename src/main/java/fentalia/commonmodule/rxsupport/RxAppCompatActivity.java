/*
 * Publishes the activity's lifecycle as ActivityEvent values on a BehaviorSubject so RxJava
 * streams can end with it. The opening callbacks send CREATE, START and RESUME after their super
 * call. The closing ones send PAUSE, STOP and DESTROY before it, so bound streams stop while the
 * activity is still in its prior state. lifecycle exposes the events read-only, and the two bind
 * methods return transformers that end a stream at a chosen event or at the matching one.
 */
package fentalia.commonmodule.rxsupport;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * 带 RxLifecycle 生命周期事件的 AppCompatActivity
 */
public abstract class RxAppCompatActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * BehaviorSubject replays the latest event to each new subscriber, so a stream bound after
     * onResume still sees RESUME as the current state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    @NonNull
    public final Observable<ActivityEvent> lifecycle() {
        // hide() wraps the subject so callers cannot cast it back and emit events themselves.
        return lifecycleSubject.hide();
    }

    @Override
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        // The stream ends at the first emission of the given event. For example,
        // bindUntilEvent(PAUSE) on a subscription made in onResume ends at the next onPause.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // bindActivity picks the end event from the latest emitted one: CREATE ends at DESTROY,
        // START at STOP, RESUME and PAUSE at PAUSE and STOP, and STOP at DESTROY. Binding after
        // DESTROY signals an OutsideLifecycleException.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent after super.onCreate. An overriding subclass must call super, or bound streams
        // never see this event.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // Sent before super.onPause so streams ending at PAUSE are cut while the activity is still
        // resumed.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // The last event. Streams bound after CREATE or STOP end here, before the activity
        // finishes destroying.
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
