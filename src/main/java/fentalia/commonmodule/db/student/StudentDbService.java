/*
 * Gives StudentDbModel rows, keyed by Long, a service by handing the given DAO to BaseService.
 */
package fentalia.commonmodule.db.student;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

/**
 * 学生名单业务处理类
 */
public class StudentDbService extends BaseService<StudentDbModel, Long> {

    public StudentDbService(AbstractDao dao) {
        super(dao);
    }

}
