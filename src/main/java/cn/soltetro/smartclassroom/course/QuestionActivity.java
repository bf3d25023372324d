/*
 * Lists the questions the student has asked for one timetable entry and lets them add a new one or
 * open one in detail. getData clears the list, shows the loading overlay and asks APIManager for
 * the questions. zeroResponse turns each JSON object into a Question and appends it to dataList,
 * which the adapter displays. The add button starts NewQuestionActivity with request 200, and
 * result code 0 from it triggers a fresh getData. Tapping a row passes that question's text and
 * times to QuestionDetailActivity as extras.
 */
package cn.soltetro.smartclassroom.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.adapter.QuestionListAdapter;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.model.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity {

    private Button addBtn;
    private ListView listView;
    private FrameLayout loading;

    private String timetableID;

    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private ArrayList<Question> dataList;
    private QuestionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // The list must exist before initView hands it to the adapter.
        dataList = new ArrayList<>();
        initView();
        // getData needs timetableID and adapter, so it must run after initView.
        getData();
    }

    private void initView() {
        addBackButton();
        addBtn = (Button)findViewById(R.id.addBtn);
        listView = (ListView)findViewById(R.id.listView);
        loading = (FrameLayout)findViewById(R.id.loading);

        //获取传值信息
        Intent intent = getIntent();
        timetableID = intent.getStringExtra("timetableID");

        //发布问题按钮监听
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionActivity.this, NewQuestionActivity.class);
                intent.putExtra("timetableID",timetableID);
                startActivityForResult(intent, 200);
            }
        });
        //问题列表操作
        adapter = new QuestionListAdapter(QuestionActivity.this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly because the adapter was built on the same
                // list.
                Question question = dataList.get(position);
                Intent intent = new Intent(QuestionActivity.this, QuestionDetailActivity.class);
                intent.putExtra("question",question.getQuestion());
                intent.putExtra("questionTime",question.getQuestionTime());
                // Answer and answer time stay null for an unanswered question, and
                // QuestionDetailActivity hides those views then.
                intent.putExtra("answer",question.getAnswer());
                intent.putExtra("answerTime",question.getAnswerTime());
                startActivity(intent);
            }
        });
    }

    private void getData() {
        loading.setVisibility(View.VISIBLE);
        // Clearing before each request keeps a reload from appending copies of rows already shown.
        dataList.clear();
        adapter.notifyDataSetChanged();
        APIManager.apiGetQuestionList(getSharedPreferences("studentID"), getSharedPreferences("token"), timetableID, QuestionActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // 0 is the code NewQuestionActivity sets after its submit call returns through
            // zeroResponse.
            if (resultCode == 0) {
                getData();
            }
        }
    }

    @Override
    public void zeroResponse(JSONArray response) {
        loading.setVisibility(View.GONE);
        try {
            if (response.length()>0) {
                for (int i=0; i<response.length(); i++) {
                    JSONObject questionObj = (JSONObject)response.get(i);
                    Question question = new Question();
                    question.setQuestionID(questionObj.getString("questionID"));
                    question.setTimetableID(questionObj.getString("timetableID"));
                    question.setStudentID(questionObj.getString("studentID"));
                    question.setQuestion(questionObj.getString("question"));
                    question.setQuestionTime(questionObj.getString("questionTime"));
                    // A JSON null reads back through getString as the text "null", so that text
                    // counts as no answer and the field is left unset.
                    if (!questionObj.getString("answer").equals("null")) {
                        question.setAnswer(questionObj.getString("answer"));
                    }
                    if (!questionObj.getString("answerTime").equals("null")) {
                        question.setAnswerTime(questionObj.getString("answerTime"));
                    }

                    dataList.add(question);
                }
                adapter.notifyDataSetChanged();
            } else {
                // The list stays empty here, since getData cleared it before the request.
                showToast("暂无问题！");
            }
        } catch (Exception e) {
            // Questions parsed before the failing object stay in dataList but are not yet shown,
            // because notifyDataSetChanged is skipped.
            showToast("数据处理出现异常！");
        }
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }
}
