/*
 * Wraps a list of entries, each with an int id, a name and two nested blocks, official_date and
 * test_date. Both blocks hold the same six strings: webUrl, webUrlPort, clientId, clientSecret,
 * adminUsername and adminPassword. Every field carries Gson's @Expose, so a Gson instance that
 * honors the annotation reads and writes all of them, including clientSecret and adminPassword.
 * Entries have setters for their four fields, while the nested blocks are read-only.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HuDongListModel implements Serializable {

    @Expose
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        @Expose
        private int id;
        @Expose
        private String name;
        /**
         * OfficialDateBean and TestDateBean are separate types despite identical fields, so
         * setOfficial_date cannot take a TestDateBean. Switching one block for the other means
         * copying the six values field by field, or writing code that accepts both types.
         */
        @Expose
        private OfficialDateBean official_date;
        @Expose
        private TestDateBean test_date;

        public int getId() {
            return id;
        }

        /**
         * setId and the other setters overwrite fields of an entry that may already sit in the
         * list, so every holder of that list sees the change.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public OfficialDateBean getOfficial_date() {
            return official_date;
        }

        public void setOfficial_date(OfficialDateBean official_date) {
            this.official_date = official_date;
        }

        public TestDateBean getTest_date() {
            return test_date;
        }

        public void setTest_date(TestDateBean test_date) {
            this.test_date = test_date;
        }

        public static class OfficialDateBean implements Serializable {

            @Expose
            private String webUrl;
            /**
             * Kept as a string, so joining it to webUrl is string work. Turning it into a number
             * with Integer.parseInt throws NumberFormatException when the text is not numeric, for
             * example "80a".
             */
            @Expose
            private String webUrlPort;
            @Expose
            private String clientId;
            @Expose
            private String clientSecret;
            @Expose
            private String adminUsername;
            @Expose
            private String adminPassword;

            public String getWebUrl() {
                return webUrl;
            }

            public String getWebUrlPort() {
                return webUrlPort;
            }

            public String getClientId() {
                return clientId;
            }

            public String getClientSecret() {
                return clientSecret;
            }

            public String getAdminUsername() {
                return adminUsername;
            }

            public String getAdminPassword() {
                return adminPassword;
            }
        }

        public static class TestDateBean implements Serializable {

            @Expose
            private String webUrl;
            @Expose
            private String webUrlPort;
            @Expose
            private String clientId;
            @Expose
            private String clientSecret;
            @Expose
            private String adminUsername;
            @Expose
            private String adminPassword;

            public String getWebUrl() {
                return webUrl;
            }

            public String getWebUrlPort() {
                return webUrlPort;
            }

            public String getClientId() {
                return clientId;
            }

            public String getClientSecret() {
                return clientSecret;
            }

            public String getAdminUsername() {
                return adminUsername;
            }

            public String getAdminPassword() {
                return adminPassword;
            }
        }
    }
}
