/*
 * Lets a student enter a course number and send it to the server through APIManager, which gets
 * the activity itself as the receiver of the reply. A loading overlay is shown before the request
 * and hidden in either callback. A flag set in zeroResponse decides which result code the back
 * button returns.
 */
package cn.soltetro.smartclassroom.course;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import org.json.JSONArray;

public class AddCourseActivity extends BaseActivity {

    private Button addBtn;
    private EditText courseIDET;
    private FrameLayout loading;

    /**
     * Set only by zeroResponse and never cleared, so once one add succeeds the back button reports
     * 0 even if later adds fail.
     */
    private boolean haveAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course);

        haveAdd = false;

        initView();
    }

    private void initView() {
        addBtn = (Button) findViewById(R.id.addBtn);
        courseIDET = (EditText) findViewById(R.id.courseIDET);
        loading = (FrameLayout) findViewById(R.id.loading);

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 0 tells the caller a course was added during this visit, and 1 tells it
                // none was.
                if (haveAdd) {
                    setResult(0);
                } else {
                    setResult(1);
                }
                finish();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String courseID = courseIDET.getText().toString();
                // An empty field is rejected here, so no request is sent and the overlay stays
                // hidden.
                if (courseID.length() == 0) {
                    showToast("还没有输入课程编号呢.");
                    return;
                }
                loading.setVisibility(View.VISIBLE);
                APIManager.apiAddCourse(getSharedPreferences("studentID"), getSharedPreferences("token"), courseID, AddCourseActivity.this);
            }
        });

    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        loading.setVisibility(View.GONE);
        haveAdd = true;
        showToast("添加成功！");
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }

}
