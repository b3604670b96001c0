/*
 * Gson response model that holds one nested system config entry, whose only value is a string read
 * through getBaseSysConfig().getConfigValue(). Both fields carry @Expose, so they are kept even
 * when Gson excludes unannotated fields.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseConfigModel implements Serializable {

    @Expose
    private BaseSysConfigBean baseSysConfig;

    public BaseSysConfigBean getBaseSysConfig() {
        return baseSysConfig;
    }

    public static class BaseSysConfigBean implements Serializable {

        @Expose
        private String configValue;

        public String getConfigValue() {
            return configValue;
        }
    }
}
