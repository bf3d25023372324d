/*
 * Lets a student type a question for the timetable entry named by the "timetableID" extra and send
 * it through APIManager, with this activity passed as the receiver of the reply. Input is checked
 * on click, and the loading overlay stays up until zeroResponse or failureResponse hides it. After
 * zeroResponse the activity returns result code 0 and closes, and QuestionActivity reloads its
 * list on that code.
 */
package cn.soltetro.smartclassroom.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import org.json.JSONArray;

public class NewQuestionActivity extends BaseActivity {

    private EditText questionET;
    private Button submitBtn;
    private FrameLayout loading;

    /**
     * Passed unchanged to apiAddNewQuestion; it is null if the caller gave no "timetableID" extra.
     */
    private String timetableID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_question);
        initView();
    }

    private void initView() {
        addBackButton();
        questionET = (EditText)findViewById(R.id.questionET);
        submitBtn = (Button)findViewById(R.id.submitBtn);
        loading = (FrameLayout)findViewById(R.id.loading);

        //获取传值信息
        Intent intent = getIntent();
        timetableID = intent.getStringExtra("timetableID");

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionET.getText().toString();
                // Length counts Java chars, so a 70-character question passes, while 71 is refused
                // and the count appears in the toast.
                if (question.length()==0) {
                    showToast("什么都还没输入哦！");
                } else if (question.length()>70) {
                    showToast("问题最多70字，当前字数："+question.length());
                } else {
                    loading.setVisibility(View.VISIBLE);
                    APIManager.apiAddNewQuestion(getSharedPreferences("studentID"), getSharedPreferences("token"), timetableID, question, NewQuestionActivity.this);
                }
            }
        });
    }

    @Override
    public void zeroResponse(JSONArray response) {
        loading.setVisibility(View.GONE);
        showToast("提交成功！");
        // Result 0 is the code QuestionActivity checks for request 200 before calling getData
        // again.
        setResult(0);
        finish();
    }

    @Override
    public void failureResponse() {
        // Only the overlay is hidden, so the typed text stays in the field for another try.
        loading.setVisibility(View.GONE);
    }
}
