/*
 * Runs a nine-box treasure-chest game for three chest tiers, where tapping a box asks the server
 * to open it and then reveals the prize. A tap on a grid cell records its position in index,
 * optionally confirms the coin cost, and posts the position and tier to the server. On success the
 * prize is stored in result and the other boxes' contents in otherResult, a dialog plays a
 * seven-frame animation driven by myHandler and then shows the prize, and closing it paints every
 * grid cell with its server picture. The isOpen flag switches the next tap between opening a chest
 * and resetting the grid to closed chests.
 */
package plb.pailebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.activity.AccountPayActivity;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.global.SPUtils;
import plb.pailebao.model.UserDataResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.model.baoxiang.OpenBaoXiang;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

/**
 * The three tier constants are the values stored in type and passed through the fragment arguments
 * under TYPESTRING.
 */
public class BaoxiangFragment extends BaseFragment {
	private LinearLayout layoutAnimate;
	private TextView tv_retry;
	private CommonDialog dialog;
	public static final int GOLD = 1;
	public static final int YIN = 2;
	public static final int TONG = 3;
	private static final String TYPESTRING = "TYPESTRING";
	/**
	 * 游戏类型默认为铜宝箱
	 */
	private volatile int type = TONG;
	private ImageView ivBack;
	private TextView tvText;
	private TextView tvLeft;
	private TextView tvRight;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private ImageView image6;
	private ImageView image7;
	private ImageView image8;
	private ImageView image9;
	private volatile boolean isOpen = false;
	private ImageView ivResult;
	private ImageView ivAnimate;
	private TextView tvBuy;
	private RelativeLayout layoutResult;
	private ImageView close;
	private RelativeLayout dialogLayoutMainCommon;
	private TextView tvCoin;
	private int imageW;

