/*
 * Describes one region with its id, name, router, user centre host, web view URL and a checked
 * flag. All are set through a single constructor and can be changed afterwards through setters.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class RegionModel implements Serializable {

    /**
     * A fixed serialVersionUID, so adding a field keeps older serialized copies readable, with the
     * new field left at its default.
     */
    private static final long serialVersionUID = 7496785988060508709L;

    private int region_id;
    private String regionName;
    private String router;
    private String user_center_host;
    private String webviewUrl;
    /**
     * Stored per instance only. Setting it on one RegionModel does not clear it on any other.
     */
    private boolean checked;

    public RegionModel(int region_id, String regionName, String router, String user_center_host, String webviewUrl, boolean checked) {
        this.region_id = region_id;
        this.regionName = regionName;
        this.router = router;
        this.user_center_host = user_center_host;
        this.webviewUrl = webviewUrl;
        this.checked = checked;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }

    public void setWebviewUrl(String webviewUrl) {
        this.webviewUrl = webviewUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getUser_center_host() {
        return user_center_host;
    }

    public void setUser_center_host(String user_center_host) {
        this.user_center_host = user_center_host;
    }
}
