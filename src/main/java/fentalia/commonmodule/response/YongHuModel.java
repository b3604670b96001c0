/*
 * Maps a nested user record between JSON and Java objects, with Gson binding each @Expose field to
 * the JSON key of the same name under its default naming. The top-level object holds flat user
 * values plus three nested objects, type, schoolGroup and school. School nests one area object and
 * two type objects, so the graph is three levels deep. Each method reads or writes one field, so
 * no class keeps an invariant and setters may run in any order. All classes implement
 * Serializable, so the graph can go through Java serialization provided the runtime values in its
 * Object and List<?> fields are serializable too.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class YongHuModel implements Serializable{

    /**
     * Gson reads fields directly and never calls these getters or setters. Renaming this or any
     * other field therefore changes the JSON key it binds to, and a renamed field silently stays
     * null on input.
     */
    @Expose
    private String uuid;
    @Expose
    private String loginName;
    /**
     * Exposed like the rest, so toJson on a populated model writes this value out; nothing in the
     * class clears or masks it.
     */
    @Expose
    private String password;
    @Expose
    private String trueName;
    @Expose
    private String userCode;
    @Expose
    private String mobile;
    @Expose
    private String email;
    /**
     * Kept apart from type and never compared with it. type.getUuid() is an Object, so matching
     * the two ids may need a conversion first.
     */
    @Expose
    private String typeUuid;
    /**
     * Typed Object, so Gson stores whatever the JSON holds: a String, a Double for any number, a
     * Boolean, a LinkedTreeMap for an object, an ArrayList for an array, or null. Check the
     * runtime type before casting.
     */
    @Expose
    private Object photo;
    /**
     * A long, so values such as 3,000,000,000, past the int limit of 2,147,483,647, fit without
     * overflow. A missing key leaves 0, which looks the same as a real zero; updateDate below
     * works the same way.
     */
    @Expose
    private long createDate;
    @Expose
    private long updateDate;
    /**
     * Stored separately from school and never checked against school.getSchoolId(), so the two can
     * disagree if only one is set.
     */
    @Expose
    private String schoolUuid;
    /**
     * The same holds for this id and schoolGroup.getSchoolGroupId(): no setter keeps them in step.
     */
    @Expose
    private String schoolGroupUuid;
    /**
     * Primitive, so a missing key and a JSON null both leave 0, because Gson does not write null
     * into a primitive field.
     */
    @Expose
    private int status;
    @Expose
    private String platMarkUuid;
    @Expose
    private String groupLeader;
    /**
     * registerType, pswReset and pactRead share the same 0 default, so a 0 means either that 0 was
     * sent or that nothing was.
     */
    @Expose
    private int registerType;
    @Expose
    private int pswReset;
    @Expose
    private int pactRead;
    @Expose
    private String idPhoto;
    @Expose
    private String deptId;
    /**
     * Bound from a nested JSON object. When the key is missing or null this stays null, so chained
     * calls such as getType().getTypeName() throw NullPointerException.
     */
    @Expose
    private TypeBean type;
    @Expose
    private SchoolGroupBean schoolGroup;
    /**
     * Deepest branch of the graph, a school with its own area and type objects; it is null when
     * absent, the same as type and schoolGroup.
     */
    @Expose
    private SchoolBean school;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTypeUuid() {
        return typeUuid;
    }

    public void setTypeUuid(String typeUuid) {
        this.typeUuid = typeUuid;
    }

    /**
     * Hands back the stored instance, so a map or list held here is live. Edits through it change
     * this model and its next serialized form.
     */
    public Object getPhoto() {
        return photo;
    }

    public void setPhoto(Object photo) {
        this.photo = photo;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getSchoolUuid() {
        return schoolUuid;
    }

    public void setSchoolUuid(String schoolUuid) {
        this.schoolUuid = schoolUuid;
    }

    public String getSchoolGroupUuid() {
        return schoolGroupUuid;
    }

    public void setSchoolGroupUuid(String schoolGroupUuid) {
        this.schoolGroupUuid = schoolGroupUuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlatMarkUuid() {
        return platMarkUuid;
    }

    public void setPlatMarkUuid(String platMarkUuid) {
        this.platMarkUuid = platMarkUuid;
    }

    public String getGroupLeader() {
        return groupLeader;
    }

    public void setGroupLeader(String groupLeader) {
        this.groupLeader = groupLeader;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public int getPswReset() {
        return pswReset;
    }

    public void setPswReset(int pswReset) {
        this.pswReset = pswReset;
    }

    public int getPactRead() {
        return pactRead;
    }

    public void setPactRead(int pactRead) {
        this.pactRead = pactRead;
    }

    public String getIdPhoto() {
        return idPhoto;
    }

    public void setIdPhoto(String idPhoto) {
        this.idPhoto = idPhoto;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    /**
     * Returns the nested object by reference, so calling its setters updates this user as well.
     */
    public TypeBean getType() {
        return type;
    }

    /**
     * Null is allowed; Gson then leaves the type key out of toJson output unless the instance uses
     * serializeNulls.
     */
    public void setType(TypeBean type) {
        this.type = type;
    }

    public SchoolGroupBean getSchoolGroup() {
        return schoolGroup;
    }

    public void setSchoolGroup(SchoolGroupBean schoolGroup) {
        this.schoolGroup = schoolGroup;
    }

    public SchoolBean getSchool() {
        return school;
    }

    public void setSchool(SchoolBean school) {
        this.school = school;
    }

    /**
     * Static, so Gson can create it through its no-argument constructor without an enclosing
     * YongHuModel instance. It shares field names with BaseTypeBean, but kindCode, kindId,
     * typeCode and typeName are String here and Object there. The same JSON shape therefore yields
     * typed values only in this class.
     */
    public static class TypeBean implements Serializable {
        @Expose
        private Object description;
        @Expose
        private String kindCode;
        @Expose
        private String kindId;
        /**
         * An int, unlike the Object fields around it, so a numeric sort arrives as a whole number
         * and defaults to 0.
         */
        @Expose
        private int sort;
        @Expose
        private Object statistics;
        /**
         * Object-typed, so a JSON 1 arrives as Double 1.0 and getStatus().equals(1) is false.
         * Compare through Number.intValue() after an instanceof check.
         */
        @Expose
        private Object status;
        @Expose
        private String typeCode;
        @Expose
        private String typeName;
        /**
         * Object here, though the top-level uuid is a String. A JSON string still comes back as a
         * String, but a number would come back as a Double.
         */
        @Expose
        private Object uuid;
        /**
         * With no element type, Gson fills the list with generic values: maps for JSON objects and
         * Doubles for numbers. A missing key leaves null, not an empty list.
         */
        @Expose
        private List<?> baseKind;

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
         * Returns the stored list itself. Its wildcard type lets callers read elements as Object,
         * but not add to the list without a cast.
         */
        public List<?> getBaseKind() {
            return baseKind;
        }

        /**
         * Keeps the caller's list rather than a copy, so later changes made by the caller show up
         * here and in serialized output.
         */
        public void setBaseKind(List<?> baseKind) {
            this.baseKind = baseKind;
        }

    }

    /**
     * status is an int here, while description, platMark and schoolId are Object and keep whatever
     * JSON type arrives. The class is static for the same Gson construction reason as TypeBean.
     */
    public static class SchoolGroupBean implements Serializable {
        @Expose
        private Object description;
        @Expose
        private String groupCode;
        @Expose
        private String groupName;
        @Expose
        private Object platMark;
        @Expose
        private String schoolGroupId;
        /**
         * Object here but String in SchoolBean, so a numeric id such as 12 would arrive here as
         * Double 12.0 and not equal the string "12" there.
         */
        @Expose
        private Object schoolId;
        @Expose
        private int status;

        public String getSchoolGroupId() {
            return schoolGroupId;
        }

        public void setSchoolGroupId(String schoolGroupId) {
            this.schoolGroupId = schoolGroupId;
        }

        public Object getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Object schoolId) {
            this.schoolId = schoolId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }

        public Object getDescription() {
            return description;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Object getPlatMark() {
            return platMark;
        }

        public void setPlatMark(Object platMark) {
            this.platMark = platMark;
        }

    }

    /**
     * The largest nested type, holding flat school values plus the baseArea, baseType and
     * baseTypeTeach objects and a classroom list, each null when its key is absent.
     */
    public static class SchoolBean implements Serializable {
        /**
         * address here and adress below are separate fields bound to separate JSON keys. A payload
         * with only one leaves the other null, and neither setter touches the other.
         */
        @Expose
        private String address;
        @Expose
        private String addressCode;
        @Expose
        private String adress;
        /**
         * The capital ID is part of the key under default naming, so a payload sending areaId
         * leaves this null.
         */
        @Expose
        private String areaID;
        /**
         * The b1, b2 and b3 id and name pairs are all Object, so each keeps the JSON type it
         * arrives with.
         */
        @Expose
        private Object b1Id;
        @Expose
        private Object b1Name;
        @Expose
        private Object b2Id;
        @Expose
        private Object b2Name;
        @Expose
        private Object b3Id;
        @Expose
        private Object b3Name;
        /**
         * A primitive int, 0 when missing; isRecommend and status below behave the same.
         */
        @Expose
        private int bandType;
        @Expose
        private BaseAreaBean baseArea;
        @Expose
        private BaseTypeBean baseType;
        @Expose
        private BaseTypeTeachBean baseTypeTeach;
        @Expose
        private String bigImageUrl;
        /**
         * A long that defaults to 0 when missing, handled the same way as updateTime below.
         */
        @Expose
        private long createTime;
        @Expose
        private Object description;
        @Expose
        private String englishName;
        @Expose
        private Object flag;
        @Expose
        private Object identityCode;
        @Expose
        private int isRecommend;
        @Expose
        private String localId;
        /**
         * A second password value, held on the school and written out by toJson like any other
         * exposed field.
         */
        @Expose
        private String password;
        @Expose
        private String platMark;
        @Expose
        private String schoolCode;
        @Expose
        private String schoolId;
        @Expose
        private String schoolName;
        @Expose
        private String schoolPeriodId;
        @Expose
        private String schoolPlatMark;
        @Expose
        private String schoolTypeId;
        /**
         * Kept as text with no numeric check, so Integer.parseInt by a caller throws
         * NumberFormatException on a blank or malformed value.
         */
        @Expose
        private String servePort;
        @Expose
        private String serverIP;
        @Expose
        private String smallImageUrl;
        @Expose
        private int status;
        @Expose
        private String teachTypeId;
        @Expose
        private String thirdCode;
        @Expose
        private long updateTime;
        @Expose
        private Object userId;
        @Expose
        private String username;
        /**
         * Follows the same untyped-list rules as baseKind: elements are generic, and the field is
         * null rather than empty when absent.
         */
        @Expose
        private List<?> classroom;

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getSchoolCode() {
            return schoolCode;
        }

        public void setSchoolCode(String schoolCode) {
            this.schoolCode = schoolCode;
        }

        public String getEnglishName() {
            return englishName;
        }

        public void setEnglishName(String englishName) {
            this.englishName = englishName;
        }

        public String getSchoolTypeId() {
            return schoolTypeId;
        }

        public void setSchoolTypeId(String schoolTypeId) {
            this.schoolTypeId = schoolTypeId;
        }

        public String getAreaID() {
            return areaID;
        }

        public void setAreaID(String areaID) {
            this.areaID = areaID;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddressCode() {
            return addressCode;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }

        public String getServerIP() {
            return serverIP;
        }

        public void setServerIP(String serverIP) {
            this.serverIP = serverIP;
        }

        public String getServePort() {
            return servePort;
        }

        public void setServePort(String servePort) {
            this.servePort = servePort;
        }

        public String getSchoolPeriodId() {
            return schoolPeriodId;
        }

        public void setSchoolPeriodId(String schoolPeriodId) {
            this.schoolPeriodId = schoolPeriodId;
        }

        public Object getUserId() {
            return userId;
        }

        public void setUserId(Object userId) {
            this.userId = userId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getBigImageUrl() {
            return bigImageUrl;
        }

        public void setBigImageUrl(String bigImageUrl) {
            this.bigImageUrl = bigImageUrl;
        }

        public String getSmallImageUrl() {
            return smallImageUrl;
        }

        public void setSmallImageUrl(String smallImageUrl) {
            this.smallImageUrl = smallImageUrl;
        }

        public Object getDescription() {
            return description;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public String getSchoolPlatMark() {
            return schoolPlatMark;
        }

        public void setSchoolPlatMark(String schoolPlatMark) {
            this.schoolPlatMark = schoolPlatMark;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getLocalId() {
            return localId;
        }

        public void setLocalId(String localId) {
            this.localId = localId;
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getBandType() {
            return bandType;
        }

        public void setBandType(int bandType) {
            this.bandType = bandType;
        }

        public String getThirdCode() {
            return thirdCode;
        }

        public void setThirdCode(String thirdCode) {
            this.thirdCode = thirdCode;
        }

        public Object getIdentityCode() {
            return identityCode;
        }

        public void setIdentityCode(Object identityCode) {
            this.identityCode = identityCode;
        }

        public BaseTypeBean getBaseType() {
            return baseType;
        }

        public void setBaseType(BaseTypeBean baseType) {
            this.baseType = baseType;
        }

        public BaseTypeTeachBean getBaseTypeTeach() {
            return baseTypeTeach;
        }

        public void setBaseTypeTeach(BaseTypeTeachBean baseTypeTeach) {
            this.baseTypeTeach = baseTypeTeach;
        }

        public BaseAreaBean getBaseArea() {
            return baseArea;
        }

        public void setBaseArea(BaseAreaBean baseArea) {
            this.baseArea = baseArea;
        }

        public Object getFlag() {
            return flag;
        }

        public void setFlag(Object flag) {
            this.flag = flag;
        }

        public Object getB1Id() {
            return b1Id;
        }

        public void setB1Id(Object b1Id) {
            this.b1Id = b1Id;
        }

        public Object getB1Name() {
            return b1Name;
        }

        public void setB1Name(Object b1Name) {
            this.b1Name = b1Name;
        }

        public Object getB2Id() {
            return b2Id;
        }

        public void setB2Id(Object b2Id) {
            this.b2Id = b2Id;
        }

        public Object getB2Name() {
            return b2Name;
        }

        public void setB2Name(Object b2Name) {
            this.b2Name = b2Name;
        }

        public Object getB3Id() {
            return b3Id;
        }

        public void setB3Id(Object b3Id) {
            this.b3Id = b3Id;
        }

        public Object getB3Name() {
            return b3Name;
        }

        public void setB3Name(Object b3Name) {
            this.b3Name = b3Name;
        }

        /**
         * Reads only the adress key and never falls back to address.
         */
        public String getAdress() {
            return adress;
        }

        public void setAdress(String adress) {
            this.adress = adress;
        }

        /**
         * Returns the live list, as getBaseKind does, so removing from it changes this school.
         */
        public List<?> getClassroom() {
            return classroom;
        }

        public void setClassroom(List<?> classroom) {
            this.classroom = classroom;
        }

        /**
         * Nested inside SchoolBean, so its full name is YongHuModel.SchoolBean.BaseAreaBean. Only
         * childCount, level and status are typed, as ints defaulting to 0; the rest are Object.
         */
        public static class BaseAreaBean implements Serializable {
            @Expose
            private Object areaCode;
            @Expose
            private Object areaName;
            /**
             * A count held as a plain int with no check, so a negative JSON value is stored as
             * given; level below is handled the same way.
             */
            @Expose
            private int childCount;
            @Expose
            private Object expand;
            @Expose
            private Object isInteract;
            @Expose
            private int level;
            @Expose
            private Object parentUuid;
            @Expose
            private Object platMarkUuid;
            @Expose
            private Object rawCode;
            @Expose
            private int status;
            @Expose
            private Object uuid;

            public Object getUuid() {
                return uuid;
            }

            public void setUuid(Object uuid) {
                this.uuid = uuid;
            }

            public Object getAreaName() {
                return areaName;
            }

            public void setAreaName(Object areaName) {
                this.areaName = areaName;
            }

            public Object getAreaCode() {
                return areaCode;
            }

            public void setAreaCode(Object areaCode) {
                this.areaCode = areaCode;
            }

            public Object getParentUuid() {
                return parentUuid;
            }

            public void setParentUuid(Object parentUuid) {
                this.parentUuid = parentUuid;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public Object getExpand() {
                return expand;
            }

            public void setExpand(Object expand) {
                this.expand = expand;
            }

            public Object getPlatMarkUuid() {
                return platMarkUuid;
            }

            public void setPlatMarkUuid(Object platMarkUuid) {
                this.platMarkUuid = platMarkUuid;
            }

            public int getChildCount() {
                return childCount;
            }

            public void setChildCount(int childCount) {
                this.childCount = childCount;
            }

            public Object getRawCode() {
                return rawCode;
            }

            public void setRawCode(Object rawCode) {
                this.rawCode = rawCode;
            }

            public Object getIsInteract() {
                return isInteract;
            }

            public void setIsInteract(Object isInteract) {
                this.isInteract = isInteract;
            }

        }

        /**
         * Same fields and types as BaseTypeBean, but a distinct class, so an instance of one can't
         * be passed where the other is expected despite identical JSON.
         */
        public static class BaseTypeTeachBean implements Serializable {
            @Expose
            private Object description;
            @Expose
            private Object kindCode;
            @Expose
            private Object kindId;
            @Expose
            private int sort;
            @Expose
            private Object statistics;
            /**
             * Object, so the Double-versus-Integer comparison rule of TypeBean.status applies here
             * too.
             */
            @Expose
            private Object status;
            @Expose
            private Object typeCode;
            @Expose
            private Object typeName;
            @Expose
            private Object uuid;
            @Expose
            private List<?> baseKind;

            public Object getUuid() {
                return uuid;
            }

            public void setUuid(Object uuid) {
                this.uuid = uuid;
            }

            public Object getKindId() {
                return kindId;
            }

            public void setKindId(Object kindId) {
                this.kindId = kindId;
            }

            public Object getTypeCode() {
                return typeCode;
            }

            public void setTypeCode(Object typeCode) {
                this.typeCode = typeCode;
            }

            public Object getKindCode() {
                return kindCode;
            }

            public void setKindCode(Object kindCode) {
                this.kindCode = kindCode;
            }

            public Object getStatistics() {
                return statistics;
            }

            public void setStatistics(Object statistics) {
                this.statistics = statistics;
            }

            public Object getTypeName() {
                return typeName;
            }

            public void setTypeName(Object typeName) {
                this.typeName = typeName;
            }

            public Object getDescription() {
                return description;
            }

            public void setDescription(Object description) {
                this.description = description;
            }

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

            public List<?> getBaseKind() {
                return baseKind;
            }

            public void setBaseKind(List<?> baseKind) {
                this.baseKind = baseKind;
            }

        }

        /**
         * Unlike the top-level TypeBean, every identifier and name field here is Object; only sort
         * is a primitive.
         */
        public static class BaseTypeBean implements Serializable {
            @Expose
            private Object description;
            @Expose
            private Object kindCode;
            @Expose
            private Object kindId;
            /**
             * Defaults to 0 when missing, so sorting by it cannot tell an absent value from zero.
             */
            @Expose
            private int sort;
            @Expose
            private Object statistics;
            @Expose
            private Object status;
            @Expose
            private Object typeCode;
            @Expose
            private Object typeName;
            @Expose
            private Object uuid;
            /**
             * Untyped like TypeBean.baseKind, and null when absent.
             */
            @Expose
            private List<?> baseKind;

            public Object getUuid() {
                return uuid;
            }

            public void setUuid(Object uuid) {
                this.uuid = uuid;
            }

            public Object getKindId() {
                return kindId;
            }

            public void setKindId(Object kindId) {
                this.kindId = kindId;
            }

            public Object getTypeCode() {
                return typeCode;
            }

            public void setTypeCode(Object typeCode) {
                this.typeCode = typeCode;
            }

            public Object getKindCode() {
                return kindCode;
            }

            public void setKindCode(Object kindCode) {
                this.kindCode = kindCode;
            }

            public Object getStatistics() {
                return statistics;
            }

            public void setStatistics(Object statistics) {
                this.statistics = statistics;
            }

            public Object getTypeName() {
                return typeName;
            }

            public void setTypeName(Object typeName) {
                this.typeName = typeName;
            }

            public Object getDescription() {
                return description;
            }

            public void setDescription(Object description) {
                this.description = description;
            }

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
             * Returns the stored list, or null when the JSON had no baseKind, so iterate only
             * after a null check.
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
