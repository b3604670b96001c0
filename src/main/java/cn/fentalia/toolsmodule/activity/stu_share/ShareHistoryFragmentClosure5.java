package cn.fentalia.toolsmodule.activity.stu_share;

import io.reactivex.functions.Predicate;

class ShareHistoryFragmentClosure5 implements Predicate<ShareImageHistoryModel.BatchsBean.RecordsBean> {
    @Override
    public boolean test(ShareImageHistoryModel.BatchsBean.RecordsBean recordsBean) {
        return recordsBean.getGroup() != 0;
    }
}
