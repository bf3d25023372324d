/*
 * Screen where a student writes a share post, can attach a camera photo, and publishes the post.
 * With a photo, publishing takes two server calls in sequence: the file is uploaded first, the
 * returned picture ID is stored, and only then is the post sent with that ID. Without a photo, the
 * post goes out with an empty picture ID. The operation field records which call is in flight,
 * because both answers arrive through the same zeroResponse callback, and a loading overlay covers
 * the screen between each request and its answer.
 */
package cn.soltetro.smartclassroom.square;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.utils.GetPhotoFromPhotoAlbum;
import cn.soltetro.smartclassroom.utils.Util;

import com.sl.utakephoto.compress.CompressConfig;
import com.sl.utakephoto.crop.CropOptions;
import com.sl.utakephoto.exception.TakeException;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.sl.utakephoto.manager.UTakePhoto;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddShareActivity extends BaseActivity {
    private Context mContext;
    private boolean havePicture;
    private FrameLayout loading;
    private EditText shareET;
    private ImageView shareIV;
    private Button publishBtn;
    private String shareMessage;
    private String pictureID;
    /**
     * Set to 0 while the post is being published and 1 while the picture is uploading;
     * zeroResponse reads it to tell which request answered.
     */
    private int operation;

    private Uri pictureUri;
    /**
     * The cropped output is 800 pixels wide.
     */
    CropOptions cropOptions = new CropOptions.Builder()
            .setOutputX(800)
            .setWithOwnCrop(false).create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share);
        mContext = this;

        // Reset so that a post without a photo is sent with an empty picture ID rather than null.
        havePicture = false;
        pictureID = "";

        initView();
    }

    private void initView() {
        addBackButton();

        shareET = findViewById(R.id.shareET);
        shareIV = findViewById(R.id.shareIV);
        publishBtn = findViewById(R.id.publishBtn);
        loading = findViewById(R.id.loading);

        shareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTakePhoto.with((Activity) mContext)
                        .openCamera()
                        .setCrop(cropOptions)
                        .setCompressConfig(new CompressConfig.Builder().create())
                        .build(new ITakePhotoResult() {
                    @Override
                    public void takeSuccess(List<Uri> imgUri) {
                        havePicture = true;
                        // Only the first returned URI is used, and a retake replaces the earlier
                        // photo.
                        pictureUri = imgUri.get(0);
                        // On Android Q and later the URI is shown directly; on older versions the
                        // photo is decoded from its resolved file path.
                        if (Util.isAndroidQ()) {
                            shareIV.setImageURI(pictureUri);
                        } else {
                            shareIV.setImageBitmap(BitmapFactory.decodeFile(GetPhotoFromPhotoAlbum.getRealPathFromUri(mContext, pictureUri)));
                        }
                    }

                    @Override
                    public void takeCancel() {

                    }

                    @Override
                    public void takeFailure( TakeException ex) {
                        Toast.makeText(mContext,ex.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMessage = shareET.getText().toString();
                // Only completely empty text is rejected; text made only of whitespace passes.
                if (shareMessage.length() == 0) {
                    showToast("什么都还没写哦！");
                    return;
                }
                if (havePicture) {
                    // upload the picture first, then publish once its ID is known
                    operation = 1;
                    File originalFile = new File(GetPhotoFromPhotoAlbum.getRealPathFromUri(mContext, pictureUri));
                    // If the resolved file is missing, nothing is sent, no message is shown and
                    // the loading overlay stays hidden.
                    if (originalFile.exists()) {
                        loading.setVisibility(View.VISIBLE);
                        APIManager.apiUploadShareImage(getSharedPreferences("studentID"), getSharedPreferences("token"), originalFile, AddShareActivity.this);
                    }
                } else {
                    operation = 0;
                    doAddNewShare();
                }
            }
        });
    }

    private void doAddNewShare() {
        loading.setVisibility(View.VISIBLE);
        APIManager.apiPublishNewShare(getSharedPreferences("studentID"), getSharedPreferences("token"), shareMessage, pictureID, this);
    }

    @Override
    public void zeroResponse(JSONArray response) {
        loading.setVisibility(View.GONE);
        JSONObject jObj;
        try {
            if (operation == 0) {
                showToast("");
                // Result code 20 tells the calling screen that a post was published.
                setResult(20);
                finish();
            } else if (operation == 1) {
                // The upload answer must be a one-element array whose object holds the picture ID.
                // For example, [{"picture":"p1"}] stores "p1", switches operation to 0 and
                // publishes, and that second answer then takes the operation 0 branch.
                if (response.length() == 1) {
                    jObj = (JSONObject) response.get(0);
                    pictureID = jObj.getString("picture");
                    operation = 0;
                    doAddNewShare();
                } else {
                    showToast("图片上传失败！");
                }
            }
        } catch (Exception e) {
            // Any parse error, such as a non-object element or a missing "picture" key, ends here
            // with only a toast.
            showToast("");
        }
    }

    @Override
    public void failureResponse() {
        // Only hides the overlay; operation and pictureID keep their values, and the next press of
        // the publish button sets operation again.
        loading.setVisibility(View.GONE);
    }
}
