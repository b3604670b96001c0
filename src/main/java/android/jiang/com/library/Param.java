/*
 * Mutable key/value pair; HeaderUtils builds one per valid header.
 */
package android.jiang.com.library;

/**
 * 请求头（或参数）的一个键值对
 */
public class Param {

    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
