/*
 * Gives resource records the shared BaseService operations, backed by whichever DAO is passed in.
 */
package fentalia.commonmodule.db.resource;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

/**
 * 资源相关业务处理类
 */
public class ResourceService extends BaseService<ResourceModel, String> {

    public ResourceService(AbstractDao dao) {
        super(dao);
    }

}
