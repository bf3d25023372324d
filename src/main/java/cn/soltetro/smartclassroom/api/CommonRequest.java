/*
 * Turns a URL and a RequestParams map into OkHttp requests: query parameters for GET, a
 * URL-encoded form for POST, and a multipart form for uploads. Each builder walks the map's
 * entries in iteration order, and that map is a LinkedHashMap, so parameters go out in the order
 * they were put. The built Request is ready to pass to CommonOkHttpClient.sendRequest.
 */
package cn.soltetro.smartclassroom.api;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 生成 GET、POST 和文件上传请求
 */
public class CommonRequest {
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    // GET：参数拼在查询串里
    public static Request createGetRequest(String url, RequestParams params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so a bad url fails here
        // before any request exists; addQueryParameter percent-encodes each key and value.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).get().build();
    }

    // POST：参数作为表单提交
    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            bodyBuilder.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(bodyBuilder.build()).build();
    }

    // 上传：参数作为表单字段，每个文件一个 "file" 部分，按数组顺序
    public static Request createUploadRequest(String url, RequestParams params, File[] files) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : files) {
            // Every file uses the same part name "file", so the server receives one repeated
            // field; each part is sent as octet-stream under the file's own name.
            bodyBuilder.addFormDataPart("file", file.getName(), RequestBody.create(FILE_TYPE, file));
        }
        return new Request.Builder().url(url).post(bodyBuilder.build()).build();
    }
}
