/*
 * Shows the forgotten-password screen. onCreate inflates the layout and then calls initView, which
 * looks up the back, get-code and reset buttons and the phone, code and two new-password fields by
 * ID. initView must run after setContentView, because findViewById only finds views in the layout
 * that has already been inflated. The back button calls finish(), which closes this screen and
 * returns to the one that started it.
 */
package cn.soltetro.smartclassroom.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;

public class ForgetPasswordActivity extends BaseActivity {

    private Button backBtn;
    private Button getCodeBtn;
    private Button resetBtn;
    private EditText phoneET;
    private EditText codeET;
    private EditText newPasswordET;
    private EditText newPassword2ET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    private void initView() {
        backBtn = findViewById(R.id.backBtn);
        getCodeBtn = findViewById(R.id.getCodeBtn);
        resetBtn = findViewById(R.id.resetBtn);

        phoneET = findViewById(R.id.phoneET);
        codeET = findViewById(R.id.codeET);
        newPasswordET = findViewById(R.id.newPasswordET);
        newPassword2ET = findViewById(R.id.newPassword2ET);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
