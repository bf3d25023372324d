/*
 * Shows one homework assignment for a timetable entry and submits the student's photographed
 * answers. onCreate fetches the homework, and zeroResponse fills dataList, the shared list behind
 * the adapter, with one Homework per question. Answers live as local file paths in shared
 * preferences, keyed by each question's homeworkBankID. HomeworkDetailActivity writes those
 * entries, and onResume, zeroResponse and uploadData read them. The operation field must be set
 * before each API call, because the single zeroResponse callback uses it to tell a fetch reply
 * from an upload reply.
 */
package cn.soltetro.smartclassroom.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.adapter.HomeworkListAdapter;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.model.Homework;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：作业
 */

public class HomeworkActivity extends BaseActivity {
    private ListView listView;
    private TextView publishTimeTV, deadlineTV;
    private Button submitBtn;
    /**
     * Overlay shown just before each API request and hidden again in both zeroResponse and
     * failureResponse.
     */
    private FrameLayout loading;

    /**
     * homeworkID is known only after a successful fetch and is sent with the upload; timetableID
     * comes from the launching intent and selects which homework to fetch.
     */
    private String homeworkID, timetableID;
    private ArrayList<Homework> dataList;
    private HomeworkListAdapter adapter;
    /**
     * isFirst lets onResume skip the recount on first display, since zeroResponse counts answers
     * then; isSubmit is true once the server reports a submit time or an upload succeeds.
     */
    private boolean isFirst, isSubmit;
    /**
     * Number of questions that have a local answer file; operation is 0 for fetch and 1 for
     * upload.
     */
    private int answeredCount, operation;/*0 获取数据， 1 上传数据*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);

        dataList = new ArrayList<>();

        isFirst = true;
        isSubmit = false;
        answeredCount = 0;
        // initView must run before getData, because getData uses the loading view and the
        // timetableID that initView reads from the intent.
        initView();
        operation = 0;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*页面首次加载不执行，再次打开查询数据更新图标*/
        if (!isFirst && dataList.size() > 0 && !isSubmit) {
            answeredCount = 0;
            for (Homework homework : dataList) {
                String localPath = getSharedPreferences(homework.getHomeworkBankID());
                // An answer counts only if its stored path is non-null and the file still exists
                // on disk.
                if (localPath == null || !new File(localPath).exists()) {

                }
                else {
                    // An empty answerResource marks the question as answered locally, so the
                    // detail screen receives an "answer" extra and loads the image from the stored
                    // path.
                    homework.setAnswerResource("");
                    answeredCount++;
                }
            }
            adapter.notifyDataSetChanged();
        }
        else {
            isFirst = false;
        }
    }

    private void initView() {
        addBackButton();
        publishTimeTV = (TextView) findViewById(R.id.publishTimeTV);
        deadlineTV = (TextView) findViewById(R.id.deadlineTV);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        listView = (ListView) findViewById(R.id.listView);
        loading = (FrameLayout) findViewById(R.id.loading);

        // Must be read before getData runs, since the fetch request needs it.
        timetableID = getIntent().getStringExtra("timetableID");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero answers blocks submission, a partial set asks for confirmation, and a full
                // set uploads at once; with 3 questions and 2 answered, the dialog appears.
                if (answeredCount == 0) {
                    showToast("一题都还没有答哦！");
                }
                else if (answeredCount < dataList.size()) {
                    new AlertDialog.Builder(HomeworkActivity.this)
                            .setMessage("没有答完整，确定提交吗？")
                            .setNegativeButton("继续答", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton("提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    uploadData();
                                }
                            }).create().show();
                }
                else {
                    uploadData();
                }
            }
        });
        // The adapter holds the same dataList instance, so every add or clear of dataList must be
        // followed by notifyDataSetChanged.
        adapter = new HomeworkListAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Homework homework = dataList.get(i);
                Intent intent = new Intent(HomeworkActivity.this, HomeworkDetailActivity.class);
                intent.putExtra("homeworkBankID", homework.getHomeworkBankID());
                intent.putExtra("type", homework.getHomeworkType());
                intent.putExtra("question", homework.getHomeworkQuestion());
                intent.putExtra("timeLimit", homework.getHomeworkTimeLimit());
                // A non-null answer switches the detail screen to viewing mode; without it the
                // detail screen offers the camera.
                if (homework.getAnswerResource() != null) {
                    intent.putExtra("answer", homework.getAnswerResource());
                }
                // Tells the detail screen to load answers from the server and to hide the
                // answering controls.
                if (isSubmit) {
                    intent.putExtra("submit", "submit");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 获取作业信息
     */
    private void getData() {
        loading.setVisibility(View.VISIBLE);
        // The reply arrives in zeroResponse with operation still 0.
        APIManager.apiGetHomework(getSharedPreferences("studentID"), getSharedPreferences("token"), timetableID, this);
    }

    /**
     * 提交作业
     */
    private void uploadData() {
        // Set before the request so zeroResponse treats the reply as an upload result.
        operation = 1;
        ArrayList<File> imagesList = new ArrayList<>();
        String homeworkBankIDs = "";
        // Only questions whose stored file exists are sent, in list order, and each ID is followed
        // by a comma; answers for 12 and 15 give "12,15," paired with two files in the same order.
        for (Homework homework : dataList) {
            String localPath = getSharedPreferences(homework.getHomeworkBankID());
            if (localPath == null) {

            }
            else {
                File file = new File(localPath);
                if (file.exists()) {
                    imagesList.add(file);
                    homeworkBankIDs += homework.getHomeworkBankID();
                    homeworkBankIDs += ",";
                }
            }
        }
        // Array sized to the list so toArray fills it instead of allocating another.
        File[] images = new File[imagesList.size()];
        loading.setVisibility(View.VISIBLE);
        APIManager.apiUploadHomework(getSharedPreferences("studentID"), getSharedPreferences("token"), homeworkID, homeworkBankIDs, imagesList.toArray(images), this);
    }

    @Override
    public void zeroResponse(JSONArray data) {
        loading.setVisibility(View.GONE);
        try {
            if (operation == 0) {
                // Only a reply with exactly one homework record is shown; zero or several records
                // fall through to the no-homework message.
                if (data.length() == 1) {
                    JSONObject jsonObject = data.getJSONObject(0);
                    homeworkID = String.valueOf(jsonObject.getInt("homeworkID"));
                    publishTimeTV.setText(jsonObject.getString("publishTime"));
                    deadlineTV.setText(jsonObject.getString("deadline"));
                    answeredCount = 0;
                    // Each element becomes one Homework item; the answered count restarts at 0
                    // here and is rebuilt from local files.
                    JSONArray listJSONArray = jsonObject.getJSONArray("homeworkBankList");
                    for (int j = 0; j < listJSONArray.length(); j++) {
                        JSONObject bankJSONObject = listJSONArray.getJSONObject(j);
                        Homework homework = new Homework();
                        homework.setHomeworkBankID(String.valueOf(bankJSONObject.getInt("homeworkBankID")));
                        homework.setHomeworkQuestion(bankJSONObject.getString("homeworkQuestion"));
                        homework.setHomeworkType(bankJSONObject.getString("homeworkType"));
                        homework.setHomeworkTimeLimit(String.valueOf(bankJSONObject.getInt("timeLimit")));

                        // Button state is set inside the loop from the parent record's submitTime,
                        // so every pass writes the same values, and an empty question list leaves
                        // the button as it was.
                        submitBtn.setVisibility(View.VISIBLE);
                        // org.json returns the text "null" for a JSON null, so a submit time of
                        // "null" means not yet submitted.
                        if (!jsonObject.getString("submitTime").equals("null")) {
                            submitBtn.setText("已提交");
                            submitBtn.setEnabled(false);
                            isSubmit = true;
                        }
                        else {
                            submitBtn.setText("提交");
                            submitBtn.setEnabled(true);
                            isSubmit = false;
                        }
                        // A server answer resource is kept only when it is neither the text "null"
                        // nor empty; that ID is later passed to the detail screen for download.
                        if (!bankJSONObject.getString("answerResource").equals("null") && !bankJSONObject.getString("answerResource").equals("")) {
                            homework.setAnswerResource(bankJSONObject.getString("answerResource"));
                        }
                        // Before submission, a local answer file overrides the server value with
                        // the empty-string marker and is counted.
                        if (!isSubmit) {
                            String localPath = getSharedPreferences(homework.getHomeworkBankID());
                            if (localPath == null || !new File(localPath).exists()) {

                            }
                            else {
                                homework.setAnswerResource("");
                                answeredCount ++;
                            }
                        }
                        dataList.add(homework);
                    }
                    adapter.notifyDataSetChanged();
                }
                else {
                    showToast("暂无作业信息！");
                    submitBtn.setVisibility(View.INVISIBLE);
                }
            }
            else if (operation == 1) {
                // After a successful upload, the list is emptied and refetched with operation back
                // at 0, so the view then shows the server's submitted state.
                showToast("提交成功！");
                dataList.clear();
                adapter.notifyDataSetChanged();
                isSubmit = true;
                operation = 0;
                getData();
            }
        }catch (Exception e) {
            // Any JSON error or missing key ends up here, and dataList may already hold the items
            // added before the failure.
            showToast("数据处理出现异常！");
        }
    }

    @Override
    public void failureResponse() {
        // Only the overlay is hidden; operation keeps its value and the list is left as it was.
        loading.setVisibility(View.GONE);
    }
}
