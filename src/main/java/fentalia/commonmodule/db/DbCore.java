/*
 * Keeps a single DaoMaster and DaoSession for the process, created lazily from the context and
 * database name given to init. init must run first, since getDaoMaster needs mContext. Each init
 * drops both cached objects and DbUtil's services.
 */
package fentalia.commonmodule.db;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.dao.query.QueryBuilder;

public class DbCore {

    private static final String DEFAULT_DB_NAME = "k12_smart_teacher.db";
    private static String mDbName;
    private static Context mContext;

    /**
     * 初始化配置. 该方法会使用默认 db 名称
     *
     * @param context Context
     */
    public static void init(Context context) {
        init(context, DEFAULT_DB_NAME);
    }

    /**
     * 初始化配置
     *
     * @param context Context
     * @param dbName  db 名称
     */
    public static void init(Context context, String dbName) {
        if (context == null)
            throw  new IllegalArgumentException("context can't be null");
        // The application context is stored, so the static field never holds an Activity. A null
        // or empty dbName falls back to the default name.
        initDBs(context.getApplicationContext(), TextUtils.isEmpty(dbName) ? DEFAULT_DB_NAME : dbName);
    }

    /**
     * 内部方法初始化数据库
     *
     * @param context Context
     * @param dbName  db
     */
    private static void initDBs(Context context, String dbName) {
        mContext=context;
        mDbName=dbName;
        // Clearing the cached master, session and DbUtil services makes the next getter open the
        // database under the new name.
        daoMaster = null;
        daoSession = null;
        DbUtil.clear();
    }

    public static void enableQueryBuilderLog() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }


    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public static DaoMaster getDaoMaster(){
        if(daoMaster == null){
            // getWritableDatabase opens or creates the file and triggers onCreate or onUpgrade as
            // needed.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(mContext, mDbName,null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession() {
        if(daoSession == null){
            if(daoMaster == null){
                daoMaster=getDaoMaster();
            }
            daoSession=daoMaster.newSession();
        }
        return daoSession;
    }

}
