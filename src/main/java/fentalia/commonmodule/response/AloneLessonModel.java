/*
 * Holds the parsed reply of a lesson request as a Gson-mapped model. The outer object carries a
 * success string and one DataBean payload, and DataBean holds the lesson's fields in one flat
 * list. No field has @SerializedName, so each field name is its JSON key unless the Gson instance
 * sets a naming policy. That includes keys such as f_typeCode or z_LessonStatus. Getters and
 * setters only read and write those fields, with no checks or conversion. Both classes implement
 * Serializable, so a filled instance can pass through Java serialization as one object graph.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 上课直播返回数据
 */

public class AloneLessonModel implements Serializable{

    /**
     * Stays null when the reply has no data key or sends JSON null, so callers must check it
     * before reading any lesson field.
     */
    @Expose
    private DataBean data;
    /**
     * Kept as a String rather than a boolean, so any test on it is a text comparison. A missing
     * key leaves it null.
     */
    @Expose
    private String success;

    /**
     * Returns the held DataBean itself, not a copy, so edits made through it change this model
     * too.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Stores the reference as given, null included. No copy or validation is done.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Static nested, so Gson can create it without an enclosing AloneLessonModel. With no
     * constructor logic, every field keeps its Java default until Gson or a setter writes it. For
     * an int that is 0, for a long 0L, for a boolean false and for any reference null.
     */
    public static class DataBean implements Serializable {

        /**
         * Primitive int: Gson leaves it at 0 for both an absent key and a JSON null, so 0 cannot
         * be told apart from missing. A non-numeric string here makes Gson throw while parsing.
         */
        @Expose
        private int interactType;
        @Expose
        private String userId;
        /**
         * Held as long so numeric values beyond the int range still fit. An absent key leaves 0.
         */
        @Expose
        private long scheduledEndTime;
        /**
         * Typed Object, so Gson keeps whatever JSON shape arrives. With the default Object mapping
         * that is null, a Double for any number, a String, a Boolean, a List or a Map for nested
         * JSON. Every Object field in this class behaves this way, and callers must check the
         * runtime type before casting.
         */
        @Expose
        private Object actualStartTime;
        @Expose
        private Object actualEndTime;
        @Expose
        private String lessonType;
        @Expose
        private int autoSwitch;
        @Expose
        private Object isLives;
        @Expose
        private String subjectId;
        @Expose
        private int autoSmsNotice;
        /**
         * The underscore and lower-case z are part of the mapped name. Renaming the field stops
         * Gson from filling it, and the value would silently stay null.
         */
        @Expose
        private String z_createrTypeCode;
        @Expose
        private String teacherUserId;
        /**
         * Read independently of scheduledStartTime and scheduledEndDate. Nothing in this class
         * keeps these long values consistent with each other.
         */
        @Expose
        private long scheduledStartDate;
        @Expose
        private Object volumeId;
        @Expose
        private String f_typeCode;
        @Expose
        private String conferenceId;
        @Expose
        private String f_orderName;
        /**
         * Typed Object here, unlike the String e164 in AutoSpeakMessageModel.ObjBean. Code that
         * moves a value between the two models has to convert it.
         */
        @Expose
        private Object e164;
        /**
         * An absent key or a JSON null leaves false, the same as an explicit false.
         */
        @Expose
        private boolean delPermit;
        /**
         * Like the other long times, an absent key leaves 0L. A caller cannot tell that apart from
         * a real value of zero.
         */
        @Expose
        private long createTime;
        @Expose
        private Object localId;
        @Expose
        private String gradeId;
        @Expose
        private String learnPhaseName;
        @Expose
        private int isZj;
        @Expose
        private long upDateTime;
        @Expose
        private String f_classroomName;
        @Expose
        private String f_lessonSubName;
        @Expose
        private String classroomId;
        @Expose
        private int autoEmailNotice;
        @Expose
        private String f_typeName;
        /**
         * Object while most other f_ fields are String, so callers must not assume a String here.
         */
        @Expose
        private Object f_className;
        @Expose
        private String f_teacher_trueName;
        @Expose
        private String platMark;
        @Expose
        private int auditStatus;
        @Expose
        private String f_gradeName;
        @Expose
        private int liveTelecast;
        @Expose
        private Object smsId;
        @Expose
        private String teacherName;
        @Expose
        private Object meetingEndTime;
        /**
         * Even this count arrives as Object. With Gson's default mapping, a JSON 30 comes back as
         * Double 30.0, so read it through Number.intValue() rather than casting to Integer.
         */
        @Expose
        private Object studentSum;
        @Expose
        private String share;
        @Expose
        private String platformType;
        @Expose
        private Object f_teacher_mobile;
        @Expose
        private String f_subjectName;
        @Expose
        private String lessonName;
        @Expose
        private String uuid;
        @Expose
        private String f_schoolName;
        @Expose
        private String lessonSubCode;
        @Expose
        private int listenRcount;
        @Expose
        private long scheduledStartTime;
        @Expose
        private String schoolId;
        @Expose
        private String learnPhaseId;
        @Expose
        private String teacherIdPhoto;
        @Expose
        private String isPlatRecord;
        @Expose
        private String f_liveplatstrategy;
        /**
         * status, lessonStatus and z_LessonStatus are three separate fields filled from separate
         * keys. Nothing here derives one from another, and z_LessonStatus is Object while the
         * other two are int.
         */
        @Expose
        private int status;
        @Expose
        private int aiSwitch;
        @Expose
        private String area;
        @Expose
        private Object city;
        @Expose
        private Object classtableId;
        @Expose
        private Object confName;
        /**
         * Object like the other nullable fields. Java serialization of the enclosing model
         * succeeds only if the runtime value held here is itself Serializable.
         */
        @Expose
        private Object confpasswd;
        @Expose
        private int created;
        @Expose
        private String groupId;
        @Expose
        private String isSyncThird;
        @Expose
        private int lessonStatus;
        @Expose
        private Object liveUrl;
        @Expose
        private String mbsPlatformId;
        @Expose
        private Object meetingStartTime;
        @Expose
        private String profileId;
        @Expose
        private Object province;
        /**
         * The four range fields are all Object. Each may hold a number, a string or a nested
         * structure exactly as sent.
         */
        @Expose
        private Object rangeActualStartTime;
        @Expose
        private Object rangeActualendTime;
        @Expose
        private Object rangeScheduledStartTime;
        @Expose
        private Object rangeScheduledendTime;
        @Expose
        private long scheduledEndDate;
        @Expose
        private Object textbookId;
        /**
         * Stays null when the key is absent. Unlike the int status fields, null here does mean
         * missing.
         */
        @Expose
        private Object z_LessonStatus;

