/*
 * Builds one set of eight DAOs that share a database connection and an identity-scope setting. The
 * constructor takes DaoMaster's daoConfigMap and clones each DaoConfig, so every session has its
 * own caches. It then sets up that config's identity scope with the requested type, wraps the
 * config in a DAO, and registers the DAO under its entity class with AbstractDaoSession. The
 * getters return these fixed instances, and clear empties every identity cache without touching
 * stored rows.
 */
package fentalia.commonmodule.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.apk.ApkVersionModel;
import fentalia.commonmodule.db.apk.ApkVersionModelDao;
import fentalia.commonmodule.db.cache.HttpCacheModel;
import fentalia.commonmodule.db.cache.HttpCacheModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.questioncard.QuestionCardModel;
import fentalia.commonmodule.db.questioncard.QuestionCardModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each DAO is kept with its own cloned DaoConfig. This lets clear reach the identity scope
     * that the DAO uses.
     */
    private final DaoConfig httpCacheModelDaoConfig;
    private final HttpCacheModelDao httpCacheModelDao;

    private final DaoConfig resourceModelDaoConfig;
    private final ResourceModelDao resourceModelDao;

    private final DaoConfig studentDbModelDaoConfig;
    private final StudentDbModelDao studentDbModelDao;

    private final DaoConfig answerDbModelDaoConfig;
    private final AnswerDbModelDao answerDbModelDao;

    private final DaoConfig questionDBModelDaoConfig;
    private final QuestionDbModelDao questionDbModelDao;

    private final DaoConfig analysisDbModelDaoConfig;
    private final AnalysisDbModelDao analysisDbModelDao;

    private final DaoConfig questionCardModelDaoConfig;
    private final QuestionCardModelDao questionCardModelDao;

    private final DaoConfig apkVersionModelDaoConfig;
    private final ApkVersionModelDao apkVersionModelDao;

    /**
     * The type comes from DaoMaster.newSession and defaults to IdentityScopeType.Session there.
     * Every DAO in this session uses the same type.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from those of other sessions built
        // from the same map. If DaoMaster never registered the DAO class, get returns null and the
        // clone throws.
        httpCacheModelDaoConfig = daoConfigMap.get(HttpCacheModelDao.class).clone();
        httpCacheModelDaoConfig.initIdentityScope(type);
        httpCacheModelDao = new HttpCacheModelDao(httpCacheModelDaoConfig, this);
        // Registering maps the entity class to its DAO. AbstractDaoSession's generic calls, such
        // as insert or load on an entity, then find the right DAO from the entity's class.
        registerDao(HttpCacheModel.class, httpCacheModelDao);

        resourceModelDaoConfig = daoConfigMap.get(ResourceModelDao.class).clone();
        resourceModelDaoConfig.initIdentityScope(type);
        resourceModelDao = new ResourceModelDao(resourceModelDaoConfig, this);
        registerDao(ResourceModel.class, resourceModelDao);

        studentDbModelDaoConfig = daoConfigMap.get(StudentDbModelDao.class).clone();
        studentDbModelDaoConfig.initIdentityScope(type);
        studentDbModelDao = new StudentDbModelDao(studentDbModelDaoConfig, this);
        registerDao(StudentDbModel.class, studentDbModelDao);

        answerDbModelDaoConfig = daoConfigMap.get(AnswerDbModelDao.class).clone();
        answerDbModelDaoConfig.initIdentityScope(type);
        answerDbModelDao = new AnswerDbModelDao(answerDbModelDaoConfig, this);
        registerDao(AnswerDbModel.class, answerDbModelDao);

        questionDBModelDaoConfig = daoConfigMap.get(QuestionDbModelDao.class).clone();
        questionDBModelDaoConfig.initIdentityScope(type);
        questionDbModelDao = new QuestionDbModelDao(questionDBModelDaoConfig, this);
        registerDao(QuestionDbModel.class, questionDbModelDao);

        analysisDbModelDaoConfig = daoConfigMap.get(AnalysisDbModelDao.class).clone();
        analysisDbModelDaoConfig.initIdentityScope(type);
        analysisDbModelDao = new AnalysisDbModelDao(analysisDbModelDaoConfig, this);
        registerDao(AnalysisDbModel.class, analysisDbModelDao);

        questionCardModelDaoConfig = daoConfigMap.get(QuestionCardModelDao.class).clone();
        questionCardModelDaoConfig.initIdentityScope(type);
        questionCardModelDao = new QuestionCardModelDao(questionCardModelDaoConfig, this);
        registerDao(QuestionCardModel.class, questionCardModelDao);

        apkVersionModelDaoConfig = daoConfigMap.get(ApkVersionModelDao.class).clone();
        apkVersionModelDaoConfig.initIdentityScope(type);
        apkVersionModelDao = new ApkVersionModelDao(apkVersionModelDaoConfig, this);
        registerDao(ApkVersionModel.class, apkVersionModelDao);
    }

    /**
     * Empties the entity cache of all eight DAOs, so later loads read fresh rows from the
     * database. Objects callers already hold are left as they are but no longer shared with later
     * loads.
     */
    public void clear() {
        httpCacheModelDaoConfig.getIdentityScope().clear();
        resourceModelDaoConfig.getIdentityScope().clear();
        studentDbModelDaoConfig.getIdentityScope().clear();
        answerDbModelDaoConfig.getIdentityScope().clear();
        analysisDbModelDaoConfig.getIdentityScope().clear();
        questionDBModelDaoConfig.getIdentityScope().clear();
        questionCardModelDaoConfig.getIdentityScope().clear();
        apkVersionModelDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor, the same instance for the life of the
     * session.
     */
    public HttpCacheModelDao getHttpCacheModelDao() {
        return httpCacheModelDao;
    }

    public ResourceModelDao getResourceModelDao() {
        return resourceModelDao;
    }

    public StudentDbModelDao getStudentDbModelDao() {
        return studentDbModelDao;
    }

    public AnswerDbModelDao getAnswerDbModelDao(){
        return answerDbModelDao;
    }

    public AnalysisDbModelDao getAnalysisDbModelDao(){
        return analysisDbModelDao;
    }

    public QuestionDbModelDao getQuestionDbModelDao(){
        return questionDbModelDao;
    }

    public QuestionCardModelDao getQuestionCardModelDao(){
        return questionCardModelDao;
    }

    public ApkVersionModelDao getApkVersionModelDao(){
        return apkVersionModelDao;
    }
}
