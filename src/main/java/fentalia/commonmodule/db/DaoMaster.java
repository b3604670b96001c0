/*
 * Defines the greenDAO schema for eight tables. The constructor registers each DAO class with
 * AbstractDaoMaster, which fills the daoConfigMap that every DaoSession clones. createAllTables
 * and dropAllTables run each DAO's table DDL. OpenHelper ties these to SQLiteOpenHelper: onCreate
 * builds every table on a fresh database. When the stored version is lower,
 * DevOpenHelper.onUpgrade recreates the student table and passes all eight DAOs to
 * MigrationHelper.
 */
package fentalia.commonmodule.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.apk.ApkVersionModelDao;
import fentalia.commonmodule.db.cache.HttpCacheModelDao;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.questioncard.QuestionCardModelDao;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.db.student.StudentDbModelDao;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file. A larger
     * value makes it call onUpgrade, passing the old and new numbers.
     */
    public static final int SCHEMA_VERSION = 2;

    /**
     * Each registerDaoClass adds a DaoConfig to daoConfigMap. DaoSession reads these entries one
     * by one, so a DAO added to the session must also be registered here, or its lookup returns
     * null.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HttpCacheModelDao.class);
        registerDaoClass(ResourceModelDao.class);
        registerDaoClass(StudentDbModelDao.class);
        registerDaoClass(AnswerDbModelDao.class);
        registerDaoClass(AnalysisDbModelDao.class);
        registerDaoClass(QuestionDbModelDao.class);
        registerDaoClass(QuestionCardModelDao.class);
        registerDaoClass(ApkVersionModelDao.class);
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
         HttpCacheModelDao.createTable(db, ifNotExists);
         ResourceModelDao.createTable(db, ifNotExists);
         StudentDbModelDao.createTable(db, ifNotExists);
         AnswerDbModelDao.createTable(db, ifNotExists);
         QuestionDbModelDao.createTable(db, ifNotExists);
         AnalysisDbModelDao.createTable(db, ifNotExists);
         QuestionCardModelDao.createTable(db, ifNotExists);
         ApkVersionModelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
         HttpCacheModelDao.dropTable(db, ifExists);
         ResourceModelDao.dropTable(db, ifExists);
         StudentDbModelDao.dropTable(db, ifExists);
         AnalysisDbModelDao.dropTable(db, ifExists);
         AnswerDbModelDao.dropTable(db, ifExists);
         QuestionDbModelDao.dropTable(db, ifExists);
         QuestionCardModelDao.dropTable(db, ifExists);
         ApkVersionModelDao.dropTable(db, ifExists);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope caches entities by key inside this session. Loading the same
        // key twice then returns the same object until clear runs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false means tables are created without IF NOT EXISTS. SQLiteOpenHelper calls
            // onCreate only for a database file that has no tables yet.
            createAllTables(db, false);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory) {
            super(context, dbName, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
           try{
               // Only the student table is dropped and recreated empty here. All eight DAO
               // classes, the student one included, then go through MigrationHelper.migrate.
               if(newVersion > oldVersion){
                    StudentDbModelDao.dropTable(db, true);
                    StudentDbModelDao.createTable(db, true);
               }
                //执行数据备份，然后重建数据表(注意，第二个参数必须是可变参数)
                MigrationHelper.getInstance().migrate(db,
                        HttpCacheModelDao.class,
                        ResourceModelDao.class,
                        StudentDbModelDao.class,
                        QuestionDbModelDao.class,
                        AnswerDbModelDao.class,
                        AnalysisDbModelDao.class,
                        QuestionCardModelDao.class,
                        ApkVersionModelDao.class);
            }catch (Exception e){
               // Any exception from the drop or the migration is only logged. onUpgrade then
               // returns normally, so SQLiteOpenHelper still records the new version.
               Logger.logWarning("error in update db:"+e.getMessage());
            }
        }

    }
}
