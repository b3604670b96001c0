package cn.fentalia.mainmodule.service;

import cn.fentalia.mainmodule.model.PcInfoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.List;


public class UdpReceiverSubject {

    public static PublishProcessor<List<PcInfoModel>> subject;

    public static PublishProcessor<List<PcInfoModel>> getSubject(){
        if(subject!=null)return subject;
        subject= PublishProcessor.create();
        return subject;
    }

    public static Disposable subscribe(Consumer<List<PcInfoModel>> consumer){
        if(subject==null)getSubject();
        return subject
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .d(consumer);
    }

    public static void reset() {
        if(subject!=null){
            subject.onComplete();
        }
        subject = null;
    }
}
