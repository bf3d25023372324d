/*
 * Base for the app's activities: it gives them a shared centered toast, string storage in the
 * private "app" preferences file, and default handling of API results as a DisposeDataListener. A
 * successful response is parsed as JSON. Code 2 clears the stored token and restarts at
 * LoginActivity, while any other code hands the "data" array to zeroResponse, which subclasses
 * override. A failure shows the error text and then calls the failureResponse hook.
 */
package cn.soltetro.smartclassroom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.soltetro.smartclassroom.api.DisposeDataListener;
import cn.soltetro.smartclassroom.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements DisposeDataListener{
    /**
     * Static, so every BaseActivity shares one toast; a new message replaces the text shown
     * instead of queuing a second toast.
     */
    private static Toast toast;
    private SharedPreferences sharedPreferences;
    protected Button backBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    // 返回上一页
    protected void addBackButton(){
        // Needs setContentView to have already set a layout that contains backBtn; otherwise
        // findViewById returns null and the next line throws.
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    // 使用Toast弹出提示（文本）
    public void showToast(String msg){
        if (toast==null){
            // Built from the application context so the static field holds no activity; the text
            // is set right after.
            toast = Toast.makeText(getApplicationContext(),null,Toast.LENGTH_SHORT);
            toast.setText(msg);
        }else{
            toast.setText(msg);
        }
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
    // 使用Toast弹出提示（资源ID）
    public void showToast(int resId){
        if (toast==null){
            toast = Toast.makeText(getApplicationContext(),null,Toast.LENGTH_SHORT);
            toast.setText(resId);
        }else{
            toast.setText(resId);
        }
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
    // 使用SharedPreferences保存键值对
    public void putSharedPreferences(String key, String value){
        sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        // commit writes synchronously, so a following getSharedPreferences call on the same key
        // already sees the value.
        editor.commit();
    }
    // 获取SharedPreferences的Value
    public String getSharedPreferences(String key){
        sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        // Returns null when the key was never stored or has been removed.
        return sharedPreferences.getString(key,null);
    }
    // 删除SharePreferences的键值对
    public void delSharedPreferences(String key){
        sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    @Override
    public void onSuccess(Object responseObj) {
        int code;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseObj.toString());
            code = jsonObject.getInt("code");
            if (code == 2){
                delSharedPreferences("token");
                // For code 2 the whole task is cleared and LoginActivity starts fresh, receiving
                // the server's msg text as the "msg" extra.
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("msg",jsonObject.getString("msg"));
                startActivity(intent);
            }else{
                // Non-JSON text, a missing code or "data" field, or a JSONException thrown by an
                // override all end in the catch below with one generic toast.
                zeroResponse(jsonObject.getJSONArray("data"));
            }
        }catch (Exception e){
            showToast("数据处理出现异常！");
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        showToast(errorMessage);
        // The toast comes first, so the hook runs after the user already sees the message.
        failureResponse();
    }
    // 预留请求失败时的处理
    public void failureResponse(){};
    // 预留处理响应code不为2时的代码
    public void zeroResponse(JSONArray dataArray) throws JSONException {};
}
