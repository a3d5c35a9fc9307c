/*
 * Shows the user's account balance, a paged list of recharge records and buttons that open
 * recharge screens. getData posts the user id, token and the inherited page and pageSize to the
 * server, then either replaces or extends the adapter's rows. Scrolling to the bottom of the
 * OverScrollView asks for the next page until an empty page sets isBottom. When a started screen
 * returns result code 0x1111, paging restarts from page 1 and the balance is reloaded through
 * UserModle.
 */
package plb.pailebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.adapter.PayRecordListAdapter;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.PayRecordResp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.view.AutoLoadRecyclerView;
import plb.pailebao.view.overscrollview.OverScrollView;

/**
 * 说明： 充值账户
 */
public class AccountPayActivity extends BaseActivity implements View.OnClickListener, OverScrollView.OnScrollBottomListener {

    private TextView tvPay1;
    private TextView tvPay5;
    private TextView tvPay10;
    private TextView btnRecharge;
    private TextView tvT;
    private ImageView ivI;
    private TextView tvAccountPayNum;
    private AutoLoadRecyclerView recyRecord;
    private OverScrollView ss;

    /**
     * 列表 adapter
     */
    private PayRecordListAdapter mAdapter;

    /**
     * Set once a later page comes back empty; while true, reaching the bottom no longer sends
     * requests. Only a 0x1111 result clears it.
     */
    private boolean isBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay);
        initActionBackBarAndTitle("充值账户");

        ivI = (ImageView) findViewById(R.id.iv_i);
        tvT = (TextView) findViewById(R.id.tv_t);
        btnRecharge = (TextView) findViewById(R.id.btn_recharge);
        tvPay1 = (TextView) findViewById(R.id.tv_pay1);
        tvPay5 = (TextView) findViewById(R.id.tv_pay5);
        tvPay10 = (TextView) findViewById(R.id.tv_pay10);
        tvAccountPayNum = (TextView) findViewById(R.id.tv_account_pay_num);

        recyRecord = (AutoLoadRecyclerView) findViewById(R.id.recy_record);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyRecord.setLayoutManager(layoutManager);

        // The adapter starts with no rows; the first response fills it through setNewData.
        mAdapter = new PayRecordListAdapter(R.layout.item_invite_list, null);
        recyRecord.setAdapter(mAdapter);
        ss = (OverScrollView) findViewById(R.id.ss);

        // Listeners are attached before the first request, so a bottom-scroll during loading
        // already goes through scrollBottom.
        initListener();
        getData();

        // Uses the balance cached in UserModle at start; it is only refreshed after a 0x1111
        // result.
        tvAccountPayNum.setText(CommonUtils.getGold(UserModle.getInstance().getUserInfo().getUser_money()) + "元");

    }



    private void initListener() {

        // Opens the recharge screen with no preset amount, so its amount field starts empty.
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //充值
                startActivityForResult(new Intent(AccountPayActivity.this, AccountRechargeActivity.class), 0x1110);

            }
        });

        // The three preset buttons share this activity's onClick, which picks the amount from the
        // view id.
        tvPay1.setOnClickListener(this);
        tvPay5.setOnClickListener(this);
        tvPay10.setOnClickListener(this);


        ss.setScrollBottomListener(this);
    }

    /**
     * 请求列表数据  充值记录
     */
    private void getData() {
        // Requests page "page" of size "pageSize". For example, with the defaults of 1 and 20, a
        // first response of 20 records replaces the list and page becomes 2. A later bottom-scroll
        // asks for page 2, and if that returns nothing, isBottom is set and page stays at 2.
        OkHttpUtils.post()
                .url("http://203.0.113.10/plp/yk/plp/pay/qindex")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(page))
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        PayRecordResp payRecordResp = new Gson().fromJson(response, PayRecordResp.class);
                        if (payRecordResp.getList() != null) {
                            // Page 1 replaces whatever the adapter held, which matters after a
                            // refresh; later pages are appended.
                            if (page == 1) {
                                mAdapter.setNewData(payRecordResp.getList());
                            } else {
                                mAdapter.addData(payRecordResp.getList());
                            }
                        }
                        // An empty first page is not treated as the end. page still moves on to 2,
                        // so the next bottom-scroll asks again.
                        if ((payRecordResp.getList() == null || payRecordResp.getList().size() == 0) && page != 1) {
                            toast("没有更多数据了...");
                            isBottom = true;
                        } else {
                            recyRecord.loadFinish(null);
                            page++;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // Ends the list's loading state on failure so that it can load again; page
                        // is left unchanged, so a retry asks for the same page.
                        recyRecord.loadFinish(null);
                    }
                });
    }


    @Override
    public void onClick(View view) {

        // The amount travels as the string extra "money". Only the three preset views are
        // registered here, so one of the cases always matches.
        Intent intent = new Intent(this, AccountGuanYQActivity.class);
        switch (view.getId()) {

            case R.id.tv_pay1:
                intent.putExtra("money", "1");
                break;
            case R.id.tv_pay5:
                intent.putExtra("money", "5");
                break;
            case R.id.tv_pay10:
                intent.putExtra("money", "10");
                break;
        }
        startActivityForResult(intent, 0x1110);
    }

    /**
     * 滚动到底部监听
     */
    @Override
    public void scrollBottom() {
        // Guards against requesting pages past the last one.
        if (!isBottom) {
            getData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0x1111 triggers a reload; AccountRechargeActivity sets it after a
        // successful payment. The request code is not checked.
        if (resultCode == 0x1111) {
            Logger.e("onActivityResult ---> resultCode:" + resultCode);
            // Paging must be reset before getData so the response replaces the list instead of
            // appending to it.
            page = 1;
            isBottom = false;
            getData();
            // The balance text is rewritten from UserModle only after the refresh calls back, not
            // from the value passed in.
            UserModle.getInstance().refreshUserBeanInfo(this, new UserModle.UserBeanCallBack() {
                @Override
                public void onCall(UserInfoBean userInfoBean) {
                    tvAccountPayNum.setText(CommonUtils.getGold(UserModle.getInstance()
                            .getUserInfo().getUser_money()) + "元");
                }
            });
        }
    }
}
