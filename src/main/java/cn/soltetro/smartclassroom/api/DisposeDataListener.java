package cn.soltetro.smartclassroom.api;

/**
 * 自定义请求事件接口
 */
public interface DisposeDataListener {
    /**
     * 请求成功回调事件处理
     */
    public void onSuccess(Object responseObj);

    /**
     * 请求失败回调事件处理
     */
    public void onFailure(String msg);
}
