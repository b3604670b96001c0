/*
 * Ties the shared BaseService operations to AnalysisDbModel entities keyed by Long, over the DAO
 * passed in.
 */
package fentalia.commonmodule.db.analysis;

import de.greenrobot.dao.AbstractDao;

import fentalia.commonmodule.db.BaseService;

public class AnalysisDbService extends BaseService<AnalysisDbModel, Long> {

    public AnalysisDbService(AbstractDao dao) {
        super(dao);
    }

}
