/*
 * Shows one full-screen picture passed in by the caller, with a banner of random picture ads, and
 * reports the view to the server so a gold reward can be shown. onCreate reads the intent extras,
 * starts the ad request, loads the picture with Glide, then calls videoCallback. The two network
 * replies arrive independently and in either order. A positive reward goes through the static
 * showTipsDialog, and the dialog it returns is kept in the dialog field so later rewards reuse the
 * same instance.
 */
package plb.pailebao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.HomeAdResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.Banner;
import plb.pailebao.view.CommonDialog;

public class PicPlayActivity extends BaseActivity {
    private Banner banner;
    private ImageView pic;
    private String videoUrl;
    private String ids;
    private String videoHistory;
    private String videType = "me_noadv_money_5_notan";
    private ArrayList<String> imgs;
    private HomeAdResp homeAdResp;
    /**
     * Gold amount from the last getGolds reply; showTipsDialog only displays an image for 1, 5 or
     * 10.
     */
    private int rewardGlod = 0;
    /**
     * Reward dialog, created on first use by the static showTipsDialog and reused afterwards.
     */
    CommonDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picplay);
        banner = (Banner) findViewById(R.id.banner);
        pic = (ImageView) findViewById(R.id.pic);
        videType = getIntent().getStringExtra("VideoType");
        videoUrl = getIntent().getStringExtra("VideoText");
        ids = getIntent().getStringExtra("VideoId");
        videoHistory = getIntent().getStringExtra("VideoHistory");

        // Asks for up to five random picture ads for the logged-in user, sending the user's id and
        // token; on a network error the callback does nothing, so the banner is left as the layout
        // defines it.
        OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/advertise/rand")
                .addParams("advertise_type", "pic")
                .addParams("pageSize", "5")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // The parsed reply is kept in homeAdResp because the banner click listener
                        // indexes into its data list later.
                        homeAdResp = new Gson().fromJson(response, HomeAdResp.class);
                        imgs = new ArrayList<>();
                        for (HomeAdResp.DataBean dataBean : homeAdResp.getData()) {
                            imgs.add(dataBean.getAdvertise_url());
                        }
                        // With no ads the banner is hidden rather than left as an empty slider.
                        if (imgs.size() == 0) {
                            banner.setVisibility(View.GONE);
                        } else {
                            banner.setImages(imgs);
                            banner.setBannerStyle(1);
                            banner.setIndicatorGravity(6);
                            banner.setDelayTime(3000);
                            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                                @Override
                                public void OnBannerClick(View view, int position) {
                                    // The reported position is lowered by one before indexing
                                    // homeAdResp, so position 1 opens the first ad's click URL.
                                    HomeAdResp.DataBean dataBean = homeAdResp.getData().get(position - 1);
                                    String url = dataBean.getAdvertise_clickurl();
                                    if (!TextUtils.isEmpty(url)) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        if(!url.startsWith("http://") && !url.startsWith("https://")){
                                            url = "http://"+url;
                                        }
                                        Uri content_url = Uri.parse(url);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                });

        // Only URLs ending in .gif are decoded as animated GIFs, with the source bytes cached on
        // disk; everything else, including a null URL, takes the plain load.
        if (videoUrl != null && videoUrl.endsWith(".gif")) {
            Glide.with(mContext).load(videoUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(pic);
        } else {
            Glide.with(mContext).load(videoUrl).crossFade().into(pic);
        }
        // The view is reported as soon as the page opens, not after any viewing time.
        videoCallback(videoHistory);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the picture closes the page.
                finish();
            }
        });
    }
    //后台记录观看视频并发奖励
    private void videoCallback(String videoHistory) {
        // Posts the VideoHistory extra with the user's id and token. The reply is parsed with
        // VideoPlayActivity's GetGoldBean, and a golds value above zero triggers the reward
        // dialog.
        OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/video/getGolds")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("videohistory",videoHistory)
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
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
        // Stores the returned dialog so the next reward reuses it instead of building a new one.
        dialog = showTipsDialog(this, dialog, rewardGlod);
    }

    /**
     * 显示奖励金币的提示框，1.5秒后自动关闭；返回该提示框，下次再用
     */
    static CommonDialog showTipsDialog(final Activity activity, CommonDialog dialog, int rewardGlod) {
        // Only 1, 5 and 10 have matching images. Any other amount, for example 3, returns the
        // given dialog untouched and shows nothing.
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
                return dialog;
        }
        if (dialog == null) {
            // Built only when none is passed in: 40 dp narrower than the screen, centered, and as
            // tall as its content.
            dialog = new CommonDialog(activity,
                    LayoutInflater.from(activity).inflate(R.layout.dialog_userdefined_common_style, null),
                    ScreenUtils.getSreenWidth(activity) - ScreenUtils.dip2px(activity, 40), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, R.style.dialog);
        }
        // A final copy is needed so the close listener and the delayed runnable can capture it.
        final CommonDialog tipsDialog = dialog;
        // Back and outside taps don't close it; only the close icon or the timer does.
        tipsDialog.setCancelable(false);
        ImageView ivResult = (ImageView) tipsDialog.findViewById(R.id.iv_result);
        ivResult.setImageResource(resid);
        ImageView close = (ImageView) tipsDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps the close icon and the timer from both dismissing the
                // dialog.
                if (tipsDialog.isShowing())
                    tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
        // The timer is posted on the activity's decor view, so the dismissal runs on the UI
        // thread.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipsDialog.isShowing())
                    tipsDialog.dismiss();
            }
        }, 1500);
        return tipsDialog;
    }

}
