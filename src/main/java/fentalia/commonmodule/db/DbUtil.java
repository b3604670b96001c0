/*
 * Hands out one lazily built service per table. Each service wraps the matching DAO from DbCore's
 * shared DaoSession. The getters create a service on first use, and clear drops them all so the
 * next call rebuilds it. DbCore.initDBs calls clear, so after a re-init every service binds to the
 * new session. Callers should fetch services through these getters rather than keep them across an
 * init.
 */
package fentalia.commonmodule.db;

import fentalia.commonmodule.db.analysis.AnalysisDbService;
import fentalia.commonmodule.db.answer.AnswerDbService;
import fentalia.commonmodule.db.apk.ApkDbService;
import fentalia.commonmodule.db.cache.HttpCacheService;
import fentalia.commonmodule.db.question.QuestionDbService;
import fentalia.commonmodule.db.questioncard.QuestionCardService;
import fentalia.commonmodule.db.resource.ResourceService;
import fentalia.commonmodule.db.student.StudentDbService;

public class DbUtil {
    /**
     * Each field stays null until its getter first runs, and again after clear.
     */
    private static HttpCacheService httpCacheService;
    private static ResourceService resourceService;
    private static StudentDbService studentDbService;
    private static QuestionDbService questionDbService;
    private static AnswerDbService answerDbService;
    private static AnalysisDbService analysisDbService;
    private static QuestionCardService questionCardService;
    private static ApkDbService apkDbService;

    /**
     * The check and creation run under the DbUtil class lock, so concurrent first calls build one
     * service. The first call may also open the database through DbCore.getDaoSession. The return
     * reads the field after leaving the lock.
     */
    public static HttpCacheService getHttpCacheService() {
        synchronized (DbUtil.class) {
            if(httpCacheService ==null){
                httpCacheService=new HttpCacheService(DbCore.getDaoSession().getHttpCacheModelDao());
            }
        }
        return httpCacheService;
    }

    public static ResourceService getResourceService() {
        synchronized (DbUtil.class) {
            if (resourceService == null) {
                resourceService = new ResourceService(DbCore.getDaoSession().getResourceModelDao());
            }
        }
        return resourceService;
    }

    public static StudentDbService getStudentDbService() {
        synchronized (DbUtil.class) {
            if (studentDbService == null) {
                studentDbService = new StudentDbService(DbCore.getDaoSession().getStudentDbModelDao());
            }
        }
        return studentDbService;
    }

    public static AnswerDbService getAnswerDbService() {
        synchronized (DbUtil.class) {
            if (answerDbService == null) {
                answerDbService = new AnswerDbService(DbCore.getDaoSession().getAnswerDbModelDao());
            }
        }
        return answerDbService;
    }

    public static AnalysisDbService getAnalysisDbService() {
        synchronized (DbUtil.class) {
            if (analysisDbService == null) {
                analysisDbService = new AnalysisDbService(DbCore.getDaoSession().getAnalysisDbModelDao());
            }
        }
        return analysisDbService;
    }

    public static QuestionDbService getQuestionDbService() {
        synchronized (DbUtil.class) {
            if (questionDbService == null) {
                questionDbService = new QuestionDbService(DbCore.getDaoSession().getQuestionDbModelDao());
            }
        }
        return questionDbService;
    }

    public static QuestionCardService getQuestionCardService() {
        synchronized (DbUtil.class) {
            if (questionCardService == null) {
                questionCardService = new QuestionCardService(DbCore.getDaoSession().getQuestionCardModelDao());
            }
        }
        return questionCardService;
    }

    public static ApkDbService getApkDbService() {
        synchronized (DbUtil.class) {
            if (apkDbService == null) {
                apkDbService = new ApkDbService(DbCore.getDaoSession().getApkVersionModelDao());
            }
        }
        return apkDbService;
    }

    /**
     * Resets every service to null without taking the DbUtil lock. Services already handed out
     * keep their old DAO. Only later getter calls build new services against the current DbCore
     * session.
     */
    public static void clear(){
        httpCacheService=null;
        resourceService=null;
        studentDbService = null;
        questionDbService=null;
        answerDbService = null;
        analysisDbService = null;
        questionCardService = null ;
        apkDbService=null;
    }
}
