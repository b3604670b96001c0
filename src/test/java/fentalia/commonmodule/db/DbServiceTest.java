/*
 * Exercises the services reached through DbUtil against a database that DbCore.init sets up before
 * each test. A plain Application is configured, so the manifest's application class is not
 * created. One test saves students and answers, queries them by class, updates a loaded row and
 * deletes a subset. Another checks that a question card gets its generated id on save and can be
 * read back by that id. A third checks that HttpCacheManager keeps one row per URL and replaces it
 * only when the extra value changes.
 */
package fentalia.commonmodule.db;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.cache.HttpCacheModel;
import fentalia.commonmodule.db.questioncard.QuestionCardModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbServiceTest {

    @Before
    public void setUp() {
        // DbUtil's services are used only after this call, in every test.
        DbCore.init(RuntimeEnvironment.getApplication());
    }

    private static StudentDbModel student(String classId, String kid, String name) {
        StudentDbModel s = new StudentDbModel();
        s.setClass_id(classId);
        s.setKid(kid);
        s.setName(name);
        return s;
    }

    /**
     * right holds the answer's mark; the answers below use 1, 0 and 2 so that a filter on it
     * matches exactly one.
     */
    private static AnswerDbModel answer(String prikey, String classId, String studentId, int right) {
        AnswerDbModel a = new AnswerDbModel();
        a.setPrikey(prikey);
        a.setClass_id(classId);
        a.setStudent_id(studentId);
        a.setRight(right);
        return a;
    }

    @Test
    public void studentsAndAnswersAreSavedUpdatedAndQueriedByClass() {
        List<StudentDbModel> students = new ArrayList<>();
        students.add(student("1", "k1", "张三"));
        students.add(student("1", "k2", "李四"));
        students.add(student("2", "k3", "王五"));
        // Three students: k1 and k2 in class 1, k3 in class 2.
        DbUtil.getStudentDbService().saveOrUpdate(students);

        // notEq("") drops students with an empty kid, and sorting by Kid ascending puts k1 before
        // k2, which the next asserts rely on.
        List<StudentDbModel> class1 = DbUtil.getStudentDbService().queryBuilder()
                .where(StudentDbModelDao.Properties.Class_id.eq(1))
                .where(StudentDbModelDao.Properties.Kid.notEq(""))
                .orderAsc(StudentDbModelDao.Properties.Kid).build().list();
        assertEquals(2, class1.size());
        assertEquals("k1", class1.get(0).getKid());
        // A raw where clause with "2" bound as its argument; only k3 is in class 2.
        assertEquals(1, DbUtil.getStudentDbService().query(" Where Class_id=? ", "2").size());

        // updating a queried student replaces its row instead of adding one
        StudentDbModel k1 = class1.get(0);
        k1.setGroup(3);
        assertTrue(DbUtil.getStudentDbService().saveOrUpdate(k1));
        // Clearing the session drops its cached entities, so the next reads come from the table
        // and not from the k1 object changed in memory; without it the group check could pass even
        // if nothing was written.
        DbCore.getDaoSession().clear();
        // The count stays 3, so saving the loaded k1 updated its row instead of inserting a
        // fourth.
        assertEquals(3, DbUtil.getStudentDbService().count());
        assertEquals(3, DbUtil.getStudentDbService().queryBuilder()
                .where(StudentDbModelDao.Properties.Kid.eq("k1")).build().unique().getGroup());

        // answers of one question (same prikey) for students of two classes
        List<AnswerDbModel> answers = new ArrayList<>();
        answers.add(answer("q1", "1", "k1", 1));
        answers.add(answer("q1", "1", "k2", 0));
        answers.add(answer("q1", "2", "k3", 2));
        DbUtil.getAnswerDbService().saveOrUpdate(answers);

        List<AnswerDbModel> class1Answers = DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Prikey.eq("q1"))
                .where(AnswerDbModelDao.Properties.Class_id.eq("1")).build().list();
        assertEquals(2, class1Answers.size());
        // Only k1's answer has right 1; k2 has 0 and k3 has 2.
        assertEquals(1, DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Right.eq(1)).build().list().size());

        // Deletes the two class 1 answers loaded above, leaving only k3's answer for q1.
        DbUtil.getAnswerDbService().delete(class1Answers);
        List<AnswerDbModel> left = DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Prikey.eq("q1")).build().list();
        assertEquals(1, left.size());
        assertEquals("k3", left.get(0).getStudent_id());
    }

    @Test
    public void newQuestionCardGetsTheIdItIsReopenedBy() {
        QuestionCardModel card = new QuestionCardModel();
        card.setCreate_time(System.currentTimeMillis());
        card.setQuestion_data("[]");
        DbUtil.getQuestionCardService().saveOrUpdate(card);

        // The card was saved without an id, so a non-null id here shows the generated key was
        // written back onto the passed object.
        assertNotNull(card.getId());
        String cardId = String.valueOf(card.getId());
        DbCore.getDaoSession().clear();
        // The id makes a round trip through a string and Long.parseLong, the way a caller would
        // reopen the card; the cleared session forces a read from the table.
        assertEquals("[]", DbUtil.getQuestionCardService().query(Long.parseLong(cardId)).getQuestion_data());

        DbUtil.getQuestionCardService().deleteByKey(card.getId());
        assertTrue(DbUtil.getQuestionCardService().queryAll().isEmpty());
    }

    @Test
    public void httpCacheKeepsOneRowPerUrlAndSkipsSameExtra() {
        HttpCacheManager cache = HttpCacheManager.getInstance();
        HttpCacheModel first = new HttpCacheModel("book/list");
        first.setResult("r1");
        first.setExtra("v1");
        // The first save for book/list returns true.
        assertTrue(cache.saveStringFinal(first));

        HttpCacheModel sameExtra = new HttpCacheModel("book/list");
        sameExtra.setResult("r2");
        sameExtra.setExtra("v1");
        // The extra matches the stored v1, so the save still returns true but the stored result
        // stays r1.
        assertTrue(cache.saveStringFinal(sameExtra));
        assertEquals("r1", cache.queryFinal("book/list"));

        HttpCacheModel newExtra = new HttpCacheModel("book/list");
        newExtra.setResult("r3");
        newExtra.setExtra("v2");
        // The extra changed to v2, so r3 replaces r1; a count of 1 shows it was the same row and
        // not a new one.
        assertTrue(cache.saveStringFinal(newExtra));
        assertEquals("r3", cache.queryFinal("book/list"));
        assertEquals(1, cache.getCount());

        HttpCacheModel empty = new HttpCacheModel("book/empty");
        // A model with only a URL and no result is refused with false.
        assertFalse(cache.saveStringFinal(empty));
    }
}
