/*
 * Signs a user in with phone and password, then loads the user's profile and hands the outcome
 * back to the activity that started this screen. login() checks the fields, hashes the password
 * and posts it. A "200" reply stores the phone and hash in the UserModle singleton and may show a
 * reward dialog; 1500 ms later getUserInfos() posts the returned id and token to fetch the
 * profile. Only when that second reply succeeds does the screen set LoginActivity.resultCode and
 * close. Register and password-recovery screens are opened with request code 1, and the same
 * result code coming back from them is passed straight through.
 */
package plb.pailebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.LoginResp;
import plb.pailebao.model.UserDataResp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

public class LoginInActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogin;
    private EditText etPhone;
    private EditText etPsw;
    private TextView tvForgetPsw;
    private TextView tvRegist;
    private ImageView ivBack;
    private TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_in);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("登录");
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPsw = (EditText) findViewById(R.id.et_psw);
        tvForgetPsw = (TextView) findViewById(R.id.tv_forget_psw);
        tvRegist = (TextView) findViewById(R.id.tv_regist);

        // Prefills the phone field with the last stored user name only when UserModle has no
        // getFrom value, and puts the cursor at the end so typing appends.
        if (TextUtils.isEmpty(UserModle.getInstance().getFrom())
                && !TextUtils.isEmpty(UserModle.getInstance().getUserName())) {
            if (TextUtils.isEmpty(UserModle.getInstance().getFrom())){
                etPhone.setText(UserModle.getInstance().getUserName());
                etPhone.setSelection(UserModle.getInstance().getUserName().length());
            }

        }
        btnLogin = (Button) findViewById(R.id.btn_login);
        TextInputLayout usernameWrapper = (TextInputLayout) findViewById(R.id.usernameWrapper);
        TextInputLayout passwordWrapper = (TextInputLayout) findViewById(R.id.passwordWrapper);
        usernameWrapper.setHint("手机号");
        passwordWrapper.setHint("密码");

        initListener();
    }

    private void initListener() {
        btnLogin.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_regist:
                // Request code 1 is shared with the recovery screen, so onActivityResult tells the
                // two apart only by result code, not by which screen returned.
                startActivityForResult(new Intent(this, RegistActivity.class), 1);
                break;
            case R.id.tv_forget_psw:
                startActivityForResult(new Intent(this, GetPswBackActivity.class), 1);
                break;
        }
    }

    private void login() {
        final String phone = etPhone.getText().toString().trim();
        final String psw = etPsw.getText().toString().trim();

        // Empty checks run on trimmed text, so a field holding only spaces counts as unfilled and
        // no request is made.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(psw)) {
            toast("您有未填项，请检查");
            return;
        }
        // Accepts exactly 11 digits: a leading 1, a second and third digit from the listed sets,
        // then eight more digits. A 10-digit number, or one starting with 12, is rejected before
        // any request.
        if (!phone.matches("^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}$")) {
            toast("您输入的手机号码格式不正确，请检查");
            return;
        }
        // The trimmed password is MD5-hashed three times in a row. Only this result is sent here
        // and stored on success.
        String tempPwd = CommonUtils.md5(CommonUtils.md5(CommonUtils.md5(psw)));
        startProgressBar("正在登录...");
        OkHttpUtils.post().url("http://203.0.113.1/plp/yk/plp/user/login").addParams("phone", phone).addParams("pwd", tempPwd)
                .build().execute(new DialogCallBack(mContext) {
            @Override
            public void onResponse(String response) {
                final LoginResp loginResp = new Gson().fromJson(response, LoginResp.class);
                // The code is compared as a string, so the reply must carry "200" exactly. Any
                // other code shows the server's message and leaves the screen open for another
                // try.
                if (loginResp.getCode().equals("200")) {
                    UserModle.getInstance().setUserName(phone);
                    UserModle.getInstance().setPwd(tempPwd);
                    // The reward tip depends only on the reply message containing that phrase. The
                    // tip's dismiss and the profile fetch below are both posted with 1500 ms
                    // delays, so the tip closes at about the time the profile request starts.
                    if (loginResp.getMessage().contains("登陆奖励")) {
                        showTipsDialog();
                    }
                    // postDelayed on a view runs the profile fetch on the main thread after 1500
                    // ms, so the tip is seen first. getData() must carry the id and token that
                    // getUserInfos reads.
                    ivBack.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUserInfos(loginResp.getData());
                        }
                    }, 1500);

                } else {
                    Toast.makeText(mContext, loginResp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Closes the progress bar that login opened once this request ends, whatever its
            // outcome. The profile request is handled by its own callback.
            @Override
            public void onAfter() {
                super.onAfter();
                closePrograssBar();
            }
        });

    }

    /**
     * Created on the first tip and reused afterwards, so repeated logins on one screen inflate the
     * layout only once.
     */
    CommonDialog dialog;

    private void showTipsDialog() {
        if (dialog == null) {
            // The width is the full screen width less ScreenUtils.dip2px(this, 80), and the height
            // wraps the content, centred.
            dialog = new CommonDialog(this, LayoutInflater.from(this).inflate(R.layout.dialog_tips, null),
                    ScreenUtils.getSreenWidth(this) - ScreenUtils.dip2px(this, 80), ViewGroup.LayoutParams
                    .WRAP_CONTENT, Gravity.CENTER, R.style.dialog);
        }
        // Not cancellable, so back presses and outside taps cannot close it; only the delayed
        // dismiss below does.
        dialog.setCancelable(false);
        TextView tipText = (TextView) dialog.findViewById(R.id.tip_text);
        tipText.setText("每日首次登陆获得10张观影券");

        dialog.show();
        ivBack.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The check skips the dismiss when the dialog has already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
    }

    /**
     * This is the second step of sign-in. It posts the id and token from the login reply. On "200"
     * it stores the profile in UserModle and returns LoginActivity.resultCode to the caller;
     * otherwise it shows the message and stays open.
     */
    public void getUserInfos(final UserInfoBean userInfoBean) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/user/qview")
                .addParams("user", userInfoBean.getIds())
                .addParams("token", userInfoBean.getUser_token())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        UserDataResp userDataResp = new Gson().fromJson(response, UserDataResp.class);
                        if (userDataResp.getCode().equals("200")) {
                            UserModle.getInstance().setUserBean(userDataResp.getData());
                            setResult(LoginActivity.resultCode);
                            finish();
                        } else {
                            Toast.makeText(mContext, userDataResp.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    // A registration or recovery screen that ends with LoginActivity.resultCode
                    // counts as signed in, so the code is passed up and this screen closes too.
                    // Any other result leaves it open.
                    case LoginActivity.resultCode:
                        setResult(resultCode);
                        finish();
                        break;
                }
                break;
        }
    }
}
