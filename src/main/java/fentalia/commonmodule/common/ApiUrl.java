/*
 * Holds base addresses and endpoint URLs as static strings. Each final URL is joined once, when
 * the class first initializes, so later assignments to a base field leave it unchanged.
 */
package fentalia.commonmodule.common;

import fentalia.commonmodule.Utils.ZxingModelUtils;

public class ApiUrl {

    public static String serverBaseUrl = "http://203.0.113.10:5003/";
    public static String apiBaseUrl = "http://api.smartclass.example/";
    /** 应用商店 */
    public static String appStoreUrl = "https://api.appstore.example/";
    public static String socketBaseUrl = "";
    /** 白名单 */
    public static final String whitelistUrl = apiBaseUrl+"v1/secret/whitelist";
    /**
     * String.format fills %1$s with the name and %2$s with the Type.
     */
    public static final String uploadUrl = ZxingModelUtils.getInstance().getIp()  + ":" + ZxingModelUtils.getInstance().getHttpPort()  + "/upload?name=%1$s&Type=%2$s";
    public static final String websocketUrl =  socketBaseUrl+ "/interactbusiness/websocket";
    /** latest version */
    public static final String lastVersionUrl = apiBaseUrl+ "v1/version/last";

}
