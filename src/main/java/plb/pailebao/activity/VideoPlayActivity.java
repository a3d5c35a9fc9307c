package plb.pailebao.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

/**
 * 说明：播放 .mp4 视频，并领取观看奖励
 */
public class VideoPlayActivity extends BaseActivity {
    private View videoView;
    private int rewardGlod = 0;
    CommonDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = play(getIntent().getStringExtra("VideoText"));
        videoCallback(getIntent().getStringExtra("VideoHistory"));
    }

    /** Shows the video of the url, returning the view that plays it. */
    protected View play(String videoUrl) {
        setContentView(R.layout.activity_video_play);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
        return videoView;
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
                        GetGoldBean bean = new Gson().fromJson(response, GetGoldBean.class);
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
                    dialog = new CommonDialog(VideoPlayActivity.this,
                            LayoutInflater.from(VideoPlayActivity.this).inflate(R.layout.dialog_userdefined_common_style, null),
                            ScreenUtils.getSreenWidth(VideoPlayActivity.this) - ScreenUtils.dip2px(VideoPlayActivity.this, 40), -2, Gravity.CENTER, R.style.dialog);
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
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                }, 1500);
            }
        });
    }

    public static class GetGoldBean {
        public int golds;
    }
}
