/*
 * Changes the account password. The click handler validates three inputs locally, and only then
 * shows the loading overlay and sends the old and new password with the stored student ID and
 * token to APIManager. zeroResponse hides the overlay, confirms the change and clears all three
 * fields. failureResponse hides the overlay and leaves the input in place.
 */
package cn.soltetro.smartclassroom.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import org.json.JSONArray;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText oldPasswordET, newPassword1ET, newPassword2ET;
    private Button submitBtn;
    private FrameLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    private void initView() {
        addBackButton();
        oldPasswordET = (EditText) findViewById(R.id.oldPasswordET);
        newPassword1ET = (EditText) findViewById(R.id.newPassword1ET);
        newPassword2ET = (EditText) findViewById(R.id.newPassword2ET);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        loading = (FrameLayout) findViewById(R.id.loading);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = oldPasswordET.getText().toString();
                String newPassword1 = newPassword1ET.getText().toString();
                String newPassword2 = newPassword2ET.getText().toString();
                // The checks run in order and stop at the first failure: any empty field, then a
                // new password shorter than 8 characters, then a mismatch between the two new
                // entries.
                if(oldPassword.length() == 0 || newPassword1.length() == 0
                        || newPassword2.length() == 0) {
                    showToast("请输入完整信息！");
                } else {
                    // Only the first new entry is length-checked; because the second must equal
                    // it, both have the same length when the request is sent. A 7-character
                    // password is rejected here even when both entries match.
                    if(newPassword1.length() < 8) {
                        showToast("新密码最少8位！");
                    } else {
                        if(!newPassword1.equals(newPassword2)) {
                            showToast("两次密码不一致！");
                        } else {
                            loading.setVisibility(View.VISIBLE);
                            // Only newPassword1 is sent; the confirmation entry serves just the
                            // equality check above.
                            APIManager.apiModifyPassword(getSharedPreferences("studentID"),
                                    getSharedPreferences("token"), oldPassword, newPassword1,
                                    ModifyPasswordActivity.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void zeroResponse(JSONArray jsa) {
        loading.setVisibility(View.GONE);
        showToast("修改成功！");
        oldPasswordET.setText("");
        newPassword1ET.setText("");
        newPassword2ET.setText("");
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }
}
