package fentalia.commonmodule.response;

import java.io.Serializable;

public class BaseConfigModel implements Serializable {

    private BaseSysConfigBean baseSysConfig;

    public BaseSysConfigBean getBaseSysConfig() {
        return baseSysConfig;
    }

    public static class BaseSysConfigBean implements Serializable {

        private String configValue;

        public String getConfigValue() {
            return configValue;
        }
    }
}
