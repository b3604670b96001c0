/*
 * Background service that uploads queued analysis reports one at a time through
 * UploadAnalysisManager and records each outcome in the analysis database. A start takes the next
 * UploadController task only when the queue is not empty and nothing is uploading; otherwise it
 * posts event 334. The result decides the record's reserve_5 flag: 200 stores 1, while 403 and
 * every other outcome store 0. saveUploadResult writes the flag on an io thread, then on the main
 * thread finishes the task, posts the outcome and either clears the queue after the 403 message or
 * restarts the service for the next task.
 */
package cn.fentalia.teachanalysismodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.UploadAnalysisManager;
import fentalia.commonmodule.Utils.logToFile.LogToFile;
import fentalia.commonmodule.Utils.uploadfile.UploadController;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.response.UploadTaskModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!UploadController.getInstance().isEmpty() && !UploadController.getInstance().hasUploading()) {
            UploadTaskModel uploadTaskModel = UploadController.getInstance().takeNext();
            // class_id and course_id must be numeric strings; otherwise parseInt throws before the
            // upload is started.
            UploadAnalysisManager.startUpload(uploadTaskModel.getModel().getExam_type(), uploadTaskModel.getPrikey(), this, Integer.parseInt(uploadTaskModel.getModel().getClass_id()),
                    Integer.parseInt(uploadTaskModel.getModel().getCourse_id()),new UploadAnalysisManager.UploadAnalysisLinstener() {
                        @Override
                        public void onResult(String prikey, String result, String node_id) {
                            // Only the text 200 counts as success; 403 is saved as a failure with
                            // a fixed message, and an empty or any other result goes through
                            // onError3.
                            if (!TextUtils.isEmpty(result)) {
                                if (result.equals("200")) {
                                    Logger.log("上传分析报告成功");
                                    saveUploadResult(prikey, "1", 337, "", node_id);
                                } else if (result.equals("403")) {
                                    saveUploadResult(prikey, "0", 336, "登录失效，请重新登录", node_id);
                                } else {
                                    onError3(prikey, new Throwable("上传分析报告失败"));
                                }
                            } else {
                                onError3(prikey, new Throwable("上传分析报告失败"));
                            }
                        }

                        @Override
                        public void onError3(String prikey, Throwable e) {
                            e.printStackTrace();
                            Logger.log("上传分析报告失败");
                            LogToFile.write("上传异常", e.getMessage(), "");
                            // Falls back to a fixed text when the throwable has no message, so
                            // saveUploadResult never receives a null message from here.
                            saveUploadResult(prikey, "0", 336, e.getMessage() != null ? e.getMessage() : "上传分析报告失败", "");
                        }

                        @Override
                        public void onProgress(String prikey, int p) {
                            Logger.log("progress:" + p);
                            // Progress is stored per prikey in the controller's pendingKeys before
                            // 335 is posted, so listeners read the value from there.
                            UploadController.getInstance().pendingKeys.put(prikey, p);
                            EventBus.getDefault().post((new EventBusBundle(335)));
                        }
                    },uploadTaskModel.getModule_id());
        } else {
            EventBus.getDefault().post((new EventBusBundle(334)));
        }
        return START_NOT_STICKY;
    }

    private void restartUploadService() {
        if (!UploadController.getInstance().hasUploading()) {
            startService(new Intent(this, UploadService.class));
        }
    }

    /**
     * index is the reserve_5 value ("1" for success, "0" for failure) and code the event posted
     * afterwards (337 or 336); node_id is stored only when it is not empty.
     */
    private void saveUploadResult(final String prikey, final String index, final int code, final String message, final String node_id) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // unique() returns null when no record has this prikey; the setter then throws
                    // and the Single fails, taking the onError path.
                    AnalysisDbModel model = DbUtil.getAnalysisDbService().queryBuilder()
                            .where(AnalysisDbModelDao.Properties.Prikey.eq(prikey))
                            .unique();
                    model.setReserve_5(index);
                    if (!TextUtils.isEmpty(node_id)) {
                        model.setNode_id(node_id);
                    }
                    DbUtil.getAnalysisDbService().saveOrUpdate(model);
                    e.onSuccess("success");
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                try {
                    // Status 5 for a stored success, 4 otherwise.
                    UploadController.getInstance().finishCurrent("1".equals(index) ? 5 : 4);
                    Bundle bundle = new Bundle();
                    bundle.putString("prikey", prikey);
                    bundle.putString("index", index);
                    EventBusBundle bundle1;
                    // Only failure events carry the message; success events get just prikey and
                    // index.
                    if (code == 336) {
                        bundle.putString("msg", message);
                    }
                    bundle1 = new EventBusBundle(code);
                    bundle1.setBundle(bundle);
                    EventBus.getDefault().post(bundle1);
                    // Matches only the text set for result 403: the whole queue is cleared and 348
                    // posted instead of moving on to the next task.
                    if(message.equals("登录失效，请重新登录")){
                        UploadController.getInstance().clear();
                        EventBus.getDefault().post(new EventBusBundle(348));
                    }else{
                        restartUploadService();
                    }
                } catch (Exception e1) {
                    onError(e1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed database write or an error inside onSuccess still finishes the task
                // with status 4, posts 336 with the message and continues the queue.
                e.printStackTrace();
                UploadController.getInstance().finishCurrent(4);
                Bundle bundle = new Bundle();
                bundle.putString("prikey", prikey);
                bundle.putString("index", index);
                bundle.putString("msg", message);
                EventBusBundle bundle1 = new EventBusBundle(336);
                bundle1.setBundle(bundle);
                EventBus.getDefault().post(bundle1);


                restartUploadService();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
    }

}
