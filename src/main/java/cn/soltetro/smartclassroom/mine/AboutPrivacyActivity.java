/*
 * Displays the privacy policy page in an embedded WebView under a back button.
 */
package cn.soltetro.smartclassroom.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soltetro.smartclassroom.BaseActivity;
import cn.soltetro.smartclassroom.R;

/**
 * 关于里面的隐私条款
 */
public class AboutPrivacyActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_privacy);
        initView();
    }

    private void initView() {
        addBackButton();
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled so that scripted content on the loaded page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.classroom-app.example/privacy.html");
    }

}
