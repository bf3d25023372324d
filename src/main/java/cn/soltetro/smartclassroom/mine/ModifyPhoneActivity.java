/*
 * Binds the fields and buttons of the phone-change screen under a back button. The submit button
 * is the only one given an action, and that action swaps the phone field's hint for the new-phone
 * hint string.
 */
package cn.soltetro.smartclassroom.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;

public class ModifyPhoneActivity extends BaseActivity {

    private EditText oldPhoneET , codeET;
    private Button getCodeBtn, submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initView();
    }

    private void initView() {
        addBackButton();
        oldPhoneET = (EditText) findViewById(R.id.oldPhoneET);
        codeET = (EditText) findViewById(R.id.codeET);
        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        // getCodeBtn and codeET are bound above, but no listener or read is attached to them here.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the hint changes; any text already typed into the field stays as it is.
                oldPhoneET.setHint(getResources().getString(R.string.new_phone_hint));
            }
        });

    }
}
