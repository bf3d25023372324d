/*
 * Shows the preview task for one timetable entry and records how long the student spent on its
 * resources. onCreate loads the task with operation 0, and zeroResponse fills the texts and
 * reveals a button for each known type listed in the comma-separated "resources" and "types"
 * strings. Each button opens ResourceViewActivity with request 208. When that returns code 80 with
 * at least a minute of viewing, the rounded minutes are sent with operation 1 and then added to
 * the shown total. The operation field tells zeroResponse which request it is answering, so it
 * must be set before each API call.
 */
package cn.soltetro.smartclassroom.course;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewActivity extends BaseActivity {

    private TextView previewSubjectTV;
    private TextView publishTimeTV;
    private TextView deadlineTV;
    private TextView howLongTV;
    private Button pptBtn;
    private Button videoBtn;
    private Button pdfBtn;
    private Button linkBtn;
    private FrameLayout loading;

    private String timetableID;
    /**
     * Both IDs come from the loaded task and are needed by apiUpdatePreview; they stay null until
     * a load succeeds.
     */
    private String previewSituationID;
    private String previewID;
    private String title;
    /**
     * One resource ID per type: a later entry of the same type overwrites an earlier one, and a
     * type that never appears leaves its ID null.
     */
    private String pptID;
    private String pdfID;
    private String videoID;
    private String linkID;

    /**
     * Minutes recorded so far, loaded from the server and then raised locally after each accepted
     * update.
     */
    private int howLong;
    /**
     * 0 while the initial load is pending, 1 once a time update has been sent; zeroResponse
     * branches on it.
     */
    private int operation;
    /**
     * Rounded minutes of the last report, kept so zeroResponse can add them once the update call
     * returns.
     */
    private long minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initView();
        // Set before the request so the reply is read as the task load.
        operation = 0;
        loading.setVisibility(View.VISIBLE);
        APIManager.apiGetPreview(getSharedPreferences("studentID"), getSharedPreferences("token"), timetableID, PreviewActivity.this);
    }

    private void initView() {
        addBackButton();
        previewSubjectTV = (TextView)findViewById(R.id.previewSubjectTV);
        publishTimeTV = (TextView)findViewById(R.id.publishTimeTV);
        deadlineTV = (TextView)findViewById(R.id.deadlineTV);
        howLongTV = (TextView)findViewById(R.id.howLongTV);
        pptBtn = (Button)findViewById(R.id.pptBtn);
        videoBtn = (Button)findViewById(R.id.videoBtn);
        pdfBtn = (Button)findViewById(R.id.pdfBtn);
        linkBtn = (Button)findViewById(R.id.linkBtn);
        loading = (FrameLayout)findViewById(R.id.loading);

        //获取传值信息
        Intent intent = getIntent();
        // Read here, before onCreate passes it to apiGetPreview.
        timetableID = intent.getStringExtra("timetableID");

        pptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreviewActivity.this, ResourceViewActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("resourceID",pptID);
                intent.putExtra("type","ppt");
                intent.putExtra("from","preview");
                // All four buttons use request 208, so onActivityResult treats them alike. The
                // "from" extra makes ResourceViewActivity count viewing time and return it.
                startActivityForResult(intent, 208);
            }
        });
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreviewActivity.this, ResourceViewActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("resourceID",videoID);
                intent.putExtra("type","video");
                intent.putExtra("from","preview");
                startActivityForResult(intent, 208);
            }
        });
        pdfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreviewActivity.this, ResourceViewActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("resourceID",pdfID);
                intent.putExtra("type","pdf");
                intent.putExtra("from","preview");
                startActivityForResult(intent, 208);
            }
        });
        linkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreviewActivity.this, ResourceViewActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("resourceID",linkID);
                intent.putExtra("type","link");
                intent.putExtra("from","preview");
                startActivityForResult(intent, 208);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 208) {
            // Code 80 is set by ResourceViewActivity, together with the timerCount extra, when the
            // reader closes; other codes send nothing.
            if (resultCode == 80) {
                int timerCount = data.getIntExtra("timerCount",0);
                Log.e("onActivityResult返回获得计数器", String.valueOf(timerCount));
                // timerCount counts seconds, so under 60 nothing is sent. Otherwise seconds become
                // minutes rounded half up: 89 gives 1.48, so 1, and 90 gives 1.5, so 2.
                if (timerCount < 60) {
                    Log.e("计数器","不足一分钟");
                } else {
                    minute = Math.round((timerCount*1.0) / 60);
                    Log.e("四舍五入",minute+"分钟");
                    operation = 1;
                    loading.setVisibility(View.VISIBLE);
                    APIManager.apiUpdatePreview(getSharedPreferences("studentID"), getSharedPreferences("token"), previewID, previewSituationID, String.valueOf(minute), PreviewActivity.this);
                }
            }
        }
    }

    @Override
    public void zeroResponse(JSONArray response) {
        loading.setVisibility(View.GONE);
        if (operation == 0) {
            try {
                // Exactly one object is expected; an empty array or several objects give the
                // no-preview toast.
                if (response.length()==1) {
                    JSONObject previewObj = (JSONObject)response.get(0);
                    previewID = String.valueOf(previewObj.getInt("previewID"));
                    title = previewObj.getString("subject");
                    previewSubjectTV.setText(title);
                    publishTimeTV.setText(previewObj.getString("publishTime"));
                    deadlineTV.setText(previewObj.getString("deadline"));
                    previewSituationID = String.valueOf(previewObj.getInt("previewSituationID"));
                    howLong = previewObj.getInt("howLong");
                    howLongTV.setText(howLong + "分钟");

                    String resourcesStr = previewObj.getString("resources");
                    String typesStr = previewObj.getString("types");
                    //处理资源ID字串
                    StringTokenizer resourceST = new StringTokenizer(resourcesStr,",");
                    StringTokenizer typeST = new StringTokenizer(typesStr,",");
                    // The two lists are walked in step, pairing the n-th ID with the n-th type,
                    // and surplus tokens in the longer list are ignored. For "12,15" and
                    // "ppt,pdf", pptID becomes "12" and pdfID "15".
                    while (resourceST.hasMoreTokens() && typeST.hasMoreTokens()) {
                        String resourceID = resourceST.nextToken();
                        String type = typeST.nextToken();
                        if (resourceID == null || resourceID.equals("") || type == null || type.equals("")) {
                            continue;
                        }
                        // A type other than these four is skipped without effect.
                        if (type.equals("ppt")) {
                            pptID = resourceID;
                            pptBtn.setVisibility(View.VISIBLE);
                        } else if (type.equals("video")) {
                            videoID = resourceID;
                            videoBtn.setVisibility(View.VISIBLE);
                        } else if (type.equals("pdf")) {
                            pdfID = resourceID;
                            pdfBtn.setVisibility(View.VISIBLE);
                        } else if (type.equals("link")) {
                            linkID = resourceID;
                            linkBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showToast("暂无预习信息！");
                }
            } catch (Exception e) {
                // A missing key or a wrong value type lands here; fields and views set before the
                // failure keep their new values.
                showToast("数据处理出现异常！");
            }
        } else if (operation == 1) {
            // Adds the reported minutes to the running total: 5 loaded plus 2 reported shows
            // "7分钟", and a further 1 reported shows "8分钟".
            howLong += minute;
            howLongTV.setText(howLong+"分钟");
        }
    }

    @Override
    public void failureResponse() {
        // After a failed update the total on screen stays as it was, because only zeroResponse
        // adds the minutes.
        loading.setVisibility(View.GONE);
    }
}
