/*
 * Shows a web page under the back bar; a subclass supplies only the address through getLoadUrl(),
 * which onCreate loads once after setting up the WebView with JavaScript on. The bar title comes
 * from the intent's "title" extra, and the page's own title replaces it only when that extra is
 * empty or absent.
 */
package plb.pailebao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import plb.pailebao.R;

/**
 * 说明：标题栏下加载 getLoadUrl() 的网页；标题取 intent 的 "title"，没有时取网页标题
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        final String title = getIntent().getStringExtra("title");
        initActionBackBarAndTitle(title);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    initActionBackBarAndTitle(pageTitle);
                }
            }
        });
        webView.loadUrl(getLoadUrl());
    }

    protected abstract String getLoadUrl();
}
