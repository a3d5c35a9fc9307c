/*
 * Shows the user's personal page: avatar, name, masked phone number and four balance counters, and
 * routes taps to account, card, collection, invite, contact, settings and help screens. fillData
 * paints the screen from the cached user bean in UserModle; refreshUserInfo requests the server's
 * copy, stores it back in UserModle and calls fillData again. The refresh runs from init and again
 * on every onResume, while onHiddenChanged only repaints from the cache when the fragment is shown
 * again. The contact entry opens a reusable dialog whose two buttons each close it and open a
 * follow-up dialog.
 */
package plb.pailebao.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.activity.AccountManagerActivity;
import plb.pailebao.activity.AccountPayActivity;
import plb.pailebao.activity.FragmentHolderActivity;
import plb.pailebao.activity.MyCollectionActivity;
import plb.pailebao.activity.SettingsActivity;
import plb.pailebao.activity.h5.AccountCoinActivity;
import plb.pailebao.activity.h5.AccountJuanActivity;
import plb.pailebao.activity.h5.AccountPicActivity;
import plb.pailebao.activity.h5.MyCardActivity;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.global.SPUtils;
import plb.pailebao.model.UserDataResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CircleImageView;
import plb.pailebao.view.CommonDialog;

import zxing.encoding.EncodingUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView civPhoto;
    private TextView tvName;
    private TextView tvPhone;
    private LinearLayout llAccountPay;
    private TextView tvAccountPayNum;
    private LinearLayout llAccountJuan;
    private TextView tvAccountJuanNum;
    private LinearLayout llAccountCoin;
    private TextView tvAccountCoinNum;
    private LinearLayout llAccountPic;
    private TextView tvAccountPicNum;
    private TextView tvCard;
    private TextView tvCollect;
    private TextView tvInvite;
    private TextView tvContact;
    private TextView tvSettings;
    private TextView tvHelp;
    /**
     * Created on the first call to showKefuDialog and kept afterwards, so its layout is inflated
     * and its button listeners are attached only once.
     */
    private  CommonDialog kefuDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();

        GridView gridView = new GridView(_mActivity);
        gridView.setVerticalScrollBarEnabled(false);
    }

    protected void init() {
        civPhoto = (CircleImageView) findViewById(R.id.civ_photo);
        // Tapping the avatar opens account management; the other clickable rows go through this
        // fragment's onClick.
        civPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(_mActivity, AccountManagerActivity.class));
            }
        });
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        llAccountPay = (LinearLayout) findViewById(R.id.ll_account_pay);
        llAccountPay.setOnClickListener(this);
        tvAccountPayNum = (TextView) findViewById(R.id.tv_account_pay_num);
        llAccountJuan = (LinearLayout) findViewById(R.id.ll_account_juan);
        llAccountJuan.setOnClickListener(this);
        tvAccountJuanNum = (TextView) findViewById(R.id.tv_account_juan_num);
        llAccountCoin = (LinearLayout) findViewById(R.id.ll_account_coin);
        llAccountCoin.setOnClickListener(this);
        tvAccountCoinNum = (TextView) findViewById(R.id.tv_account_coin_num);
        llAccountPic = (LinearLayout) findViewById(R.id.ll_account_pic);
        llAccountPic.setOnClickListener(this);
        tvAccountPicNum = (TextView) findViewById(R.id.tv_account_pic_num);
        tvCard = (TextView) findViewById(R.id.tv_card);
        tvCard.setOnClickListener(this);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        tvCollect.setOnClickListener(this);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(this);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvContact.setOnClickListener(this);
        tvSettings = (TextView) findViewById(R.id.tv_settings);
        tvSettings.setOnClickListener(this);
        tvHelp = (TextView) findViewById(R.id.tv_help);
        tvHelp.setOnClickListener(this);
        // Painting the cached values first lets the screen show something at once; the network
        // result repaints it when it arrives.
        fillData();
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onResume follows onViewCreated, the first display sends this request as well as
        // the one from init; later calls pick up balance changes made on the screens opened from
        // here.
        refreshUserInfo();
    }

    /**
     * Success is signalled by the string code "200"; the returned data then replaces the whole
     * cached user bean before repainting, and any other code only shows the server's message in a
     * toast.
     */
    private void refreshUserInfo() {
        OkHttpUtils.post().url("http://203.0.113.10/plp/yk/plp/user/qview")
                .addParams("user", getUserInfoBean().getIds())
                .addParams("token", getUserInfoBean().getUser_token())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        UserDataResp userDataResp = new Gson().fromJson(response, UserDataResp.class);
                        if (userDataResp.getCode().equals("200")) {
                            UserModle.getInstance().setUserBean(userDataResp.getData());
                            fillData();
                        } else {
                            Toast.makeText(mContext, userDataResp.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void fillData() {
        // The avatar is loaded from the user_pic address with a cross-fade into the circular image
        // view.
        Glide.with(mContext)
                .load(getUserInfoBean().getUser_pic())
                .crossFade()
                .into(civPhoto);
        // An empty name leaves the view's current text as it is rather than clearing it.
        if (!TextUtils.isEmpty(getUserInfoBean().getUser_name())) {
            tvName.setText(getUserInfoBean().getUser_name());
        }
        // Each counter is formatted by CommonUtils.getGold and then given its unit suffix.
        tvAccountPayNum.setText(CommonUtils.getGold(getUserInfoBean().getUser_money())+"元");
        tvAccountJuanNum.setText(CommonUtils.getGold(getUserInfoBean().getAllcount()) + "张");
        tvAccountCoinNum.setText(CommonUtils.getGold(getUserInfoBean().getUser_golds())+"个");
        tvAccountPicNum.setText(CommonUtils.getGold(getUserInfoBean().getSuipian())+"枚");
        String userPhone = getUserInfoBean().getUser_phone();
        if (!TextUtils.isEmpty(userPhone)) {
            // Masks the middle four digits of any run of eleven digits: "13812345678" becomes
            // "138****5678"; a number with fewer than eleven digits matches nothing and is shown
            // in full.
            tvPhone.setText(userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
    }

    @Override
    public void onClick(View v) {
        // The pay, juan and coin rows pass the current cached value as the "pay", "juan" or "coin"
        // extra, the other rows open their screens with no extras, and invite and help are
        // fragments hosted by FragmentHolderActivity.
        switch (v.getId()) {
            case R.id.ll_account_pay:
                Intent payIntent = new Intent(mContext, AccountPayActivity.class);
                payIntent.putExtra("pay", getUserInfoBean().getUser_money());
                startActivity(payIntent);
                break;
            case R.id.ll_account_juan:
                Intent juanIntent = new Intent(mContext, AccountJuanActivity.class);
                juanIntent.putExtra("juan", getUserInfoBean().getAllcount());
                startActivity(juanIntent);
                break;
            case R.id.ll_account_coin:
                Intent coinIntent = new Intent(mContext, AccountCoinActivity.class);
                coinIntent.putExtra("coin", getUserInfoBean().getUser_golds());
                startActivity(coinIntent);
                break;
            case R.id.ll_account_pic:
                Intent picIntent = new Intent(mContext, AccountPicActivity.class);
                startActivity(picIntent);
                break;
            case R.id.tv_card:
                startActivity(new Intent(mContext, MyCardActivity.class));
                break;
            case R.id.tv_collect:
                startActivity(new Intent(mContext, MyCollectionActivity.class));
                break;
            case R.id.tv_invite:
                FragmentHolderActivity.startFragmentInActivity(_mActivity, new InviteFragment());
                break;
            case R.id.tv_contact:
                showKefuDialog();
                break;
            case R.id.tv_settings:
                startActivity(new Intent(mContext, SettingsActivity.class));
                break;
            case R.id.tv_help:
                // Help shows a page bundled in the app's assets rather than one fetched from the
                // network.
                FragmentHolderActivity.startFragmentInActivity(_mActivity, HelpFragment.newInstance("file:///android_asset/help.html", "开心TV帮助"));
                break;

        }
    }

    /**
     * Asks for confirmation before leaving the app; the QQ number is read from SPUtils under the
     * key "qq" only when the user confirms.
     */
    private void showQQKefu() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(_mActivity)
                .title("提示")
                .content("是否转跳QQ？")
                .positiveText("是")
                .negativeText("否")
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        jump2qq(SPUtils.getString("qq"));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
        materialDialog.show();
    }

    /**
     * Builds a new QR code and ImageView on every call and shows them as the dialog's custom view;
     * the payload is the fixed prefix plus the user's invite code, the same form InviteFragment
     * encodes.
     */
    private void showWechatKefu() {
        ImageView imageView = new ImageView(_mActivity);
        String param = "http://203.0.113.10/plp/yk/plp/" + "prefix_url/invite.jsp?invite_code=" + UserModle.getInstance().getUserInfo().getInvite_code();
        // Here the size is set directly as 100dp converted to pixels, so it scales with screen
        // density and needs no wait for layout as InviteFragment does.
        Bitmap qrCodeImg = EncodingUtils.createQRCode(param, ScreenUtils.dip2px(_mActivity, 100), ScreenUtils.dip2px(_mActivity, 100), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        imageView.setImageBitmap(qrCodeImg);
        MaterialDialog materialDialog = new MaterialDialog.Builder(_mActivity)
                .title("扫描二维码，添加公众号")
                .positiveText("确定")
                .customView(imageView)
                .callback(new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
        materialDialog.show();
    }

    /**
     * Showing a fragment again through show/hide does not call onResume, so this repaints from the
     * cache without a new request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            fillData();
        }
    }

    /**
     * 跳转到qq
     * @param qq_num 指定Q
     */
    private void jump2qq(String qq_num) {
        // Opens a chat through the mqqwpa URI with the number appended; a null number is appended
        // as the text "null" by string concatenation.
        try {
            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=";
            String url = qqUrl+qq_num;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // When no installed app handles the URI, startActivity throws and the user gets a
            // toast instead of a crash.
            e.printStackTrace();
            //未安装手Q或安装的版本不支持
            toast("未安装手Q或安装的版本不支持");
        }
    }

    private void showKefuDialog() {
        if (kefuDialog == null){
            // The dialog is as wide as the screen minus 60dp, about 30dp margin on each side, as
            // tall as its content, and centred.
            kefuDialog = new CommonDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_kefu_dialog, null), ScreenUtils.getSreenWidth(_mActivity)-ScreenUtils.dip2px(_mActivity,60), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            kefuDialog.findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button checks isShowing before dismissing, and the QQ and wechat
                    // buttons close this dialog before opening theirs, so only one dialog is on
                    // screen at a time.
                    if (kefuDialog != null && kefuDialog.isShowing()) {
                        kefuDialog.dismiss();
                    }
                }
            });
            kefuDialog.findViewById(R.id.tv_btn_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kefuDialog != null && kefuDialog.isShowing()) {
                        kefuDialog.dismiss();
                    }
                    showQQKefu();
                }
            });
            kefuDialog.findViewById(R.id.tv_btn_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kefuDialog != null && kefuDialog.isShowing()) {
                        kefuDialog.dismiss();
                    }
                    showWechatKefu();
                }
            });
        }
        // Runs on every call, reusing the instance built on the first one.
        kefuDialog.show();

    }
}
