/*
 * Builds a version 1 database file with a plain SQLiteOpenHelper, then opens the same file through
 * DbCore.init to check the upgrade. The old schema has ANSWER_DB_MODEL without the PATH column and
 * no question card table, and it holds one answer row and one cache row. After init, both old rows
 * must still read back, the new column must be null for the old answer, and question cards must be
 * savable. v1 is closed before DbCore opens the file.
 */
package fentalia.commonmodule.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.questioncard.QuestionCardModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationHelperTest {

    /**
     * The v1 helper and DbCore.init both use this name, so they open one file.
     */
    private static final String DB_NAME = "upgrade_test.db";

    @Test
    public void upgradeKeepsRowsOfTablesThatExistedAndAddsNewOnes() {
        Application app = RuntimeEnvironment.getApplication();
        // a version 1 database: answers without the PATH column, no question card table yet
        SQLiteOpenHelper v1 = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE 'ANSWER_DB_MODEL' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "'PRIKEY' TEXT,'CLASS_ID' TEXT,'STUDENT_ID' TEXT,'RIGHT' INTEGER);");
                db.execSQL("CREATE TABLE 'HTTP_CACHE_MODEL' ('URL' TEXT PRIMARY KEY NOT NULL ,'RESULT' TEXT);");
                // RIGHT is an SQL keyword, so the column name is quoted in the insert.
                db.execSQL("INSERT INTO ANSWER_DB_MODEL (PRIKEY, CLASS_ID, STUDENT_ID, \"RIGHT\") VALUES ('q1', '1', 'k1', 1)");
                db.execSQL("INSERT INTO HTTP_CACHE_MODEL (URL, RESULT) VALUES ('user/info', 'cached')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening the database is what runs onCreate, creating the version 1 tables and rows;
        // without this call the file would not exist for DbCore to upgrade.
        v1.getWritableDatabase();
        v1.close();

        DbCore.init(app, DB_NAME);

        List<AnswerDbModel> answers = DbUtil.getAnswerDbService().queryAll();
        assertEquals(1, answers.size());
        assertEquals("q1", answers.get(0).getPrikey());
        assertEquals(1, (int) answers.get(0).getRight());
        // PATH did not exist in version 1, so the kept row has no value for it.
        assertNull(answers.get(0).getPath());
        assertEquals("cached", HttpCacheManager.getInstance().queryFinal("user/info"));

        QuestionCardModel card = new QuestionCardModel();
        card.setQuestion_data("[]");
        // The question card table did not exist in version 1, so a successful save and a count of
        // 1 show the upgrade created it.
        assertTrue(DbUtil.getQuestionCardService().saveOrUpdate(card));
        assertEquals(1, DbUtil.getQuestionCardService().count());
    }
}
