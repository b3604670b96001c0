/*
 * Maps AnalysisDbModel entities to the ANALYSIS_DB_MODEL table for greenDAO. The table has one
 * autoincrement Long key column, a required NAME text column and fifteen nullable columns:
 * HAVE_UPLOAD is an INTEGER holding a boolean and the rest are text. Properties gives each field
 * an ordinal and column name for query building, createTable and dropTable manage the schema,
 * bindValues writes an entity into a prepared statement, and the read methods rebuild one from a
 * cursor row. All four use the same column order: ordinal n is created as the n-th column, bound
 * at statement index n + 1 and read at cursor offset + n, so adding or moving a column means
 * changing each of them together.
 */
package fentalia.commonmodule.db.analysis;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import fentalia.commonmodule.db.DaoSession;

public class AnalysisDbModelDao extends AbstractDao<AnalysisDbModel, Long> {

    /**
     * The same name is written literally in the createTable and dropTable SQL, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "ANALYSIS_DB_MODEL";

    /**
     * Properties of entity AnalysisDbModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * Id is the only key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Class_id = new Property(2, String.class, "class_id", false, "CLASS_ID");
        public final static Property Course_id = new Property(3, String.class, "course_id", false, "COURSE_ID");
        public final static Property Module_id = new Property(4, String.class, "module_id", false, "MODULE_ID");
        public final static Property Node_id = new Property(5, String.class, "node_id", false, "NODE_ID");
        public final static Property Book_id = new Property(6, String.class, "book_id", false, "BOOK_ID");
        public final static Property Resource_uuid = new Property(7, String.class, "resource_uuid", false, "RESOURCE_UUID");
        /**
         * Declared Boolean although the column is INTEGER; bindValues and readEntity convert
         * between true/false and 1/0.
         */
        public final static Property Have_upload = new Property(8, Boolean.class, "have_upload", false, "HAVE_UPLOAD");
        public final static Property Create_time = new Property(9, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Show_time = new Property(10, String.class, "show_time", false, "SHOW_TIME");
        public final static Property Prikey = new Property(11, String.class, "prikey", false, "PRIKEY");
        public final static Property Reserve_1 = new Property(12, String.class, "reserve_1", false, "RESERVE_1");
        public final static Property Reserve_2 = new Property(13, String.class, "reserve_2", false, "RESERVE_2");
        public final static Property Reserve_3 = new Property(14, String.class, "reserve_3", false, "RESERVE_3");
        public final static Property Reserve_4 = new Property(15, String.class, "reserve_4", false, "RESERVE_4");
        public final static Property Reserve_5 = new Property(16, String.class, "reserve_5", false, "RESERVE_5");
    }

    public AnalysisDbModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form also gives the DAO its session.
     */
    public AnalysisDbModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // 'ANALYSIS_DB_MODEL' (...), so repeated calls do not fail on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only NAME is NOT NULL; leaving _id NULL on insert lets SQLite assign the next
        // AUTOINCREMENT value.
        db.execSQL("CREATE TABLE " + constraint + "'ANALYSIS_DB_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'CLASS_ID' TEXT," + // 2: class_id
                "'COURSE_ID' TEXT," + // 3: course_id
                "'MODULE_ID' TEXT," + // 4: module_id
                "'NODE_ID' TEXT," + // 5: node_id
                "'BOOK_ID' TEXT," + // 6: book_id
                "'RESOURCE_UUID' TEXT," + // 7: resource_uuid
                "'HAVE_UPLOAD' INTEGER," + // 8: have_upload
                "'CREATE_TIME' TEXT," + // 9: create_time
                "'SHOW_TIME' TEXT," + // 10: show_time
                "'PRIKEY' TEXT," + // 11: prikey
                "'RESERVE_1' TEXT," + // 12: reserve_1
                "'RESERVE_2' TEXT," + // 13: reserve_2
                "'RESERVE_3' TEXT," + // 14: reserve_3
                "'RESERVE_4' TEXT," + // 15: reserve_4
                "'RESERVE_5' TEXT);"); // 16: reserve_5
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ANALYSIS_DB_MODEL'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnalysisDbModel entity) {
        // The statement is reused across entities and null fields are skipped below, so clearing
        // first keeps a previous entity's values out and leaves skipped parameters as NULL.
        stmt.clearBindings();

        // A null id stays unbound, so an insert stores NULL in _id and SQLite picks the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the column is NOT NULL; Android's bindString throws
        // IllegalArgumentException for null, so name must be set before an insert or update.
        stmt.bindString(2, entity.getName());

        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(3, class_id);
        }

        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(4, course_id);
        }

        String module_id = entity.getModule_id();
        if (module_id != null) {
            stmt.bindString(5, module_id);
        }

        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(6, node_id);
        }

        String book_id = entity.getBook_id();
        if (book_id != null) {
            stmt.bindString(7, book_id);
        }

        String resource_uuid = entity.getResource_uuid();
        if (resource_uuid != null) {
            stmt.bindString(8, resource_uuid);
        }

        Boolean have_upload = entity.getHave_upload();
        if (have_upload != null) {
            // Stored as 1 for true and 0 for false; null leaves the column NULL.
            stmt.bindLong(9, have_upload ? 1L : 0L);
        }

        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(10, create_time);
        }

        String show_time = entity.getShow_time();
        if (show_time != null) {
            stmt.bindString(11, show_time);
        }

        String prikey = entity.getPrikey();
        if (prikey != null) {
            stmt.bindString(12, prikey);
        }

        String reserve_1 = entity.getReserve_1();
        if (reserve_1 != null) {
            stmt.bindString(13, reserve_1);
        }

        String reserve_2 = entity.getReserve_2();
        if (reserve_2 != null) {
            stmt.bindString(14, reserve_2);
        }

        String reserve_3 = entity.getReserve_3();
        if (reserve_3 != null) {
            stmt.bindString(15, reserve_3);
        }

        String reserve_4 = entity.getReserve_4();
        if (reserve_4 != null) {
            stmt.bindString(16, reserve_4);
        }

        String reserve_5 = entity.getReserve_5();
        if (reserve_5 != null) {
            stmt.bindString(17, reserve_5);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public AnalysisDbModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when the row
        // also carries other columns; with offset 3, id is read from column 3, name from 4 and
        // reserve_5 from 19.
        AnalysisDbModel entity = new AnalysisDbModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // class_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // course_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // module_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // node_id
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // book_id
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // resource_uuid
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // have_upload
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // create_time
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // show_time
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // prikey
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reserve_1
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // reserve_2
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // reserve_3
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // reserve_4
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // reserve_5
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, AnalysisDbModel entity, int offset) {
        // Fills an existing instance using the same layout as the constructor-based overload,
        // overwriting every field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Name is read without an isNull check because the schema forbids NULL there.
        entity.setName(cursor.getString(offset + 1));
        entity.setClass_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCourse_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModule_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNode_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBook_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setResource_uuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero stored value reads as true, 0 as false and NULL as null, matching how
        // bindValues writes it.
        entity.setHave_upload(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCreate_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setShow_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPrikey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReserve_1(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setReserve_2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReserve_3(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReserve_4(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReserve_5(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(AnalysisDbModel entity, long rowId) {
        // Copies the row id that SQLite assigned on insert into the entity, so a model inserted
        // with a null id afterwards carries its key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(AnalysisDbModel entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that instances of this entity can be modified after
        // creation.
        return true;
    }

}
