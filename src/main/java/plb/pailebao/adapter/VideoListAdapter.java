/*
 * Drives a mixed feed of picture, video and ad rows: the constructor maps item types 3, 1 and 4 to
 * layouts, and convert binds each row by the holder's type. Video rows wire buttons to the payment
 * screen, sharing and inviting, and a reported share calls shareSuccessPrize to post a reward
 * request. Ad rows fetch a random picture ad once and store it in the bean, so later binds reuse
 * it. The adapter itself handles the collect checkbox through onClick, reading the bean from the
 * view's tag. The activity from setActivity is read for placeholders, screen size, sharing and
 * toasts.
 */
package plb.pailebao.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.R;
import plb.pailebao.activity.AccountPayActivity;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.BaseResp;
import plb.pailebao.model.HomeAdResp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.model.VideoListResp;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.util.UmengShareHelper;

public class VideoListAdapter extends BaseMultiItemQuickAdapter<VideoListResp.ListBean> implements View.OnClickListener {
    //视频类型：无广告
    private static final String 自有无广告视频 = "me_noadv_money_5_notan";
    //视频类型：有部分广告
    private static final String 自有有广告视频 = "me_adv_money_10_tan";
    //视频类型：广告视频
    private static final String 自有纯广告视频 = "me_alladv_nomoney_10_notan";
    //视频类型：图片
    private static final String 图片 = "pic_nomoney_1_notan";
    //视频类型：外链跳转视频
    private static final String 外链跳转视频 = "foreign_url_nomoney_1_tan";

