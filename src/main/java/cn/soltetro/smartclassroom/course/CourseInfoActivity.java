/*
 * Shows the name, hours, credit, teacher name and teacher title passed in the launching intent,
 * with a back button and no server request.
 */
package cn.soltetro.smartclassroom.course;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;

public class CourseInfoActivity extends BaseActivity {

    private TextView courseNameTV;
    private TextView courseHoursTV;
    private TextView courseCreditTV;
    private TextView courseTeacherTV;
    private TextView courseTeacherTitleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info);

        initView();
    }

    private void initView() {
        addBackButton();
        courseNameTV = (TextView) findViewById(R.id.courseNameTV);
        courseHoursTV = (TextView) findViewById(R.id.courseHoursTV);
        courseCreditTV = (TextView) findViewById(R.id.courseCreditTV);
        courseTeacherTV = (TextView) findViewById(R.id.courseTeacherTV);
        courseTeacherTitleTV = (TextView) findViewById(R.id.courseTeacherTitleTV);

        // Each value is shown as the caller sent it. An absent extra yields null, which TextView
        // shows as empty text, and the keys must match those that CourseDetailActivity puts.
        Intent intent = getIntent();
        courseNameTV.setText(intent.getStringExtra("courseName"));
        courseHoursTV.setText(intent.getStringExtra("courseHours"));
        courseCreditTV.setText(intent.getStringExtra("courseCredit"));
        courseTeacherTV.setText(intent.getStringExtra("teacherName"));
        courseTeacherTitleTV.setText(intent.getStringExtra("teacherTitle"));
    }

}
