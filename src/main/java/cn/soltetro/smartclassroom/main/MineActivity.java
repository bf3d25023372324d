/*
 * Shows the signed-in student's profile from stored preferences and lets the user replace the
 * avatar, log out or open the settings screens. initView fills the labels, downloads the avatar
 * when the stored avatar value is not "0", and wires every click handler. A photo picked from the
 * album or taken with the camera is kept in avatarUri and passed to uploadAvatar, which sends the
 * file and sets operation to 0, while the logout handler sets operation to 1. zeroResponse reads
 * operation to decide what a returned array belongs to, so operation has to be set before each
 * request is issued.
 */
package cn.soltetro.smartclassroom.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.smartclassroom.BaseFragment;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.api.DownloadService;
import cn.soltetro.smartclassroom.login.LoginActivity;
import cn.soltetro.smartclassroom.mine.AboutActivity;
import cn.soltetro.smartclassroom.mine.BluetoothAddressActivity;
import cn.soltetro.smartclassroom.mine.FeedbackActivity;
import cn.soltetro.smartclassroom.mine.ModifyPasswordActivity;
import cn.soltetro.smartclassroom.utils.GetPhotoFromPhotoAlbum;
import cn.soltetro.smartclassroom.utils.Util;

import com.sl.utakephoto.crop.CropOptions;
import com.sl.utakephoto.exception.TakeException;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.sl.utakephoto.manager.UTakePhoto;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragment and builds its view in onCreateView. getSharedPreferences,
 * putSharedPreferences and delSharedPreferences from that base supply the student ID, token and
 * profile fields used in every request and label.
 */
public class MineActivity extends BaseFragment {
    private Context mContext;
    private ImageView avatarIV;
    private TextView nameTV, majorTV, studentIDTV;
    private FrameLayout loading;
    private Button logoutBtn;

