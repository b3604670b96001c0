/*
 * Runs as an IntentService that, for each intent, asks CommUtils.needAutoUpload whether an
 * automatic upload is due. When the answer is true, it has the LectureTimerHelper singleton load
 * the ranking. The listener and error callbacks are empty, so the only effects are loadRanking's
 * own.
 */
package cn.fentalia.mainmodule.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.LectureTimerHelper;
import fentalia.commonmodule.response.DownloadRankingModel;


public class AutoUploadLectureService extends IntentService {

    public AutoUploadLectureService() {
        super("AutoUploadLectureService");
    }

    /**
     * Each call queues one more intent for the service's worker thread.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,AutoUploadLectureService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent!=null){
            CommUtils.needAutoUpload().subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    handleResult(aBoolean);
                }

                public void handleResult(Boolean result){
                    // A false result means nothing further happens for this intent.
                    if(result){
                        // The application context is passed so the singleton does not keep this
                        // short-lived service alive.
                        LectureTimerHelper timerHelper=LectureTimerHelper.getInstance(getApplicationContext());
                        timerHelper.loadRanking(new LectureTimerHelper.LectureListener() {
                            @Override
                            public void onLoaded(DownloadRankingModel model) {
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }
}
