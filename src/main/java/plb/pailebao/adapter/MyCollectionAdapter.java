/*
 * Binds the user's collected videos and handles each row's actions: play, picture view, external
 * link, removing from the collection and sharing. Play and picture taps first POST to qview with
 * the signed-in user's ids and token, then start a player activity for result with request code
 * 200. Paid videos not yet bought pass through a confirm dialog unless NOTIPBUY was saved as true.
 * A successful share posts to a reward endpoint and toasts its message. setAcitivity must be
 * called with the hosting activity before any row is tapped.
 */
package plb.pailebao.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.R;
import plb.pailebao.activity.BaseActivity;
import plb.pailebao.activity.PicPlayActivity;
import plb.pailebao.activity.VideoPlayActivity;
import plb.pailebao.activity.WebVideoActivity;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.global.SPUtils;
import plb.pailebao.model.BaseResp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.model.VideoInfoResp;
import plb.pailebao.model.VideoListResp;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.util.UmengShareHelper;
import plb.pailebao.view.CommonDialog;

public class MyCollectionAdapter extends BaseQuickAdapter<VideoListResp.ListBean> implements View.OnClickListener {

    /**
     * Hosting activity, used to start screens, show progress bars and show toasts. It stays null
     * until setAcitivity is called.
     */
    private BaseActivity activity;
    /**
     * Type markers matched with contains against the row's video type; a match on 自有无广告视频 turns
     * the share button into a toast.
     */
    private static final String 自有无广告视频 = "me_noadv_money_5_notan";
    private static final String 自有有广告视频 = "me_adv_money_10_tan";
    private static final String 自有纯广告视频 = "me_alladv_nomoney_10_notan";
    private static final String 外链跳转视频 = "foreign_url_nomoney_1_tan";

    public MyCollectionAdapter(int layoutResId, List<VideoListResp.ListBean> data) {
        super(layoutResId, data);
    }

    public void setAcitivity(BaseActivity acitivity) {
        this.activity = acitivity;
    }

