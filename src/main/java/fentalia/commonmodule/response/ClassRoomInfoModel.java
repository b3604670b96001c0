/*
 * Maps a JSON response about one classroom into nested beans: the outer object carries a success
 * text and a data object, the data object carries classroom and school identifiers plus a list of
 * equipment entries, and each equipment entry carries one nested status object. Gson fills the
 * tree top-down, building a DataBean for data, a SchoolEquipmentlistBean for each list element and
 * an EquipmentStatusBean for each equipmentStatus. Fields typed Object or List<?> receive Gson's
 * generic maps, lists, strings, doubles or booleans. Every field carries @Expose, so the mapping
 * also works with a Gson restricted to exposed fields, and nothing is validated or derived.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no serialVersionUID, and neither do its nested classes, so Java serialization computes
 * one from each class's members; changing any member breaks reading objects serialized before the
 * change.
 */
public class ClassRoomInfoModel implements Serializable {

    /**
     * Null when the response omits data or sends JSON null, so callers must check it before
     * reading classroom details.
     */
    @Expose
    private DataBean data;
    /**
     * Kept as a String, so checks against it are string comparisons, and a missing key leaves it
     * null rather than false.
     */
    @Expose
    private String success;

    public DataBean getData() {
        return data;
    }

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
     * Static nested, so instances exist without an outer ClassRoomInfoModel; it must stay
     * Serializable because the outer class holds it in a field and Java serialization of the outer
     * object walks into it.
     */
    public static class DataBean implements Serializable {

        /**
         * The identifier fields here are Strings; Gson reads a JSON number in their place as its
         * text, but an object or array there makes parsing fail.
         */
        @Expose
        private String classroomId;
        @Expose
        private String schoolId;
        @Expose
        private String classroomName;
        @Expose
        private String classroomType;
        @Expose
        private String classAccNumber;
        @Expose
        private String classStatus;
        @Expose
        private String classroomCode;
        /**
         * The only int in DataBean; a missing key leaves 0, which callers cannot tell apart from a
         * sent 0.
         */
        @Expose
        private int status;
        @Expose
        private String platMark;
        /**
         * Typed Object, so Gson stores whatever JSON shape arrives in its generic form (a map for
         * an object, a list for an array, a Double for a number); callers must cast and inspect
         * it.
         */
        @Expose
        private Object baseTypeClassroom;
        /**
         * Same generic handling as baseTypeClassroom; for Java serialization of the enclosing
         * object to succeed, the held value must itself be serializable.
         */
        @Expose
        private Object school;
        /**
         * The declared element type lets Gson build a SchoolEquipmentlistBean for each array
         * element; the field stays null, not empty, when the key is absent.
         */
        @Expose
        private List<SchoolEquipmentlistBean> schoolEquipmentlist;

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

        public Object getBaseTypeClassroom() {
            return baseTypeClassroom;
        }

        public void setBaseTypeClassroom(Object baseTypeClassroom) {
            this.baseTypeClassroom = baseTypeClassroom;
        }

        public Object getSchool() {
            return school;
        }

        public void setSchool(Object school) {
            this.school = school;
        }

        /**
         * Returns the stored list itself, so changes made by the caller show up in this bean.
         */
        public List<SchoolEquipmentlistBean> getSchoolEquipmentlist() {
            return schoolEquipmentlist;
        }

        public void setSchoolEquipmentlist(List<SchoolEquipmentlistBean> schoolEquipmentlist) {
            this.schoolEquipmentlist = schoolEquipmentlist;
        }

        /**
         * One equipment entry inside the classroom; its schoolId and classroomId are read
         * independently of DataBean's, and nothing checks that they match.
         */
        public static class SchoolEquipmentlistBean implements Serializable {

            @Expose
            private String schoolEquipmentId;
            @Expose
            private String areaId;
            @Expose
            private String userId;
            @Expose
            private String schoolId;
            @Expose
            private String classroomId;
            /**
             * ipAddr, locAddr and natAddr are held as separate texts; none is parsed or checked
             * here.
             */
            @Expose
            private String ipAddr;
            @Expose
            private String locAddr;
            @Expose
            private String name;
            @Expose
            private String equipmentLogName;
            @Expose
            private String equipmentLogPwd;
            @Expose
            private String versionsCode;
            @Expose
            private String sequence;
            @Expose
            private String natAddr;
            @Expose
            private String description;
            /**
             * createTime and updateTime are read as long, so a number with a fraction or beyond
             * long range fails parsing instead of being rounded.
             */
            @Expose
            private long createTime;
            @Expose
            private long updateTime;
            /**
             * An int here, unlike EquipmentStatusBean's status, which is typed Object.
             */
            @Expose
            private int status;
            @Expose
            private String platMark;
            @Expose
            private String equipmentType;
            @Expose
            private String equipmentModel;
            /**
             * equipDriverCode and sxgDriverCode are typed Object and so receive Gson's generic
             * form of whatever JSON value arrives.
             */
            @Expose
            private Object equipDriverCode;
            @Expose
            private Object sxgDriverCode;
            /**
             * Parsed into a nested EquipmentStatusBean; null when the entry has no
             * equipmentStatus.
             */
            @Expose
            private EquipmentStatusBean equipmentStatus;
            /**
             * The only int among the gk fields; the other three are Strings.
             */
            @Expose
            private int gkIsgk;
            @Expose
            private String gkHujiaoXy;
            @Expose
            private String gkHorsip;
            @Expose
            private String gkHujiaoFs;
            /**
             * Kept as raw text; if the response sends a JSON object here instead of a string,
             * parsing fails.
             */
            @Expose
            private String equipParams;