	/**
	 * Callers pass GOLD, YIN or TONG; onViewCreated reads it back, so the argument overrides the
	 * TONG default on the field.
	 */
	public static BaoxiangFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt(TYPESTRING, type);
		BaoxiangFragment fragment = new BaoxiangFragment();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * result, index and otherResult are written by the open request and the grid listener and read
	 * later by the dialog and getUrl, so they carry one round's state between callbacks.
	 */
	private volatile OpenBaoXiang.TimeBean result;
	private volatile int index;//用户选择的位置
	private ArrayList<OpenBaoXiang.TimesBean> otherResult;//其他位置的结果

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A missing argument reads as 0, which matches no case in the type switches, so titles,
		// labels and chest images would stay unset.
		type = getArguments().getInt(TYPESTRING);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getPreFragment() != null) {
					//直接弹出
					pop();
				} else {
					getActivity().finish();
				}
			}
		});
		tvText = (TextView) findViewById(R.id.tv_text);
		setTitle();
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button always moves to a tier other than the current one (GOLD or YIN
				// go to TONG, TONG goes to YIN), matching the label set in setLeftAndRigntButton.
				switch (type) {
					case GOLD:
						type = TONG;
						break;
					case YIN:
						type = TONG;
						break;
					case TONG:
						type = YIN;
						break;
				}
				switchGameType();
			}
		});
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button mirrors the left one: GOLD goes to YIN, YIN and TONG go to
				// GOLD, so the two buttons always name the two other tiers.
				switch (type) {
					case GOLD:
						type = YIN;
						break;
					case YIN:
						type = GOLD;
						break;
					case TONG:
						type = GOLD;
						break;
				}
				switchGameType();
			}
		});
		setLeftAndRigntButton();
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image6 = (ImageView) findViewById(R.id.image6);
		image7 = (ImageView) findViewById(R.id.image7);
		image8 = (ImageView) findViewById(R.id.image8);
		image9 = (ImageView) findViewById(R.id.image9);

		// Sets closed-chest images for the current tier before listeners are attached, so the grid
		// starts in the closed state that isOpen == false expects.
		changeGameDrawable();
		image1.setOnClickListener(listener);
		image2.setOnClickListener(listener);
		image3.setOnClickListener(listener);
		image4.setOnClickListener(listener);
		image5.setOnClickListener(listener);
		image6.setOnClickListener(listener);
		image7.setOnClickListener(listener);
		image8.setOnClickListener(listener);
		image9.setOnClickListener(listener);

		tvCoin = (TextView) findViewById(R.id.tv_coin);
		tvCoin.setText("金币余额:" + CommonUtils.getGold(UserModle.getInstance().getUserInfo().getUser_golds()));

		tvBuy = (TextView) findViewById(R.id.tv_buy);
		tvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(_mActivity, AccountPayActivity.class));
			}
		});
		tv_retry = (TextView) findViewById(R.id.tv_retry);
		tv_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting the images and clearing isOpen lets the next grid tap start a new paid
				// open instead of just resetting the grid.
				changeGameDrawable();
				isOpen = false;
			}
		});


		setImageWAndH();
	}

	/**
	 * Sizes all nine cells as equal squares from the window width; for a 1080-pixel window the
	 * size is (1080 - 120) / 3 = 320, plus 10 margin per side.
	 */
	private void setImageWAndH() {
		int w = CommonUtils.getWindowsWidth(_mActivity);
		int size = (w - 120) / 3;
		// One LayoutParams instance is shared by all nine views, so changing it later would affect
		// every cell.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(10, 10, 10, 10);
		image1.setLayoutParams(params);
		image2.setLayoutParams(params);
		image3.setLayoutParams(params);
		image4.setLayoutParams(params);
		image5.setLayoutParams(params);
		image6.setLayoutParams(params);
		image7.setLayoutParams(params);
		image8.setLayoutParams(params);
		image9.setLayoutParams(params);
	}

	CommonDialog showBuydialog;

	/**
	 * The confirm dialog is built once and reused, but its listeners are rebound on every call so
	 * they capture the chestType of the current tap.
	 */
	private void showBuy(String chestType) {
		if (showBuydialog == null) {
			showBuydialog = new CommonDialog(_mActivity,
					LayoutInflater.from(_mActivity).inflate(R.layout.dialog_buy_video, null),
					ScreenUtils.getSreenWidth(_mActivity) - ScreenUtils.dip2px(_mActivity, 80), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER,
					R.style.dialog);
		}
		TextView no = (TextView) showBuydialog.findViewById(R.id.no);
		TextView tip = (TextView) showBuydialog.findViewById(R.id.tip_text);
		tip.setText("开启宝箱需要消耗金币");
		TextView yes = (TextView) showBuydialog
				.findViewById(R.id.yes);
		TextView notip = (TextView) showBuydialog
				.findViewById(R.id.notip);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openBaoxiang(chestType);
				showBuydialog.dismiss();
			}

		});
		notip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Storing this preference makes the grid listener call openBaoxiang directly on
				// later taps, skipping this dialog.
				SPUtils.putBoolean("NOTIPBUY_BAOXIANG", true);
				openBaoxiang(chestType);
				showBuydialog.dismiss();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBuydialog.dismiss();
			}
		});
		showBuydialog.show();
	}

	/**
	 * Sends the current index as times_ids, so the grid listener must set index before calling
	 * here; the progress bar is closed on both success and error paths.
	 */
	private void openBaoxiang(String chestType) {
		startProgressBar("宝箱开启中....");
		OkHttpUtils.post()
				.url("http://203.0.113.1/plp/yk/plp/times/getChest")
				.addParams("user", UserModle.getInstance().getUserInfo().getIds())
				.addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
				.addParams("chesttype", chestType)
				.addParams("times_ids", "" + index)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						closePrograssBar();
						CommonUtils.showToast("网络异常，请重试", mContext);
					}

					@Override
					public void onResponse(String response) {
						Logger.e(response);
						closePrograssBar();
						OpenBaoXiang baoXiang = new Gson().fromJson(response, OpenBaoXiang.class);
						// Only code "200" counts as success; any other code shows the server
						// message and leaves isOpen false, so the same box can be tapped again.
						if (baoXiang.code.equals("200")) {
							OpenBaoXiang.OpenBaoxiangBean baoxiangBean = baoXiang.data;
							result = baoxiangBean.time;
							isOpen = true;
							// The dialog and animation start before otherResult is assigned, which
							// works because otherResult is only read when the close button is
							// pressed after the animation.
							toastReulst(result);
							otherResult = baoxiangBean.times;
							// Reloads the user record after a successful open so the balance shown
							// in tvCoin reflects the coins spent.
							regetuserData();
						} else {
							toast(baoXiang.message);
						}
					}
				});


	}

	/**
	 * Replaces the cached user in UserModle and redraws the balance only when the server answers
	 * "200"; other responses leave the old balance on screen.
	 */
	private void regetuserData() {
		//重新获取用户信息
		OkHttpUtils.post()
				.url("http://203.0.113.1/plp/yk/plp/user/qview")
				.addParams("user", getUserInfoBean().getIds())
				.addParams("token", getUserInfoBean().getUser_token())
				.build().execute(new DialogCallBack(mContext) {
			@Override
			public void onResponse(String response) {
				UserDataResp userDataResp = new Gson().fromJson(response, UserDataResp.class);
				if (userDataResp.getCode().equals("200")) {
					UserModle.getInstance().setUserBean(userDataResp.getData());
					tvCoin.setText("金币余额:" + CommonUtils.getGold(UserModle.getInstance().getUserInfo().getUser_golds()));
				}
			}
		});
	}

	/**
	 * Loads each grid cell's picture from the server results, using the tier's closed-chest
	 * drawable as placeholder and on load errors.
	 */
	private void fillOtherResult(ArrayList<OpenBaoXiang.TimesBean> otherResult) {
		int defaultid = R.drawable.glodbaoxdiang;
		switch (type) {
			case GOLD:
				defaultid = R.drawable.glodbaoxdiang;
				break;
			case YIN:
				defaultid = R.drawable.yinbaoxiang;
				break;
			case TONG:
				defaultid = R.drawable.tongbaoxiang;
				break;
		}

		// imageW is measured once from the first cell and reused for later rounds; it needs the
		// cell to be laid out, which holds by the time the close button is pressed.
		if (imageW == 0) {
			imageW = Math.min(image1.getWidth(), image1.getHeight());
		}
		Glide.with(_mActivity)
				.load(getUrl(0, otherResult))
				.override(image1.getHeight(), image1.getHeight())
				.placeholder(defaultid)
				.error(defaultid)
				.into(image1);
		Glide.with(_mActivity)
				.load(getUrl(1, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image2);


		Glide.with(_mActivity)
				.load(getUrl(2, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image3);


		Glide.with(_mActivity)
				.load(getUrl(3, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image4);


		Glide.with(_mActivity)
				.load(getUrl(4, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image5);


		Glide.with(_mActivity)
				.load(getUrl(5, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image6);


		Glide.with(_mActivity)
				.load(getUrl(6, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image7);

		Glide.with(_mActivity)
				.load(getUrl(7, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image8);

		Glide.with(_mActivity)
				.load(getUrl(8, otherResult))
				.override(imageW, imageW)
				.placeholder(defaultid)
				.error(defaultid)
				.into(image9);

	}

	/**
	 * Linearly scans for the entry whose pxh equals the cell position and has a non-empty picture;
	 * for example position 4 matches an entry with pxh 4.
	 */
	private String getUrl(int index, ArrayList<OpenBaoXiang.TimesBean> otherResult) {
		for (OpenBaoXiang.TimesBean bean : otherResult) {
			if (bean != null && index == bean.pxh && bean.times != null && (!TextUtils.isEmpty(bean.times.goods_pic))) {
				return bean.times.goods_pic;
			}
		}
		// A position with no usable entry falls back to the opened prize's picture, or null when
		// there is no prize, leaving the error drawable in the cell.
		return result != null ? result.goods_pic : null;
	}

	/**
	 * Uses the same tier-to-drawable mapping as fillOtherResult and changeGameDrawable, so the
	 * three must stay in step.
	 */
	private int getDefaultDrawable() {
		int i = R.drawable.glodbaoxdiang;
		switch (type) {
			case GOLD:
				i = R.drawable.glodbaoxdiang;
				break;
			case YIN:
				i = R.drawable.yinbaoxiang;
				break;
			case TONG:
				i = R.drawable.tongbaoxiang;
				break;
		}
		return i;
	}


	/**
	 * Frames are drawn only while the result dialog is showing with its animation view visible, so
	 * late handler messages after dismissal change nothing.
	 */
	private void setimagesec(int index) {
		if (dialog == null || (!dialog.isShowing()) || (ivAnimate.getVisibility() != View.VISIBLE)) {
			return;
		}
		switch (type) {
			case GOLD:
				ivAnimate.setImageResource(glodindex[index]);
				break;
			case YIN:
				ivAnimate.setImageResource(yinindex[index]);
				break;
			case TONG:
				ivAnimate.setImageResource(tongindex[index]);
				break;
		}
	}


	/**
	 * Each tier has seven frames, indexed 0 to 6 by anmiIndex; the handler stops before index 7,
	 * so all three arrays must keep this length.
	 */
	private static final int[] glodindex = {R.drawable.glod1, R.drawable.glod6, R.drawable.glod11, R.drawable.glod16, R.drawable.glod21, R.drawable.glod26, R.drawable.glod29};
	private static final int[] tongindex = {R.drawable.tong1, R.drawable.tong6, R.drawable.tong11, R.drawable.tong16, R.drawable.tong21, R.drawable.tong26, R.drawable.tong29};
	private static final int[] yinindex = {R.drawable.yin1, R.drawable.yin6, R.drawable.yin11, R.drawable.yin16, R.drawable.yin21, R.drawable.yin26, R.drawable.yin29};


	/**
	 * Reuses the dialog if it still exists, otherwise inflates a new one; view references are
	 * looked up again each time because the close handler discards the dialog.
	 */
	private void toastReulst(OpenBaoXiang.TimeBean result) {
		if (dialog == null) {
			dialog = new CommonDialog(_mActivity,
					LayoutInflater.from(_mActivity).inflate(R.layout.dialog_userdefined_common_style, null),
					ScreenUtils.getSreenWidth(_mActivity) - ScreenUtils.dip2px(_mActivity, 40), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER,
					R.style.dialog);
		}
		dialogLayoutMainCommon = (RelativeLayout) dialog.findViewById(R.id.dialog_layout_main_common);
		layoutResult = (RelativeLayout) dialog.findViewById(R.id.layout_result);
		ivResult = (ImageView) dialog.findViewById(R.id.iv_result);
		// The tier's chest drawable is shown first, and the prize picture replaces it only when a
		// non-empty URL exists.
		ivResult.setImageDrawable(getResources().getDrawable(getDefaultDrawable()));
		if (result != null && !TextUtils.isEmpty(result.goods_pic)) {
			//设置默认图片
			Glide
					.with(_mActivity)
					.load(result.goods_pic)
					.placeholder(getDefaultDrawable())
					.into(ivResult);
		}
		close = (ImageView) dialog.findViewById(R.id.close);
		layoutAnimate = (LinearLayout) dialog.findViewById(R.id.layout_animate);
		layoutAnimate.setVisibility(View.VISIBLE);
		ivAnimate = (ImageView) dialog.findViewById(R.id.iv_animate);
		layoutResult.setVisibility(View.GONE);
		layoutAnimate.setVisibility(View.VISIBLE);
		// Back and outside taps cannot close the dialog while it animates; onBackPressedSupport
		// handles back separately.
		dialog.setCancelable(false);
		dialog.show();
		// Starts the frame sequence from the beginning, so a previous round's anmiIndex does not
		// carry over.
		myHandler.sendEmptyMessage(start);
	}

	private final int next = 1;
	private final int stop = 2;
	private final int start = 3;
	private final int showther = 4;
	private volatile int anmiIndex = 0;
	/**
	 * Runs on the main looper so frame updates touch views on the UI thread; anmiIndex is the
	 * shared frame cursor.
	 */
	private Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case next:
					// With 250 ms steps, frames 0 to 6 appear from 0 to 1500 ms and the result
					// appears at 1750 ms.
					if (anmiIndex >= 7) {
						//结束了动画，直接显示结果
						showResultImg();
						// No case in this switch handles showther, so this delayed message has no
						// effect here.
						myHandler.sendEmptyMessageDelayed(showther, 2000);
						return;
					}
					setimagesec(anmiIndex);
					anmiIndex++;
					myHandler.sendEmptyMessageDelayed(next, 250);
					break;
				case stop:
					anmiIndex = 0;
					break;
				case start:
					anmiIndex = 0;
					setimagesec(anmiIndex);
					anmiIndex++;
					myHandler.sendEmptyMessageDelayed(next, 250);
					break;
			}
		}
	};


	/**
	 * Returns early if the dialog was dismissed during the animation, so no views of a closed
	 * dialog are changed.
	 */
	private void showResultImg() {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		ivAnimate.clearAnimation();
		layoutAnimate.setVisibility(View.GONE);
		// Grows the result panel from 30% to full size over 500 ms around its center.
		layoutResult.setAnimation(getSclAnimation());
		layoutResult.setVisibility(View.VISIBLE);
		dialog.setCancelable(false);
		//设置结果图片
		if (result != null && !TextUtils.isEmpty(result.goods_pic)) {
			Glide
					.with(_mActivity)
					.load(result.goods_pic)
					.into(ivResult);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid is filled before the dialog is dismissed and nulled; nulling it makes
				// the next open build a fresh dialog.
				fillOtherResult(otherResult);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}


	/**
	 * Title, buttons and grid images all read type, so type must be updated before this is called.
	 */
	private void switchGameType() {
		setTitle();
		setLeftAndRigntButton();
		changeGameDrawable();
	}

	private void setTitle() {
		switch (type) {
			case GOLD:
				tvText.setText("开启金宝箱");
				break;
			case YIN:
				tvText.setText("开启银宝箱");
				break;
			case TONG:
				tvText.setText("开启铜宝箱");
				break;
		}
	}

	protected void setLeftAndRigntButton() {
		//设置游戏按钮
		switch (type) {
			case GOLD:
				tvLeft.setText("立即去开铜宝箱");
				tvRight.setText("立即去开银宝箱");
				break;
			case YIN:
				tvLeft.setText("立即去开铜宝箱");
				tvRight.setText("立即去开金宝箱");
				break;
			case TONG:
				tvLeft.setText("立即去开银宝箱");
				tvRight.setText("立即去开金宝箱");
				break;
		}
	}

	/**
	 * Rotates around its center through 360 degrees in 1000 ms, and the single repeat makes two
	 * turns in total.
	 */
	public Animation getAnimation() {
		RotateAnimation mLoadingAnimation = new RotateAnimation(
				0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mLoadingAnimation.setInterpolator(new LinearInterpolator());
		mLoadingAnimation.setRepeatCount(1);
		mLoadingAnimation.setFillAfter(true);
		mLoadingAnimation.setDuration(1000);
		return mLoadingAnimation;
	}

	public Animation getSclAnimation() {
		ScaleAnimation mLoadingAnimation = new ScaleAnimation(
				0.3f, 1.0f, 0.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mLoadingAnimation.setInterpolator(new LinearInterpolator());
		mLoadingAnimation.setFillAfter(true);
		mLoadingAnimation.setDuration(500);
		return mLoadingAnimation;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// index defaults to 0 for any other view id; only the nine grid views use this
			// listener.
			index = 0;
			switch (v.getId()) {
				case R.id.image1:
					index = 0;
					break;
				case R.id.image2:
					index = 1;
					break;
				case R.id.image3:
					index = 2;
					break;
				case R.id.image4:
					index = 3;
					break;
				case R.id.image5:
					index = 4;
					break;
				case R.id.image6:
					index = 5;
					break;
				case R.id.image7:
					index = 6;
					break;
				case R.id.image8:
					index = 7;
					break;
				case R.id.image9:
					index = 8;
					break;
			}
			// After a round, a tap on any cell only closes the chests again and does not open one,
			// so opening needs a second tap.
			if (isOpen) {
				changeGameDrawable();
				isOpen = false;
			} else {
				// Maps the tier to the chest type string sent to the server.
				String chestType = "";
				switch (type) {
					case GOLD:
						chestType = "GOLD";
						break;
					case YIN:
						chestType = "SILVER";
						break;
					case TONG:
						chestType = "CUPRUM";
						break;
				}
				boolean noTipBuy = SPUtils.getBoolean("NOTIPBUY_BAOXIANG");
				if (noTipBuy) {
					openBaoxiang(chestType);
				} else {
					showBuy(chestType);
				}
			}

		}
	};

	private void changeGameDrawable() {
		switch (type) {
			case GOLD:
				image1.setImageResource(R.drawable.glodbaoxdiang);
				image2.setImageResource(R.drawable.glodbaoxdiang);
				image3.setImageResource(R.drawable.glodbaoxdiang);
				image4.setImageResource(R.drawable.glodbaoxdiang);
				image5.setImageResource(R.drawable.glodbaoxdiang);
				image6.setImageResource(R.drawable.glodbaoxdiang);
				image7.setImageResource(R.drawable.glodbaoxdiang);
				image8.setImageResource(R.drawable.glodbaoxdiang);
				image9.setImageResource(R.drawable.glodbaoxdiang);
				break;
			case YIN:
				image1.setImageResource(R.drawable.yinbaoxiang);
				image2.setImageResource(R.drawable.yinbaoxiang);
				image3.setImageResource(R.drawable.yinbaoxiang);
				image4.setImageResource(R.drawable.yinbaoxiang);
				image5.setImageResource(R.drawable.yinbaoxiang);
				image6.setImageResource(R.drawable.yinbaoxiang);
				image7.setImageResource(R.drawable.yinbaoxiang);
				image8.setImageResource(R.drawable.yinbaoxiang);
				image9.setImageResource(R.drawable.yinbaoxiang);
				break;
			case TONG:
				image1.setImageResource(R.drawable.tongbaoxiang);
				image2.setImageResource(R.drawable.tongbaoxiang);
				image3.setImageResource(R.drawable.tongbaoxiang);
				image4.setImageResource(R.drawable.tongbaoxiang);
				image5.setImageResource(R.drawable.tongbaoxiang);
				image6.setImageResource(R.drawable.tongbaoxiang);
				image7.setImageResource(R.drawable.tongbaoxiang);
				image8.setImageResource(R.drawable.tongbaoxiang);
				image9.setImageResource(R.drawable.tongbaoxiang);
				break;
		}
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_baoxiang;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping pending messages stops queued animation steps from running against views that
		// are gone.
		myHandler.removeCallbacksAndMessages(null);
		System.gc();
	}

	@Override
	public boolean onBackPressedSupport() {
		// Back dismisses the prize dialog first and consumes the event; the dialog object is kept
		// and reused by the next open.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		} else {
			return super.onBackPressedSupport();
		}
	}

}
