/*
 * Shows completion counts for one of four kinds of activity, check-in, preview, homework or
 * interaction, as a header with two proportional bars and one bar row per course. Check-in data is
 * requested as soon as the view is built. Each tab button enlarges its own label, clears the
 * course rows, shows the overlay and requests its kind. All four requests are answered through the
 * same zeroResponse, which expects one object with noNum, yesNum and courseList and passes the
 * counts to setHeaderValue and addCourseValue. The selected tab is not stored anywhere; only the
 * text sizes show which one is active.
 */
package cn.soltetro.smartclassroom.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseFragment;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticActivity extends BaseFragment {
    private Context mContext;
    private Button checkInBtn, previewBtn, homeworkBtn, interactionBtn;
    private TextView nonCompleteValue, completeValue, totalValue;
    private LinearLayout fromCourseLL;
    private FrameLayout loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_statistic, container, false);
        mContext = root.getContext();
        initView(root);

        // This must run after initView, which is where loading is assigned.
        loading.setVisibility(View.VISIBLE);
        APIManager.apiGetCheckInStatistic(getSharedPreferences("studentID"), getSharedPreferences("token"), StatisticActivity.this);
        return root;
    }

    private void initView(View root) {
        checkInBtn = root.findViewById(R.id.checkInBtn);
        previewBtn = root.findViewById(R.id.previewBtn);
        homeworkBtn = root.findViewById(R.id.homeworkBtn);
        interactionBtn = root.findViewById(R.id.interactionBtn);

        nonCompleteValue = root.findViewById(R.id.nonCompleteValue);
        completeValue = root.findViewById(R.id.completeValue);
        totalValue = root.findViewById(R.id.totalValue);
        fromCourseLL = root.findViewById(R.id.fromCourseLL);
        loading = root.findViewById(R.id.loading);

        checkInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen tab gets size 22 and the others 17; each of the four handlers follows
                // the same pattern.
                checkInBtn.setTextSize(22);
                previewBtn.setTextSize(17);
                homeworkBtn.setTextSize(17);
                interactionBtn.setTextSize(17);
                // Rows are cleared before the request so that rows from the previous tab do not
                // pile up under the new data.
                fromCourseLL.removeAllViews();
                loading.setVisibility(View.VISIBLE);
                APIManager.apiGetCheckInStatistic(getSharedPreferences("studentID"), getSharedPreferences("token"), StatisticActivity.this);
            }
        });

        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInBtn.setTextSize(17);
                previewBtn.setTextSize(22);
                homeworkBtn.setTextSize(17);
                interactionBtn.setTextSize(17);
                fromCourseLL.removeAllViews();
                loading.setVisibility(View.VISIBLE);
                APIManager.apiGetPreviewStatistic(getSharedPreferences("studentID"), getSharedPreferences("token"), StatisticActivity.this);
            }
        });

        homeworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInBtn.setTextSize(17);
                previewBtn.setTextSize(17);
                homeworkBtn.setTextSize(22);
                interactionBtn.setTextSize(17);
                fromCourseLL.removeAllViews();
                loading.setVisibility(View.VISIBLE);
                APIManager.apiGetHomeworkStatistic(getSharedPreferences("studentID"), getSharedPreferences("token"), StatisticActivity.this);
            }
        });

        interactionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInBtn.setTextSize(17);
                previewBtn.setTextSize(17);
                homeworkBtn.setTextSize(17);
                interactionBtn.setTextSize(22);
                fromCourseLL.removeAllViews();
                loading.setVisibility(View.VISIBLE);
                APIManager.apiGetInteractionStatistic(getSharedPreferences("studentID"), getSharedPreferences("token"), StatisticActivity.this);
            }
        });
    }

    /**
     * Scales the two header bars by their share of the total, within a height of 80 dp. For
     * example, with counts 3 and 1 and max at 240 px, the heights are 180 and 60. Integer division
     * rounds down, so the two heights can add up to less than max.
     */
    private void setHeaderValue(int nonCompleteNum, int completeNum) {
        RelativeLayout.LayoutParams lpNC = (RelativeLayout.LayoutParams) nonCompleteValue.getLayoutParams();
        RelativeLayout.LayoutParams lpC = (RelativeLayout.LayoutParams) completeValue.getLayoutParams();
        int max = Util.dip2px(mContext, 80);
        int total = nonCompleteNum + completeNum;
        // avoid division by zero; the displayed total stays the real sum
        int divisor = total;
        // With a total of 0 both heights become 0, while the text still shows 0 as the total.
        if(divisor == 0)
            divisor = 1;
        lpNC.height = max * nonCompleteNum / divisor;
        lpC.height = max * completeNum / divisor;

        nonCompleteValue.setLayoutParams(lpNC);
        completeValue.setLayoutParams(lpC);
        nonCompleteValue.setText(String.valueOf(nonCompleteNum));
        completeValue.setText(String.valueOf(completeNum));
        totalValue.setText(String.valueOf(total));
    }

    private void addCourseValue(String courseName, int nonCompleteNum, int completeNum) {
        View layout = RelativeLayout.inflate(mContext, R.layout.layout_course_statistic, null);
        TextView courseNameTV = layout.findViewById(R.id.courseNameTV);
        TextView nonCompleteTV = layout.findViewById(R.id.nonCompleteTV);
        TextView completeTV = layout.findViewById(R.id.completeTV);
        // These locals shadow the header fields of the same name and refer to the bars inside the
        // new row.
        TextView nonCompleteValue = layout.findViewById(R.id.nonCompleteValue);
        TextView completeValue = layout.findViewById(R.id.completeValue);

        courseNameTV.setText(courseName);
        nonCompleteTV.setText(String.valueOf(nonCompleteNum));
        completeTV.setText(String.valueOf(completeNum));
        RelativeLayout.LayoutParams lpNC = (RelativeLayout.LayoutParams) nonCompleteValue.getLayoutParams();
        RelativeLayout.LayoutParams lpC = (RelativeLayout.LayoutParams) completeValue.getLayoutParams();
        // Row bars share a width of 300 dp. The zero total is replaced by 1 only for the division,
        // and the row shows no total.
        int max = Util.dip2px(mContext, 300);
        int total = nonCompleteNum + completeNum;
        if(total == 0)
            total = 1;
        lpNC.width = max * nonCompleteNum / total;
        lpC.width = max * completeNum / total;

        nonCompleteValue.setLayoutParams(lpNC);
        completeValue.setLayoutParams(lpC);
        // Rows are appended in courseList order below any rows already in fromCourseLL.
        fromCourseLL.addView(layout);
    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        loading.setVisibility(View.GONE);
        try {
            // Any length other than one shows the toast. setHeaderValue is not called in that
            // case, so the header keeps the values from the previous tab.
            if(jsonArray.length() == 1) {
                JSONObject statisticObj = (JSONObject) jsonArray.get(0);
                String nonCompleteNum = statisticObj.getString("noNum");
                String completeNum = statisticObj.getString("yesNum");
                // The counts arrive as strings and are parsed. A non-numeric value throws
                // NumberFormatException, which the catch below handles.
                setHeaderValue(Integer.parseInt(nonCompleteNum), Integer.parseInt(completeNum));
                JSONArray data = statisticObj.getJSONArray("courseList");
                for(int i = 0; i < data.length(); i++) {
                    JSONObject courseObj = data.getJSONObject(i);
                    String name = courseObj.getString("courseName");
                    String nonNum = courseObj.getString("noNum");
                    String yesNum = courseObj.getString("yesNum");
                    addCourseValue(name, Integer.parseInt(nonNum), Integer.parseInt(yesNum));
                }
            } else {
                showToast("暂无数据！");
            }
        } catch (Exception e) {
            showToast("解析数据异常！");
        }
    }

    @Override
    public void failureResponse() {
        // Only the overlay is hidden, and the course rows stay empty because they were cleared
        // when the tab was clicked.
        loading.setVisibility(View.GONE);
    }
}