    /**
     * Created on the first showBuy and reused afterwards. Each call rebinds its buttons to the
     * current item, so the dialog always acts on the row last tapped.
     */
    CommonDialog showBuydialog;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final VideoListResp.ListBean listBean) {

        // The play icon and duration are hidden for any type containing pic. The collect box is
        // always shown checked, tapping it calls disCollect, and the row item is stored as the
        // box's tag.
        baseViewHolder.
                setText(R.id.tv_desc, listBean.getVideo_text()).
                setText(R.id.tv_time, listBean.video_timer).
                setVisible(R.id.iv_play, !listBean.getVideo_type().contains("pic")).
                setOnClickListener(R.id.iv_play, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatch on getItemType: 1 is a video, 3 a picture, 4 an external link;
                        // any other value does nothing.
                        switch (listBean.getItemType()) {
                            case 1: //视频
                                // A video plays directly when getIsyue is above zero or its type
                                // contains nomoney. Otherwise the buy dialog is shown, unless
                                // NOTIPBUY was saved as true.
                                if (listBean.getIsyue() > 0 || listBean.getVideo_type().contains("nomoney")) {//已经购买或者免费
                                    jump2play(listBean);
                                } else {
                                    if (SPUtils.getBoolean("NOTIPBUY")) {
                                        jump2play(listBean);
                                    } else
                                        showBuy(listBean);
                                }
                                break;
                            case 3: //图片
                                jump2pic(listBean);
                                break;
                            case 4: //外链
                                String url = listBean.getVideo_url();
                                if (!TextUtils.isEmpty(url)) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                        url = "http://" + url;
                                    }
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    activity.startActivity(intent);
                                }
                                break;
                        }
                    }
                }).setVisible(R.id.tv_time, !listBean.getVideo_type().contains("pic")).
                setChecked(R.id.cb_collect, true).
                setOnClickListener(R.id.cb_collect, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disCollect(listBean);
                    }
                }).setOnClickListener(R.id.tv_share, this).setTag(R.id.cb_collect, listBean);
        // Types containing the 自有无广告视频 marker cannot be shared, and a tap shows a toast instead. A
        // null or empty type takes the sharing branch.
        if (!TextUtils.isEmpty(listBean.getVideo_type()) && listBean.getVideo_type().contains(自有无广告视频)) {
            baseViewHolder.setOnClickListener(R.id.tv_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {             //分享
                    Toast.makeText(activity, "原创视频不能分享哦", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            baseViewHolder.setOnClickListener(R.id.tv_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {    //分享
                    final String url = listBean.getVideo_url();

                    // Shares the video url with a fixed title and description. Only onResult
                    // triggers the reward request; errors and cancels are just logged.
                    UmengShareHelper.getInstance().share(activity, "开心TV，你的笑点你来选择。小伙伴们快来加入吧!", "美女撩骚、街头整蛊、动物搞笑、笑傲舞林、鲜肉放电等等栏目，总有一款适合您！",
                            listBean.getVideo_url(), new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    Logger.e("分享成功");
                                    shareSuccessPrize(listBean);
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    Logger.e("分享失败");
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {
                                    Logger.e("分享取消");

                                }
                            });
                }
            });
        }


        // Nothing is loaded when the shortcut is null. A shortcut ending in .gif is loaded as an
        // animated GIF with its source data cached on disk; any other shortcut is loaded as a
        // plain image.
        if (listBean.getVideo_shortcut() != null) {
            if (listBean.getVideo_shortcut().endsWith(".gif")) {
                Glide.with(mContext).load(listBean.getVideo_shortcut()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into((ImageView) baseViewHolder.getView(R.id.iv_video));
            } else {
                Glide.with(mContext).load(listBean.getVideo_shortcut()).into((ImageView) baseViewHolder.getView(R.id.iv_video));
            }
        }
    }


    /**
     * Empty. In convert it is replaced on tv_share before any tap can reach it.
     */
    @Override
    public void onClick(View v) {
    }


    /**
     * Shows the purchase confirmation. yes plays the video. notip also saves NOTIPBUY as true, so
     * later unpaid videos skip this dialog. no only dismisses. The play path continues through
     * jump2play's qview request.
     */
    private void showBuy(final VideoListResp.ListBean bean) {
        if (showBuydialog == null) {
            // The dialog is centered, its width is the screen width minus 80dp, its height wraps
            // content, and it uses the dialog style.
            showBuydialog = new CommonDialog(activity, LayoutInflater.from(activity).inflate(R.layout.dialog_buy_video, null), ScreenUtils.getSreenWidth(activity) - ScreenUtils.dip2px(activity, 80), LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, R.style.dialog);
        }
        TextView no = (TextView) showBuydialog.findViewById(R.id.no);
        TextView tipText = (TextView) showBuydialog.findViewById(R.id.tip_text);
        tipText.setText("确认购买视频吗");
        TextView yes = (TextView) showBuydialog.findViewById(R.id.yes);
        TextView notip = (TextView) showBuydialog.findViewById(R.id.notip);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump2play(bean);
                showBuydialog.dismiss();
            }
        });
        notip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.putBoolean("NOTIPBUY",true);
                jump2play(bean);
                showBuydialog.dismiss();
            }
        });


        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBuydialog.dismiss();
            }
        });

        showBuydialog.show();


    }

    /**
     * Posts a dislike for this video with the user's ids and token. On code 200 the item is
     * removed from the adapter data and the whole list is redrawn. The server message is toasted
     * whatever the code.
     */
    private void disCollect(final VideoListResp.ListBean bean) {
        UserInfoBean userBean = UserModle.getInstance().getUserInfo();
        OkHttpUtils.post()
                .url("http://203.0.113.10/plp/yk/plp/videolike/dislike")
                .addParams("user", userBean.getIds())
                .addParams("token", userBean.getUser_token())
                .addParams("video", bean.getIds())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        BaseResp baseResp = new Gson().fromJson(response, BaseResp.class);
                        if (baseResp.getCode().equals("200")) {
                            getData().remove(bean);
                            notifyDataSetChanged();
                        }
                        CommonUtils.showToast(baseResp.getMessage(), mContext);
                    }
                });
    }


    /**
     * Shows a progress bar, then asks qview for the video details. On code 200 the returned url
     * picks the player: one ending in .mp4 opens VideoPlayActivity, anything else opens
     * WebVideoActivity. Both get the url, id, type and watch history under the same extra keys,
     * and any other code toasts the server message.
     */
    private void jump2play(final VideoListResp.ListBean bean) {
        //首先调接口
            activity.startProgressBar("正在获取视频信息....");
            OkHttpUtils.post()
                    .url("http://203.0.113.10/plp/yk/plp/video/qview/")
                    .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                    .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                    .addParams("video", bean.getIds())
                    .build()
                    .execute(new DialogCallBack(mContext) {
                        @Override
                        public void onResponse(String response) {
                            Logger.e("response:"+response);
                            // Closing the bar before parsing means it goes away for every response
                            // that reaches onResponse.
                            activity.closePrograssBar();
                            VideoInfoResp videoInfoResp = new Gson().fromJson(response, VideoInfoResp.class);
                            VideoInfoResp.DataBean data = videoInfoResp.getData();
                            if (videoInfoResp.getCode().equals("200")) {
                                if (data.getVideo().getVideo_url().endsWith(".mp4")) {
                                    Intent intent = new Intent(mContext, VideoPlayActivity.class);
                                    intent.putExtra("VideoText", data.getVideo().getVideo_url());
                                    intent.putExtra("VideoId", data.getVideo().getIds());
                                    // VideoType comes from the row item, not from the response.
                                    intent.putExtra("VideoType", bean.getVideo_type());
                                    intent.putExtra("VideoHistory", data.getVideohistory());
                                    activity.startActivityForResult(intent, 200);

                                } else {
                                    Intent intent = new Intent(mContext, WebVideoActivity.class);
                                    intent.putExtra("VideoText", data.getVideo().getVideo_url());
                                    intent.putExtra("VideoId", data.getVideo().getIds());
                                    intent.putExtra("VideoType", bean.getVideo_type());
                                    intent.putExtra("VideoHistory", data.getVideohistory());
                                    activity.startActivityForResult(intent, 200);
                                }

                            } else {
                                activity.closePrograssBar();
                                Toast.makeText(mContext, videoInfoResp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
    }

    /**
     * Makes the same qview request as jump2play, but on code 200 it always opens PicPlayActivity
     * with request code 200.
     */
    private void jump2pic(final VideoListResp.ListBean bean) {
        //首先调接口
            activity.startProgressBar("正在获取图片信息....");
            OkHttpUtils.post()
                    .url("http://203.0.113.10/plp/yk/plp/video/qview/")
                    .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                    .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                    .addParams("video", bean.getIds())
                    .build()
                    .execute(new DialogCallBack(mContext) {
                        @Override
                        public void onResponse(String response) {
                            Logger.e("response:"+response);
                            activity.closePrograssBar();
                            VideoInfoResp videoInfoResp = new Gson().fromJson(response, VideoInfoResp.class);
                            VideoInfoResp.DataBean data = videoInfoResp.getData();
                            if (videoInfoResp.getCode().equals("200")) {
                                Intent intent = new Intent(mContext, PicPlayActivity.class);
                                // The row's own shortcut decides which value is sent, but the
                                // value comes from the response. A row with a shortcut sends the
                                // response's shortcut; otherwise it sends the response's video
                                // url.
                                if (!TextUtils.isEmpty(bean.getVideo_shortcut())){
                                    intent.putExtra("VideoText", data.getVideo().getVideo_shortcut());
                                }else{
                                    intent.putExtra("VideoText", data.getVideo().getVideo_url());
                                }
                                intent.putExtra("VideoId", data.getVideo().getIds());
                                intent.putExtra("VideoType", bean.getVideo_type());
                                intent.putExtra("VideoHistory", data.getVideohistory());
                                activity.startActivityForResult(intent, 200);
                            } else {
                                activity.closePrograssBar();
                                Toast.makeText(mContext, videoInfoResp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
    }

    /**
     * Called only from a successful share. Posts the video id to the enjoy endpoint and toasts the
     * message field through the activity. A body that is not valid JSON is only printed.
     */
    private void shareSuccessPrize(final VideoListResp.ListBean bean) {
        OkHttpUtils.post()
                .url("http://203.0.113.10/plp/yk/plp/moviesee/enjoy")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("video", bean.getIds())
                .build()
                .execute(new DialogCallBack(mContext) {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Logger.e("response:"+response);
                            JSONObject jsonObject = new JSONObject(response);
                            final String message = jsonObject.optString("message");
                            activity.toast(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
