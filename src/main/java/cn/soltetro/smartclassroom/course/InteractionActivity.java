/*
 * Runs a single timed multiple-choice question. onCreate fetches the question for the intent's
 * interactionID, and zeroResponse shows the text and four options, then starts a Timer that counts
 * whole seconds. A background TimerTask increments timerCount and posts message 0 to the handler,
 * which updates the label on the main thread. The first option click ends the question: it
 * highlights the choice, shows whether it was right, stops the timer, disables all options and
 * reports the result with the elapsed seconds.
 */
package cn.soltetro.smartclassroom.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 即时问答
 */

public class InteractionActivity extends BaseActivity {
    private TextView questionTV, rightOptionTV, timeCountTV;
    private Button optionABtn, optionBBtn, optionCBtn, optionDBtn;
    private ImageView isRightIV;
    private FrameLayout loading;

    /**
     * interactionID comes from the intent; rightOption is a letter "A" to "D" taken from the fetch
     * reply.
     */
    private String interactionID;
    private String rightOption;
    /**
     * 0 while fetching and 1 after answering; zeroResponse acts only on 0, so the update reply
     * just hides the overlay.
     */
    private int operation;
    /**
     * Seconds counter written on the Timer thread and read on the main thread by the handler and
     * in buttonClick.
     */
    private int timerCount;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction);
        initView();
        operation = 0;
        loading.setVisibility(View.VISIBLE);
        // operation is set to 0 before the request, so zeroResponse reads the reply as question
        // data.
        APIManager.apiGetInteraction(getSharedPreferences("studentID"), getSharedPreferences("token"), interactionID, this);
    }

    private void initView() {
        addBackButton();
        questionTV = (TextView) findViewById(R.id.questionTV);
        optionABtn = (Button) findViewById(R.id.optionABtn);
        optionBBtn = (Button) findViewById(R.id.optionBBtn);
        optionCBtn = (Button) findViewById(R.id.optionCBtn);
        optionDBtn = (Button) findViewById(R.id.optionDBtn);
        isRightIV = (ImageView) findViewById(R.id.isRightIV);
        rightOptionTV = (TextView) findViewById(R.id.rightOptionTV);
        timeCountTV = (TextView) findViewById(R.id.timeCountTV);
        loading = (FrameLayout) findViewById(R.id.loading);

        // Must be read here because onCreate sends it in the fetch that follows initView.
        interactionID = getIntent().getStringExtra("interactionID");
        optionABtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick(0);
            }
        });
        optionBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick(1);
            }
        });
        optionCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick(2);
            }
        });
        optionDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick(3);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * which is 0 to 3 for A to D; it relies on a prior load that set rightOption and started
     * timer, since both are used without a null check.
     */
    private void buttonClick(int which) {
        switch (which) {
            case 0:
                // The chosen button turns orange and the other three get the main color, so only
                // one highlight is ever shown.
                optionABtn.setBackgroundResource(R.drawable.shape_corner_orange);
                optionBBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionCBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionDBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                break;
            case 1:
                optionABtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionBBtn.setBackgroundResource(R.drawable.shape_corner_orange);
                optionCBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionDBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                break;
            case 2:
                optionABtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionBBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionCBtn.setBackgroundResource(R.drawable.shape_corner_orange);
                optionDBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                break;
            case 3:
                optionABtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionBBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionCBtn.setBackgroundResource(R.drawable.shape_corner_main_color);
                optionDBtn.setBackgroundResource(R.drawable.shape_corner_orange);
                break;
        }
        String isRight;
        // Index and letter must match, for example which 2 with "C"; any other pair, including an
        // unexpected letter, counts as wrong.
        if ((which == 0 && rightOption.equals("A")) || (which == 1 && rightOption.equals("B")) || (which == 2 && rightOption.equals("C")) || (which == 3 && rightOption.equals("D"))) {
            isRight = "1";
        } else {
            isRight = "0";
        }

        // A right answer sets the correct image; a wrong one shows the image view with its current
        // image and reveals the correct letter.
        if (!isRight.equals("0")) {
            isRightIV.setImageResource(R.drawable.correct);
            isRightIV.setVisibility(View.VISIBLE);
        } else {
            isRightIV.setVisibility(View.VISIBLE);
            rightOptionTV.setVisibility(View.VISIBLE);
            rightOptionTV.setText("正确答案：" + rightOption);
        }

        // Cancelling first freezes timerCount at the value that is sent; timer is then nulled so
        // onDestroy skips a second cancel.
        timer.cancel();
        timer = null;
        // All options are disabled so only one answer is ever reported; a second click would also
        // find timer null.
        optionABtn.setEnabled(false);
        optionBBtn.setEnabled(false);
        optionCBtn.setEnabled(false);
        optionDBtn.setEnabled(false);

        operation = 1;
        loading.setVisibility(View.VISIBLE);
        // Sends "Y" or "N" with the elapsed seconds, and operation is already 1 so the reply is
        // ignored.
        APIManager.apiUpdateInteraction(getSharedPreferences("studentID"), getSharedPreferences("token"), interactionID, isRight.equals("0") ? "N" : "Y", String.valueOf(timerCount), this);
    }

    /**
     * Created on the main thread with the activity, so message 0 from the Timer thread updates the
     * label there; other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                timeCountTV.setText("已用时" + timerCount + "秒");
            }
        }
    };

    @Override
    public void zeroResponse(JSONArray data) {
        loading.setVisibility(View.GONE);
        if (operation == 0) {
            try {
                // Only a reply with exactly one record is shown; otherwise options stay hidden and
                // no timer starts.
                if (data.length() == 1) {
                    JSONObject jsonObject = data.getJSONObject(0);
                    questionTV.setText(jsonObject.getString("question"));
                    optionABtn.setText(jsonObject.getString("optionA"));
                    optionBBtn.setText(jsonObject.getString("optionB"));
                    optionCBtn.setText(jsonObject.getString("optionC"));
                    optionDBtn.setText(jsonObject.getString("optionD"));
                    rightOption = jsonObject.getString("rightOption");

                    questionTV.setVisibility(View.VISIBLE);
                    optionABtn.setVisibility(View.VISIBLE);
                    optionBBtn.setVisibility(View.VISIBLE);
                    optionCBtn.setVisibility(View.VISIBLE);
                    optionDBtn.setVisibility(View.VISIBLE);

                    // The task first runs at once with period 1000 ms, so the count reaches 1
                    // immediately; after 3 seconds it reads 4.
                    timerCount = 0;
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timerCount++;
                            handler.sendEmptyMessage(0);
                        }
                    }, 0, 1000);
                } else {
                    showToast("无互动问答！");
                }
            } catch (Exception e) {
                // A missing field stops the setup here, possibly before the options are shown or
                // the timer starts.
                showToast("数据处理出现异常！");
            }
        }
    }

    @Override
    public void failureResponse() {
        // Only the overlay is hidden; on a failed fetch no question appears and no timer runs.
        loading.setVisibility(View.GONE);
    }
}
