package com.tencent.smtt.sdk;

/** Stand-in for the TBS SDK (see QbSdk): X5 core download events, which never come here. */
public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
