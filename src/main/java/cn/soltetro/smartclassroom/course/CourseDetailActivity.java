/*
 * Shows the resources of one timetable entry as a flat list of chapter and section rows, and opens
 * related screens. initView reads the course fields and timetable ID from the launching intent and
 * wires the info, preview, homework and quiz entries. getData then asks APIManager for the
 * resources, passing the activity as the reply receiver. zeroResponse flattens the returned
 * chapters into dataList, the same list the adapter draws. The adapter also gets the activity as
 * its CourseEventHandler, so row buttons call the four click methods, which find the row by the
 * position in the view tag and open ResourceViewActivity.
 */
package cn.soltetro.smartclassroom.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.adapter.CourseDetailAdapter;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.event.CourseEventHandler;
import cn.soltetro.smartclassroom.model.Course;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements CourseEventHandler {

    private Button infoBtn;
    private LinearLayout previewLL;
    private LinearLayout homeworkLL;
    private LinearLayout quizLL;
    private ListView listView;
    private FrameLayout loading;
    private TextView barTitle;

    /**
     * adapter and dataList share one list object, and rows added to dataList appear only after
     * notifyDataSetChanged.
     */
    CourseDetailAdapter adapter;
    ArrayList<Course> dataList;

    private String courseName;
    private String courseHours;
    private String courseCredit;
    private String teacherName;
    private String teacherTitle;
    /**
     * Key for the resource request and for the preview, homework and quiz screens; it is set once
     * from the intent extra.
     */
    private String timetableID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);

        // The order matters because getData needs timetableID and the loading view, both of which
        // are set in initView.
        initView();
        getData();
    }

    private void initView() {
        addBackButton();
        barTitle = (TextView) findViewById(R.id.barTitle);
        infoBtn = (Button) findViewById(R.id.infoBtn);
        previewLL = (LinearLayout) findViewById(R.id.previewLL);
        homeworkLL = (LinearLayout) findViewById(R.id.homeworkLL);
        quizLL = (LinearLayout) findViewById(R.id.quizLL);
        listView = (ListView) findViewById(R.id.listView);
        loading = (FrameLayout) findViewById(R.id.loading);

        Intent intent = getIntent();
        timetableID = intent.getStringExtra("timetableID");
        courseName = intent.getStringExtra("courseName");
        courseHours = intent.getStringExtra("courseHours");
        courseCredit = intent.getStringExtra("courseCredit");
        teacherName = intent.getStringExtra("teacherName");
        teacherTitle = intent.getStringExtra("teacherTitle");

        barTitle.setText(courseName);

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the five course fields as received, so CourseInfoActivity shows the
                // same values this screen got.
                Intent i = new Intent(CourseDetailActivity.this, CourseInfoActivity.class);
                i.putExtra("courseName", courseName);
                i.putExtra("courseHours", courseHours);
                i.putExtra("courseCredit", courseCredit);
                i.putExtra("teacherName", teacherName);
                i.putExtra("teacherTitle", teacherTitle);
                startActivity(i);
            }
        });

        previewLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CourseDetailActivity.this, PreviewActivity.class);
                i.putExtra("timetableID", timetableID);
                startActivity(i);
            }
        });

        homeworkLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CourseDetailActivity.this, HomeworkActivity.class);
                i.putExtra("timetableID", timetableID);
                startActivity(i);
            }
        });

        quizLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CourseDetailActivity.this, QuestionActivity.class);
                i.putExtra("timetableID", timetableID);
                startActivity(i);
            }
        });

        dataList = new ArrayList<>();

        // The activity is passed twice, once as the context and once as the handler for row button
        // clicks.
        adapter = new CourseDetailAdapter(this, dataList, this);
        listView.setAdapter(adapter);


    }

    @Override
    public void pptButtonClick(View view) {
        // The tag must hold the row's index as an Integer, since the cast unboxes it and a missing
        // or non-Integer tag throws. The four click methods differ only in which resource ID and
        // type string they send.
        int position = (int) view.getTag();
        Course course = dataList.get(position);
        // ResourceViewActivity receives the section title, one resource ID and a type of ppt,
        // video, pdf or link.
        Intent intent = new Intent(CourseDetailActivity.this, ResourceViewActivity.class);
        intent.putExtra("title", course.getTitle());
        intent.putExtra("resourceID", course.getPptID());
        intent.putExtra("type", "ppt");
        startActivity(intent);
    }

    @Override
    public void videoButtonClick(View view) {
        int position = (int) view.getTag();
        Course course = dataList.get(position);
        Intent intent = new Intent(CourseDetailActivity.this, ResourceViewActivity.class);
        intent.putExtra("title", course.getTitle());
        intent.putExtra("resourceID", course.getVideoID());
        intent.putExtra("type", "video");
        startActivity(intent);
    }

    @Override
    public void pdfButtonClick(View view) {
        int position = (int) view.getTag();
        Course course = dataList.get(position);
        Intent intent = new Intent(CourseDetailActivity.this, ResourceViewActivity.class);
        intent.putExtra("title", course.getTitle());
        intent.putExtra("resourceID", course.getPdfID());
        intent.putExtra("type", "pdf");
        startActivity(intent);
    }

    @Override
    public void linkButtonClick(View view) {
        int position = (int) view.getTag();
        Course course = dataList.get(position);
        Intent intent = new Intent(CourseDetailActivity.this, ResourceViewActivity.class);
        intent.putExtra("title", course.getTitle());
        intent.putExtra("resourceID", course.getLinkID());
        intent.putExtra("type", "link");
        startActivity(intent);
    }

    private void getData() {
        // The overlay stays up until one of the two callbacks hides it.
        loading.setVisibility(View.VISIBLE);
        APIManager.apiGetCourseResources(getSharedPreferences("studentID"), getSharedPreferences("token"), timetableID, CourseDetailActivity.this);
    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        loading.setVisibility(View.GONE);
        try {
            // An empty array shows a toast and adds no rows.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each chapter becomes a row with chapter set to true and only a title,
                    // followed by one row per section.
                    Course chapterCourse = new Course();
                    chapterCourse.setChapter(true);
                    chapterCourse.setTitle(jsonObject.getString("chapter"));
                    dataList.add(chapterCourse);

                    JSONArray sectionArray = jsonObject.getJSONArray("sectionList");
                    for (int j = 0; j < sectionArray.length(); j++) {
                        JSONObject sectionObj = sectionArray.getJSONObject(j);
                        Course sectionCourse = new Course();
                        sectionCourse.setChapter(false);
                        sectionCourse.setTitle(sectionObj.getString("section"));
                        String resourcesStr = sectionObj.getString("resources");
                        String typesStr = sectionObj.getString("types");
                        // resources and types are parallel comma-separated lists paired by
                        // position. StringTokenizer skips empty fields, so pairing follows the
                        // non-empty tokens only, and the loop stops at the shorter list. For
                        // example, resources "r1,r2,r3" with types "ppt,video" set pptID r1 and
                        // videoID r2 and drop r3.
                        StringTokenizer resources = new StringTokenizer(resourcesStr, ",");
                        StringTokenizer types = new StringTokenizer(typesStr, ",");

                        while (resources.hasMoreTokens() && types.hasMoreTokens()) {
                            String resource = resources.nextToken();
                            String type = types.nextToken();
                            if (resource == null || resource.equals("") || type == null || type.equals("")) {
                                continue;
                            }
                            // A type outside the four known ones is ignored, and a repeated type
                            // keeps its last resource: types "pdf,pdf" with resources "a,b" leave
                            // pdfID b.
                            if (type.equals("ppt")) {
                                sectionCourse.setPptID(resource);
                            } else if (type.equals("video")) {
                                sectionCourse.setVideoID(resource);
                            } else if (type.equals("pdf")) {
                                sectionCourse.setPdfID(resource);
                            } else if (type.equals("link")) {
                                sectionCourse.setLinkID(resource);
                            }
                        }
                        // The section row is added even if no resource matched, so it can have
                        // none of the four IDs set.
                        dataList.add(sectionCourse);
                    }

                }

                // Rows are appended without clearing dataList; getData runs only once, from
                // onCreate.
                adapter.notifyDataSetChanged();
            } else {
                showToast("暂无课程信息！");
            }
        } catch (Exception e) {
            // Rows appended before the fault stay, so the list is told of them.
            adapter.notifyDataSetChanged();
            // A missing key or a value of the wrong type in any object raises JSONException and
            // lands here, which ends the parse at that point.
            showToast("数据处理出现异常！");
        }
    }

    @Override
    public void failureResponse() {
        // Only the overlay is hidden, and the list keeps whatever it held.
        loading.setVisibility(View.GONE);
    }

}