        public int getInteractType() {
            return interactType;
        }

        public void setInteractType(int interactType) {
            this.interactType = interactType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public long getScheduledEndTime() {
            return scheduledEndTime;
        }

        public void setScheduledEndTime(long scheduledEndTime) {
            this.scheduledEndTime = scheduledEndTime;
        }

        /**
         * Returns the raw Gson value. For example, a JSON 1500000000000 comes back as Double
         * 1.5E12, so convert via Number.longValue() instead of casting to Long.
         */
        public Object getActualStartTime() {
            return actualStartTime;
        }

        public void setActualStartTime(Object actualStartTime) {
            this.actualStartTime = actualStartTime;
        }

        public Object getActualEndTime() {
            return actualEndTime;
        }

        public void setActualEndTime(Object actualEndTime) {
            this.actualEndTime = actualEndTime;
        }

        public String getLessonType() {
            return lessonType;
        }

        public void setLessonType(String lessonType) {
            this.lessonType = lessonType;
        }

        public int getAutoSwitch() {
            return autoSwitch;
        }

        public void setAutoSwitch(int autoSwitch) {
            this.autoSwitch = autoSwitch;
        }

        public Object getIsLives() {
            return isLives;
        }

        public void setIsLives(Object isLives) {
            this.isLives = isLives;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public int getAutoSmsNotice() {
            return autoSmsNotice;
        }

        public void setAutoSmsNotice(int autoSmsNotice) {
            this.autoSmsNotice = autoSmsNotice;
        }

        public String getZ_createrTypeCode() {
            return z_createrTypeCode;
        }

        public void setZ_createrTypeCode(String z_createrTypeCode) {
            this.z_createrTypeCode = z_createrTypeCode;
        }

        public String getTeacherUserId() {
            return teacherUserId;
        }

        public void setTeacherUserId(String teacherUserId) {
            this.teacherUserId = teacherUserId;
        }

        public long getScheduledStartDate() {
            return scheduledStartDate;
        }

        public void setScheduledStartDate(long scheduledStartDate) {
            this.scheduledStartDate = scheduledStartDate;
        }

        public Object getVolumeId() {
            return volumeId;
        }

        public void setVolumeId(Object volumeId) {
            this.volumeId = volumeId;
        }

        public String getF_typeCode() {
            return f_typeCode;
        }

        public void setF_typeCode(String f_typeCode) {
            this.f_typeCode = f_typeCode;
        }

        public String getConferenceId() {
            return conferenceId;
        }

        public void setConferenceId(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        public String getF_orderName() {
            return f_orderName;
        }

        public void setF_orderName(String f_orderName) {
            this.f_orderName = f_orderName;
        }

        public Object getE164() {
            return e164;
        }

        public void setE164(Object e164) {
            this.e164 = e164;
        }

        /**
         * The boolean getter uses the is prefix, which bean-style tools map to a delPermit
         * property. Gson itself reads and writes the field, not this method.
         */
        public boolean isDelPermit() {
            return delPermit;
        }

        public void setDelPermit(boolean delPermit) {
            this.delPermit = delPermit;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public Object getLocalId() {
            return localId;
        }

        public void setLocalId(Object localId) {
            this.localId = localId;
        }

        public String getGradeId() {
            return gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getLearnPhaseName() {
            return learnPhaseName;
        }

        public void setLearnPhaseName(String learnPhaseName) {
            this.learnPhaseName = learnPhaseName;
        }

        public int getIsZj() {
            return isZj;
        }

        public void setIsZj(int isZj) {
            this.isZj = isZj;
        }

        public long getUpDateTime() {
            return upDateTime;
        }

        public void setUpDateTime(long upDateTime) {
            this.upDateTime = upDateTime;
        }

        public String getF_classroomName() {
            return f_classroomName;
        }

        public void setF_classroomName(String f_classroomName) {
            this.f_classroomName = f_classroomName;
        }

        public String getF_lessonSubName() {
            return f_lessonSubName;
        }

        public void setF_lessonSubName(String f_lessonSubName) {
            this.f_lessonSubName = f_lessonSubName;
        }

        public String getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(String classroomId) {
            this.classroomId = classroomId;
        }

        public int getAutoEmailNotice() {
            return autoEmailNotice;
        }

        public void setAutoEmailNotice(int autoEmailNotice) {
            this.autoEmailNotice = autoEmailNotice;
        }

        public String getF_typeName() {
            return f_typeName;
        }

        public void setF_typeName(String f_typeName) {
            this.f_typeName = f_typeName;
        }

        public Object getF_className() {
            return f_className;
        }

        public void setF_className(Object f_className) {
            this.f_className = f_className;
        }

        public String getF_teacher_trueName() {
            return f_teacher_trueName;
        }

        public void setF_teacher_trueName(String f_teacher_trueName) {
            this.f_teacher_trueName = f_teacher_trueName;
        }

        public String getPlatMark() {
            return platMark;
        }

        public void setPlatMark(String platMark) {
            this.platMark = platMark;
        }

        public int getAuditStatus() {
            return auditStatus;
        }

        public void setAuditStatus(int auditStatus) {
            this.auditStatus = auditStatus;
        }

        public String getF_gradeName() {
            return f_gradeName;
        }

        public void setF_gradeName(String f_gradeName) {
            this.f_gradeName = f_gradeName;
        }

        public int getLiveTelecast() {
            return liveTelecast;
        }

        public void setLiveTelecast(int liveTelecast) {
            this.liveTelecast = liveTelecast;
        }

        public Object getSmsId() {
            return smsId;
        }

        public void setSmsId(Object smsId) {
            this.smsId = smsId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public Object getMeetingEndTime() {
            return meetingEndTime;
        }

        public void setMeetingEndTime(Object meetingEndTime) {
            this.meetingEndTime = meetingEndTime;
        }

        /**
         * A ClassCastException follows if a caller casts this to Integer while Gson stored a
         * Double.
         */
        public Object getStudentSum() {
            return studentSum;
        }

        public void setStudentSum(Object studentSum) {
            this.studentSum = studentSum;
        }

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }

        public String getPlatformType() {
            return platformType;
        }

        public void setPlatformType(String platformType) {
            this.platformType = platformType;
        }

        public Object getF_teacher_mobile() {
            return f_teacher_mobile;
        }

        public void setF_teacher_mobile(Object f_teacher_mobile) {
            this.f_teacher_mobile = f_teacher_mobile;
        }

        public String getF_subjectName() {
            return f_subjectName;
        }

        public void setF_subjectName(String f_subjectName) {
            this.f_subjectName = f_subjectName;
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getF_schoolName() {
            return f_schoolName;
        }

        public void setF_schoolName(String f_schoolName) {
            this.f_schoolName = f_schoolName;
        }

        public String getLessonSubCode() {
            return lessonSubCode;
        }

        public void setLessonSubCode(String lessonSubCode) {
            this.lessonSubCode = lessonSubCode;
        }

        public int getListenRcount() {
            return listenRcount;
        }

        public void setListenRcount(int listenRcount) {
            this.listenRcount = listenRcount;
        }

        public long getScheduledStartTime() {
            return scheduledStartTime;
        }

        public void setScheduledStartTime(long scheduledStartTime) {
            this.scheduledStartTime = scheduledStartTime;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getLearnPhaseId() {
            return learnPhaseId;
        }

        public void setLearnPhaseId(String learnPhaseId) {
            this.learnPhaseId = learnPhaseId;
        }

        public String getTeacherIdPhoto() {
            return teacherIdPhoto;
        }

        public void setTeacherIdPhoto(String teacherIdPhoto) {
            this.teacherIdPhoto = teacherIdPhoto;
        }

        public String getIsPlatRecord() {
            return isPlatRecord;
        }

        public void setIsPlatRecord(String isPlatRecord) {
            this.isPlatRecord = isPlatRecord;
        }

        public String getF_liveplatstrategy() {
            return f_liveplatstrategy;
        }

        public void setF_liveplatstrategy(String f_liveplatstrategy) {
            this.f_liveplatstrategy = f_liveplatstrategy;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getAiSwitch() {
            return aiSwitch;
        }

        public void setAiSwitch(int aiSwitch) {
            this.aiSwitch = aiSwitch;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public Object getCity() {
            return city;
        }

        public void setCity(Object city) {
            this.city = city;
        }

        public Object getClasstableId() {
            return classtableId;
        }

        public void setClasstableId(Object classtableId) {
            this.classtableId = classtableId;
        }

        public Object getConfName() {
            return confName;
        }

        public void setConfName(Object confName) {
            this.confName = confName;
        }

        public Object getConfpasswd() {
            return confpasswd;
        }

        public void setConfpasswd(Object confpasswd) {
            this.confpasswd = confpasswd;
        }

        public int getCreated() {
            return created;
        }

        public void setCreated(int created) {
            this.created = created;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getIsSyncThird() {
            return isSyncThird;
        }

        public void setIsSyncThird(String isSyncThird) {
            this.isSyncThird = isSyncThird;
        }

        public int getLessonStatus() {
            return lessonStatus;
        }

        public void setLessonStatus(int lessonStatus) {
            this.lessonStatus = lessonStatus;
        }

        public Object getLiveUrl() {
            return liveUrl;
        }

        public void setLiveUrl(Object liveUrl) {
            this.liveUrl = liveUrl;
        }

        public String getMbsPlatformId() {
            return mbsPlatformId;
        }

        public void setMbsPlatformId(String mbsPlatformId) {
            this.mbsPlatformId = mbsPlatformId;
        }

        public Object getMeetingStartTime() {
            return meetingStartTime;
        }

        public void setMeetingStartTime(Object meetingStartTime) {
            this.meetingStartTime = meetingStartTime;
        }

        public String getProfileId() {
            return profileId;
        }

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }

        public Object getProvince() {
            return province;
        }

        public void setProvince(Object province) {
            this.province = province;
        }

        public Object getRangeActualStartTime() {
            return rangeActualStartTime;
        }

        public void setRangeActualStartTime(Object rangeActualStartTime) {
            this.rangeActualStartTime = rangeActualStartTime;
        }

        public Object getRangeActualendTime() {
            return rangeActualendTime;
        }

        public void setRangeActualendTime(Object rangeActualendTime) {
            this.rangeActualendTime = rangeActualendTime;
        }

        public Object getRangeScheduledStartTime() {
            return rangeScheduledStartTime;
        }

        public void setRangeScheduledStartTime(Object rangeScheduledStartTime) {
            this.rangeScheduledStartTime = rangeScheduledStartTime;
        }

        public Object getRangeScheduledendTime() {
            return rangeScheduledendTime;
        }

        public void setRangeScheduledendTime(Object rangeScheduledendTime) {
            this.rangeScheduledendTime = rangeScheduledendTime;
        }

        public long getScheduledEndDate() {
            return scheduledEndDate;
        }

        public void setScheduledEndDate(long scheduledEndDate) {
            this.scheduledEndDate = scheduledEndDate;
        }

        public Object getTextbookId() {
            return textbookId;
        }

        public void setTextbookId(Object textbookId) {
            this.textbookId = textbookId;
        }

        /**
         * Null is returned both when the key was absent and when it was sent as JSON null.
         */
        public Object getZ_LessonStatus() {
            return z_LessonStatus;
        }

        public void setZ_LessonStatus(Object z_LessonStatus) {
            this.z_LessonStatus = z_LessonStatus;
        }
    }
}
