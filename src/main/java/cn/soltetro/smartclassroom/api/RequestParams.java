package cn.soltetro.smartclassroom.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按放入的顺序发送
 */
public class RequestParams {
    public Map<String, String> urlParams = new LinkedHashMap<>();

    // A missing value (null, e.g. no stored token) is left out of the request.
    public void put(String key, String value) {
        if (value != null) {
            urlParams.put(key, value);
        }
    }
}
