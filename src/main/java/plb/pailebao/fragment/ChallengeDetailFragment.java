/*
 * Shows one challenge that is passed in as a serialized list item. It fills the title, name,
 * reward, progress, description and picture from that item. A detail request then refines the
 * picture, while a separate request loads a random picture ad. The upload button asks the server
 * whether this user may upload for the challenge and, by the returned code, opens the video upload
 * screen, opens the fragment upload screen, or shows the server's message. Every request sends the
 * logged-in user's ids and token, so user info must be present before this fragment is shown.
 */
package plb.pailebao.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.R;
import plb.pailebao.fragment.challenge.ChallengeUploadFragment;
import plb.pailebao.fragment.challenge.ChallengeUploadVideoFragment;
import plb.pailebao.model.ChallengeDetail;
import plb.pailebao.model.ChallengeListResp;
import plb.pailebao.model.HomeAdResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;

public class ChallengeDetailFragment extends BaseFragment {

    private TextView tvText;
    private ImageView ivBack;
    private static final String BEAN = "BEAN";
    private static final String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
    private ImageView ivAd;
    private TextView tvName;
    private TextView tvReward;
    private TextView tvNeed;
    private TextView tvDes;
    private ImageView ivPic;
    ChallengeListResp.ListBean bean;

    /**
     * The item goes into the arguments bundle so it survives the fragment being recreated;
     * onViewCreated reads it back under the same key.
     */
    public static ChallengeDetailFragment newInstance(ChallengeListResp.ListBean bean) {

        Bundle args = new Bundle();
        args.putSerializable(BEAN, bean);
        ChallengeDetailFragment fragment = new ChallengeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bean = (ChallengeListResp.ListBean) getArguments().getSerializable(BEAN);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        // Pops to the previous fragment when one exists in this activity; otherwise this is the
        // first screen, and the activity is closed.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPreFragment() != null) {
                    pop();
                } else {
                    getActivity().finish();
                }
            }
        });

        // Asks for two random picture ads but only shows the first one. Errors are ignored, so on
        // failure the ad view keeps whatever its layout shows.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/advertise/rand")
                .addParams("advertise_type", "pic")
                .addParams("pageSize", "2")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the user has left this screen; without
                        // this check, Glide and startActivity would run on a detached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        HomeAdResp homeAdResp = new Gson().fromJson(response, HomeAdResp.class);
                        if (homeAdResp != null && homeAdResp.getData() != null && homeAdResp.getData().size() > 0) {
                            final HomeAdResp.DataBean dataBean = homeAdResp.getData().get(0);
                            Glide.with(mContext).load(dataBean.getAdvertise_url()).into(ivAd);
                            ivAd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = dataBean.getAdvertise_clickurl();//你要打开的网址
                                    if (!TextUtils.isEmpty(url)) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                            url = "http://" + url;
                                        }
                                        Uri content_url = Uri.parse(url);
                                        intent.setData(content_url);
                                        startActivity(intent);

                                    }
                                }
                            });
                        }
                    }
                })
        ;

        tvText = (TextView) findViewById(R.id.tv_text);
        // Default title, replaced by the challenge name when the item has one.
        tvText.setText("个人冰桶挑战");
        if (!TextUtils.isEmpty(bean.getChallenge_name())) {
            tvText.setText(bean.getChallenge_name());
        }

        ivAd = (ImageView) findViewById(R.id.iv_ad);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText("任务名称:  " + bean.getChallenge_name());
        tvReward = (TextView) findViewById(R.id.tv_reward);
        tvReward.setText("挑战任务报酬:  " + bean.getChallenge_money() + "元");
        tvNeed = (TextView) findViewById(R.id.tv_need);
        // Shows fragments collected against the number required, e.g. "3/5" when cou is 3 and
        // challenge_num is 5.
        tvNeed.setText("任务拼图数量:  " + bean.getCou() + "/" + bean.getChallenge_num());
        tvDes = (TextView) findViewById(R.id.tv_des);
        if (!TextUtils.isEmpty(bean.getChallenge_content())) {
            // The content can carry HTML markup, which is stripped so only the text is shown.
            tvDes.setText("挑战兑换条件:  " + CommonUtils.stripHtml(bean.getChallenge_content()));
        }
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        // The list item's picture is chosen in this order: cards, then challenge_pic, then
        // cards_url. With none of them, the picture view is hidden. getData may replace this
        // choice when the detail response arrives.
        if (!TextUtils.isEmpty(bean.getCards())) {
            Glide.with(mContext).load(bean.getCards()).into(ivPic);
        } else if (!TextUtils.isEmpty(bean.getChallenge_pic())) {
            Glide.with(mContext).load(bean.getChallenge_pic()).into(ivPic);
        } else if (!TextUtils.isEmpty(bean.getCards_url())) {
            Glide.with(mContext).load(bean.getCards_url()).into(ivPic);
        } else {
            ivPic.setVisibility(View.GONE);
        }
        getData(bean.getIds());

        TextView bt_upload = (TextView) findViewById(R.id.bt_upload);
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PostFormBuilder postFormBuilder = OkHttpUtils
                        .post()
                        .url("http://203.0.113.10/plp/yk/plp/userchallenge/checkAccessUpload")
                        .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                        .addParams("token", UserModle.getInstance().getUserInfo().getUser_token());

                // The challenges parameter is only sent when the item has ids.
                if (!TextUtils.isEmpty(bean.getIds())) {
                    postFormBuilder.addParams("challenges", bean.getIds());
                }

                postFormBuilder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                toast("网络错误:" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.optString("code");
                                    String message = jsonObject.optString("message");
                                    String data = jsonObject.optString("data");
                                    // Code 200 allows a video upload, and the response's data
                                    // string is handed to the video upload screen. Code 300 means
                                    // a fragment upload, allowed only when cou is at least
                                    // challenge_num. For example, cou 5 with challenge_num 4 opens
                                    // the upload screen, while cou 3 shows the incomplete-set
                                    // toast. Any other code shows the server's message.
                                    if ("200".equals(code)) {
                                        //上传视频
                                           start(ChallengeUploadVideoFragment.newInstance(bean,data));
                                    } else if ("300".equals(code)) {
                                        //上传碎片
                                        if (Integer.parseInt(bean.getCou()) >= Integer.parseInt(bean.getChallenge_num())) {
                                            //碎片数量 大于等于通关数量  可以上传碎片
                                            start(ChallengeUploadFragment.newInstance(bean));
                                        } else {
                                            toast("碎片不齐");
                                        }
                                    } else {
                                        toast(message);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toast("网络异常，请重试");
                                } catch (NumberFormatException e) {
                                    toast("碎片不齐");
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_challenge_detail;
    }

    /**
     * Fetches the full challenge record and uses only its pictures: cards first, then
     * challenge_pic. When both are empty, the picture view is hidden, even if a cards_url picture
     * was shown earlier. Errors are ignored, which leaves the picture chosen from the list item.
     */
    private void getData(String ids) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/challenges/qview")
                .addParams("challenges",ids)
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        if (!isAdded()) {
                            return;
                        }
                        ChallengeDetail challengeDetail = new Gson().fromJson(response, ChallengeDetail.class);
                        // Any code ending in 200 counts as success here.
                        if (challengeDetail.code.endsWith("200")) {
                            ChallengeDetail.DataBean dataBean = challengeDetail.data;
                            if (!TextUtils.isEmpty(dataBean.cards)) {
                                Glide.with(mContext).load(dataBean.cards).into(ivPic);
                            } else if (!TextUtils.isEmpty(dataBean.challenge_pic)) {
                                Glide.with(mContext).load(dataBean.challenge_pic).into(ivPic);
                            } else {
                                ivPic.setVisibility(View.GONE);
                            }
                        }
                    }
                })
        ;
    }

}
