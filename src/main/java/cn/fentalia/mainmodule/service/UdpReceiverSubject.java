/*
 * Keeps one shared PublishProcessor through which UdpService pushes discovered desktop hosts to
 * subscribers on the main thread. It is created lazily, and reset completes it so that the next
 * call builds a fresh one.
 */
package cn.fentalia.mainmodule.service;

import fentalia.commonmodule.response.PCDeskModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.List;


public class UdpReceiverSubject {

    public static PublishProcessor<List<PCDeskModel>> subject;

    public static PublishProcessor<List<PCDeskModel>> getSubject(){
        if(subject!=null)return subject;
        subject= PublishProcessor.create();
        return subject;
    }

    /**
     * A PublishProcessor replays nothing, so a subscriber sees only lists published after it
     * subscribes.
     */
    public static Disposable subscribe(Consumer<List<PCDeskModel>> consumer){
        if(subject==null)getSubject();
        return subject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public static void reset() {
        if(subject!=null){
            subject.onComplete();
        }
        subject = null;
    }
}
