/*
 * Runs an online check-in. On create it registers a broadcast receiver, then sends the student ID,
 * token, stored Bluetooth MAC and check-in ID through APIManager. zeroResponse starts a one-second
 * Timer that counts elapsed seconds, along with a scanning animation. The Timer thread and the
 * receiver both hand their work to one Handler, so the text view and toasts are touched only on
 * the main thread. A result broadcast shows a toast and closes the screen, and onDestroy stops the
 * timer, drops the receiver and turns Bluetooth off if it is on.
 */
package cn.soltetro.smartclassroom.course;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class CheckInActivity extends BaseActivity {
    private TextView courseNameTV;
    private TextView macTV;
    private TextView timeTV;
    private ImageView searchIV;
    private FrameLayout loading;

    /**
     * Seconds since zeroResponse started the timer; it is written on the Timer thread and read by
     * the handler.
     */
    private int timerCount;
    private String checkInID;
    private Timer timer;

    private static BluetoothAdapter bluetoothAdapter; // 蓝牙适配器

    private CheckInReceiver checkInReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        // initView must run first because it fills checkInID, which the request below sends.
        initView();

        // The receiver is registered before the request is sent, so a result broadcast is caught
        // however soon it arrives.
        checkInReceiver = new CheckInReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.soltetro.smartclassroom.CheckInReceiver");
        registerReceiver(checkInReceiver, intentFilter);

        loading.setVisibility(View.VISIBLE);
        APIManager.apiCheckInOnline(getSharedPreferences("studentID"), getSharedPreferences("token"), getSharedPreferences("bluetoothMAC"), checkInID, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the Timer thread; without it, ticks would keep reaching the handler
        // after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        unregisterReceiver(checkInReceiver);
        closeBluetooth();
    }

    private void initView() {
        addBackButton();
        courseNameTV = (TextView) findViewById(R.id.courseNameTV);
        macTV = (TextView) findViewById(R.id.macTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        searchIV = (ImageView) findViewById(R.id.searchIV);
        loading = (FrameLayout) findViewById(R.id.loading);

        Intent intent = getIntent();
        checkInID = intent.getStringExtra("checkInID");
        courseNameTV.setText(intent.getStringExtra("courseName"));
        macTV.setText(getSharedPreferences("bluetoothMAC"));

    }

    private void closeBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            }
        } else {
            Log.e("error", "no bluetooth device.");
            showToast("没有蓝牙设备！");
        }
    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        loading.setVisibility(View.GONE);

        timerCount = 0;
        timer = new Timer();
        // There is no initial delay and the period is 1000 ms. The count is raised before posting,
        // so the first text shown is 1, and after about three seconds it reads 3.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerCount++;
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);

        searchIV.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.search_image_scale);
        searchIV.startAnimation(animation);
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // What 0 is a timer tick. What 1 carries the broadcast result string, where only "ok"
            // counts as success and any other value as failure, and either way the screen closes.
            if (msg.what == 0) {
                timeTV.setText(timerCount + "秒");
            } else if (msg.what == 1) {
                if (((String) msg.obj).equals("ok")) {
                    showToast("签到成功！");
                } else {
                    showToast("签到失败！");
                }
                finish();
            }

        }
    };

    class CheckInReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result extra is forwarded as the message object, so it is handled by the same
            // handler path as the timer ticks.
            String result = intent.getStringExtra("result");
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

}
