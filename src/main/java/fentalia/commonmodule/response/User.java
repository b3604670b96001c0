/*
 * Read-only user record with String fields: kid, token, mobile, email, nick_name, file, file_up,
 * preview_url, pdf_url, the two domain fields and webview. There are getters but no setters or
 * constructor, so values can be filled only through reflection such as JSON parsing.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class User implements Serializable {

    private String kid;
    /**
     * Returned exactly as stored; this class neither checks nor refreshes the token.
     */
    private String token;
    private String mobile;
    private String email;
    private String nick_name;
    private String file;
    private String file_up;
    private String preview_url;
    private String pdf_url;
    /**
     * tod_domain and cloud_domain are plain strings, so joining them with paths is left to
     * callers.
     */
    private String tod_domain;
    private String cloud_domain;
    private String webview;

    public String getKid() {
        return kid;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getFile() {
        return file;
    }

    public String getFile_up() {
        return file_up;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public String getTod_domain() {
        return tod_domain;
    }

    public String getCloud_domain() {
        return cloud_domain;
    }

    public String getWebview() {
        return webview;
    }
}
