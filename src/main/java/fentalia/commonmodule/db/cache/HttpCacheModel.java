/*
 * Holds one row of the HTTP_CACHE_MODEL table, keyed by url, with four optional text fields.
 * HttpCacheModelDao reads and writes it through the five-argument constructor and the accessors.
 */
package fentalia.commonmodule.db.cache;

/**
 * http 缓存记录，url 为主键
 * Entity mapped to table "HTTP_CACHE_MODEL".
 */
public class HttpCacheModel {

    /**
     * Primary key of the row; it must be non-null before the DAO binds it.
     */
    private String url;
    private String result;
    private String extra;
    private String extra2;
    private String md5;

    public HttpCacheModel() {
    }

    /**
     * Creates a key-only instance whose other fields stay null, which the DAO stores as SQL NULL.
     */
    public HttpCacheModel(String url) {
        this.url = url;
    }

    public HttpCacheModel(String url, String result, String extra, String extra2, String md5) {
        this.url = url;
        this.result = result;
        this.extra = extra;
        this.extra2 = extra2;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
