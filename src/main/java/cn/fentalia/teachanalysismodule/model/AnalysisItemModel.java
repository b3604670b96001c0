/*
 * Serializable record for one analysis item, filled by one of four constructors and then read or
 * changed through plain getters and setters. Each constructor sets a different subset of fields.
 * Whatever a constructor skips stays null for Strings and 0 for ints until a setter runs. No
 * constructor sets analysis_type, type_id or content_id.
 */
package cn.fentalia.teachanalysismodule.model;

import java.io.Serializable;

public class AnalysisItemModel implements Serializable {
    private String title;
    private String size;
    private String date;
    private String priKey;
    /**
     * Set by the nine- and ten-argument constructors or by setXiti_type.
     */
    private String xiti_type;
    private String total_time;
    /**
     * A primitive int that every constructor takes as its fifth argument.
     */
    private int module_id;
    private String local_path;
    private String have_upload;//是否已同步到服务器
    private String record_time;//录制时间
    private String analysis_type;//分析类型
    /**
     * Defaults to 0; only setType_id changes it, and content_id below works the same way through
     * setContent_id.
     */
    private int type_id;
    private int content_id;

    /**
     * Eight-argument form: xiti_type, total_time and analysis_type stay null.
     */
    public AnalysisItemModel(String title, String size, String date, String priKey, int module_id, String local_path, String have_upload, String record_time) {
        this.title = title;
        this.size = size;
        this.date = date;
        this.priKey = priKey;
        this.module_id = module_id;
        this.local_path = local_path;
        this.have_upload = have_upload;
        this.record_time = record_time;
    }

    /**
     * Nine-argument form: the ninth String becomes xiti_type, and total_time stays null.
     */
    public AnalysisItemModel(String title, String size, String date, String priKey, int module_id, String local_path, String have_upload, String record_time, String xiti_type) {
        this.title = title;
        this.size = size;
        this.date = date;
        this.priKey = priKey;
        this.module_id = module_id;
        this.local_path = local_path;
        this.have_upload = have_upload;
        this.record_time = record_time;
        this.xiti_type = xiti_type;
    }

    /**
     * Smallest form: local_path, have_upload and record_time also stay null here.
     */
    public AnalysisItemModel(String title, String size, String date, String priKey, int module_id) {
        this.title = title;
        this.size = size;
        this.date = date;
        this.priKey = priKey;
        this.module_id = module_id;
    }

    /**
     * Ten-argument form: the ninth String is total_time and the tenth is xiti_type. With
     * ("t","1M","d","k",3,"p","0","r","x") the nine-argument form puts "x" in xiti_type, but
     * adding a tenth argument "y" moves "x" into total_time and puts "y" into xiti_type.
     */
    public AnalysisItemModel(String title, String size, String date, String priKey, int module_id, String local_path, String have_upload, String record_time, String total_time , String xitiType) {
        this.title = title;
        this.size = size;
        this.date = date;
        this.priKey = priKey;
        this.module_id = module_id;
        this.local_path = local_path;
        this.have_upload = have_upload;
        this.record_time = record_time;
        this.total_time = total_time;
        this.xiti_type = xitiType;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getXiti_type() {
        return xiti_type;
    }

    public void setXiti_type(String xiti_type) {
        this.xiti_type = xiti_type;
    }

    public String getHave_upload() {
        return have_upload;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }

    public String getRecord_time() {
        return record_time;
    }

    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public String getAnalysis_type() {
        return analysis_type;
    }

    public void setAnalysis_type(String analysis_type) {
        this.analysis_type = analysis_type;
    }


    /**
     * Returns the same have_upload String as getHave_upload, not a boolean.
     */
    public String isHave_upload() {
        return have_upload;
    }

    public void setHave_upload(String have_upload) {
        this.have_upload = have_upload;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }
}