    /**
     * Set by the picker or camera callback. uploadAvatar resolves it to a file path, and
     * zeroResponse later shows the same image once the upload is answered.
     */
    private Uri avatarUri;
    /**
     * Only value 0 changes anything in zeroResponse; a response while it holds 1 just hides the
     * loading overlay.
     */
    private int operation; // 0-uploadAvatar 1-logout

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_mine, container, false);
        // The inflated view's context is reused for intents, toasts, the popup and the photo
        // library. The photo calls cast it to Activity, so it has to be the hosting Activity.
        mContext = root.getContext();
        initView(root);
        return root;
    }

    private void initView(View root) {
        avatarIV = root.findViewById(R.id.avatarIV);
        nameTV = root.findViewById(R.id.nameTV);
        majorTV = root.findViewById(R.id.majorTV);
        studentIDTV = root.findViewById(R.id.studentIDTV);
        loading = root.findViewById(R.id.loading);

        // A stored value of "0" skips the download and leaves the layout's default image in
        // avatarIV.
        String avatar = getSharedPreferences("avatar");
        if(!avatar.equals("0")) {
            DownloadService downloadService = new DownloadService(avatarIV, null, mContext);
            // The task is given the avatar value and a resource URL built from the student ID,
            // token and that value, and loads the result into avatarIV.
            downloadService.getTask().execute(getSharedPreferences("avatar"), APIManager.getResourceURL(getSharedPreferences("studentID"), getSharedPreferences("token"), getSharedPreferences("avatar")));
        }
        nameTV.setText(getSharedPreferences("name"));
        // The label joins grade, "级", major, class number and "班" with no separators.
        majorTV.setText(getSharedPreferences("grade") + "级" + getSharedPreferences("major") + getSharedPreferences("classNum") + "班");
        studentIDTV.setText("学号：" + getSharedPreferences("studentID"));

        avatarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, avatarIV);
                popup.getMenuInflater().inflate(R.menu.avatar_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The album and camera branches share these crop settings: a 1:1 aspect
                        // and a 200×200 output.
                        CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(200).setOutputY(200).setWithOwnCrop(false).create();
                        switch (item.getItemId()) {
                            case R.id.fromAlbum:
                                UTakePhoto.with((Activity) mContext).openAlbum().setCrop(cropOptions).build(new ITakePhotoResult() {
                                    @Override
                                    public void takeSuccess(List<Uri> result) {
                                        // Only the first returned URI is used, and uploadAvatar
                                        // reads it from the field rather than from a parameter.
                                        avatarUri = result.get(0);
                                        uploadAvatar();
                                    }

                                    @Override
                                    public void takeFailure(TakeException ex) {
                                        // A failure only shows the library's message. A cancel
                                        // does nothing, so the current avatar and its preference
                                        // stay as they were.
                                        Toast.makeText(mContext, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void takeCancel() {

                                    }
                                });
                                break;
                            case R.id.fromCamera:
                                // Mirrors the album branch, with the image taken by the camera
                                // instead.
                                UTakePhoto.with((Activity) mContext).openCamera().setCrop(cropOptions).build(new ITakePhotoResult() {
                                    @Override
                                    public void takeSuccess(List<Uri> result) {
                                        avatarUri = result.get(0);
                                        uploadAvatar();
                                    }

                                    @Override
                                    public void takeFailure(TakeException ex) {
                                        Toast.makeText(mContext, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void takeCancel() {

                                    }
                                });
                                break;
                        }
                        // Returns true for every item, including ids that match neither case.
                        return true;
                    }
                });
                popup.show();
            }
        });

        logoutBtn = root.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read for the logout request before delSharedPreferences removes it.
                // Navigation does not wait for the server's answer.
                operation = 1;
                APIManager.apiLogout(getSharedPreferences("studentID"), getSharedPreferences("token"), MineActivity.this);
                delSharedPreferences("token");
                // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task, so
                // the back button cannot return to this screen.
                Intent intent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // This menu and the three after it each open their own screen with no extras attached.
        FrameLayout bluetoothMACMenu = root.findViewById(R.id.bluetoothMACMenu);
        bluetoothMACMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BluetoothAddressActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout modifyPasswordMenu = root.findViewById(R.id.modifyPasswordMenu);
        modifyPasswordMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout feedbackMenu = root.findViewById(R.id.feedbackMenu);
        feedbackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout aboutMenu = root.findViewById(R.id.aboutMenu);
        aboutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Resolves avatarUri to a filesystem path. If no file exists there, the method returns without
     * showing the overlay, changing operation or sending anything.
     */
    private void uploadAvatar() {
        File file = new File(GetPhotoFromPhotoAlbum.getRealPathFromUri(mContext, avatarUri));
        if(file.exists()) {
            operation = 0;
            loading.setVisibility(View.VISIBLE);
            APIManager.apiUploadAvatar(getSharedPreferences("studentID"), getSharedPreferences("token"), file, this);
        }
    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        // The overlay is hidden for every response, including the one for logout.
        loading.setVisibility(View.GONE);
        if(operation == 0) {
            try {
                // An upload response must hold exactly one object. Its "avatar" field is stored so
                // that the next initView downloads the new picture. Any other length, or a missing
                // key, ends in the toast and leaves the stored value unchanged.
                if (jsonArray.length() == 1) { // operation 0
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    putSharedPreferences("avatar", jsonObject.getString("avatar"));
                    // Shows the local picked image instead of downloading it again. When
                    // Util.isAndroidQ() holds, the URI is set directly; otherwise the file at the
                    // resolved path is decoded to a bitmap.
                    if (Util.isAndroidQ())
                        avatarIV.setImageURI(avatarUri);
                    else
                        avatarIV.setImageBitmap(BitmapFactory.decodeFile(GetPhotoFromPhotoAlbum.getRealPathFromUri(mContext, avatarUri)));
                } else {
                    showToast("数据处理出现异常！");
                }
            } catch (JSONException e) {
                showToast("数据处理出现异常！");
            }
        }
    }

    @Override
    public void failureResponse() {
        // A failed request only hides the overlay, so the avatar and the stored preferences stay
        // unchanged.
        loading.setVisibility(View.GONE);
    }
}
