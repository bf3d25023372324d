/*
 * Fragment counterpart of BaseActivity, with the same toast, preferences and response handling. It
 * reaches the context through getContext(), so each method needs the fragment to be attached.
 * Successful responses with code 2 remove the stored token and open LoginActivity in a cleared
 * task; other codes pass the "data" array to zeroResponse. Failures show the error and then call
 * failureResponse.
 */
package cn.soltetro.smartclassroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.soltetro.smartclassroom.api.DisposeDataListener;
import cn.soltetro.smartclassroom.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements DisposeDataListener{

    /**
     * This static toast belongs to BaseFragment alone and is separate from the one BaseActivity
     * keeps.
     */
    private static Toast toast;
    private SharedPreferences sharedPreferences;
    // 使用Toast弹出提示（文本）
    public void showToast(String msg){
        // The static toast is reused, so a new message replaces the shown text. It is built with
        // the application context so it holds no fragment's activity.
        if (toast==null){
            toast = Toast.makeText(getContext().getApplicationContext(),null,Toast.LENGTH_SHORT);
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
            toast = Toast.makeText(getContext().getApplicationContext(),null,Toast.LENGTH_SHORT);
            toast.setText(resId);
        }else{
            toast.setText(resId);
        }
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
    // 使用SharedPreferences保存键值对
    public void putSharedPreferences(String key, String value){
        // Opens the same "app" file that BaseActivity and SquareMessageAdapter use, so keys such
        // as "token" are shared across them.
        sharedPreferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
    // 获取SharedPreferences的Value
    public String getSharedPreferences(String key){
        sharedPreferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        // Gives null for a key that was never stored or has already been removed.
        return sharedPreferences.getString(key,null);
    }
    // 删除SharePreferences的键值对
    public void delSharedPreferences(String key){
        sharedPreferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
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
                // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back
                // from LoginActivity does not return here.
                Intent intent = new Intent(getContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("msg",jsonObject.getString("msg"));
                startActivity(intent);
            }else{
                // Any parse failure, a missing "data" array or an exception from an override is
                // caught below and shown as one generic toast.
                zeroResponse(jsonObject.getJSONArray("data"));
            }
        }catch (Exception e){
            showToast("数据处理出现异常！");
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        showToast(errorMessage);
        // Runs after the toast, so subclasses react once the message is visible.
        failureResponse();
    }
    // 预留请求失败时的代码
    public void failureResponse(){};
    // 预留处理响应code不为2时的代码
    public void zeroResponse(JSONArray dataArray) throws JSONException {};
}
