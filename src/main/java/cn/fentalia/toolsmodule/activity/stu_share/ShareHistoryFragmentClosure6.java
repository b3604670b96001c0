package cn.fentalia.toolsmodule.activity.stu_share;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ShareHistoryFragmentClosure6 implements Function<ShareImageHistoryModel.BatchsBean, ObservableSource<ShareImageHistoryModel.BatchsBean.RecordsBean>> {
    @Override
    public ObservableSource<ShareImageHistoryModel.BatchsBean.RecordsBean> apply(ShareImageHistoryModel.BatchsBean batchsBean) {
        return Observable.fromIterable(batchsBean.getRecords());
    }
}
