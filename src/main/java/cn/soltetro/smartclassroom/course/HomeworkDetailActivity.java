/*
 * Shows one homework question and lets the student answer it with a camera photo, or view an
 * existing answer. The intent extras pick one of three modes: viewing an answer, a submitted
 * question with no answer, or answering with a countdown. In viewing mode the image comes from the
 * server through DownloadService when the "submit" extra is present, and otherwise from the local
 * path stored in shared preferences under homeworkBankID. Saving writes the photo's file path
 * under that same key and closes the screen, so the calling list can recount answers when it
 * resumes.
 */
package cn.soltetro.smartclassroom.course;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.api.DownloadService;
import cn.soltetro.smartclassroom.utils.GetPhotoFromPhotoAlbum;
import cn.soltetro.smartclassroom.utils.Util;

import com.github.chrisbanes.photoview.PhotoView;
import com.sl.utakephoto.compress.CompressConfig;
import com.sl.utakephoto.crop.CropOptions;
import com.sl.utakephoto.exception.TakeException;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.sl.utakephoto.manager.UTakePhoto;

import java.util.List;

/**
 * 描述：作业答题
 */

public class HomeworkDetailActivity extends BaseActivity {
    private TextView barTitle, questionTV, counterTV;
    private ImageView answerIV;
    private Button saveBtn;

    /**
     * Key under which this question's local answer path is stored in shared preferences.
     */
    private String homeworkBankID;
    /**
     * Null when unanswered, empty when answered locally, otherwise a server resource ID to
     * download.
     */
    private String answerID;
    /**
     * Set by a successful camera capture; havePicture guards its use in the save handler.
     */
    private Uri answerUri;
    /**
     * answered makes an image tap open a zoom dialog instead of the camera; havePicture becomes
     * true only after a capture.
     */
    private boolean havePicture, answered;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);

        havePicture = false;
        answered = false;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only in answering mode; cancelling it stops ticks from updating a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initView() {
        addBackButton();
        barTitle = (TextView) findViewById(R.id.barTitle);
        questionTV = (TextView) findViewById(R.id.questionTV);
        answerIV = (ImageView) findViewById(R.id.answerIV);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        counterTV = (TextView) findViewById(R.id.counterTV);

        Intent intent = getIntent();
        homeworkBankID = intent.getStringExtra("homeworkBankID");
        barTitle.setText(intent.getStringExtra("type"));
        questionTV.setText(intent.getStringExtra("question"));
        String timeLimit = intent.getStringExtra("timeLimit");
        final String submit = intent.getStringExtra("submit");
        answerID = intent.getStringExtra("answer");
        if (answerID != null) {
            answered = true;
            saveBtn.setVisibility(View.INVISIBLE);
            counterTV.setVisibility(View.INVISIBLE);
            // For a submitted homework, a loading image is shown until DownloadService fills the
            // view from the resource URL built with the student credentials.
            if (submit != null) {
                answerIV.setImageResource(R.drawable.loading);
                new DownloadService(answerIV, null, this).getTask().execute(answerID, APIManager.getResourceURL(getSharedPreferences("studentID"), getSharedPreferences("token"), answerID));
            }
            else {
                // Local answers are read from the stored path, as a URI on Android Q and as a
                // decoded file bitmap on older versions.
                String localPath = getSharedPreferences(homeworkBankID);
                Uri uri = Uri.parse(localPath);
                if (Util.isAndroidQ()) {
                    answerIV.setImageURI(uri);
                } else {
                    answerIV.setImageBitmap(BitmapFactory.decodeFile(localPath));
                }
            }
        } else if(null != submit){
            // Submitted but unanswered: nothing can be viewed or answered, so the image, save
            // button and counter are all hidden.
            saveBtn.setVisibility(View.INVISIBLE);
            answerIV.setVisibility(View.INVISIBLE);
            counterTV.setVisibility(View.INVISIBLE);
        }
        else {
            answered = false;
            saveBtn.setVisibility(View.VISIBLE);
            counterTV.setVisibility(View.VISIBLE);
            // timeLimit is in minutes and must parse as an integer; "5" gives 5*60*1000 = 300000
            // ms, with a tick every second.
            countDownTimer = new CountDownTimer(Integer.parseInt(timeLimit) * 60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    // l is the remaining milliseconds, so 299500 shows 299 seconds.
                    counterTV.setText("倒计时：" + l/1000 + "秒");
                }

                @Override
                public void onFinish() {
                    // Expiry changes only the text; the image tap and the save button stay active.
                    counterTV.setText("超时啦！");
                }
            }.start();
        }
        answerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The zoom dialog repeats the same source choice as the initial display: download
                // for submitted answers, the local path otherwise.
                if (answered) {
                    View dialogView = View.inflate(HomeworkDetailActivity.this, R.layout.dialog_image_view_layout, null);
                    PhotoView photoView = (PhotoView) dialogView.findViewById(R.id.photoView);
                    if (submit != null) {
                        new DownloadService(photoView, null, HomeworkDetailActivity.this).getTask().execute(answerID, APIManager.getResourceURL(getSharedPreferences("studentID"), getSharedPreferences("token"), answerID));
                    }
                    else {
                        String localPath = getSharedPreferences(homeworkBankID);
                        Uri uri = Uri.parse(localPath);
                        if (Util.isAndroidQ()) {
                            photoView.setImageURI(uri);
                        } else {
                            photoView.setImageBitmap(BitmapFactory.decodeFile(localPath));
                        }
                    }
                    AlertDialog dialog = new AlertDialog.Builder(HomeworkDetailActivity.this).setView(dialogView).create();
                    dialog.setCancelable(true);
                    dialog.show();
                }
                else {
                    // Opens the camera through UTakePhoto with the class's crop options and a
                    // default compression config; the outcome arrives in one of the three
                    // callbacks below.
                    UTakePhoto.with(HomeworkDetailActivity.this)
                            .openCamera()
                            .setCrop(cropOptions)
                            .setCompressConfig(new CompressConfig.Builder().create())
                            .build(new ITakePhotoResult() {
                                @Override
                                public void takeSuccess(List<Uri> imageUri) {
                                    havePicture = true;
                                    // Only the first returned URI is kept, and a later capture
                                    // replaces it.
                                    answerUri = imageUri.get(0);
                                    if (Util.isAndroidQ()) {
                                        answerIV.setImageURI(answerUri);
                                    } else {
                                        // Before Android Q, the URI is resolved to a file path so
                                        // the bitmap can be decoded from disk.
                                        answerIV.setImageBitmap(BitmapFactory.decodeFile(GetPhotoFromPhotoAlbum.getRealPathFromUri(HomeworkDetailActivity.this, answerUri)));
                                    }
                                }

                                @Override
                                public void takeFailure(TakeException exception) {
                                    Toast.makeText(HomeworkDetailActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void takeCancel() {

                                }
                            });
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a capture from this visit; an answer already stored in preferences
                // does not count.
                if (!havePicture) {
                    showToast("还没有作答！");
                }
                else {
                    // The real file path, not the URI, is stored, because the list screen checks
                    // it with File.exists.
                    String path = GetPhotoFromPhotoAlbum.getRealPathFromUri(HomeworkDetailActivity.this, answerUri);
                    System.out.println(path);
                    putSharedPreferences(homeworkBankID, path);
                    finish();
                }

            }
        });
    }

    /**
     * Built when the instance is created, before onCreate runs, with an output X of 800 and
     * setWithOwnCrop(false).
     */
    CropOptions cropOptions = new CropOptions.Builder().setOutputX(800).setWithOwnCrop(false).create();

}
