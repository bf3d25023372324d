package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TBS SDK's file reader. The served SDK downloads its X5 reader core from
 * Tencent's hosts at run time, so it cannot open files here. openFileReader hands the file to the
 * platform's viewer; closeFileReader, as a user closing the reader, sends "fileReaderClosed" to
 * the callback of the last file opened. There is no X5 core: init reports the system WebView.
 */
public class QbSdk {
    private static ValueCallback<String> readerCallback;

    public static void setDownloadWithoutWifi(boolean allow) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }

    public static void setTbsListener(TbsListener listener) {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static int openFileReader(Context context, String filePath, HashMap<String, String> params, ValueCallback<String> callback) {
        File file = new File(filePath);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        readerCallback = callback;
        context.startActivity(intent);
        return 0;
    }

    public static void closeFileReader(Context context) {
        ValueCallback<String> callback = readerCallback;
        readerCallback = null;
        if (callback != null) {
            callback.onReceiveValue("fileReaderClosed");
        }
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }
}
