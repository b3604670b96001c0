/*
 * Database service for HttpCacheModel rows keyed by String, built on BaseService around a greenDAO
 * DAO.
 */
package fentalia.commonmodule.db.cache;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

/**
 * http 缓存业务处理类
 */
public class HttpCacheService extends BaseService<HttpCacheModel, String> {

    public HttpCacheService(AbstractDao dao) {
        super(dao);
    }

}
