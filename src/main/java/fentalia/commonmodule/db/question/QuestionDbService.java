/*
 * Gives QuestionDbModel records, keyed by Long, a service by handing the given DAO to BaseService.
 */
package fentalia.commonmodule.db.question;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

/**
 * 题目业务处理类
 */
public class QuestionDbService extends BaseService<QuestionDbModel, Long> {

    public QuestionDbService(AbstractDao dao) {
        super(dao);
    }

}
