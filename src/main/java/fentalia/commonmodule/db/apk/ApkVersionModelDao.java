/*
 * Maps ApkVersionModel objects to and from the APK_VERSION_MODEL SQLite table for greenDAO's
 * AbstractDao, keyed by the String priKey. createTable and dropTable manage the schema, and
 * bindValues writes an entity's fields into a prepared statement. The readEntity overloads and
 * readKey read a cursor row back. Every part shares one column order, fixed by the Properties
 * ordinals: ordinal n is cursor column offset + n and statement parameter n + 1, so adding or
 * moving a column means changing all of them together.
 */
package fentalia.commonmodule.db.apk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

/**
 * DAO for table "APK_VERSION_MODEL".
*/
public class ApkVersionModelDao extends AbstractDao<ApkVersionModel, String> {

    public static final String TABLENAME = "APK_VERSION_MODEL";

    /**
     * Properties of entity ApkVersionModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name,
         * and only PriKey is flagged as key. Each ordinal must equal that column's position in
         * createTable.
         */
        public final static Property PriKey = new Property(0, String.class, "priKey", true, "PRIKEY");
        public final static Property Apk_name = new Property(1, String.class, "apk_name", false, "APK_NAME");
        public final static Property Version_code = new Property(2, int.class, "version_code", false, "VERSION_CODE");
        public final static Property Version_name = new Property(3, String.class, "version_name", false, "VERSION_NAME");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Local_path = new Property(5, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property Size = new Property(6, String.class, "size", false, "SIZE");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property Time = new Property(8, String.class, "time", false, "TIME");
        public final static Property Download_state = new Property(9, int.class, "download_state", false, "DOWNLOAD_STATE");
        /**
         * Stored as INTEGER because SQLite has no boolean column type.
         */
        public final static Property IsUpdate = new Property(10, boolean.class, "isUpdate", false, "ISUPDATE");
    }


    public ApkVersionModelDao(DaoConfig config) {
        super(config);
    }
    
    public ApkVersionModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement has no guard, and execSQL throws if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'APK_VERSION_MODEL' (" +
                "'PRIKEY' TEXT PRIMARY KEY NOT NULL ," + // 0: priKey
                "'APK_NAME' TEXT," + // 1: apk_name
                "'VERSION_CODE' INTEGER NOT NULL ," + // 2: version_code
                "'VERSION_NAME' TEXT," + // 3: version_name
                "'URL' TEXT," + // 4: url
                "'LOCAL_PATH' TEXT," + // 5: local_path
                "'SIZE' TEXT," + // 6: size
                "'DESCRIPTION' TEXT," + // 7: description
                "'TIME' TEXT," + // 8: time
                "'DOWNLOAD_STATE' INTEGER NOT NULL ," + // 9: download_state
                "'ISUPDATE' INTEGER NOT NULL);"); // 10: isUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Likewise, ifExists false makes dropping a missing table an error; a successful drop
        // discards all stored rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APK_VERSION_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApkVersionModel entity) {
        // The statement may be reused for many rows, so bindings are cleared first. A null field
        // below is then left unbound and written as SQL NULL, instead of keeping the previous
        // row's value.
        stmt.clearBindings();
        // No null check here, unlike the optional text columns, because priKey is the NOT NULL
        // primary key.
        stmt.bindString(1, entity.getPriKey());
    
        String apk_name = entity.getApk_name();
        if (apk_name != null) {
            stmt.bindString(2, apk_name);
        }
        // Example: version_code has ordinal 2, so it binds to parameter 3 and is read from offset
        // + 2.
        stmt.bindLong(3, entity.getVersion_code());
    
        String version_name = entity.getVersion_name();
        if (version_name != null) {
            stmt.bindString(4, version_name);
        }
    
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
    
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(6, local_path);
        }
    
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(7, size);
        }
    
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
    
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(9, time);
        }
        stmt.bindLong(10, entity.getDownload_state());
        // True becomes 1 and false becomes 0; readEntity maps any non-zero value back to true.
        stmt.bindLong(11, entity.getIsUpdate() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset in the cursor
        // row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApkVersionModel readEntity(Cursor cursor, int offset) {
        // Builds a new instance. Each nullable text column is checked with isNull so SQL NULL
        // becomes Java null, while the NOT NULL integer columns are read directly.
        ApkVersionModel entity = new ApkVersionModel(
            cursor.getString(offset + 0), // priKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // apk_name
            cursor.getInt(offset + 2), // version_code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // version_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // local_path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // size
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // time
            cursor.getInt(offset + 9), // download_state
            cursor.getShort(offset + 10) != 0 // isUpdate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApkVersionModel entity, int offset) {
        // Overwrites every field of an existing instance from the row, in the same column order as
        // the constructor form, so a caller's reference stays valid after a reload.
        entity.setPriKey(cursor.getString(offset + 0));
        entity.setApk_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion_code(cursor.getInt(offset + 2));
        entity.setVersion_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocal_path(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownload_state(cursor.getInt(offset + 9));
        entity.setIsUpdate(cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ApkVersionModel entity, long rowId) {
        // The key is supplied by the caller, not by SQLite, so the insert's rowId is ignored and
        // the entity's own priKey is returned.
        return entity.getPriKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ApkVersionModel entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getPriKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao write back into existing instances, as the in-place readEntity
        // does.
        return true;
    }
    
}
