/*
 * Maps QuestionDbModel objects to and from the QUESTION_DB_MODEL table for AbstractDao, keyed by a
 * Long id in the _id column that SQLite fills through AUTOINCREMENT. createTable and dropTable
 * manage the schema, and bindValues writes an entity into a statement. readEntity and readKey read
 * a cursor row back, and updateKeyAfterInsert stores the assigned id on the entity after an
 * insert. All of them follow the Properties order, with ordinal n at cursor column offset + n and
 * statement parameter n + 1, so a column is added or moved in every method at once.
 */
package fentalia.commonmodule.db.question;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

/**
 * DAO for table "QUESTION_DB_MODEL".
*/
public class QuestionDbModelDao extends AbstractDao<QuestionDbModel, Long> {

    public static final String TABLENAME = "QUESTION_DB_MODEL";

    /**
     * Properties of entity QuestionDbModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is flagged as primary key; its column is named _id, not ID, so raw queries must
         * use that name or Properties.Id.columnName.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Prikey = new Property(1, String.class, "prikey", false, "PRIKEY");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Module_id = new Property(3, String.class, "module_id", false, "MODULE_ID");
        public final static Property Class_id = new Property(4, String.class, "class_id", false, "CLASS_ID");
        public final static Property Course_id = new Property(5, String.class, "course_id", false, "COURSE_ID");
        public final static Property Book_id = new Property(6, String.class, "book_id", false, "BOOK_ID");
        public final static Property Node_id = new Property(7, String.class, "node_id", false, "NODE_ID");
        public final static Property Resource_uuid = new Property(8, String.class, "resource_uuid", false, "RESOURCE_UUID");
        public final static Property Number = new Property(9, String.class, "number", false, "NUMBER");
        public final static Property Right_rate = new Property(10, String.class, "right_rate", false, "RIGHT_RATE");
        public final static Property Score = new Property(11, String.class, "score", false, "SCORE");
        public final static Property Option = new Property(12, String.class, "option", false, "OPTION");
        public final static Property Body = new Property(13, String.class, "body", false, "BODY");
        public final static Property Type = new Property(14, Integer.class, "type", false, "TYPE");
        /**
         * Sixteen properties, ordinals 0 to 15, match the sixteen columns of createTable and
         * parameters 1 to 16 in bindValues.
         */
        public final static Property Create_time = new Property(15, String.class, "create_time", false, "CREATE_TIME");
    }


    public QuestionDbModelDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionDbModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS the statement fails when the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite pick ids larger than any used before in this table, so the
        // ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'QUESTION_DB_MODEL' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PRIKEY' TEXT," + // 1: prikey
                "'UUID' TEXT," + // 2: uuid
                "'MODULE_ID' TEXT," + // 3: module_id
                "'CLASS_ID' TEXT," + // 4: class_id
                "'COURSE_ID' TEXT," + // 5: course_id
                "'BOOK_ID' TEXT," + // 6: book_id
                "'NODE_ID' TEXT," + // 7: node_id
                "'RESOURCE_UUID' TEXT," + // 8: resource_uuid
                "'NUMBER' TEXT," + // 9: number
                "'RIGHT_RATE' TEXT," + // 10: right_rate
                "'SCORE' TEXT," + // 11: score
                "'OPTION' TEXT," + // 12: option
                "'BODY' TEXT," + // 13: body
                "'TYPE' INTEGER," + // 14: type
                "'CREATE_TIME' TEXT);"); // 15: create_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes every stored question; with ifExists false a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUESTION_DB_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionDbModel entity) {
        // Every field here is optional, so each skipped null must fall back to SQL NULL. Clearing
        // the reused statement's bindings first ensures no value from an earlier row remains.
        stmt.clearBindings();
    
        // A null id leaves parameter 1 unbound, so the insert stores NULL into the INTEGER PRIMARY
        // KEY and SQLite assigns the next id; a set id is stored as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    
        String prikey = entity.getPrikey();
        if (prikey != null) {
            stmt.bindString(2, prikey);
        }
    
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
    
        String module_id = entity.getModule_id();
        if (module_id != null) {
            stmt.bindString(4, module_id);
        }
    
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(5, class_id);
        }
    
        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(6, course_id);
        }
    
        String book_id = entity.getBook_id();
        if (book_id != null) {
            stmt.bindString(7, book_id);
        }
    
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(8, node_id);
        }
    
        String resource_uuid = entity.getResource_uuid();
        if (resource_uuid != null) {
            stmt.bindString(9, resource_uuid);
        }
    
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(10, number);
        }
    
        String right_rate = entity.getRight_rate();
        if (right_rate != null) {
            stmt.bindString(11, right_rate);
        }
    
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(12, score);
        }
    
        String option = entity.getOption();
        if (option != null) {
            stmt.bindString(13, option);
        }
    
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(14, body);
        }
    
        // type is bound as a long from the Integer, unboxed only after the null check.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(15, type);
        }
    
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            // Example: create_time has ordinal 15, so it binds to parameter 16 and is read from
            // offset + 15.
            stmt.bindString(16, create_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is a boxed Long, so the column is checked with isNull and a NULL key column
        // yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuestionDbModel readEntity(Cursor cursor, int offset) {
        // Builds a new instance, turning SQL NULL in each column into Java null; type is read with
        // getInt and autoboxed to Integer.
        QuestionDbModel entity = new QuestionDbModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // prikey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // module_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // class_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // course_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // book_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // node_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resource_uuid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // number
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // right_rate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // score
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // option
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // body
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // type
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // create_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionDbModel entity, int offset) {
        // Overwrites all sixteen fields of an existing instance in place, from the same columns as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrikey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModule_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClass_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourse_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBook_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNode_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setResource_uuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRight_rate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setScore(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOption(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBody(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setCreate_time(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuestionDbModel entity, long rowId) {
        // In an INTEGER PRIMARY KEY table the rowId is the _id value itself, so it is written back
        // with setId. Example: inserting an entity with a null id when the largest id ever used is
        // 41 gives rowId 42. The entity's id then becomes 42, and 42 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuestionDbModel entity) {
        // A null entity, or one not yet inserted, yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao write into existing instances, which updateKeyAfterInsert and the
        // in-place readEntity rely on.
        return true;
    }
    
}
