/*
 * Runs the password reset screen. The user enters a phone number, asks for an SMS code, then
 * submits that code with the new password typed twice. onClick checks the phone number for both
 * buttons before it looks at which one was pressed. A successful send starts the countdown on the
 * send button and keeps the returned id in smsId for the reset request. A successful reset returns
 * user ids and a token, which getUserInfos uses to load the profile into UserModle before
 * finishing with LoginActivity.resultCode.
 */
package plb.pailebao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 找回密码
 */
public class GetPswBackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private TextView tvText;
	private EditText etPhone;
	private EditText etSmsCode;
	private TextView btnSendSms;
	private EditText etPsw;
	private EditText etPswRe;
	private Button btnGetPswBack;

	/**
	 * Counts 60000 ms down in 1000 ms ticks on btnSendSms. It starts only after the server accepts
	 * a send request.
	 */
	private BtnTimerCount btnTimerCount;
	private CheckBox cb_agreement;
	private TextView tv_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_psw_back);
		ButterKnife.bind(this);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvText = (TextView) findViewById(R.id.tv_text);
		tvText.setText("找回密码");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etSmsCode = (EditText) findViewById(R.id.et_sms_code);
		btnSendSms = (TextView) findViewById(R.id.btn_send_sms);
		etPsw = (EditText) findViewById(R.id.et_psw);
		etPswRe = (EditText) findViewById(R.id.et_psw_re);
		btnGetPswBack = (Button) findViewById(R.id.btn_get_psw_back);
		btnTimerCount = new BtnTimerCount(60000, 1000, btnSendSms);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the bundled agreement page from app assets inside FragmentHolderActivity,
				// so no network is needed.
				FragmentHolderActivity.startFragmentInActivity(GetPswBackActivity.this, HelpFragment.newInstance("file:///android_asset/yonghu.html", "用户协议"));
			}
		});
		initListener();
	}

	private void initListener() {
		btnSendSms.setOnClickListener(this);
		btnGetPswBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		final String phone = etPhone.getText().toString().trim();
		// This check runs before the switch, so a badly formed number stops both buttons. The
		// pattern needs exactly 11 digits, starting with 1 and one of the listed second-digit
		// groups. For example, 13812345678 passes, while 12812345678 fails at the second digit.
		if (!phone.matches("^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}$")) {
			Toast.makeText(mContext, "您填写的手机号码格式不正确，请检查", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (view.getId()) {

			case R.id.btn_send_sms:
				startProgressBar("正在发送验证码...");
				OkHttpUtils
						.post()
						.url("http://203.0.113.1/plp/yk/plp/user/sendRestPwd")
						.addParams("phone", phone)
						.build()
						.execute(new DialogCallBack(mContext) {
							@Override
							public void onResponse(String response) {
								Logger.e("response:" + response);
								BaseResp baseResp = new Gson().fromJson(response, BaseResp.class);
								// For any code other than "200", the server message is shown and
								// the countdown is not started, so the button can be pressed again
								// at once.
								if (baseResp.getCode().equals("200")) {
									//成功
									btnTimerCount.start();
									// The response data is cast to String and kept as the sms id
									// that the reset request sends back.
									smsId = (String) baseResp.getData();
								} else {
									toast(baseResp.getMessage());
								}
							}

							@Override
							public void onAfter() {
								super.onAfter();
								// Closing the progress bar in onAfter rather than onResponse means
								// the dialog started above also closes when the request fails.
								closePrograssBar();
							}
						});
				break;

			case R.id.btn_get_psw_back:
				// The agreement box is checked only for the reset, not for sending the code.
				if (!cb_agreement.isChecked()) {
					toast("请先同意开心TV用户协议!");
					return;
				}
				String psw = etPsw.getText().toString().trim();
				String pswre = etPswRe.getText().toString().trim();
				String smsCode = etSmsCode.getText().toString().trim();
				if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(pswre) || TextUtils.isEmpty(smsCode)) {
					toast("密码与验证码为必填项");
					return;
				}
				if (!pswre.equals(psw)) {
					toast("两次密码不一致");
					return;
				}
				// The password goes through CommonUtils.md5 three times, each pass hashing the
				// previous result. Only the final value is put in user_password.
				String encode = CommonUtils.md5(psw);
				encode = CommonUtils.md5(encode);
				encode = CommonUtils.md5(encode);
				PostFormBuilder postFormBuilder = OkHttpUtils
						.post()
						.url("http://203.0.113.1/plp/yk/plp/user/resetPw");
				postFormBuilder.addParams("phone", phone);
				postFormBuilder.addParams("code", smsCode);
				// smsids is added only when a send in this activity instance succeeded. Otherwise
				// the request carries just phone, code and password.
				if (!TextUtils.isEmpty(smsId)) {
					postFormBuilder.addParams("smsids", smsId);
				}
				postFormBuilder.addParams("user_password", encode);
				startProgressBar("正在提交...");
				postFormBuilder.build().execute(new DialogCallBack(mContext) {
					@Override
					public void onResponse(String response) {
						Logger.e("response:" + response);
						LoginResp loginResp = new Gson().fromJson(response, LoginResp.class);
						// The server message is shown for both outcomes. Only a "200" response
						// goes on to load the profile.
						toast(loginResp.getMessage());
						if (loginResp.getCode().equals("200")) {
							//重置成功
							getUserInfos(loginResp.getData());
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
	 * Stays null until a send succeeds. As a plain field, it is lost if the activity is recreated.
	 */
	private String smsId;

	/**
	 * Posts the ids and user_token from the reset response to fetch the profile. On "200" it
	 * replaces the user bean in the shared UserModle, sets LoginActivity.resultCode as the result
	 * and closes this screen.
	 */
	public void getUserInfos(UserInfoBean userInfoBean) {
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
							//重置个人信息
							UserModle.getInstance().setUserBean(userDataResp.getData());
							setResult(LoginActivity.resultCode);
							finish();
						} else {
							Toast.makeText(mContext, userDataResp.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