            public String getSchoolEquipmentId() {
                return schoolEquipmentId;
            }

            public void setSchoolEquipmentId(String schoolEquipmentId) {
                this.schoolEquipmentId = schoolEquipmentId;
            }

            public String getAreaId() {
                return areaId;
            }

            public void setAreaId(String areaId) {
                this.areaId = areaId;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getSchoolId() {
                return schoolId;
            }

            public void setSchoolId(String schoolId) {
                this.schoolId = schoolId;
            }

            public String getClassroomId() {
                return classroomId;
            }

            public void setClassroomId(String classroomId) {
                this.classroomId = classroomId;
            }

            public String getIpAddr() {
                return ipAddr;
            }

            public void setIpAddr(String ipAddr) {
                this.ipAddr = ipAddr;
            }

            public String getLocAddr() {
                return locAddr;
            }

            public void setLocAddr(String locAddr) {
                this.locAddr = locAddr;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getEquipmentLogName() {
                return equipmentLogName;
            }

            public void setEquipmentLogName(String equipmentLogName) {
                this.equipmentLogName = equipmentLogName;
            }

            public String getEquipmentLogPwd() {
                return equipmentLogPwd;
            }

            public void setEquipmentLogPwd(String equipmentLogPwd) {
                this.equipmentLogPwd = equipmentLogPwd;
            }

            public String getVersionsCode() {
                return versionsCode;
            }

            public void setVersionsCode(String versionsCode) {
                this.versionsCode = versionsCode;
            }

            public String getSequence() {
                return sequence;
            }

            public void setSequence(String sequence) {
                this.sequence = sequence;
            }

            public String getNatAddr() {
                return natAddr;
            }

            public void setNatAddr(String natAddr) {
                this.natAddr = natAddr;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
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

            public String getEquipmentType() {
                return equipmentType;
            }

            public void setEquipmentType(String equipmentType) {
                this.equipmentType = equipmentType;
            }

            public String getEquipmentModel() {
                return equipmentModel;
            }

            public void setEquipmentModel(String equipmentModel) {
                this.equipmentModel = equipmentModel;
            }

            public Object getEquipDriverCode() {
                return equipDriverCode;
            }

            public void setEquipDriverCode(Object equipDriverCode) {
                this.equipDriverCode = equipDriverCode;
            }

            public Object getSxgDriverCode() {
                return sxgDriverCode;
            }

            public void setSxgDriverCode(Object sxgDriverCode) {
                this.sxgDriverCode = sxgDriverCode;
            }

            /**
             * Returns the nested bean or null; callers chaining into its fields need a null check.
             */
            public EquipmentStatusBean getEquipmentStatus() {
                return equipmentStatus;
            }

            public void setEquipmentStatus(EquipmentStatusBean equipmentStatus) {
                this.equipmentStatus = equipmentStatus;
            }

            public int getGkIsgk() {
                return gkIsgk;
            }

            public void setGkIsgk(int gkIsgk) {
                this.gkIsgk = gkIsgk;
            }

            public String getGkHujiaoXy() {
                return gkHujiaoXy;
            }

            public void setGkHujiaoXy(String gkHujiaoXy) {
                this.gkHujiaoXy = gkHujiaoXy;
            }

            public String getGkHorsip() {
                return gkHorsip;
            }

            public void setGkHorsip(String gkHorsip) {
                this.gkHorsip = gkHorsip;
            }

            public String getGkHujiaoFs() {
                return gkHujiaoFs;
            }

            public void setGkHujiaoFs(String gkHujiaoFs) {
                this.gkHujiaoFs = gkHujiaoFs;
            }

            public String getEquipParams() {
                return equipParams;
            }

            public void setEquipParams(String equipParams) {
                this.equipParams = equipParams;
            }

            /**
             * Status data nested under one equipment entry; it mixes typed fields (Strings and the
             * int sort) with Object fields that take Gson's generic form.
             */
            public static class EquipmentStatusBean implements Serializable {

                @Expose
                private String kindId;
                @Expose
                private String typeCode;
                @Expose
                private String kindCode;
                /**
                 * statistics, description, status and uuid are all Object, so their concrete Java
                 * type depends on the JSON sent; for example a JSON 3 becomes the Double 3.0.
                 */
                @Expose
                private Object statistics;
                @Expose
                private String typeName;
                @Expose
                private Object description;
                @Expose
                private Object status;
                /**
                 * sort arrives as an int, so a fractional JSON value fails parsing and a missing
                 * key leaves 0.
                 */
                @Expose
                private int sort;
                @Expose
                private Object uuid;
                /**
                 * Elements have no declared type, so Gson fills the list with generic maps, lists
                 * and values rather than beans.
                 */
                @Expose
                private List<?> baseKind;

                /**
                 * Returns the value as Gson produced it, possibly a String, Double, map or null,
                 * so callers must check its type before casting.
                 */
                public Object getUuid() {
                    return uuid;
                }

                public void setUuid(Object uuid) {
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

                public Object getDescription() {
                    return description;
                }

                public void setDescription(Object description) {
                    this.description = description;
                }

                /**
                 * Returns Object, not the int that the enclosing equipment entry's getStatus
                 * returns.
                 */
                public Object getStatus() {
                    return status;
                }

                public void setStatus(Object status) {
                    this.status = status;
                }

                public int getSort() {
                    return sort;
                }

                public void setSort(int sort) {
                    this.sort = sort;
                }

                /**
                 * Returns the stored list, which is null when the key is absent.
                 */
                public List<?> getBaseKind() {
                    return baseKind;
                }

                public void setBaseKind(List<?> baseKind) {
                    this.baseKind = baseKind;
                }
            }
        }
    }
}
