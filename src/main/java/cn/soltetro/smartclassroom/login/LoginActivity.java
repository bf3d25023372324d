/*
 * Runs the login screen. A login tap checks the phone and password text, shows a loading overlay
 * and hands both values plus this activity to APIManager.apiLogin. zeroResponse and
 * failureResponse each hide the overlay first. A single-record answer has its profile fields and
 * token stored in shared preferences, and then TabActivity replaces this screen. CourseActivity
 * later reads the stored studentID and token to load courses. A separate button opens
 * AboutPrivacyActivity.
 */
package cn.soltetro.smartclassroom.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.TabActivity;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.mine.AboutPrivacyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText phoneET;
    private EditText passwordET;
    private Button loginBtn;
    private Button privacyBtn;
    private FrameLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // A caller can pass a "msg" string extra so that a notice appears when login opens; with
        // no extra, getStringExtra returns null and no toast is shown.
        String msg = getIntent().getStringExtra("msg");
        if (msg != null)
            showToast(msg);
    }

    private void initView() {

        phoneET = findViewById(R.id.phoneET);
        passwordET = findViewById(R.id.passwordET);
        loginBtn = findViewById(R.id.loginBtn);
        privacyBtn = findViewById(R.id.privacyBtn);
        loading = findViewById(R.id.loading);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneET.getText().toString();
                String password = passwordET.getText().toString();

                // Only lengths are checked: the phone must be exactly 11 characters and the
                // password non-empty, so "1380000000" (10 characters) gets a toast and no request
                // is sent.
                if (phone.length() != 11 || password.length() == 0) {
                    showToast("请正确输入信息！");
                } else {
                    loading.setVisibility(View.VISIBLE);
                    APIManager.apiLogin(phone, password, LoginActivity.this);
                }
            }
        });

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AboutPrivacyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        loading.setVisibility(View.GONE);
        try {
            int length = jsonArray.length();
            // Exactly one record is expected; an empty array or several records count as a
            // processing error and the user stays on this screen.
            if (length == 1) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                // getString throws JSONException if a key is missing, and the catch below turns
                // that into the same toast; any keys already written before the failing one stay
                // stored.
                putSharedPreferences("studentID", jsonObject.getString("studentID"));
                putSharedPreferences("avatar", jsonObject.getString("avatar"));
                putSharedPreferences("name", jsonObject.getString("name"));
                putSharedPreferences("grade", jsonObject.getString("grade"));
                putSharedPreferences("major", jsonObject.getString("major"));
                putSharedPreferences("classNum", jsonObject.getString("classNum"));
                putSharedPreferences("phone", jsonObject.getString("phone"));
                putSharedPreferences("bluetoothMAC", jsonObject.getString("bluetoothMAC"));
                putSharedPreferences("token", jsonObject.getString("token"));

                Intent intent = new Intent(getApplicationContext(), TabActivity.class);
                startActivity(intent);

                // finish() takes the login screen off the back stack, so pressing back in
                // TabActivity does not return here.
                finish();
            } else {
                showToast("数据处理出现异常！");
            }
        } catch (JSONException e) {
            showToast("数据处理出现异常！");
            e.printStackTrace();
        }
    }

    @Override
    public void failureResponse() {
        // Only the overlay is hidden, and the typed phone and password stay in place for another
        // attempt.
        loading.setVisibility(View.GONE);
    }
}
