/*
 * Sends requests through one shared OkHttp client whose connect, read and write timeouts are each
 * 30 seconds; sendRequest queues the call on OkHttp's own threads and returns it so the caller can
 * cancel it.
 */
package cn.soltetro.smartclassroom.api;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 全局唯一的 OkHttp 客户端，请求在后台执行，结果交给回调
 */
public class CommonOkHttpClient {
    private static final int TIME_OUT = 30;
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    public static Call sendRequest(Request request, Callback callback) {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
