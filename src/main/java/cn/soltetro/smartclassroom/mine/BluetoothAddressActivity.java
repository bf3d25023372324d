/*
 * Lets the user enter a Bluetooth MAC address as six two-character fields. The fields are
 * prefilled from the stored "bluetoothMAC" value when it splits into exactly six colon-separated
 * parts. Submit joins the fields with colons, upper-cases the result into address, shows the
 * loading overlay and sends it with the stored student ID and token to APIManager. Only
 * zeroResponse writes address back to shared preferences, so a failed request leaves the
 * previously saved value unchanged; the clear button just empties the inputs.
 */
package cn.soltetro.smartclassroom.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import java.util.StringTokenizer;

import org.json.JSONArray;

public class BluetoothAddressActivity extends BaseActivity {

    private EditText address1ET, address2ET, address3ET, address4ET, address5ET, address6ET;
    private Button cleanBtn, submitBtn;
    private FrameLayout loading;

    /**
     * Last address built by the submit handler; zeroResponse saves this value, so it must be set
     * before the request is sent.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_address);
        initView();

        //根据用户已提交的蓝牙地址，填入各输入框
        String bluetoothMAC = getSharedPreferences("bluetoothMAC");
        if(bluetoothMAC != null && !bluetoothMAC.equals("")) {
            // A value such as "AA:BB:CC:DD:EE:FF" yields six tokens, one per field in order. Any
            // other token count fills nothing and shows an error toast instead.
            StringTokenizer st = new StringTokenizer(bluetoothMAC, ":");
            if(st.countTokens() == 6) {
                // count selects the target field; it runs from 0 to 5 because the token count was
                // checked to be six above.
                int count = 0;
                while(st.hasMoreTokens()) {
                    switch (count) {
                        case 0:
                            address1ET.setText(st.nextToken());
                            break;
                        case 1:
                            address2ET.setText(st.nextToken());
                            break;
                        case 2:
                            address3ET.setText(st.nextToken());
                            break;
                        case 3:
                            address4ET.setText(st.nextToken());
                            break;
                        case 4:
                            address5ET.setText(st.nextToken());
                            break;
                        case 5:
                            address6ET.setText(st.nextToken());
                            break;
                    }
                    count ++;
                }
            } else {
                showToast("原有提交的地址有误，请重新提交！");
            }
        }
    }

    private void initView() {
        addBackButton();
        address1ET = (EditText) findViewById(R.id.address1ET);
        address2ET = (EditText) findViewById(R.id.address2ET);
        address3ET = (EditText) findViewById(R.id.address3ET);
        address4ET = (EditText) findViewById(R.id.address4ET);
        address5ET = (EditText) findViewById(R.id.address5ET);
        address6ET = (EditText) findViewById(R.id.address6ET);
        cleanBtn = (Button) findViewById(R.id.cleanBtn);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        loading = (FrameLayout) findViewById(R.id.loading);

        // Clearing only empties the inputs; the saved preference and the address field are left as
        // they are.
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                address1ET.setText("");
                address2ET.setText("");
                address3ET.setText("");
                address4ET.setText("");
                address5ET.setText("");
                address6ET.setText("");
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String a1 = address1ET.getText().toString();
                String a2 = address2ET.getText().toString();
                String a3 = address3ET.getText().toString();
                String a4 = address4ET.getText().toString();
                String a5 = address5ET.getText().toString();
                String a6 = address6ET.getText().toString();
                // Only lengths are checked: six fields of two characters each give a 17-character
                // address such as "AA:BB:CC:DD:EE:FF". A single one-character field rejects the
                // whole submit.
                if (a1.length() == 2 && a2.length() == 2 && a3.length() == 2 && a4.length() == 2
                    && a5.length() == 2 && a6.length() == 2) {
                    address = a1 + ":" + a2 + ":" + a3 + ":" + a4 + ":" + a5 + ":" + a6;
                    // Lower-case input such as "0a" is sent and saved as "0A", which keeps the
                    // stored value in the same form that onCreate splits back into the fields.
                    address = address.toUpperCase();
                    Log.e("输入的蓝牙地址：", address);
                    loading.setVisibility(View.VISIBLE);
                    APIManager.apiModifyBluetooth(getSharedPreferences("studentID"),
                            getSharedPreferences("token"), address, BluetoothAddressActivity.this);
                } else {
                    showToast("蓝牙地址没有输入完整！");
                }
            }
        });
    }

    @Override
    public void zeroResponse(JSONArray jsa) {
        loading.setVisibility(View.GONE);
        showToast("提交成功！");
        //将用户输入的蓝牙地址放到Shared
        putSharedPreferences("bluetoothMAC", address);
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }
}
