/*
 * Shows one question with its time and, when present, its answer and answer time, all read from
 * extras that QuestionActivity sets; it makes no request.
 */
package cn.soltetro.smartclassroom.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;

public class QuestionDetailActivity extends BaseActivity {

    private TextView questionTV;
    private TextView questionTimeTV;
    private TextView answerTV;
    private TextView answerTimeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        initView();
    }

    private void initView() {
        addBackButton();
        questionTV = (TextView)findViewById(R.id.questionTV);
        questionTimeTV = (TextView)findViewById(R.id.questionTimeTV);
        answerTV = (TextView)findViewById(R.id.answerTV);
        answerTimeTV = (TextView)findViewById(R.id.answerTimeTV);

        //获取传值数据
        Intent intent = getIntent();
        String question = intent.getStringExtra("question");
        String questionTime = intent.getStringExtra("questionTime");
        String answer = intent.getStringExtra("answer");
        String answerTime = intent.getStringExtra("answerTime");
        questionTV.setText(question);
        questionTimeTV.setText(questionTime);
        // A null extra means unanswered. The view is made INVISIBLE rather than GONE, so it still
        // takes up its space in the layout.
        if (answer != null) {
            answerTV.setText(answer);
        } else {
            answerTV.setVisibility(View.INVISIBLE);
        }
        // Checked on its own, so either answer view can be hidden without the other.
        if (answerTime != null) {
            answerTimeTV.setText(answerTime);
        } else {
            answerTimeTV.setVisibility(View.INVISIBLE);
        }
    }
}
