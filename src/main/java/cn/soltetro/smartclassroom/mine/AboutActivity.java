/*
 * Shows the about screen with two rows: one opens the privacy page, and the other shows a loading
 * overlay and sends the stored student ID and token to APIManager for a version check. The
 * activity passes itself along, and the reply is handled in zeroResponse. That method hides the
 * overlay, compares the server's dotted version part by part against the fixed local string and
 * toasts the result. failureResponse only hides the overlay.
 */
package cn.soltetro.smartclassroom.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关于 界面，包括“隐私政策”和“检查更新”
 */
public class AboutActivity extends BaseActivity {

    /**
     * Clickable rows and the loading overlay, all bound in initView; both response callbacks rely
     * on loading having been set there.
     */
    private FrameLayout privacyMenu, checkVersionMenu, loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        addBackButton();
        privacyMenu = (FrameLayout) findViewById(R.id.privacyMenu);
        checkVersionMenu = (FrameLayout) findViewById(R.id.checkVersionMenu);
        loading = (FrameLayout) findViewById(R.id.loading);

        privacyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, AboutPrivacyActivity.class);
                startActivity(intent);
            }
        });

        checkVersionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay stays visible until zeroResponse or failureResponse hides it.
                loading.setVisibility(View.VISIBLE);
                APIManager.apiCheckVersion(getSharedPreferences("studentID"),
                        getSharedPreferences("token"), AboutActivity.this);
            }
        });
    }

    /**
     * 服务器返回版本信息后，与本地版本比较
     */
    @Override
    public void zeroResponse(JSONArray jsa) {
        loading.setVisibility(View.GONE);
        // Any parsing problem, such as a missing "version" key or a non-numeric part, falls
        // through to the catch and shows the parse-error toast.
        try {
            //先从服务器解析数据
            if (jsa.length() == 1) {
                //hasUpdate 表示是否存在更新版本
                boolean hasUpdate = false;
                //JSONArray数组从零开始，从jsa.get(0)JSONObject读取信息
                String serverVersion = ((JSONObject)jsa.get(0)).getString("version");
                StringTokenizer serverST = new StringTokenizer(serverVersion, ".");
                StringTokenizer localST = new StringTokenizer("1.0.0", ".");
                // The loop walks the server's parts; if every compared part is equal, hasUpdate
                // stays false. So "1.0.0" against "1.0.0", or "1.0" against "1.0.0", reports the
                // app as up to date.
                while (serverST.hasMoreTokens()) {
                    int serverNum = Integer.parseInt(serverST.nextToken());
                    int localNum = Integer.parseInt(localST.nextToken());
                    // The first part that differs decides: server "0.9.8" is older than "1.0.0".
                    if (serverNum != localNum) {
                        hasUpdate = serverNum > localNum;
                        break;
                    }
                }
                if (hasUpdate) {
                    showToast("发现新版本：" + serverVersion + "，请及时上官网下载更新！");
                } else {
                    showToast("当前已是最新版！");
                }
            } else {
                // Exactly one element is expected; an empty or longer array is reported as a data
                // error.
                showToast("数据返回异常！");
            }
        } catch (Exception e) {
            showToast("数据解析异常！");
        }
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }
}
