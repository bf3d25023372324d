/*
 * Turns an OkHttp outcome into DisposeDataListener calls on the Android main thread. Network
 * failures and replies are both posted through a Handler on the main looper. A reply is first read
 * into a string, then checked for a JSON code field. It is then passed on either as the raw string
 * or parsed with Gson into the handle's class.
 */
package cn.soltetro.smartclassroom.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonJsonCallback implements Callback {
    protected final String RESULT_CODE = "code";
    protected final int RESULT_CODE_VALUE = 0;
    /**
     * Code 2 is treated as success too, so listeners must read the code themselves to tell it
     * apart.
     */
    protected final int RESULT_INVALID_TOKEN = 2;
    protected final String ERROR_MSG = "msg";
    private DisposeDataListener mListener;
    private Class<?> mClass;
    private Handler mDeliveryHandler;

    public CommonJsonCallback(DisposeDataHandle handle) {
        this.mClass = handle.mClass;
        this.mListener = handle.mListener;
        this.mDeliveryHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure("网络连接错误！");
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        // The body is read on OkHttp's thread, and only the finished string is posted. The HTTP
        // status is not checked, so any body, whatever the status, goes through handleResponse.
        final String result = response.body().string();
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(result);
            }
        });
    }

    private void handleResponse(String responseObj) {
        if (responseObj == null || responseObj.trim().equals("")) {
            mListener.onFailure("返回数据异常！");
            return;
        }
        System.out.println("服务器返回：" + responseObj);
        try {
            JSONObject result = new JSONObject(responseObj);
            // A reply with no code field leads to no listener call at all.
            if (result.has(RESULT_CODE)) {
                if (result.getInt(RESULT_CODE) == RESULT_CODE_VALUE || result.getInt(RESULT_CODE) == RESULT_INVALID_TOKEN) {
                    if (mClass == null) {
                        mListener.onSuccess(responseObj);
                    } else {
                        Object obj = new Gson().fromJson(responseObj, mClass);
                        if (obj != null) {
                            mListener.onSuccess(obj);
                        } else {
                            mListener.onFailure("obj数据处理出现异常！");
                        }
                    }
                } else {
                    // Other codes report the server's msg. If msg is missing, getString throws and
                    // the generic message below is sent instead.
                    mListener.onFailure(result.getString(ERROR_MSG));
                }
            }
        } catch (Exception e) {
            mListener.onFailure("onResponse数据处理出现异常！");
            e.printStackTrace();
        }
    }
}
