/*
 * Lets the user buy a viewing-voucher package. A radio group picks the package, clickable rows and
 * check boxes pick one payment method, and the next button checks both before posting an order
 * request. The fields money, taocan and PAY_WAY carry these choices from the listeners into
 * createBill and its response callback. A cash order ends on the server's success code alone,
 * while the other methods parse the reply into CreateBillResp and hand its data to the BeeCloud
 * SDK through toThirdPay. Either successful path sets result code 0x1111 and finishes the
 * activity, and any other outcome leaves it open.
 */
package plb.pailebao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.CreateBillResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;

/**
 * 购买观影券
 */
public class AccountGuanYQActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // 支付方式
    private LinearLayout llUnionpay;
    private CheckBox cbUnionpay;
    private LinearLayout llWechat;
    private CheckBox cbWechat;
    private LinearLayout llAlipay;
    private CheckBox cbAlipay;
    private Button btnNext;

    /**
     * onClick stores these payment-method codes in PAY_WAY, and createBill and toThirdPay branch
     * on them to choose the payway string and the SDK call.
     */
    private final int PAYWAY_UNIONPAY = 1;// 1——银联支付;2——微信支付;3——支付宝
    private final int PAYWAY_WECHAT = 2;
    private final int PAYWAY_ALIPAY = 3;
    private final int PAYWAY_CASH = 4;//现金支付

    // 支付方式(0——未选择)
    private int PAY_WAY = 0;

    // 现金支付
    private LinearLayout llCash;
    private CheckBox cbCash;

    // 套餐
    private RadioGroup rgTaocan;
    private RadioButton rbTaocan1;
    private RadioButton rbTaocan5;
    private RadioButton rbTaocan10;
    /**
     * The amount ("1", "5" or "10") and the package code ("1", "2" or "3") are always set together
     * by onCheckedChanged, and both stay null until a package is checked.
     */
    private String money;
    private String taocan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanyq_recharge);

        initActionBackBarAndTitle("购买观影券");

        // 支付方式
        llUnionpay = (LinearLayout) findViewById(R.id.ll_unionpay);
        cbUnionpay = (CheckBox) findViewById(R.id.cb_unionpay);
        llWechat = (LinearLayout) findViewById(R.id.ll_wechat);
        cbWechat = (CheckBox) findViewById(R.id.cb_wechat);
        llAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        btnNext = (Button) findViewById(R.id.btn_next);

        // 现金支付
        llCash = (LinearLayout) findViewById(R.id.ll_cash);
        cbCash = (CheckBox) findViewById(R.id.cb_cash);

        // 套餐
        rgTaocan = (RadioGroup) findViewById(R.id.rg_taocan);
        rbTaocan1 = (RadioButton) findViewById(R.id.rb_taocan_1);
        rbTaocan5 = (RadioButton) findViewById(R.id.rb_taocan_5);
        rbTaocan10 = (RadioButton) findViewById(R.id.rb_taocan_10);

        // Listeners are attached before the preselection below, so checking a button there already
        // runs onCheckedChanged and fills the money and taocan fields.
        setListener();

        // 判断是否有金额传过来
        String money = getIntent().getStringExtra("money");
        // The extra is read into a local that shadows the field, and any value other than "1", "5"
        // or "10" leaves every package unchecked.
        if (!TextUtils.isEmpty(money)) {
            if ("1".equals(money)) {
                rbTaocan1.setChecked(true);
            } else if ("5".equals(money)) {
                rbTaocan5.setChecked(true);
            } else if ("10".equals(money)) {
                rbTaocan10.setChecked(true);
            }
        }
    }

    /**
     * Each row and its check box both route to onClick, so tapping either one selects the same
     * payment method.
     */
    private void setListener() {
        llUnionpay.setOnClickListener(this);
        cbUnionpay.setOnClickListener(this);
        llWechat.setOnClickListener(this);
        cbWechat.setOnClickListener(this);
        llAlipay.setOnClickListener(this);
        cbAlipay.setOnClickListener(this);
        llCash.setOnClickListener(this);
        cbCash.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        rgTaocan.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to a package code and amount, so rb_taocan_5 gives taocan "2"
        // and money "5". An unknown id leaves both fields unchanged.
        switch (checkedId) {
            case R.id.rb_taocan_1:
                taocan = "1";
                money = "1";
                break;
            case R.id.rb_taocan_5:
                taocan = "2";
                money = "5";
                break;
            case R.id.rb_taocan_10:
                taocan = "3";
                money = "10";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each payment case checks its own box and unchecks the other three, which keeps the four
        // boxes mutually exclusive and in step with PAY_WAY.
        switch (v.getId()) {
            case R.id.ll_unionpay:
            case R.id.cb_unionpay:
                PAY_WAY = PAYWAY_UNIONPAY;
                cbUnionpay.setChecked(true);
                cbWechat.setChecked(false);
                cbAlipay.setChecked(false);
                cbCash.setChecked(false);
                break;
            case R.id.ll_wechat:
            case R.id.cb_wechat:
                PAY_WAY = PAYWAY_WECHAT;
                cbUnionpay.setChecked(false);
                cbWechat.setChecked(true);
                cbAlipay.setChecked(false);
                cbCash.setChecked(false);
                break;
            case R.id.ll_alipay:
            case R.id.cb_alipay:
                PAY_WAY = PAYWAY_ALIPAY;
                cbUnionpay.setChecked(false);
                cbWechat.setChecked(false);
                cbAlipay.setChecked(true);
                cbCash.setChecked(false);
                break;
            case R.id.btn_next:
                btnNext();
                break;
            case R.id.ll_cash:
            case R.id.cb_cash:
                PAY_WAY = PAYWAY_CASH;
                cbUnionpay.setChecked(false);
                cbWechat.setChecked(false);
                cbAlipay.setChecked(false);
                cbCash.setChecked(true);
                break;
        }
    }

    private void btnNext() {
        // The checks run in order, so only the first missing choice is reported. A PAY_WAY of 0
        // means no method has been picked yet.
        if (!rbTaocan1.isChecked() && !rbTaocan5.isChecked() && !rbTaocan10.isChecked()) {
            toast("请选择观影券套餐");
        } else if (TextUtils.isEmpty(money)) {
            toast("金额不能为空");
        } else if (PAY_WAY <= 0) {
            toast("请选择支付方式");
        } else {
            // 向服务器请求生成订单
            createBill();
        }
    }

    /**
     * 购买观影券
     */
    public void createBill() {
        // The progress bar opened here is closed in the callback on a non-200 code and after the
        // SDK reports a payment result.
        startProgressBar("正在支付中...");
        // The user id and token come from the UserModle singleton's user info, and paytype fixes
        // the order type for this screen.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("http://203.0.113.10/plp/yk/plp/pay/createBill")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("paytype", "guanying");
        // The value parameter is only sent when a package has set money, and btnNext already
        // blocks the empty case.
        if (!TextUtils.isEmpty(money)) {
            postFormBuilder.addParams("value", money);
        }

        // isxianjin defaults to "0" and becomes "1" only for cash. If PAY_WAY matches none of the
        // four codes, no payway parameter is added.
        String isxianjin = "0";

        if (PAY_WAY == PAYWAY_WECHAT) {
            postFormBuilder.addParams("payway", "WX_APP");
            isxianjin = "0";
        } else if (PAY_WAY == PAYWAY_ALIPAY) {
            postFormBuilder.addParams("payway", "ALI_APP");
            isxianjin = "0";
        } else if (PAY_WAY == PAYWAY_UNIONPAY) {
            postFormBuilder.addParams("payway", "UN_APP");
            isxianjin = "0";
        } else if (PAY_WAY == PAYWAY_CASH) {
            postFormBuilder.addParams("payway", "XIANJIN");
            isxianjin = "1";
        }

        // isxianjin:0——非现金支付
        //           1——现金支付
        postFormBuilder.addParams("isxianjin", isxianjin);

        if (!TextUtils.isEmpty(taocan)) {
            postFormBuilder.addParams("taocan", taocan);//套餐
        }
        // DialogCallBack is built with mContext, and only onResponse is overridden here, to handle
        // the server's JSON reply.
        postFormBuilder.build().execute(new DialogCallBack(mContext) {
            @Override
            public void onResponse(String response) {
                Logger.e("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns an empty string for a missing key, so a reply without code
                    // falls through to the else branch and shows message.
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    if ("200".equals(code)) {
                        // Cash orders need no SDK step. The toast names the package from taocan,
                        // so "2" appends the five-yuan text before the activity returns 0x1111 and
                        // finishes.
                        if (PAY_WAY == PAYWAY_CASH) {// 现金支付
                            String toast = "成功购买";
                            if ("1".equals(taocan)) {
                                toast += "一元套餐";
                            } else if ("2".equals(taocan)) {
                                toast += "五元套餐";
                            } else if ("3".equals(taocan)) {
                                toast += "十元套餐";
                            }
                            AccountGuanYQActivity.this.toast(toast);
                            // 购买带给返回的结果码
                            AccountGuanYQActivity.this.setResult(0x1111);
                            AccountGuanYQActivity.this.finish();
                        } else {// 第三方支付
                            // The full reply is parsed a second time with Gson so that its data
                            // object can feed the payment SDK.
                            CreateBillResp billResp = new Gson().fromJson(response, CreateBillResp.class);
                            // 联系beecloud进行支付
                            toThirdPay(billResp.getData(), new BCCallback() {
                                @Override
                                public void done(BCResult bcResult) {
                                    // The progress bar is closed for every SDK result before the
                                    // code branches on it.
                                    AccountGuanYQActivity.this.closePrograssBar();
                                    // The result is cast to BCPayResult, which carries the result
                                    // string and the error details used below.
                                    final BCPayResult bcPayResult = (BCPayResult) bcResult;

                                    // Only SUCCESS returns 0x1111 and closes the screen. CANCEL
                                    // and FAIL leave the user here to retry, and any other result
                                    // string does nothing beyond closing the bar.
                                    switch (bcPayResult.getResult()) {
                                        case "SUCCESS":
                                            AccountGuanYQActivity.this.toast("支付成功");
                                            AccountGuanYQActivity.this.setResult(0x1111);
                                            AccountGuanYQActivity.this.finish();
                                            break;
                                        case "CANCEL":
                                            AccountGuanYQActivity.this.toast("支付取消");
                                            break;
                                        case "FAIL":
                                            AccountGuanYQActivity.this.toast("支付失败");
                                            Logger.e("支付失败, 原因: " + bcPayResult.getErrCode() +
                                                    " # " + bcPayResult.getErrMsg() +
                                                    " # " + bcPayResult.getDetailInfo());
                                            break;
                                    }
                                }

                            });
                        }
                    } else {
                        // A non-200 code closes the progress bar and shows the server's message
                        // text.
                        AccountGuanYQActivity.this.closePrograssBar();
                        AccountGuanYQActivity.this.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the order to the BeeCloud async request that matches PAY_WAY, using the order's
     * pay_name as the description and its ids as the bill number. Each call passes a null optional
     * map and the same callback. The amount is multiplied by 100, so a pay_num of 10 is sent as
     * 1000, which matches a fee given in the smallest currency unit. A PAY_WAY of cash or 0 makes
     * no call.
     */
    private void toThirdPay(CreateBillResp.DataBean dataBean, BCCallback bcCallback) {
        if (PAY_WAY == PAYWAY_WECHAT) {
            BCPay.getInstance(this).reqWXPaymentAsync(
                    dataBean.getPay_name(),/*商品描述*/
                    dataBean.getPay_num() * 100,/*总金额*/
                    dataBean.getIds(),/*订单流水号*/
                    null,/*扩展参数(可以null)*/
                    bcCallback);
        } else if (PAY_WAY == PAYWAY_ALIPAY) {
            BCPay.getInstance(this).reqAliPaymentAsync(
                    dataBean.getPay_name(),/*商品描述*/
                    dataBean.getPay_num() * 100,/*总金额*/
                    dataBean.getIds(),/*订单流水号*/
                    null,/*扩展参数(可以null)*/
                    bcCallback);
        } else if (PAY_WAY == PAYWAY_UNIONPAY) {
            BCPay.getInstance(this).reqUnionPaymentAsync(
                    dataBean.getPay_name(),/*商品描述*/
                    dataBean.getPay_num() * 100,/*总金额*/
                    dataBean.getIds(),/*订单流水号*/
                    null,/*扩展参数(可以null)*/
                    bcCallback);
        }
    }

}
