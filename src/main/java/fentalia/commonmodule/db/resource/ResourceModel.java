/*
 * Holds one locally recorded resource. Its fields are a String priKey, ids for module, course,
 * book, node, class, grade and item, upload and download times, file type and size, an exam type,
 * a downloading value, a remote URL, four local paths and five reserve columns. The 26-argument
 * constructor sets all of these at once and leaves main_title null, and each field also has its
 * own getter and setter. No logic sits here: every value is passed through unchanged.
 */
package fentalia.commonmodule.db.resource;

/**
 * 本地资源记录
 * Entity mapped to table "RESOURCE_MODEL".
 */
public class ResourceModel {

    /**
     * A String key, unlike the Long id of QuestionCardModel and StudentDbModel; nothing in this
     * class generates it.
     */
    private String priKey;
    private String uuid;
    private String module_id;
    private String course_id;
    private String title;
    private String book_id;
    private String node_id;
    private String class_id;
    private String grade_id;
    private String item_id;
    /**
     * Both times are Strings, so ordering or comparing them depends on the text format the caller
     * writes; nothing here parses them.
     */
    private String upload_time;
    private String download_time;
    /**
     * An Integer, not an int, so it is null when never set. A caller comparing it with a number
     * must handle null before unboxing.
     */
    private Integer downloading;
    private String file_type;
    /**
     * The size is text as well, so it must be parsed before any arithmetic.
     */
    private String file_size;
    /**
     * Also a nullable Integer; this class defines no allowed values for it.
     */
    private Integer exam_type;
    private String net_url;
    /**
     * The four path fields are independent strings. Setting one neither updates nor checks the
     * others or the file system.
     */
    private String local_path;
    private String pdf_path;
    private String folder_path;
    private String zip_path;
    /**
     * reserve_1 to reserve_5 are plain strings with no meaning given here. They pass through the
     * constructor and accessors like the other fields.
     */
    private String reserve_1;
    private String reserve_2;
    private String reserve_3;
    private String reserve_4;
    private String reserve_5;
    /** 显示用的主标题，不入库 */
    private String main_title;

    /**
     * Leaves every field null, main_title included.
     */
    public ResourceModel() {
    }

    /**
     * Parameters follow the field order down to reserve_5. Since most are Strings, a misplaced
     * argument still compiles and lands in the wrong field.
     */
    public ResourceModel(String priKey, String uuid, String module_id, String course_id, String title, String book_id, String node_id, String class_id, String grade_id, String item_id, String upload_time, String download_time, Integer downloading, String file_type, String file_size, Integer exam_type, String net_url, String local_path, String pdf_path, String folder_path, String zip_path, String reserve_1, String reserve_2, String reserve_3, String reserve_4, String reserve_5) {
        this.priKey = priKey;
        this.uuid = uuid;
        this.module_id = module_id;
        this.course_id = course_id;
        this.title = title;
        this.book_id = book_id;
        this.node_id = node_id;
        this.class_id = class_id;
        this.grade_id = grade_id;
        this.item_id = item_id;
        this.upload_time = upload_time;
        this.download_time = download_time;
        this.downloading = downloading;
        this.file_type = file_type;
        this.file_size = file_size;
        this.exam_type = exam_type;
        this.net_url = net_url;
        this.local_path = local_path;
        this.pdf_path = pdf_path;
        this.folder_path = folder_path;
        this.zip_path = zip_path;
        this.reserve_1 = reserve_1;
        this.reserve_2 = reserve_2;
        this.reserve_3 = reserve_3;
        this.reserve_4 = reserve_4;
        this.reserve_5 = reserve_5;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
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

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public String getDownload_time() {
        return download_time;
    }

    public void setDownload_time(String download_time) {
        this.download_time = download_time;
    }

    /**
     * Returns null rather than 0 when the value was never set.
     */
    public Integer getDownloading() {
        return downloading;
    }

    public void setDownloading(Integer downloading) {
        this.downloading = downloading;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public Integer getExam_type() {
        return exam_type;
    }

    public void setExam_type(Integer exam_type) {
        this.exam_type = exam_type;
    }

    public String getNet_url() {
        return net_url;
    }

    public void setNet_url(String net_url) {
        this.net_url = net_url;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public void setFolder_path(String folder_path) {
        this.folder_path = folder_path;
    }

    public String getZip_path() {
        return zip_path;
    }

    public void setZip_path(String zip_path) {
        this.zip_path = zip_path;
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

    public String getMain_title() {
        return main_title;
    }

    /**
     * main_title is not a constructor parameter, so an instance built from the stored fields needs
     * this call before main_title is non-null.
     */
    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

}
