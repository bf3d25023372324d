package cn.soltetro.smartclassroom.api;

/**
 * 回调与解析类型的包装，mClass 为 null 时把原始 JSON 文本交给回调
 */
public class DisposeDataHandle {
    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }
}
