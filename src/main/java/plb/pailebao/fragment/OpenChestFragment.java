/*
 * Shows the user's gold-coin balance and three chest tiles, each opening BaoxiangFragment with
 * TONG, YIN or GOLD when the balance meets its cost, plus a button that opens AccountPayActivity.
 * The balance is painted from the cached UserModle bean when the view is created, then refreshed
 * from the server on every onResume, stored back in UserModle and repainted. Each tap reads the
 * balance from the cache, so it reflects the last completed refresh.
 */
package plb.pailebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.activity.AccountPayActivity;
import plb.pailebao.activity.FragmentHolderActivity;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.UserDataResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;

public class OpenChestFragment extends BaseFragment implements View.OnClickListener {


    private ImageView ivBack;
    private TextView tvText;
    private TextView tvCoin;
    private View vTong;
    private View vYin;
    private View vJin;
    private TextView tvBuy;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_open_chest;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        fillData();
    }

    protected void init() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        // The back button is hidden, so this screen offers no way to pop itself.
        ivBack.setVisibility(View.GONE);
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("开宝箱");
        vTong = findViewById(R.id.tong);
        vTong.setOnClickListener(this);
        vYin = findViewById(R.id.yin);
        vYin.setOnClickListener(this);
        vJin = findViewById(R.id.jin);
        vJin.setOnClickListener(this);
        tvCoin = (TextView) findViewById(R.id.tv_coin);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        tvBuy.setOnClickListener(this);

    }

    /**
     * Same request as MineFragment's: on code "200" the returned data replaces the cached user
     * bean and the balance is repainted; any other code shows the server's message in a toast.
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

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void fillData() {
        // The raw coin string passes through CommonUtils.getGold before the label and unit are
        // added.
        String user_golds = CommonUtils.getGold(getUserInfoBean().getUser_golds());
        tvCoin.setText("金币余额:" + user_golds + "枚");

    }

    @Override
    public void onClick(View v) {
        // Parsed from the cached coin string on every tap, the buy button included, and compared
        // with each chest's cost: 10 for tong, 50 for yin, 600 for jin.
        int coin = Integer.valueOf(UserModle.getInstance().getUserInfo().getUser_golds());
        switch (v.getId()) {
            case R.id.tv_buy:
                startActivity(new Intent(_mActivity, AccountPayActivity.class));
                break;
            case R.id.tong:
                // With 49 coins the tong chest opens, while yin and jin only show the
                // not-enough-coins toast.
                if (coin < 10) {
                    CommonUtils.showToast("金币不足", mContext);
                } else {
                    BaoxiangFragment baoxiangFragment = BaoxiangFragment.newInstance(BaoxiangFragment.TONG);
                    FragmentHolderActivity.startFragmentInActivity(_mActivity, baoxiangFragment);
                }
                break;
            case R.id.yin:
                if (coin < 50) {
                    CommonUtils.showToast("金币不足", mContext);
                } else {
                    BaoxiangFragment baoxiangFragment = BaoxiangFragment.newInstance(BaoxiangFragment.YIN);
                    FragmentHolderActivity.startFragmentInActivity(_mActivity, baoxiangFragment);
                }

                break;
            case R.id.jin:
                // The check is "less than", so exactly 600 coins is enough to open the jin chest.
                if (coin < 600) {
                    CommonUtils.showToast("金币不足", mContext);
                } else {
                    BaoxiangFragment baoxiangFragment = BaoxiangFragment.newInstance(BaoxiangFragment.GOLD);
                    FragmentHolderActivity.startFragmentInActivity(_mActivity, baoxiangFragment);
                }

                break;
        }

    }
}
