/*
 * Plays the video whose address arrives in the "VideoText" extra and at once posts the
 * "VideoHistory" extra, with the user's id and token, to claim a watching reward. When the reply
 * carries a positive golds count, a tips dialog shows that count. play() is the one step a
 * subclass replaces, so the reward request is sent whichever way the video is shown.
 */
package plb.pailebao.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;
import plb.pailebao.view.CommonDialog;

/**
 * 说明：播放 .mp4 视频，并领取观看奖励
 */
public class VideoPlayActivity extends BaseActivity {
    /**
     * Gold count from the last reward reply; stays 0 until the server answers.
     */
    private int rewardGlod = 0;
    CommonDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // play() runs first because it sets the content view; the reward request is sent right
        // away, not when playback ends.
        play(getIntent().getStringExtra("VideoText"));
        videoCallback(getIntent().getStringExtra("VideoHistory"));
    }

    /** Shows the video of the url. */
    protected void play(String videoUrl) {
        setContentView(R.layout.activity_video_play);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    //后台记录观看视频并发奖励
    private void videoCallback(String videoHistory) {
        OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/video/getGolds")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("videohistory", videoHistory)
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        GetGoldBean bean = new Gson().fromJson(response, GetGoldBean.class);
                        rewardGlod = bean.golds;
                        // A golds value of 0, or a reply without golds (parsed as 0), shows no
                        // dialog.
                        if (rewardGlod > 0) {
                            showTipsDialog();
                        }
                    }
                });
    }

    private void showTipsDialog() {
        dialog = PicPlayActivity.showTipsDialog(this, dialog, rewardGlod);
    }

    /**
     * Static so Gson can create it without an outer activity; only golds is read from the reply.
     */
    public static class GetGoldBean {
        public int golds;
    }
}
