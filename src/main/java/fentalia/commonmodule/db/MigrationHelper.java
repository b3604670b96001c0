/*
 * Upgrades the schema while keeping data: migrate() copies each listed DAO's existing table into a
 * <table>_TEMP table, has DaoMaster drop and recreate the tables, then copies back the columns the
 * old and new tables share and drops the copies. The steps must run in this order, because the
 * drop erases the originals and only the copies hold the old rows.
 */
package fentalia.commonmodule.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 数据库升级：旧表数据先备份到临时表，删除并重建所有表后，再把新旧表共有的列恢复回来
 */
public class MigrationHelper {

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        generateTempTables(db, daoClasses);
        // From here until restoreData finishes, the old rows exist only in the _TEMP tables.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        restoreData(db, daoClasses);
    }

    private void generateTempTables(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            // 新版本才有的表，没有旧数据要备份
            if (getColumns(db, tableName).isEmpty()) {
                continue;
            }
            // Removes a copy left by an earlier interrupted run, so CREATE TABLE ... AS SELECT
            // does not fail on an existing table.
            db.execSQL("DROP TABLE IF EXISTS \"" + tableName + "_TEMP\"");
            // CREATE TABLE AS SELECT copies rows and column names but not keys or constraints;
            // that is enough for a temporary copy.
            db.execSQL("CREATE TABLE \"" + tableName + "_TEMP\" AS SELECT * FROM \"" + tableName + "\"");
        }
    }

    private void restoreData(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            String tempTableName = tableName + "_TEMP";
            List<String> oldColumns = getColumns(db, tempTableName);
            // No temp copy means the table did not exist before, so there is nothing to restore.
            if (oldColumns.isEmpty()) {
                continue;
            }
            // 只恢复新表里仍然存在的列
            List<String> columns = getColumns(db, tableName);
            // Example: old columns _id, NAME, OLD_FLAG and new columns _id, NAME, NEW_COL keep _id
            // and NAME; OLD_FLAG's data is dropped and NEW_COL gets its default or NULL.
            columns.retainAll(oldColumns);
            // Each name is double-quoted and joined like "_id","NAME", so the same list serves
            // both the INSERT and the SELECT.
            String columnList = "\"" + TextUtils.join("\",\"", columns) + "\"";
            db.execSQL("INSERT INTO \"" + tableName + "\" (" + columnList + ") SELECT " + columnList
                    + " FROM \"" + tempTableName + "\"");
            db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        }
    }

    /**
     * @return 表的列名，表不存在时为空
     */
    private static List<String> getColumns(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
