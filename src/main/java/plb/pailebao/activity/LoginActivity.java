/*
 * Runs the sign-in entry screen. Buttons lead to a phone login screen and a registration screen,
 * QQ, Weibo and WeChat go through UMShareAPI authorization, and on start autoLogin retries
 * whatever credentials UserModle holds. Every login path ends the same way: a "200" response gives
 * ids and a token, the reward tip shows if the message mentions the login reward, and after a
 * delay getUserInfos loads the profile and opens MainActivity. Child screens started with
 * requestCode that return resultCode also lead to MainActivity through onActivityResult. The
 * platform field must be set before authoLogin, because authorization is requested for that value.
 */
package plb.pailebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.LoginResp;
import plb.pailebao.model.UserDataResp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

/**
 * 登录首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by the login and registration screens. onActivityResult only acts when this code
	 * comes back paired with resultCode.
	 */
	private final int requestCode = 101;
	/**
	 * Public and static so other screens can set it as their result to mean a completed login.
	 */
	public static final int resultCode = 102;
	private ImageView ivBack;
	private TextView tvText;
	private ImageView ivLogin;
	private ImageView ivRegist;
	private ImageView ivLoginQq;
	private ImageView ivLoginWeibo;
	private ImageView ivLoginWechat;
	private UMShareAPI mShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration screen is launched before this screen lays itself out. This screen
		// still builds its views and runs autoLogin underneath.
		if ("toregist".equals(getIntent().getStringExtra("ACTION"))) {
			startActivityForResult(new Intent(this, RegistActivity.class),
					requestCode);
		}
		setContentView(R.layout.activity_login);
		userModle = UserModle.getInstance();
		mShareAPI = UMShareAPI.get(this);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		// Hidden because this is the entry screen and there is nothing to go back to.
		ivBack.setVisibility(View.GONE);
		tvText = (TextView) findViewById(R.id.tv_text);
		tvText.setText("登录");

		ivLogin = (ImageView) findViewById(R.id.iv_login);
		ivLogin.setOnClickListener(this);
		ivRegist = (ImageView) findViewById(R.id.iv_regist);
		ivRegist.setOnClickListener(this);
		ivLoginQq = (ImageView) findViewById(R.id.iv_login_qq);
		ivLoginQq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				platform = SHARE_MEDIA.QQ;
				// Only QQ checks for an installed client first. The other platforms rely on the
				// catch in authoLogin.
				if (!CommonUtils.isQQClientAvailable(LoginActivity.this)) {
					toast("请安装QQ客户端!");
				} else {
					// The button is disabled to block repeat taps while authorization is open.
					// onResume re-enables all three platform buttons, since the auth callbacks
					// never do.
					v.setEnabled(false);
					authoLogin();
				}
			}
		});
		ivLoginWeibo = (ImageView) findViewById(R.id.iv_login_weibo);
		ivLoginWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				platform = SHARE_MEDIA.SINA;
				v.setEnabled(false);
				authoLogin();
			}
		});
		ivLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);
		ivLoginWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				platform = SHARE_MEDIA.WEIXIN;
				v.setEnabled(false);
				authoLogin();
			}
		});
		//autologin
		autoLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ivLoginQq.setEnabled(true);
		ivLoginWeibo.setEnabled(true);
		ivLoginWechat.setEnabled(true);
	}

	//登录成功奖励弹出框
	CommonDialog dialog;

	/**
	 * Builds the dialog once and reuses it, sized to the screen width minus 80 dp. It cannot be
	 * cancelled by the user and is dismissed 1500 ms after showing. The login paths wait the same
	 * 1500 ms before getUserInfos, so the tip closes before the profile request starts.
	 */
	private void showTipsDialog() {
		if (dialog == null) {
			dialog = new CommonDialog(
					this,
					LayoutInflater.from(this).inflate(R.layout.dialog_tips,
							null),
					ScreenUtils.getSreenWidth(this) - ScreenUtils.dip2px(this,
							80), ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER, R.style.dialog);
		}
		dialog.setCancelable(false);
		TextView tvTipText = ((TextView) dialog.findViewById(R.id.tip_text));
		// The text is fixed here and does not echo the server message that triggered it.
		tvTipText.setText("每日首次登陆获得10张观影券");
		dialog.show();
		ivBack.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 1500);
	}

	UserModle userModle;

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Nothing happens without a stored user name. A stored source with an empty password takes
		// the third-party branch. Otherwise a stored password takes the phone branch. A name with
		// neither does nothing.
		if (!TextUtils.isEmpty(userModle.getUserName())) {
			final String userName = userModle.getUserName();
			if (!TextUtils.isEmpty(userModle.getFrom())
					&& TextUtils.isEmpty(userModle.getPwd())) {

				final String from = userModle.getFrom();
				startProgressBar("正在登录....");
				OkHttpUtils
						.post()
						.url("http://203.0.113.1/plp/yk/plp/user/thirdLoginOrReg")
						.addParams("keyType", from)
						.addParams("keyValue", userName)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onResponse(final String response) {
								closePrograssBar();
								Logger.e("response:" + response);
								// The stored values are written back before the response code is
								// checked. Unlike the password branch, they are kept even when the
								// server rejects the login.
								UserModle.getInstance().setUserName(userName);
								UserModle.getInstance().setFrom(from);
								// Clearing the password keeps the next autoLogin on this
								// third-party branch.
								userModle.setPwd("");
								final LoginResp loginResp = new Gson()
										.fromJson(response, LoginResp.class);
								if (loginResp.getCode().equals("200")) {
									//正常登陆成功
									if (loginResp.getMessage().contains("登陆奖励")) {
										//弹出登录奖励提示dialog
										showTipsDialog();
										ivLoginQq.postDelayed(new Runnable() {
											@Override
											public void run() {
												getUserInfos(loginResp
														.getData());
											}
										}, 1500);
									} else {

										// With no reward tip, only a 100 ms delay is posted before
										// loading the profile.
										ivLoginQq.postDelayed(new Runnable() {
											@Override
											public void run() {
												getUserInfos(loginResp
														.getData());
											}
										}, 100);
									}
								} else {
									Toast.makeText(mContext,
											loginResp.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onError(Call call, Exception e) {
								closePrograssBar();
								Toast.makeText(mContext, e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});

			} else if (!TextUtils.isEmpty(userModle.getPwd())) {
				// The stored password is sent exactly as UserModle holds it. No hashing happens at
				// this step.
				final String pwd = userModle.getPwd();

				startProgressBar("正在登录...");
				OkHttpUtils
						.post()
						.url("http://203.0.113.1/plp/yk/plp/user/login")
						.addParams("phone", userName)
						.addParams("pwd", pwd)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								closePrograssBar();
								Toast.makeText(mContext, e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(final String response) {
								closePrograssBar();
								Logger.e("response:" + response);
								UserModle.getInstance().setUserName(userName);
								UserModle.getInstance().setPwd(pwd);
								userModle.setFrom("");
								final LoginResp loginResp = new Gson()
										.fromJson(response, LoginResp.class);

								if (loginResp.getCode().equals("200")) {
									//正常登陆成功
									if (loginResp.getMessage().contains("登陆奖励")) {
										//弹出登录奖励提示dialog
										showTipsDialog();
										ivLoginQq.postDelayed(new Runnable() {
											@Override
											public void run() {
												getUserInfos(loginResp
														.getData());
											}
										}, 1500);
									} else {

										ivLoginQq.postDelayed(new Runnable() {
											@Override
											public void run() {
												getUserInfos(loginResp
														.getData());
											}
										}, 100);
									}
								} else {
									//清空用户名与密码
									UserModle.getInstance().setUserName("");
									// Together with the user name blanked just above, clearing the
									// password and source makes the next autoLogin skip both
									// branches. A rejected stored password is therefore not
									// retried.
									UserModle.getInstance().setPwd("");
									userModle.setFrom("");
									Toast.makeText(mContext,
											loginResp.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_login:
				startActivityForResult(new Intent(this, LoginInActivity.class),
						requestCode);
				break;

			case R.id.iv_regist:
				startActivityForResult(new Intent(this, RegistActivity.class),
						requestCode);

				break;
		}
	}

	/**
	 * Set by each platform button just before authoLogin. doOauthVerify reads it when
	 * authorization is requested.
	 */
	private SHARE_MEDIA platform = null;

	private void authoLogin() {
		try {
			// Any exception while starting authorization is turned into a toast asking the user to
			// install the matching client.
			mShareAPI.doOauthVerify(LoginActivity.this, platform,
					umAuthListener);
		} catch (Exception e) {
			toast("请安装相应的客户端以便使用快捷登录");
		}
	}

	/**
	 * Maps the authorized platform to the keyType sent to the server: "qq", "weibo" or "wx". The
	 * id is taken from "uid" for QQ and Weibo and from "openid" for WeChat. Errors and
	 * cancellations are ignored.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
		                       Map<String, String> data) {
			String from = "";
			String id = "";
			// Null data ends the flow silently. An unlisted platform passes an empty id, which
			// doauthoLogin then ignores.
			if (data != null) {
				if (platform == SHARE_MEDIA.QQ) {
					from = "qq";
					id = data.get("uid");
				} else if (platform == SHARE_MEDIA.SINA) {
					from = "weibo";
					id = data.get("uid");
				} else if (platform == SHARE_MEDIA.WEIXIN) {
					from = "wx";
					id = data.get("openid");
				}
				doauthoLogin(from, id);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		}
	};

	/**
	 * 第三方登录
	 *
	 * @param from
	 * @param id
	 */
	private void doauthoLogin(final String from, final String id) {
		// An empty id sends no request and shows no progress bar.
		if (!TextUtils.isEmpty(id)) {
			OkHttpUtils
					.post()
					.url("http://203.0.113.1/plp/yk/plp/user/thirdLoginOrReg")
					.addParams("keyType", from)
					.addParams("keyValue", id)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(String response) {
							closePrograssBar();
							Logger.e("response:" + response);
							final LoginResp loginResp = new Gson().fromJson(
									response, LoginResp.class);
							if (loginResp.getCode().equals("200")) {
								// Here the credentials are saved only after a "200" response. That
								// lets a later autoLogin repeat this third-party login.
								UserModle.getInstance().setUserName(id);
								UserModle.getInstance().setFrom(from);
								UserModle.getInstance().setPwd("");
								//正常登陆成功
								if (loginResp.getMessage().contains("登陆奖励")) {
									//弹出登录奖励提示dialog
									showTipsDialog();
									ivLoginQq.postDelayed(new Runnable() {
										@Override
										public void run() {
											getUserInfos(loginResp.getData());
										}
									}, 1500);
								} else {

									ivLoginQq.postDelayed(new Runnable() {
										@Override
										public void run() {
											getUserInfos(loginResp.getData());
										}
									}, 100);
								}
							} else {
								Toast.makeText(mContext,
										loginResp.getMessage(),
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onError(Call call, Exception e) {
							closePrograssBar();
							Toast.makeText(mContext, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
			startProgressBar("正在登录...");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to UMShareAPI first, so an authorization flow that returns
		// through this activity still reaches umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must match. Any other combination, including
		// back presses from child screens, leaves this screen open.
		if (requestCode == this.requestCode && resultCode == this.resultCode) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}


	/**
	 * Shows a progress bar, then posts the ids and token to load the profile. On "200" it stores
	 * the user bean in UserModle, opens MainActivity and closes this screen. Otherwise it shows
	 * the server message.
	 */
	public void getUserInfos(UserInfoBean userInfoBean) {
		startProgressBar("正在获取个人信息...");
		OkHttpUtils
				.post()
				.url("http://203.0.113.1/plp/yk/plp/user/qview")
				.addParams("user", userInfoBean.getIds())
				.addParams("token", userInfoBean.getUser_token())
				.build()
				.execute(new DialogCallBack(mContext) {
					@Override
					public void onResponse(String response) {
						try {
							UserDataResp userDataResp = new Gson().fromJson(response, UserDataResp.class);
							if (userDataResp.getCode().equals("200")) {
								//重置个人信息
								UserModle.getInstance()
										.setUserBean(userDataResp.getData());
								startActivity(new Intent(LoginActivity.this, MainActivity.class));
								finish();
							} else {
								Toast.makeText(mContext,
										userDataResp.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse or data failure in the response is caught here. The bar is
							// closed so the screen does not stay blocked by the progress dialog.
							closePrograssBar();
							e.printStackTrace();
						}

					}
				});
	}

}
