/*
 * Binds the shared BaseService operations to answer entities keyed by Long, through the passed
 * DAO.
 */
package fentalia.commonmodule.db.answer;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

/**
 * 学生答题业务处理类
 */
public class AnswerDbService extends BaseService<AnswerDbModel, Long> {

    public AnswerDbService(AbstractDao dao) {
        super(dao);
    }

}
