/*
 * Registers a new account by phone number. The user first requests an SMS code, then submits the
 * code, a password and an optional invite code; on success the activity fetches the full profile
 * and returns to its caller. onClick serves both buttons and validates the phone number first for
 * each. The SMS reply stores smsId, which the registration request sends later if present. After
 * registration the phone and triple-MD5 password hash are stored in UserModle, a reward tip may
 * show, and getUserInfos runs 1500 ms later, just after the tip's 1400 ms auto-close.
 */
package plb.pailebao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.fragment.HelpFragment;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.BaseResp;
import plb.pailebao.model.LoginResp;
import plb.pailebao.model.UserDataResp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.BtnTimerCount;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etSmsCode;
    private TextView btnSendSms;
    private EditText etInviteCode;
    private EditText etPsw;
    private Button btnRegist;
    private BtnTimerCount btnTimerCount;
    /**
     * Id from a successful send-SMS reply; it stays null until then, and registration omits smsids
     * while it is empty.
     */
    private String smsId;
    private ImageView ivBack;
    private CheckBox cb_agreement;
    private TextView tv_agreement;
    private TextView tvText;
    private TextView tvForgetPsw;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ButterKnife.bind(this);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("注册");
        etPhone = (EditText) findViewById(R.id.et_phone);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        btnSendSms = (TextView) findViewById(R.id.btn_send_sms);

        etInviteCode = (EditText) findViewById(R.id.et_invite_code);
        etPsw = (EditText) findViewById(R.id.et_psw);
        btnRegist = (Button) findViewById(R.id.btn_regist);

        // Countdown for the send button, built with a 60000 ms total and a 1000 ms step, and
        // started only after the server accepts the SMS request.
        btnTimerCount = new BtnTimerCount(60000, 1000, btnSendSms);

        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page bundled in the app's assets inside a generic fragment
                // host.
                FragmentHolderActivity.startFragmentInActivity(
                        RegistActivity.this,
                        HelpFragment.newInstance("file:///android_asset/yonghu.html","开心TV用户协议")
                );
            }
        });

        initListener();
    }

    private void initListener() {
        btnSendSms.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The phone check runs before the switch, so an invalid number blocks both sending the
        // code and registering.
        final String phone = etPhone.getText().toString().trim();
        // Requires exactly 11 digits: a 1, one of the listed second-and-third-digit groups, then
        // eight digits. For example 13800000000 passes, while 12000000000 fails at the second
        // digit.
        if (!phone.matches("^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}$")) {
            Toast.makeText(mContext, "您填写的手机号码格式不正确，请检查", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_send_sms:
                startProgressBar("正在发送验证码...");
                OkHttpUtils.post()
                        .url("http://203.0.113.1/plp/yk/plp/user/sendSms")
                        .addParams("phone", phone)
                        .build()
                        .execute(new DialogCallBack(mContext) {
                            @Override
                            public void onResponse(String response) {
                                Logger.e("response:" + response);
                                BaseResp baseResp = new Gson().fromJson(response, BaseResp.class);
                                // Only code "200" starts the countdown and keeps the returned id;
                                // the server message is shown as a toast in every case.
                                if (baseResp.getCode().equals("200")) {
                                    btnTimerCount.start();
                                    smsId = (String) baseResp.getData();
                                }
                                toast(baseResp.getMessage());
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                // onAfter closes the progress bar after both success and failure.
                                closePrograssBar();
                            }
                        });
                break;
            case R.id.btn_regist:
                // The agreement box is checked only for registration, after the phone check has
                // passed.
                if(!cb_agreement.isChecked()){
                    toast("请先同意开心TV用户协议!");
                    return;
                }
                final String psw = etPsw.getText().toString().trim();
                final String smsCode = etSmsCode.getText().toString().trim();
                String inviteCode = etInviteCode.getText().toString().trim();
                if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(smsCode)) {
                    toast("密码与验证码为必填项");
                    return;
                }
                // The password is sent as MD5 applied three times, and this same hash, never the
                // plain text, is what gets saved locally on success.
                String temppsw = CommonUtils.md5(CommonUtils.md5(CommonUtils.md5(psw)));
                startProgressBar("正在注册...");
                PostFormBuilder postFormBuilder = OkHttpUtils.post()
                        .url("http://203.0.113.1/plp/yk/plp/user/reg")
                        .addParams("code", smsCode)
                        .addParams("phone", phone)
                        .addParams("user_password", temppsw);
                // smsids and invite_code are added only when non-empty, so registering without a
                // prior successful send leaves smsids out.
                if (!TextUtils.isEmpty(smsId)) {
                    postFormBuilder.addParams("smsids", smsId);
                }
                if(!TextUtils.isEmpty(inviteCode)){
                    postFormBuilder.addParams("invite_code", inviteCode);
                }
                postFormBuilder.build().execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        final LoginResp loginResp = new Gson().fromJson(response, LoginResp.class);
                        if (loginResp.getCode().equals("200")) {
                            UserModle.getInstance().setUserName(phone);
                            UserModle.getInstance().setPwd(temppsw);
                            UserModle.getInstance().setFrom("");
                            // The reward tip is shown only when the server message contains the
                            // login-reward phrase.
                            if(loginResp.getMessage().contains("登陆奖励")){
                                showTipsDialog();
                            }
                            // The 1500 ms delay lets the 1400 ms tip close before the profile
                            // request opens its progress bar. loginResp.getData() supplies the new
                            // user's id and token.
                            ivBack.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getUserInfos(loginResp.getData());
                                }
                            },1500);
                        } else {
                            Toast.makeText(mContext, loginResp.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        closePrograssBar();
                    }
                });
                break;
        }
    }
    /**
     * Tip dialog, created on first use and reused on later calls.
     */
    CommonDialog dialog;
    private void showTipsDialog() {
        if (dialog == null) {
            // 80 dp narrower than the screen, centered, and as tall as its content.
            dialog = new CommonDialog(this,
                    LayoutInflater.from(this).inflate(R.layout.dialog_tips, null),
                    ScreenUtils.getSreenWidth(this) - ScreenUtils.dip2px(this, 80), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, R.style.dialog);
        }
        dialog.setCancelable(false);
        TextView tip_text = (TextView) dialog.findViewById(R.id.tip_text);
        // The text is fixed and does not come from the server reply.
        tip_text.setText("每日首次登陆获得10张观影券");
        dialog.show();
        ivBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null and isShowing checks avoid dismissing a dialog that is missing or
                // already closed.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }, 1400);

    }

    /**
     * Loads the full profile with the id and token from the registration reply. On code "200" it
     * stores the profile in UserModle, sets LoginActivity.resultCode as the result and closes;
     * otherwise it shows the server message and stays open.
     */
    public void getUserInfos(UserInfoBean userBean) {
            startProgressBar("正在登录...");
            OkHttpUtils.post()
                    .url("http://203.0.113.1/plp/yk/plp/user/qview")
                            .addParams("user", userBean.getIds())
                            .addParams("token", userBean.getUser_token())
                    .build()
                    .execute(new DialogCallBack(mContext) {
                        @Override
                        public void onResponse(String response) {
                            // The progress bar is closed in both onResponse and onError, because
                            // this callback has no onAfter override.
                            closePrograssBar();
                            UserDataResp userDataResp = new Gson().fromJson(response, UserDataResp.class);
                            if (userDataResp.getCode().equals("200")) {
                                UserModle.getInstance().setUserBean(userDataResp.getData());
                                setResult(LoginActivity.resultCode);
                                finish();
                            } else {
                                Toast.makeText(mContext, userDataResp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            closePrograssBar();
                            super.onError(call,e);
                        }
                    });
    }
}
