/*
 * Shows the video address in a JavaScript-enabled WebView instead of a VideoView; the parent's
 * onCreate still sends the reward request after calling this play().
 */
package plb.pailebao.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import plb.pailebao.R;

/**
 * 说明：非 .mp4 的视频地址用网页播放，并领取观看奖励
 */
public class WebVideoActivity extends VideoPlayActivity {

    @Override
    protected void play(String videoUrl) {
        setContentView(R.layout.activity_web_video);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(videoUrl);
    }
}
