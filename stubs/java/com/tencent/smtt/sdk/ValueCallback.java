package com.tencent.smtt.sdk;

/** Stand-in for the TBS SDK (see QbSdk): a value handed back later. */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
