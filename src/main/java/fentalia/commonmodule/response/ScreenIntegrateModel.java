/*
 * Read-only wrapper whose data carries an id, a name and an isLogin flag. The getter isIsLogin
 * keeps the whole field name after the is prefix, and data is null when absent.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class ScreenIntegrateModel implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String name;
        private boolean isLogin;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isIsLogin() {
            return isLogin;
        }
    }
}
