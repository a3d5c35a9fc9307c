/*
 * Lets the user enter an amount, pick UnionPay, WeChat or Alipay, and pay in two steps. createBill
 * first posts the user, token, amount and payway code to the server. If the answer's code is
 * "200", toThirdPay hands the returned bill to the matching BCPay request, and its callback
 * reports the outcome. A successful payment sets result 0x1111 and finishes, which tells the
 * calling screen to reload. PAY_WAY carries the chosen method from the click handler to both
 * request steps, so it must be set before the next button can go on.
 */
package plb.pailebao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.CreateBillResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;

/**
 * 说明： 账户充值
 */
public class AccountRechargeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llUnionpay;
    private CheckBox cbUnionpay;
    private LinearLayout llWechat;
    private CheckBox cbWechat;
    private LinearLayout llAlipay;
    private CheckBox cbAlipay;
    private EditText etMonmey;
    private Button btnNext;
    /**
     * Method codes stored in PAY_WAY; the value 0 means no method has been picked yet.
     */
    private final int PAYWAY_UNIONPAY = 1;
    private final int PAYWAY_WECHAT = 2;
    private final int PAYWAY_ALIPAY = 3;
    private int PAY_WAY = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recharge);
        initActionBackBarAndTitle("账户充值");
        llUnionpay = (LinearLayout) findViewById(R.id.ll_unionpay);
        cbUnionpay = (CheckBox) findViewById(R.id.cb_unionpay);
        llWechat = (LinearLayout) findViewById(R.id.ll_wechat);
        cbWechat = (CheckBox) findViewById(R.id.cb_wechat);
        llAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        etMonmey = (EditText) findViewById(R.id.et_monmey);
        btnNext = (Button) findViewById(R.id.btn_next);

        setListener();


        //预填传入的金额
        String money = getIntent().getStringExtra("money");

        // An optional "money" extra pre-fills the amount. The cursor is placed after it so that
        // typing continues the number.
        if (!TextUtils.isEmpty(money)) {
            etMonmey.setText(money);
            etMonmey.setSelection(money.length());
        }
    }

    private void setListener() {
        llUnionpay.setOnClickListener(this);
        cbUnionpay.setOnClickListener(this);
        llWechat.setOnClickListener(this);
        cbWechat.setOnClickListener(this);
        llAlipay.setOnClickListener(this);
        cbAlipay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Tapping either the row or its checkbox selects a method. The three checkboxes are kept
        // mutually exclusive by hand, so a new method must update all three and PAY_WAY together.
        switch (v.getId()) {
            case R.id.ll_unionpay:
            case R.id.cb_unionpay:
                //选择银联支付
                PAY_WAY = PAYWAY_UNIONPAY;
                cbUnionpay.setChecked(true);
                cbWechat.setChecked(false);
                cbAlipay.setChecked(false);
                break;
            case R.id.ll_wechat:
            case R.id.cb_wechat:
                //选择微信支付
                PAY_WAY = PAYWAY_WECHAT;
                cbUnionpay.setChecked(false);
                cbWechat.setChecked(true);
                cbAlipay.setChecked(false);
                break;
            case R.id.ll_alipay:
            case R.id.cb_alipay:
                //选择支付宝支付
                PAY_WAY = PAYWAY_ALIPAY;
                cbUnionpay.setChecked(false);
                cbWechat.setChecked(false);
                cbAlipay.setChecked(true);
                break;
            case R.id.btn_next:
                //下一步  先创建订单，再支付
                btnNext();
                break;
        }
    }

    /**
     * 选择支付方式后
     */
    private void btnNext() {

        // Only emptiness is checked here; the trimmed text is sent as entered and any format check
        // is left to the server.
        String money = etMonmey.getText().toString().trim();

        if (TextUtils.isEmpty(money)) {
            toast("金额不能为空");
            return;
        }

        //选择支付方式
        if (PAY_WAY <= 0) {
            toast("请选择支付方式");
            return;
        }

        createBill();

    }

    /**
     * 创建App支付账单
     */
    public void createBill() {

        // The spinner stays up until the payment callback closes it. It is cancelable, so the user
        // can dismiss it meanwhile.
        startProgressBar("正在支付中...");

        // Every bill carries the user id and token from UserModle plus the fixed paytype value
        // "cz".
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/pay/createBill")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("paytype", "cz");
        String money = etMonmey.getText().toString().trim();
        if (!TextUtils.isEmpty(money)) {
            postFormBuilder.addParams("value", money);
        }
        // Maps PAY_WAY to the payway code the server expects; btnNext has already rejected 0, so
        // one branch always runs.
        if (PAY_WAY == PAYWAY_WECHAT)
            postFormBuilder.addParams("payway", "WX_APP");    //WX_APP是微信
        else if (PAY_WAY == PAYWAY_ALIPAY)
            postFormBuilder.addParams("payway", "ALI_APP");   //ALI_APP是支付宝
        else if (PAY_WAY == PAYWAY_UNIONPAY) {
            postFormBuilder.addParams("payway", "UN_APP");    //UN_APP是银联
        }

        postFormBuilder.build().execute(new DialogCallBack(mContext) {
            @Override
            public void onResponse(String response) {
                Logger.e("response:" + response);
                CreateBillResp billResp = new Gson().fromJson(response, CreateBillResp.class);

                // The code is compared as a string, so a missing code gives null and falls through
                // to showing the server's message.
                if ("200".equals(billResp.getCode())) {

                    //请求第三方支付
                    toThirdPay(billResp.getData(), new BCCallback() {
                        @Override
                        public void done(BCResult bcResult) {
                            // The callback closes the spinner for every outcome before reading the
                            // result.
                            closePrograssBar();
                            //此处关闭loading界面

                            BCPayResult bcPayResult = (BCPayResult) bcResult;

                            switch (bcPayResult.getResult()) {
                                case "SUCCESS":
                                    toast("支付成功");

                                    // 0x1111 is the result code AccountPayActivity checks to
                                    // reload its list and balance; finish returns it to that
                                    // screen.
                                    setResult(0x1111);
                                    finish();
                                    break;

                                case "CANCEL":
                                    toast("支付取消");
                                    break;

                                case "FAIL":
                                    toast("支付失败");
                                    Logger.e("支付失败, 原因: " + bcPayResult.getErrCode() +
                                            " # " + bcPayResult.getErrMsg() +
                                            " # " + bcPayResult.getDetailInfo());
                                    break;
                            }

                        }
                    });
                } else {
                    toast(billResp.getMessage());
                }

            }
        });

    }


    /**
     * 请求第三方支付
     *
     * @param billBean
     * @param callback
     */
    private void toThirdPay(CreateBillResp.DataBean billBean, BCCallback callback) {

        // The same bill data is passed to whichever BCPay method matches PAY_WAY. The bill's
        // pay_num is multiplied by 100, so a bill of 5 is requested as 500, and the bill's ids
        // value is sent as the order number.
        if (PAY_WAY == PAYWAY_WECHAT) {
            //使用微信支付
            BCPay.getInstance(this).reqWXPaymentAsync(
                    billBean.getPay_name(),
                    billBean.getPay_num() * 100,
                    billBean.getIds(),
                    null,
                    callback
            );
        } else if (PAY_WAY == PAYWAY_ALIPAY) {
            //使用支付宝支付
            BCPay.getInstance(this).reqAliPaymentAsync(
                    billBean.getPay_name(),
                    billBean.getPay_num() * 100,
                    billBean.getIds(),
                    null,
                    callback
            );
        } else if (PAY_WAY == PAYWAY_UNIONPAY) {
            //使用银联支付
            BCPay.getInstance(this).reqUnionPaymentAsync(
                    billBean.getPay_name(),
                    billBean.getPay_num() * 100,
                    billBean.getIds(),
                    null,
                    callback
            );
        }
    }
}
