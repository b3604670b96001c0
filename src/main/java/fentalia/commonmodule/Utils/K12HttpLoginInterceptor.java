/*
 * Watches every HTTP response passing through an OkHttp chain and calls the listener's onExit when
 * the status code is one of the configured login-error codes. The code list is static, so
 * setLoginErrorCodes affects every instance, and until it is called no response triggers the
 * listener. The response is returned either way, and exceptions from proceeding reach the caller.
 */
package fentalia.commonmodule.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通过拦截器检测是否为登录过期
 */
public class K12HttpLoginInterceptor implements Interceptor {
    private static int[] loginErrorCodes;

    public interface ILoginExit {
        public void onExit();
    }

    private ILoginExit exitListener;

    public K12HttpLoginInterceptor(ILoginExit exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception exception) {
            throw exception;
        }

        // Only the HTTP status code is compared; the body is not read before the response is
        // handed on.
        if (isLoginErrorCode(response.code())) {
            // 判断是否是登录过期，通过服务端重新定义返回值
            exitListener.onExit();
        }
        return response;
    }

    /**
     * 设置登录错误码
     */
    public static void setLoginErrorCodes(int... codes) {
        loginErrorCodes = codes;
    }

    /**
     * 是否是登录错误
     */
    private boolean isLoginErrorCode(int code) {
        boolean is = false;
        if (loginErrorCodes != null) {
            for (int i = 0; i < loginErrorCodes.length; i++) {
                if (code == loginErrorCodes[i]) {
                    is = true;
                    break;
                }
            }
        }
        return is;
    }
}
