/*
 * Maps a JSON object with a key text and a list of entries into beans, each entry holding class
 * and person identifiers, two flags and a mac address. Gson builds a ListBean for each array
 * element from the declared type. The outer and nested classes each declare their own fixed
 * serialVersionUID, so Java-serialized copies keep reading back across compatible changes.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class FromStudentListModel implements Serializable {
    private static final long serialVersionUID = 2568974931288594093L;
    @Expose
    private String key;
    @Expose
    private List<ListBean> list;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {

        /**
         * Separate from the outer class's constant; as a static field it is skipped by both Gson
         * and Java serialization of instance data.
         */
        private static final long serialVersionUID = -4341631080607037177L;
        /**
         * Field names start with capitals, so under Gson's default naming the JSON keys are
         * ClassId, ClassName and so on, exactly as written.
         */
        @Expose
        private String ClassId;
        @Expose
        private String ClassName;
        @Expose
        private String Kid;
        @Expose
        private String Name;
        @Expose
        private String SNumber;
        @Expose
        private String SN;
        @Expose
        private boolean IsLock;
        @Expose
        private boolean IsLogin;
        @Expose
        private String macAddress;

        /**
         * Returns ListBean's own constant, not the outer class's.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        /**
         * Accessor names drop the Is prefix (isLock, setLock), while the JSON key stays IsLock.
         */
        public boolean isLock() {
            return IsLock;
        }

        public void setLock(boolean lock) {
            IsLock = lock;
        }

        public boolean isLogin() {
            return IsLogin;
        }

        public void setLogin(boolean login) {
            IsLogin = login;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getKid() {
            return Kid;
        }

        public void setKid(String kid) {
            Kid = kid;
        }

        public String getClassId() {
            return ClassId;
        }

        public void setClassId(String classId) {
            ClassId = classId;
        }

        public String getClassName() {
            return ClassName;
        }

        public void setClassName(String className) {
            ClassName = className;
        }

        public String getSN() {
            return SN;
        }

        public void setSN(String SN) {
            this.SN = SN;
        }

        public String getSNumber() {
            return SNumber;
        }

        public void setSNumber(String SNumber) {
            this.SNumber = SNumber;
        }

    }


}
