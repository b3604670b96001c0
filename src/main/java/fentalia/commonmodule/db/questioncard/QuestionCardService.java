/*
 * Gives QuestionCardModel drafts, keyed by Long, a service by handing the given DAO to
 * BaseService.
 */
package fentalia.commonmodule.db.questioncard;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

/**
 * 答题卡草稿业务处理类
 */
public class QuestionCardService extends BaseService<QuestionCardModel, Long> {

    public QuestionCardService(AbstractDao dao) {
        super(dao);
    }

}
