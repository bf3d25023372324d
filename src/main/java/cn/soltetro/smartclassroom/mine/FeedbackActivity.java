/*
 * Collects feedback text and contact info and checks the feedback length locally. It then shows
 * the loading overlay and sends both with the stored student ID and token to APIManager. On
 * zeroResponse the overlay is hidden and both inputs are cleared. failureResponse only hides the
 * overlay, so the typed text stays for another try.
 */
package cn.soltetro.smartclassroom.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import org.json.JSONArray;

public class FeedbackActivity extends BaseActivity {

    private EditText feedbackET;
    private EditText contactET;
    private Button submitBtn;
    private FrameLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        addBackButton();
        feedbackET = (EditText) findViewById(R.id.feedbackET);
        contactET = (EditText) findViewById(R.id.contactET);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        loading = (FrameLayout) findViewById(R.id.loading);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = feedbackET.getText().toString();
                String contact = contactET.getText().toString();
                // Empty feedback and feedback over 70 characters are rejected with a toast, while
                // exactly 70 characters is accepted. Contact is sent without any check, even when
                // it is empty.
                if(feedback.length() == 0) {
                    showToast("还未输入任何内容哦！");
                } else if(feedback.length() > 70){
                    showToast("70字内哦！当前字数：" + feedback.length());
                } else {
                    loading.setVisibility(View.VISIBLE);
                    APIManager.apiAddFeedback(getSharedPreferences("studentID"),
                            getSharedPreferences("token"), feedback, contact, FeedbackActivity.this);
                }
            }
        });
    }

    @Override
    public void zeroResponse(JSONArray jsa) {
        loading.setVisibility(View.GONE);
        showToast("提交成功！");
        // Clearing happens only after a successful reply, so a second tap cannot resend the same
        // text.
        feedbackET.setText("");
        contactET.setText("");
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }
}
