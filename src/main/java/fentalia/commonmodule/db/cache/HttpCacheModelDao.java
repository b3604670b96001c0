/*
 * Maps HttpCacheModel objects to and from the HTTP_CACHE_MODEL table for AbstractDao, with the url
 * text as primary key. bindValues writes fields to statement parameter ordinal + 1, and readEntity
 * and readKey read cursor column offset + ordinal, both following the Properties order, so they
 * must change together. Only url is required; the other four columns are nullable text.
 */
package fentalia.commonmodule.db.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

/**
 * DAO for table "HTTP_CACHE_MODEL".
*/
public class HttpCacheModelDao extends AbstractDao<HttpCacheModel, String> {

    public static final String TABLENAME = "HTTP_CACHE_MODEL";

    /**
     * Properties of entity HttpCacheModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Url is the only property flagged as primary key; the others are plain TEXT columns.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Result = new Property(1, String.class, "result", false, "RESULT");
        public final static Property Extra = new Property(2, String.class, "extra", false, "EXTRA");
        public final static Property Extra2 = new Property(3, String.class, "extra2", false, "EXTRA2");
        public final static Property Md5 = new Property(4, String.class, "md5", false, "MD5");
    }


    public HttpCacheModelDao(DaoConfig config) {
        super(config);
    }
    
    public HttpCacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes creating an already existing table an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'HTTP_CACHE_MODEL' (" +
                "'URL' TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "'RESULT' TEXT," + // 1: result
                "'EXTRA' TEXT," + // 2: extra
                "'EXTRA2' TEXT," + // 3: extra2
                "'MD5' TEXT);"); // 4: md5
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HTTP_CACHE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HttpCacheModel entity) {
        // Clearing first matters because optional fields are skipped when null; without it a
        // reused statement would keep the previous row's value in those slots.
        stmt.clearBindings();
        // Url must be non-null, because bindString rejects null and the column is NOT NULL PRIMARY
        // KEY.
        stmt.bindString(1, entity.getUrl());
    
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(2, result);
        }
    
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(3, extra);
        }
    
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            stmt.bindString(4, extra2);
        }
    
        // Example: md5 has ordinal 4, so it binds to parameter 5 and is read from offset + 4.
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HttpCacheModel readEntity(Cursor cursor, int offset) {
        // SQL NULL in any optional column becomes Java null through the isNull checks; url is read
        // without one because its column cannot be NULL.
        HttpCacheModel entity = new HttpCacheModel(
            cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // result
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // extra
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // extra2
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // md5
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HttpCacheModel entity, int offset) {
        // Refreshes an existing instance in place from the same columns.
        entity.setUrl(cursor.getString(offset + 0));
        entity.setResult(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExtra(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMd5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(HttpCacheModel entity, long rowId) {
        // Because url is the caller-supplied key, the SQLite rowId is ignored and the entity's url
        // is returned unchanged.
        return entity.getUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HttpCacheModel entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
