/*
 * Shows a web page inside the app. The URL arrives as the Intent data set by startWebViewActivity,
 * the WebView is configured first and only then loaded, and a download dialog is posted shortly
 * after creation. An empty or missing URL leaves the WebView blank, but the dialog is still shown.
 */
package com.belritec.wangxiao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.belritec.wangxiao.dialog.DownloadAppDialog;

public class WebViewActivity extends AppCompatActivity {
    private ImageButton ibBack;
    private WebView wbView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ibBack = findViewById(R.id.ic_chapter_title_back);
        wbView = findViewById(R.id.wv_zhanwei);

        initListener();
        // Settings and clients are applied before initData loads the URL, so the first load
        // already uses them.
        initWebview();
        initData();
        // Posted to the button's queue with a 100 ms delay, so the dialog opens after onCreate has
        // returned rather than inside it.
        ibBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        }, 100);

    }

    private void initListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 展示下载弹窗
     */
    private void showDialog() {
        DownloadAppDialog.showDialog(this);
    }

    private void initData() {
        Intent intent = getIntent();
        url = intent.getDataString();
        loadUrl(url);
    }

    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        wbView.loadUrl(url);
    }

    private void initWebview() {
        WebSettings webSettings = wbView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Replaces the whole user agent with the package name string.
        webSettings.setUserAgentString("com.belritec.wangxiao");
        // With a WebViewClient set, links the page follows load in this WebView instead of leaving
        // the app.
        wbView.setWebViewClient(new WebViewClient());
        wbView.setWebChromeClient(new WebChromeClient());
        // Removes these three named JavaScript interfaces, if present, so page scripts cannot call
        // them by these names.
        wbView.removeJavascriptInterface("searchBoxJavaBridge_");
        wbView.removeJavascriptInterface("accessibility");
        wbView.removeJavascriptInterface("accessibilityTraversal");
    }


    /**
     * 启动
     * @param context
     */
    public static void startWebViewActivity(Context context,String url) {
        Intent intent = new Intent();
        // The URL travels as Intent data and is read back with getDataString in initData.
        intent.setData(Uri.parse(url));
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }
}
