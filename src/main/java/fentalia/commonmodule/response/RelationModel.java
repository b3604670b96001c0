/*
 * Holds a list of RelationListEntity records parsed by Gson, plus a userName and kid that only
 * Java code sets. Only list carries @Expose, so a Gson that requires the annotation reads and
 * writes list alone. Java serialization keeps all three fields.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RelationModel implements Serializable {

    /**
     * Fixed at 1L, so field changes alone do not stop older serialized copies from loading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Has no initializer: getList returns null until setList runs or the JSON supplies a list key.
     */
    @Expose
    private ArrayList<RelationListEntity> list;
    private String userName;

    private String kid;

    public String getUserName() {
        return userName;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setList(ArrayList<RelationListEntity> list) {
        this.list = list;
    }
    public ArrayList<RelationListEntity> getList() {
        return list;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public  static class RelationListEntity implements Serializable {

        private static final long serialVersionUID = -5797692830770211556L;

        @Expose
        private String school_name;
        /**
         * user_type and status are ints, so a missing key reads as 0.
         */
        @Expose
        private int user_type;
        @Expose
        private int status;
        /**
         * A String passed through unchanged; nothing here checks it or hides it from
         * serialization.
         */
        @Expose
        private String school_token;
        @Expose
        private String name;
        @Expose
        private String user_id;
        @Expose
        private String school_code;
        @Expose
        private String domain;//域名

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSchool_token(String school_token) {
            this.school_token = school_token;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setSchool_code(String school_code) {
            this.school_code = school_code;
        }

        public String getSchool_name() {
            return school_name;
        }

        public int getUser_type() {
            return user_type;
        }

        public int getStatus() {
            return status;
        }

        public String getSchool_token() {
            return school_token;
        }

        public String getName() {
            return name;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getSchool_code() {
            return school_code;
        }
    }
}
