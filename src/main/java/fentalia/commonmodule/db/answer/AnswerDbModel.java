/*
 * Data holder for one student answer row, read and written by AnswerDbModelDao: each field maps to
 * one column of ANSWER_DB_MODEL, and the full constructor takes the fields in the same order as
 * the DAO's column positions 0 to 18. It implements Serializable, so a whole instance can go
 * through Java serialization; no serialVersionUID is declared, so the runtime derives one from the
 * class shape.
 */
package fentalia.commonmodule.db.answer;

import java.io.Serializable;

/**
 * 学生答题记录
 * Entity mapped to table "ANSWER_DB_MODEL".
 */
public class AnswerDbModel implements Serializable {

    /**
     * Maps to the _id INTEGER PRIMARY KEY AUTOINCREMENT column; null on a new row until the DAO's
     * updateKeyAfterInsert stores the new row id in it.
     */
    private Long id;
    private String prikey;
    private String uuid;
    private String module_id;
    private String class_id;
    private String course_id;
    private String book_id;
    private String node_id;
    private String student_id;
    private String user_id;
    private String stu_answer;
    /**
     * Stored in column RIGHT as INTEGER and read back with getInt; a null value stays null,
     * because the DAO leaves its parameter unbound on write and checks isNull on read.
     */
    private Integer right;
    /**
     * A String, not a number, so it is stored as TEXT and keeps whatever formatting it was given.
     */
    private String score;
    /**
     * Stored as TEXT; nothing here checks that the path exists.
     */
    private String path;
    private String create_time;
    /**
     * Also TEXT, so sorting on this column in SQL compares text: "10" sorts before "9".
     */
    private String sequence_no;
    private String reserve_1;
    private String reserve_2;
    private String reserve_3;

    /**
     * Creates an empty record with every field null, to be filled in through the setters.
     */
    public AnswerDbModel() {
    }

    /**
     * Parameter order must match the DAO's readEntity, which passes cursor positions offset+0
     * through offset+18 positionally; adding or reordering a field means changing both in step.
     */
    public AnswerDbModel(Long id, String prikey, String uuid, String module_id, String class_id, String course_id, String book_id, String node_id, String student_id, String user_id, String stu_answer, Integer right, String score, String path, String create_time, String sequence_no, String reserve_1, String reserve_2, String reserve_3) {
        this.id = id;
        this.prikey = prikey;
        this.uuid = uuid;
        this.module_id = module_id;
        this.class_id = class_id;
        this.course_id = course_id;
        this.book_id = book_id;
        this.node_id = node_id;
        this.student_id = student_id;
        this.user_id = user_id;
        this.stu_answer = stu_answer;
        this.right = right;
        this.score = score;
        this.path = path;
        this.create_time = create_time;
        this.sequence_no = sequence_no;
        this.reserve_1 = reserve_1;
        this.reserve_2 = reserve_2;
        this.reserve_3 = reserve_3;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStu_answer() {
        return stu_answer;
    }

    public void setStu_answer(String stu_answer) {
        this.stu_answer = stu_answer;
    }

    /**
     * Returns the boxed value; unboxing a null result throws NullPointerException.
     */
    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getReserve_1() {
        return reserve_1;
    }

    public void setReserve_1(String reserve_1) {
        this.reserve_1 = reserve_1;
    }

    public String getReserve_2() {
        return reserve_2;
    }

    public void setReserve_2(String reserve_2) {
        this.reserve_2 = reserve_2;
    }

    public String getReserve_3() {
        return reserve_3;
    }

    public void setReserve_3(String reserve_3) {
        this.reserve_3 = reserve_3;
    }

}
