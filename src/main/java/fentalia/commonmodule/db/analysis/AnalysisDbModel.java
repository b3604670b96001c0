/*
 * Plain data holder for one class-analysis record: a no-argument constructor, a constructor taking
 * every field in declaration order, and a getter and setter for each field. Every field is a
 * String or a wrapper type, so an unset value stays null instead of taking a primitive default.
 */
package fentalia.commonmodule.db.analysis;

/**
 * 课堂分析记录
 * Entity mapped to table "ANALYSIS_DB_MODEL".
 */
public class AnalysisDbModel {

    /**
     * Nullable Long, so a record can exist before it has a key.
     */
    private Long id;
    private String name;
    /**
     * The class, course, module, node, book and resource identifiers are plain Strings; any value,
     * including null or empty, is accepted without checks.
     */
    private String class_id;
    private String course_id;
    private String module_id;
    private String node_id;
    private String book_id;
    private String resource_uuid;
    /**
     * Boolean, not boolean: null, true and false are three distinct states, so callers must check
     * for null before unboxing.
     */
    private Boolean have_upload;
    /**
     * Both times are kept as strings; their format is set by whoever writes them and is not
     * checked here.
     */
    private String create_time;
    private String show_time;
    private String prikey;
    /**
     * reserve_1 to reserve_5 carry no meaning inside this class; they are extra String slots with
     * the same getter and setter pattern.
     */
    private String reserve_1;
    private String reserve_2;
    private String reserve_3;
    private String reserve_4;
    private String reserve_5;

    /**
     * Leaves every field null, to be filled in through the setters.
     */
    public AnalysisDbModel() {
    }

    /**
     * Arguments must come in exactly the declared field order; since most are String, swapping two
     * of them still compiles and silently stores values in the wrong fields.
     */
    public AnalysisDbModel(Long id, String name, String class_id, String course_id, String module_id, String node_id, String book_id, String resource_uuid, Boolean have_upload, String create_time, String show_time, String prikey, String reserve_1, String reserve_2, String reserve_3, String reserve_4, String reserve_5) {
        this.id = id;
        this.name = name;
        this.class_id = class_id;
        this.course_id = course_id;
        this.module_id = module_id;
        this.node_id = node_id;
        this.book_id = book_id;
        this.resource_uuid = resource_uuid;
        this.have_upload = have_upload;
        this.create_time = create_time;
        this.show_time = show_time;
        this.prikey = prikey;
        this.reserve_1 = reserve_1;
        this.reserve_2 = reserve_2;
        this.reserve_3 = reserve_3;
        this.reserve_4 = reserve_4;
        this.reserve_5 = reserve_5;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getResource_uuid() {
        return resource_uuid;
    }

    public void setResource_uuid(String resource_uuid) {
        this.resource_uuid = resource_uuid;
    }

    /**
     * Returns the wrapper as stored, possibly null; using it directly in a condition throws
     * NullPointerException when it is null.
     */
    public Boolean getHave_upload() {
        return have_upload;
    }

    public void setHave_upload(Boolean have_upload) {
        this.have_upload = have_upload;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getShow_time() {
        return show_time;
    }

    public void setShow_time(String show_time) {
        this.show_time = show_time;
    }

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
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

    public String getReserve_4() {
        return reserve_4;
    }

    public void setReserve_4(String reserve_4) {
        this.reserve_4 = reserve_4;
    }

    public String getReserve_5() {
        return reserve_5;
    }

    public void setReserve_5(String reserve_5) {
        this.reserve_5 = reserve_5;
    }

}
