package plb.pailebao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

/**
 * 说明：非 .mp4 的视频地址用网页播放，并领取观看奖励
 */
public class WebVideoActivity extends BaseActivity {
    private WebView webView;
    private int rewardGlod = 0;
    CommonDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_video);
        webView = (WebView) findViewById(R.id.webview);
        String videoUrl = getIntent().getStringExtra("VideoText");
        String videoHistory = getIntent().getStringExtra("VideoHistory");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(videoUrl);
        videoCallback(videoHistory);
    }

    //后台记录观看视频并发奖励
    private void videoCallback(String VideoHistory) {
        OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/video/getGolds")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("videohistory", VideoHistory)
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        VideoPlayActivity.GetGoldBean bean = new Gson().fromJson(response, VideoPlayActivity.GetGoldBean.class);
                        rewardGlod = bean.golds;
                        if (rewardGlod > 0) {
                            showTipsDialog();
                        }
                    }
                });
    }

    private void showTipsDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int resid = 0;
                switch (rewardGlod) {
                    case 1:
                        resid = R.drawable.rewardglod1;
                        break;
                    case 5:
                        resid = R.drawable.rewardglod5;
                        break;
                    case 10:
                        resid = R.drawable.rewardglod10;
                        break;
                    default:
                        return;
                }
                if (dialog == null) {
                    dialog = new CommonDialog(WebVideoActivity.this,
                            LayoutInflater.from(WebVideoActivity.this).inflate(R.layout.dialog_userdefined_common_style, null),
                            ScreenUtils.getSreenWidth(WebVideoActivity.this) - ScreenUtils.dip2px(WebVideoActivity.this, 40), -2, Gravity.CENTER, R.style.dialog);
                }
                dialog.setCancelable(false);
                ImageView ivResult = (ImageView) dialog.findViewById(R.id.iv_result);
                ivResult.setImageResource(resid);
                ImageView close = (ImageView) dialog.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                });
                dialog.show();
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                }, 1500);
            }
        });
    }
}
