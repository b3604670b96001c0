/*
 * Status and message of one request outcome, filled either by Gson from the response envelope or
 * by OkHttpRequest.fail.
 */
package android.jiang.com.library;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的状态：status 与 msg（{"status":200,"msg":"success","data":...}）；
 * 网络错误时 state 为 HTTP 状态码，连接失败时为 -1
 */
public class ws_ret {

    @SerializedName("status")
    private int state;

    /**
     * Read from the JSON key msg by field name.
     */
    private String msg;

    public ws_ret(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
