/*
 * Maps AnswerDbModel to table ANSWER_DB_MODEL with a Long key in column _id. Properties describes
 * the 19 columns with ordinal, Java type, field name, primary-key flag and column name;
 * createTable declares them in the same order, bindValues writes an entity into a prepared
 * statement, and readKey and both readEntity methods read a cursor row back. Everything rests on
 * position: column ordinal n is statement parameter n+1 and cursor position offset+n. Changing one
 * column therefore means editing Properties, createTable, bindValues and both readEntity methods
 * together.
 */
package fentalia.commonmodule.db.answer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

/**
 * DAO for table "ANSWER_DB_MODEL".
*/
public class AnswerDbModelDao extends AbstractDao<AnswerDbModel, Long> {

    /**
     * Must match the table name that createTable and dropTable repeat as a quoted literal.
     */
    public static final String TABLENAME = "ANSWER_DB_MODEL";

    /**
     * Properties of entity AnswerDbModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set, and it maps to column _id; the other 18 columns
         * use their field names upper-cased.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Prikey = new Property(1, String.class, "prikey", false, "PRIKEY");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Module_id = new Property(3, String.class, "module_id", false, "MODULE_ID");
        public final static Property Class_id = new Property(4, String.class, "class_id", false, "CLASS_ID");
        public final static Property Course_id = new Property(5, String.class, "course_id", false, "COURSE_ID");
        public final static Property Book_id = new Property(6, String.class, "book_id", false, "BOOK_ID");
        public final static Property Node_id = new Property(7, String.class, "node_id", false, "NODE_ID");
        public final static Property Student_id = new Property(8, String.class, "student_id", false, "STUDENT_ID");
        public final static Property User_id = new Property(9, String.class, "user_id", false, "USER_ID");
        public final static Property Stu_answer = new Property(10, String.class, "stu_answer", false, "STU_ANSWER");
        /**
         * RIGHT is an SQLite keyword, as in RIGHT JOIN, which is why createTable quotes every
         * column name.
         */
        public final static Property Right = new Property(11, Integer.class, "right", false, "RIGHT");
        public final static Property Score = new Property(12, String.class, "score", false, "SCORE");
        public final static Property Path = new Property(13, String.class, "path", false, "PATH");
        public final static Property Create_time = new Property(14, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Sequence_no = new Property(15, String.class, "sequence_no", false, "SEQUENCE_NO");
        public final static Property Reserve_1 = new Property(16, String.class, "reserve_1", false, "RESERVE_1");
        public final static Property Reserve_2 = new Property(17, String.class, "reserve_2", false, "RESERVE_2");
        public final static Property Reserve_3 = new Property(18, String.class, "reserve_3", false, "RESERVE_3");
    }


    public AnswerDbModelDao(DaoConfig config) {
        super(config);
    }
    
    public AnswerDbModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this gives CREATE TABLE IF NOT EXISTS 'ANSWER_DB_MODEL' (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id means SQLite never reuses the id of a deleted row; every other
        // column is nullable and has no default or index.
        db.execSQL("CREATE TABLE " + constraint + "'ANSWER_DB_MODEL' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PRIKEY' TEXT," + // 1: prikey
                "'UUID' TEXT," + // 2: uuid
                "'MODULE_ID' TEXT," + // 3: module_id
                "'CLASS_ID' TEXT," + // 4: class_id
                "'COURSE_ID' TEXT," + // 5: course_id
                "'BOOK_ID' TEXT," + // 6: book_id
                "'NODE_ID' TEXT," + // 7: node_id
                "'STUDENT_ID' TEXT," + // 8: student_id
                "'USER_ID' TEXT," + // 9: user_id
                "'STU_ANSWER' TEXT," + // 10: stu_answer
                "'RIGHT' INTEGER," + // 11: right
                "'SCORE' TEXT," + // 12: score
                "'PATH' TEXT," + // 13: path
                "'CREATE_TIME' TEXT," + // 14: create_time
                "'SEQUENCE_NO' TEXT," + // 15: sequence_no
                "'RESERVE_1' TEXT," + // 16: reserve_1
                "'RESERVE_2' TEXT," + // 17: reserve_2
                "'RESERVE_3' TEXT);"); // 18: reserve_3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS 'ANSWER_DB_MODEL', which does nothing for a
        // missing table; with false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ANSWER_DB_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnswerDbModel entity) {
        // The statement can be reused for several entities, so old bindings are cleared first;
        // otherwise a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
    
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, i.e. NULL, which on insert lets SQLite assign the
        // next _id.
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
    
        String student_id = entity.getStudent_id();
        if (student_id != null) {
            stmt.bindString(9, student_id);
        }
    
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(10, user_id);
        }
    
        String stu_answer = entity.getStu_answer();
        if (stu_answer != null) {
            stmt.bindString(11, stu_answer);
        }
    
        Integer right = entity.getRight();
        if (right != null) {
            // The Integer is unboxed and widened to long for bindLong, and SQLite stores it as
            // INTEGER.
            stmt.bindLong(12, right);
        }
    
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(13, score);
        }
    
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(14, path);
        }
    
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(15, create_time);
        }
    
        String sequence_no = entity.getSequence_no();
        if (sequence_no != null) {
            stmt.bindString(16, sequence_no);
        }
    
        String reserve_1 = entity.getReserve_1();
        if (reserve_1 != null) {
            stmt.bindString(17, reserve_1);
        }
    
        String reserve_2 = entity.getReserve_2();
        if (reserve_2 != null) {
            stmt.bindString(18, reserve_2);
        }
    
        String reserve_3 = entity.getReserve_3();
        if (reserve_3 != null) {
            // Parameter 19 is the last column; the number of parameters must equal the number of
            // columns in the statement.
            stmt.bindString(19, reserve_3);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain SELECT of
        // this table; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AnswerDbModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity for each row; each column is tested with isNull first, because
        // getLong and getInt return primitives and could never yield null for a NULL column.
        AnswerDbModel entity = new AnswerDbModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // prikey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // module_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // class_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // course_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // book_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // node_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // student_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // user_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // stu_answer
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // right
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // score
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // path
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // create_time
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sequence_no
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reserve_1
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // reserve_2
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // reserve_3
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AnswerDbModel entity, int offset) {
        // Refills an existing entity from the same positions instead of allocating a new one,
        // overwriting every field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrikey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModule_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClass_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourse_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBook_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNode_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStudent_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUser_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStu_answer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRight(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setScore(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreate_time(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSequence_no(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReserve_1(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReserve_2(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReserve_3(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AnswerDbModel entity, long rowId) {
        // rowId is the row id SQLite assigned on insert; because _id is an INTEGER PRIMARY KEY,
        // the row id is the _id itself, so writing it back lets later updates and deletes by key
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AnswerDbModel entity) {
        // A null entity gives a null key instead of throwing, as does an entity whose id has not
        // been set yet.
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
