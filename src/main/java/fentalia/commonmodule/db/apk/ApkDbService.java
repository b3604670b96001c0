/*
 * Binds the shared BaseService operations to ApkVersionModel rows keyed by String, through the
 * passed DAO.
 */
package fentalia.commonmodule.db.apk;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

/**
 * 应用版本业务处理类
 */
public class ApkDbService extends BaseService<ApkVersionModel, String> {

    public ApkDbService(AbstractDao dao) {
        super(dao);
    }

}
