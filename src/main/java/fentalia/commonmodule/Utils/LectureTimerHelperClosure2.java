package fentalia.commonmodule.Utils;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import fentalia.commonmodule.response.UploadRankingModel;

class LectureTimerHelperClosure2 implements SingleOnSubscribe<Boolean> {

    LectureTimerHelper helper;

    //将课程数据追加写入日志目录下的文件，文件过多时先清空目录
    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        BufferedWriter bufferedWriter = null;
        try {
            if (LectureTimerHelper.access$2100(helper, FileHelper.getInstance().getLectureLogDir()) > 100) {
                LectureTimerHelper.access$3000(helper, FileHelper.getInstance().getLectureLogDir());
            }
            String path = FileHelper.getInstance().getLectureLogDir().getPath() + "/" + helper.formatTimestamp(System.currentTimeMillis()) + ".txt";

            List<UploadRankingModel> oldRanks = helper.getCurrentClassRanks();
            if (oldRanks == null) {
                emitter.onSuccess(true);
            } else {
                String evaluateJson = Utils.getGson().toJson(oldRanks);
                FileOutputStream fos = new FileOutputStream(path, true);
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
                bufferedWriter.write(evaluateJson);
                emitter.onSuccess(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            emitter.onSuccess(false);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