    /**
     * The fixed link, title and text are used by both share buttons, whichever video row was
     * tapped.
     */
    public static final String URL = "http://203.0.113.10/plp/share.jsp";
    public static final String TITLE = "开心TV，你的笑点你来选择。小伙伴们快来加入吧!";
    public static final String CONTENT = "美女撩骚、街头整蛊、动物搞笑、笑傲舞林、鲜肉放电等等栏目，总有一款适合您！";
    /**
     * Set through setActivity and dereferenced while binding images and when shares and rewards
     * complete.
     */
    MainActivity activity;
    public VideoListAdapter(List<VideoListResp.ListBean> data) {
        super(data);

        // Keys are the item types the beans report, and convert's switch handles the same three
        // numbers.
        addItemType(3, R.layout.item_video_list_pic);//图库
        addItemType(1, R.layout.item_video_list);//视频
        addItemType(4, R.layout.item_video_list_ad);

    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final VideoListResp.ListBean listBean) {
        // The holder's view type is the bean's item type registered in the constructor, so the
        // switch picks the binding that matches the inflated layout.
        int type = baseViewHolder.getItemViewType();
        switch (type) {
            case 3:
                final String imgPath = listBean.getVideo_shortcut();
                // A null path skips the GIF branch and goes to the static loader.
                if (imgPath!=null && imgPath.endsWith(".gif")) {

                    baseViewHolder.setVisible(R.id.gif_play,true);
                    baseViewHolder.setVisible(R.id.longtip,false);

                    // Replaces the still frame with the animation and hides the button. The row is
                    // not rebound, so this lasts until the holder is bound again.
                    baseViewHolder.setOnClickListener(R.id.gif_play, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Glide.with(mContext).load(imgPath).asGif()
                                    .placeholder(activity.getResources().getDrawable(R.drawable.holder))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .crossFade().into((ImageView) baseViewHolder.getView(R.id.iv_pic));
                            baseViewHolder.setVisible(R.id.gif_play,false);
                        }
                    });


                    // At first only a still bitmap is shown, and the animated GIF loads when
                    // gif_play is tapped. Both requests use the SOURCE disk cache, which keeps the
                    // original download so the tap can reuse it.
                    Glide.with(mContext).load(imgPath).asBitmap()
                            .placeholder(activity.getResources().getDrawable(R.drawable.holder))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into((ImageView) baseViewHolder.getView(R.id.iv_pic));

                } else {
                    Glide.with(mContext).load(imgPath).asBitmap()
                            .placeholder(activity.getResources().getDrawable(R.drawable.holder))
                            .into(new BitmapImageViewTarget((ImageView) baseViewHolder.getView(R.id.iv_pic)) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                    int sourceHight = resource.getHeight();
                                    int sourceWidth = resource.getWidth();
                                    // Rows are capped at 400dp. The image is drawn at full screen
                                    // width, so big is the width scale and toHight is the height
                                    // it would be drawn at.
                                    int maxHight = ScreenUtils.dip2px(activity, 400);

                                    int screenWidth = ScreenUtils.getSreenWidth(activity);


                                    double big = screenWidth * 1.0 / sourceWidth;

                                    int toHight = (int) (sourceHight * big);

                                    double little = maxHight * 1.0 / toHight;

                                    // littleHight is the number of source pixel rows that fill
                                    // maxHight after scaling. Example: screen 1080px at density 3,
                                    // so maxHight is 1200, with a 540x2000 source. Then big is 2,
                                    // toHight is 4000, little is 0.3 and littleHight is 600, so
                                    // the top 540x600 is kept and drawn as 1080x1200.
                                    int littleHight = (int) (sourceHight * little);

                                    ImageView iv = (ImageView) baseViewHolder.getView(R.id.iv_pic);
                                    // Taller images are cropped to their top part and the
                                    // long-image tip is shown. Shorter ones are shown whole and
                                    // the tip is hidden, which also resets a tip left by a
                                    // recycled row.
                                    if (toHight > maxHight) {
                                        //长图
                                        baseViewHolder.setVisible(R.id.longtip, true);
                                        Bitmap tempbitmap = Bitmap.createBitmap(resource, 0, 0, sourceWidth, littleHight);
                                        iv.setImageBitmap(tempbitmap);
                                    } else {
                                        iv.setImageBitmap(resource);
                                        baseViewHolder.setVisible(R.id.longtip, false);
                                    }
                                }
                            });

                    // Static pictures never show the GIF play button.
                    baseViewHolder.setVisible(R.id.gif_play,false);
                }

                break;
            case 1://视频
                //文字
                if (listBean.getVideo_from().equals("推荐链接")) {
                    baseViewHolder.setVisible(R.id.action1, false);
                    baseViewHolder.setVisible(R.id.tv_wailian, true);
                } else if (listBean.getVideo_from().contains("原创视频")) {
                    baseViewHolder.setVisible(R.id.action1, true);
                    baseViewHolder.setVisible(R.id.tv_wailian, false);
                } else {
                    baseViewHolder.setVisible(R.id.action1, false);
                    baseViewHolder.setVisible(R.id.tv_wailian, false);
                }

                if (外链跳转视频.equals(listBean.getVideo_type())) {
                    baseViewHolder.setVisible(R.id.action1, false);
                    baseViewHolder.setVisible(R.id.tv_wailian, true);
                    baseViewHolder.setText(R.id.tv_wailian, "点击跳转即送1枚金币");
                } else if (自有有广告视频.equals(listBean.getVideo_type()) || 自有无广告视频.equals(listBean.getVideo_type())) {
                    baseViewHolder.setVisible(R.id.action1, true);
                    baseViewHolder.setVisible(R.id.tv_wailian, false);
                } else if (自有纯广告视频.equals(listBean.getVideo_type())) {
                    baseViewHolder.setVisible(R.id.action1, false);
                    baseViewHolder.setVisible(R.id.tv_wailian, true);
                    baseViewHolder.setText(R.id.tv_wailian, "点击观看即送10枚金币");
                }

                // Both buy buttons open AccountPayActivity.
                baseViewHolder.setOnClickListener(R.id.btn_buy1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //购买会员
                        mContext.startActivity(new Intent(mContext, AccountPayActivity.class));
                    }
                });
                baseViewHolder.setOnClickListener(R.id.btn_buy2, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //购买会员
                        mContext.startActivity(new Intent(mContext, AccountPayActivity.class));
                    }
                });
                baseViewHolder.setOnClickListener(R.id.btn_share1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = listBean.getVideo_url();

                        // Shares the fixed TITLE, CONTENT and URL. Only a reported success calls
                        // shareSuccessPrize with this row's bean, while errors and cancels are
                        // just logged.
                        UmengShareHelper.getInstance().share(activity, TITLE, CONTENT, URL, new UMShareListener() {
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
                // Behaves the same as btn_share1.
                baseViewHolder.setOnClickListener(R.id.btn_share2, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = listBean.getVideo_url();

                        UmengShareHelper.getInstance().share(activity, TITLE, CONTENT, URL, new UMShareListener() {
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
                baseViewHolder.setOnClickListener(R.id.btn_invite1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the invite page with its own title, and a success also requests
                        // the share reward for this row's video.
                        UmengShareHelper.getInstance().share(activity, "开心TV，你的笑点你来选择。你的好友邀请你赶快加入！", CONTENT, "http://203.0.113.10/plp/inviteFirend.jsp", new UMShareListener() {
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
                baseViewHolder.setOnClickListener(R.id.btn_invite2, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delegates the invite to the hosting activity and does nothing if
                        // setActivity was not called.
                        if (activity != null) {
                            activity.inviteOnClick();
                        }
                    }
                });

                baseViewHolder.setOnClickListener(R.id.btn_open, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The open state is stored in the bean as well as on the views, so the
                        // visibility set at the end of this branch restores it when the holder is
                        // bound again.
                        baseViewHolder.setVisible(R.id.ll_top, false);
                        baseViewHolder.setVisible(R.id.ll_bottom, true);
                        listBean.setOpen(true);
                    }
                });

                baseViewHolder.setOnClickListener(R.id.btn_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseViewHolder.setVisible(R.id.ll_top, true);
                        baseViewHolder.setVisible(R.id.ll_bottom, false);
                        listBean.setOpen(false);
                    }
                });

                // Applied on every bind because holders are recycled. Without it, a reused row
                // would keep the expanded or collapsed state of the previous item.
                baseViewHolder.setVisible(R.id.ll_top, !listBean.isOpen());
                baseViewHolder.setVisible(R.id.ll_bottom, listBean.isOpen());

                Glide.with(mContext).load(listBean.getVideo_shortcut())
                        .placeholder(activity.getResources().getDrawable(R.drawable.holder))
                        .into((ImageView) baseViewHolder.getView(R.id.iv_video));

                break;
            case 4://广告
                // A null shortcut means no ad has been stored for this bean yet. After a
                // successful fetch the bean holds the ad, so later binds take the else branch
                // without another request.
                if (listBean.getVideo_shortcut() == null) {
                    OkHttpUtils.post().url("http://203.0.113.10/plp/yk/plp/advertise/rand")
                            .addParams("advertise_type", "pic")
                            .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                            .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                            .build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            HomeAdResp homeAdResp = new Gson().fromJson(response, HomeAdResp.class);
                            // An empty or missing list leaves the bean untouched, so the next bind
                            // requests again.
                            if (homeAdResp.getData() == null || homeAdResp.getData().isEmpty()) {
                                return;
                            }
                            HomeAdResp.DataBean dataBean = homeAdResp.getData().get(0);

                            // Stores the ad picture as the shortcut and its click link as
                            // video_url before the holder check, so the bean keeps the ad even if
                            // its row has scrolled away.
                            listBean.setVideo_shortcut(dataBean.getAdvertise_url());
                            listBean.setVideo_url(dataBean.getAdvertise_clickurl());
                            // The response arrives later. If the holder is detached or now shows
                            // another bean, nothing is loaded into it, which keeps this ad out of
                            // a different row.
                            int position = baseViewHolder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION || getData().get(position) != listBean) {
                                return;
                            }
                            Glide.with(mContext).load(listBean.getVideo_shortcut())
                                    .crossFade()
                                    .into((ImageView) baseViewHolder.getView(R.id.iv_ad));
                        }

                        // Failures are ignored. The shortcut stays null, so the fetch is retried
                        // on the next bind.
                        @Override
                        public void onError(Call call, Exception e) {

                        }
                    });
                } else {
                    Glide.with(mContext).load(listBean.getVideo_shortcut())
                            .crossFade()
                            .into((ImageView) baseViewHolder.getView(R.id.iv_ad));

                }
                break;
        }

        // Picture and video rows share the read state, source, collect checkbox and description,
        // and ad layouts skip them.
        if (type != 4) {
            baseViewHolder.setText(R.id.tv_state, listBean.getIsyue() > 0 ? "已阅" : "未阅")
                    .setText(R.id.tv_from, listBean.getVideo_from())
                    .setChecked(R.id.cb_collect, listBean.getIslike() != null)
                    .setOnClickListener(R.id.cb_collect, this)
                    .setTag(R.id.cb_collect, listBean);

            // The description is hidden when empty and shown again for rows that have text, since
            // holders are reused.
            if (!TextUtils.isEmpty(listBean.getVideo_text())) {
                baseViewHolder.setVisible(R.id.tv_desc, true);
                baseViewHolder.setText(R.id.tv_desc, listBean.getVideo_text());
            } else {
                baseViewHolder.setVisible(R.id.tv_desc, false);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the collect checkbox registers this listener, so the view is always a CheckBox with
        // its bean as tag.
        CheckBox cb = (CheckBox) view;

        final VideoListResp.ListBean bean = (VideoListResp.ListBean) cb.getTag();
        // By the time the click fires the box has already toggled, so checked is the requested new
        // state: checked posts a like, unchecked a dislike.
        final boolean checked = cb.isChecked();

        String url = checked ?
                "http://203.0.113.10/plp/yk/plp/videolike/like" :
                "http://203.0.113.10/plp/yk/plp/videolike/dislike";

        UserInfoBean userBean = UserModle.getInstance().getUserInfo();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("user", userBean.getIds())
                .addParams("token", userBean.getUser_token())
                .addParams("video", bean.getIds())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        BaseResp baseResp = new Gson().fromJson(response, BaseResp.class);
                        CommonUtils.showToast(baseResp.getMessage(), mContext);
                        // Only code "200" updates the bean. On any other code the bean keeps its
                        // old value, so the next bind sets the box back from it. The server
                        // message is toasted either way.
                        if ("200".equals(baseResp.getCode())) {
                            bean.setIslike(checked ? "true" : null);
                        }
                    }
                });
    }

    /**
     * After a reported share, posts the user, token and video id to the reward endpoint, then
     * shows the response's message field through the activity.
     */
    private void shareSuccessPrize(final VideoListResp.ListBean listBean) {
        String url = "http://203.0.113.10/plp/yk/plp/moviesee/enjoy";
        OkHttpUtils.post().url(url)
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("video", listBean.getIds())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Logger.e("response:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // optString yields an empty string when the field is missing. A body
                            // that is not JSON only prints the exception and shows nothing.
                            String message = jsonObject.optString("message");
                            activity.toast(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
