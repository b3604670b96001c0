/*
 * Maps QuestionCardModel objects to and from the QUESTION_CARD_MODEL SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the table. bindValues writes an entity into a
 * prepared statement, and the two readEntity methods and readKey rebuild it from a cursor row.
 * updateKeyAfterInsert and getKey keep the entity's id tied to the row id. All of them rely on one
 * column order, id, create_time, question_type_model, question_data, which Properties, the CREATE
 * TABLE statement and every bind or read index share.
 */
package fentalia.commonmodule.db.questioncard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

/**
 * DAO for table "QUESTION_CARD_MODEL".
*/
public class QuestionCardModelDao extends AbstractDao<QuestionCardModel, Long> {

    public static final String TABLENAME = "QUESTION_CARD_MODEL";

    /**
     * Properties of entity QuestionCardModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the column's place in a cursor row, so Id at 0 is read at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Create_time = new Property(1, long.class, "create_time", false, "CREATE_TIME");
        public final static Property Question_type_model = new Property(2, String.class, "question_type_model", false, "QUESTION_TYPE_MODEL");
        public final static Property Question_data = new Property(3, String.class, "question_data", false, "QUESTION_DATA");
    }


    public QuestionCardModelDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionCardModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'QUESTION_CARD_MODEL' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CREATE_TIME' INTEGER NOT NULL ," + // 1: create_time
                "'QUESTION_TYPE_MODEL' TEXT," + // 2: question_type_model
                "'QUESTION_DATA' TEXT);"); // 3: question_data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUESTION_CARD_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionCardModel entity) {
        // Clearing first turns every skipped parameter into NULL. A null id then lets
        // AUTOINCREMENT pick the key, and null strings are stored as NULL instead of a previous
        // entity's values.
        stmt.clearBindings();
    
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, one above the property ordinal: id goes to 1 and
            // question_data to 4.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCreate_time());
    
        String question_type_model = entity.getQuestion_type_model();
        if (question_type_model != null) {
            stmt.bindString(3, question_type_model);
        }
    
        String question_data = entity.getQuestion_data();
        if (question_data != null) {
            stmt.bindString(4, question_data);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuestionCardModel readEntity(Cursor cursor, int offset) {
        QuestionCardModel entity = new QuestionCardModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // create_time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // question_type_model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // question_data
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionCardModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreate_time(cursor.getLong(offset + 1));
        entity.setQuestion_type_model(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestion_data(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuestionCardModel entity, long rowId) {
        // Copies the row id SQLite assigned into the entity. For example, an entity inserted with
        // a null id that gets row id 5 now returns 5 from getId.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuestionCardModel entity) {
        if(entity != null) {
            return entity.getId();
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
