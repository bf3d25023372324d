/*
 * Opens a course resource in the TBS file reader, first downloading it into app storage when no
 * cached copy exists. The cache name is Util.MD5 of resourceID plus an extension chosen by type,
 * so an existing file is opened at once. A background thread copies the HTTP body to the file, and
 * a 100 ms timer posts message 2 so the handler can show a percentage. Message 0 opens the file
 * and message 1 shows a failure toast. When a "from" extra is given, a one-second timer counts
 * viewing seconds, and closing the reader returns them with result code 80.
 */
package cn.soltetro.smartclassroom.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.utils.Util;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ResourceViewActivity extends BaseActivity {

    private TextView barTitle;
    private TextView progressTV;
    private RelativeLayout loading;

    /**
     * Written by the download thread and read by the handler on the main thread to build the
     * progress text.
     */
    private int totalLength;
    private int nowLength;
    /**
     * Seconds of viewing, raised once a second by timer and returned as the "timerCount" extra.
     */
    private int timerCount;

    private String resourceID;
    private String type;
    private String from;
    /**
     * Target of the download and the path later opened; the download thread and the handler both
     * use it.
     */
    private File file;

    /**
     * Holds only the viewing timer; the download's progress timer is local to its thread.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_view);
        initView();

        //初始化文件夹
        File rootDir = new File(getExternalFilesDir(null), "doc");
        if (!rootDir.exists()) { rootDir.mkdirs(); }

        //生成资源文件路径
        String filename = Util.MD5(resourceID);
        if (type.equals("ppt")) {
            filename += ".ppt";
        } else if (type.equals("video")) {
            filename += ".mp4";
        } else if (type.equals("pdf")) {
            filename += ".pdf";
        }
        file = new File(rootDir, filename);
        // An existing file is taken as complete and opened with no network call.
        if (file.exists()) {
            //文件存在直接打开
            System.out.println(filename+"文件存在");
            openFile(file.getAbsolutePath());
        } else {
            //文件不存在直接下载
            System.out.println(filename+"文件不存在，下载");
            loading.setVisibility(View.VISIBLE);
            // Network I/O runs off the main thread and reports only through handler messages,
            // which handleMessage processes on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    Timer progressTimer = new Timer();
                    try {
                        URL url = new URL(APIManager.getResourceURL(getSharedPreferences("studentID"), getSharedPreferences("token"), resourceID));
                        conn = (HttpURLConnection)url.openConnection();
                        // A connection that is not made within 5000 ms throws and ends in the
                        // catch below.
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        int responseCode = conn.getResponseCode();
                        // Any status other than 200 sends message 1 and creates no file.
                        if (responseCode == 200) {
                            nowLength = 0;
                            totalLength = conn.getContentLength();
                            // Ticks start at once and repeat every 100 ms while the loop copies.
                            progressTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(2);
                                }
                            }, 0, 100);

                            is = conn.getInputStream();
                            fos = new FileOutputStream(file);
                            int len = 0;
                            byte[] bytes = new byte[1024];
                            // read returns -1 at end of stream; each chunk of up to 1024 bytes is
                            // counted in nowLength before it is written.
                            while ((len = is.read(bytes)) != -1) {
                                nowLength+=len;
                                fos.write(bytes,0,len);
                            }
                            is.close();
                            fos.close();
                            // The ticks stop with the copy; a last one shows the whole count.
                            progressTimer.cancel();
                            handler.sendEmptyMessage(2);
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        // A partly written copy would be opened as a whole one next time.
                        file.delete();
                        handler.sendEmptyMessage(1);
                    } finally {
                        // Cancelling here also stops the ticks on the failure paths; a second
                        // cancel on a Timer has no effect.
                        progressTimer.cancel();
                        try {
                            // Closing here covers the paths where the copy stopped before the
                            // normal close.
                            if (is != null) is.close();
                            if (fos != null) fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (conn != null) conn.disconnect();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the viewing timer so its thread does not outlive the activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initView() {
        addBackButton();
        barTitle = (TextView)findViewById(R.id.barTitle);
        loading = (RelativeLayout)findViewById(R.id.loading);
        progressTV = (TextView)findViewById(R.id.progressTV);
        //获取传值信息
        Intent intent = getIntent();
        barTitle.setText(intent.getStringExtra("title"));
        resourceID = intent.getStringExtra("resourceID");
        type = intent.getStringExtra("type");
        from = intent.getStringExtra("from");
    }

    /**
     * Message 0 opens the file and message 2 refreshes progress; any other value is treated as a
     * failed download.
     */
    private Handler handler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //打开文件
                loading.setVisibility(View.GONE);
                openFile(file.getAbsolutePath());
            } else if (msg.what == 2) {
                // Percentage of bytes received. For example, 256000 of 1024000 gives 25. With no
                // length given (-1 or 0) no percentage is shown.
                if (totalLength > 0) {
                    // Multiplying by 100L makes the arithmetic long, so a large byte count cannot
                    // overflow int.
                    long progress = nowLength*100L/totalLength;
                    progressTV.setText(progress+"%");
                }
            } else {
                loading.setVisibility(View.GONE);
                showToast("文件下载失败！");
            }
        }
    };

    //TBS打开文件
    private void openFile(String filePath) {
        // Counting runs only when the caller passed "from", as PreviewActivity does, and
        // timerCount restarts at 0 on each open.
        if (from != null) {
            timerCount = 0;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerCount++;
                }
            },0,1000);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        HashMap<String, String> param = new HashMap<>();
        param.put("style", "1");
        param.put("local", "true");
        param.put("topBarBgColor", "#50B496");
        // openFileReader reports through this callback; only the "fileReaderClosed" value ends the
        // activity, and other values are only logged.
        QbSdk.openFileReader(ResourceViewActivity.this, filePath, param, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.e("onReceiveValue", s);
                if (s.equals("fileReaderClosed")) {
                    //阅览页已关闭
                    if (from != null) {
                        Intent intent = new Intent();
                        intent.putExtra("timerCount",timerCount);
                        // Result 80 with the counted seconds is what PreviewActivity reads for
                        // request 208.
                        setResult(80,intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });
    }
}
