/*
 * Maps a response whose only top-level key is classroomList into a list of ClassroomListBean
 * entries, each describing one classroom with flat fields plus a nested room-type object and a
 * nested school object. Gson fills fields straight from the matching JSON keys, and @Expose on
 * each keeps it in when Gson excludes unannotated fields. Fields typed Object or List<?> take
 * whatever JSON arrives, and Gson turns objects into maps, arrays into lists and numbers into
 * Double values.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class OtherClassroomModel implements Serializable {


    /**
     * classroomName : 教室名称1
     * baseTypeClassroom : {"typeName":"阶梯教室","status":0,"kindId":"kindId","uuid":"classRoomKindUuid","typeCode":"typeCode","kindCode":"yyyyyyy","statistics":null,"sort":0,"baseKind":[]}
     * classAccNumber : 103
     * platMark : 2
     * classroomType : 阶梯教室
     * schoolEquipmentlist : []
     * classroomCode : 1#-101
     * isSelected : false
     * status : 0
     * classroomId : 教室主键
     * classStatus : -1
     * schoolId : 学校主键
     * school : {"schoolId":"学校主键","schoolCode":null,"platMark":"1","schoolName":"学校名称","schoolTypeId":"8","teachTypeId":"普通中学","isRecommend":0,"bandType":-1,"baseArea":null}
     */

    @Expose
    private List<ClassroomListBean> classroomList;

    /**
     * Returns the held list itself, so changes a caller makes to it show up here; the list is null
     * when the response has no classroomList key.
     */
    public List<ClassroomListBean> getClassroomList() {
        return classroomList;
    }

    public void setClassroomList(List<ClassroomListBean> classroomList) {
        this.classroomList = classroomList;
    }

    /**
     * Every getter and setter passes its field through unchanged, so no value is checked or
     * normalized; int fields default to 0 when absent, while strings and nested beans default to
     * null.
     */
    public static class ClassroomListBean implements Serializable {

        @Expose
        private String classroomName;
        /**
         * typeName : 阶梯教室
         * status : 0
         * kindId : kindId
         * uuid : classRoomKindUuid
         * typeCode : typeCode
         * kindCode : yyyyyyy
         * statistics : null
         * sort : 0
         * baseKind : []
         */

        @Expose
        private BaseTypeClassroomBean baseTypeClassroom;
        /**
         * Declared String while the sample sends the bare number 103; Gson reads a JSON number
         * into a String field as its text, so this yields "103", and a caller wanting arithmetic
         * must parse it.
         */
        @Expose
        private String classAccNumber;
        @Expose
        private int status;
        @Expose
        private String classroomType;
        @Expose
        private String platMark;
        @Expose
        private String classroomCode;
        /**
         * Gson binds this field to the JSON key isSelected by its field name, so the accessor
         * names isSelected() and setSelected() play no part in parsing; a missing key reads as
         * false.
         */
        @Expose
        private boolean isSelected;
        @Expose
        private String classroomId;
        /**
         * Also a String although the sample sends -1 unquoted, so a caller comparing it must
         * compare against the text "-1" rather than an int.
         */
        @Expose
        private String classStatus;
        /**
         * The room carries schoolId and also the nested school, whose own schoolId is a separate
         * field; nothing here keeps the two equal.
         */
        @Expose
        private String schoolId;
        /**
         * schoolId : 学校主键
         * schoolCode : null
         * platMark : 1
         * schoolName : 学校名称
         * schoolTypeId : 8
         * teachTypeId : 普通中学
         * isRecommend : 0
         * bandType : -1
         * baseArea : null
         */

        @Expose
        private SchoolBean school;
        /**
         * Element type is left open, so Gson fills each entry as a generic map, list, string,
         * Double or Boolean according to its JSON shape; an empty array gives an empty list and a
         * missing key gives null.
         */
        @Expose
        private List<?> schoolEquipmentlist;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(String classroomId) {
            this.classroomId = classroomId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getClassroomName() {
            return classroomName;
        }

        public void setClassroomName(String classroomName) {
            this.classroomName = classroomName;
        }

        public String getClassroomType() {
            return classroomType;
        }

        public void setClassroomType(String classroomType) {
            this.classroomType = classroomType;
        }

        public String getClassAccNumber() {
            return classAccNumber;
        }

        public void setClassAccNumber(String classAccNumber) {
            this.classAccNumber = classAccNumber;
        }

        public String getClassStatus() {
            return classStatus;
        }

        public void setClassStatus(String classStatus) {
            this.classStatus = classStatus;
        }

        public String getClassroomCode() {
            return classroomCode;
        }

        public void setClassroomCode(String classroomCode) {
            this.classroomCode = classroomCode;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPlatMark() {
            return platMark;
        }

        public void setPlatMark(String platMark) {
            this.platMark = platMark;
        }

        public BaseTypeClassroomBean getBaseTypeClassroom() {
            return baseTypeClassroom;
        }

        public void setBaseTypeClassroom(BaseTypeClassroomBean baseTypeClassroom) {
            this.baseTypeClassroom = baseTypeClassroom;
        }

        public SchoolBean getSchool() {
            return school;
        }

        public void setSchool(SchoolBean school) {
            this.school = school;
        }

        public List<?> getSchoolEquipmentlist() {
            return schoolEquipmentlist;
        }

        public void setSchoolEquipmentlist(List<?> schoolEquipmentlist) {
            this.schoolEquipmentlist = schoolEquipmentlist;
        }

        /**
         * Describes the room type; description is not in the sample payload and so stays null
         * unless the server sends it.
         */
        public static class BaseTypeClassroomBean implements Serializable {
            @Expose
            private String typeName;
            @Expose
            private int status;
            @Expose
            private String kindId;
            @Expose
            private String uuid;
            @Expose
            private String typeCode;
            @Expose
            private String kindCode;
            /**
             * Typed Object so any JSON value fits; the sample null leaves it null, and an object
             * would arrive as a map rather than a typed class.
             */
            @Expose
            private Object statistics;
            /**
             * sort is an int copied as given; nothing in these classes orders anything by it.
             */
            @Expose
            private int sort;
            @Expose
            private String description;
            /**
             * Open element type as with schoolEquipmentlist; numbers inside become Double, so an
             * integer 1 reads back as 1.0.
             */
            @Expose
            private List<?> baseKind;

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getKindId() {
                return kindId;
            }

            public void setKindId(String kindId) {
                this.kindId = kindId;
            }

            public String getTypeCode() {
                return typeCode;
            }

            public void setTypeCode(String typeCode) {
                this.typeCode = typeCode;
            }

            public String getKindCode() {
                return kindCode;
            }

            public void setKindCode(String kindCode) {
                this.kindCode = kindCode;
            }

            public Object getStatistics() {
                return statistics;
            }

            public void setStatistics(Object statistics) {
                this.statistics = statistics;
            }

            public String getTypeName() {
                return typeName;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getSort() {
                return sort;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public List<?> getBaseKind() {
                return baseKind;
            }

            public void setBaseKind(List<?> baseKind) {
                this.baseKind = baseKind;
            }
        }

        /**
         * Describes the school the room belongs to; schoolCode and baseArea are typed Object, so a
         * null stays null and any other JSON value is kept in Gson's generic form.
         */
        public static class SchoolBean implements Serializable {
            @Expose
            private String schoolId;
            @Expose
            private Object schoolCode;
            @Expose
            private String schoolName;
            @Expose
            private String schoolTypeId;
            @Expose
            private String teachTypeId;
            /**
             * isRecommend is an int, not a boolean, so the sample 0 stays 0 and any truth test is
             * up to the caller.
             */
            @Expose
            private int isRecommend;
            @Expose
            private String platMark;
            /**
             * bandType is an int and can be negative, as the sample -1 shows; a missing key reads
             * as 0, not -1.
             */
            @Expose
            private int bandType;
            @Expose
            private Object baseArea;

            public String getSchoolId() {
                return schoolId;
            }

            public void setSchoolId(String schoolId) {
                this.schoolId = schoolId;
            }

            public Object getSchoolCode() {
                return schoolCode;
            }

            public void setSchoolCode(Object schoolCode) {
                this.schoolCode = schoolCode;
            }

            public String getSchoolName() {
                return schoolName;
            }

            public void setSchoolName(String schoolName) {
                this.schoolName = schoolName;
            }

            public String getSchoolTypeId() {
                return schoolTypeId;
            }

            public void setSchoolTypeId(String schoolTypeId) {
                this.schoolTypeId = schoolTypeId;
            }

            public String getTeachTypeId() {
                return teachTypeId;
            }

            public void setTeachTypeId(String teachTypeId) {
                this.teachTypeId = teachTypeId;
            }

            public int getIsRecommend() {
                return isRecommend;
            }

            public void setIsRecommend(int isRecommend) {
                this.isRecommend = isRecommend;
            }

            public String getPlatMark() {
                return platMark;
            }

            public void setPlatMark(String platMark) {
                this.platMark = platMark;
            }

            public int getBandType() {
                return bandType;
            }

            public void setBandType(int bandType) {
                this.bandType = bandType;
            }

            public Object getBaseArea() {
                return baseArea;
            }

            public void setBaseArea(Object baseArea) {
                this.baseArea = baseArea;
            }
        }
    }
}
