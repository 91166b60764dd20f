/*
 * Shows the signed-in user's account page: nickname, avatar, balance and income figures, plus
 * entry points to recharge, withdraw, records, gifts, security, settings, messages and invite
 * sharing. onCreateView registers a broadcast receiver, binds every view to the single onClick
 * handler, then schedules a delayed fetch of user info and share parameters.
 * Global.mIsLoginSuccess is the shared gate: every click and refresh reads it, and each network
 * callback clears it when the server answers Status 551 or 552. Share parameters fetched from the
 * server are cached in fields so that later invite clicks can share without another request.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.AccountSecurityActivity;
import com.obdeno.iddgame.mkt.activity.BillingRecordActivity;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.activity.MessageActivity;
import com.obdeno.iddgame.mkt.activity.MyGiftActivity;
import com.obdeno.iddgame.mkt.activity.RechargeActivity;
import com.obdeno.iddgame.mkt.activity.SetActivity;
import com.obdeno.iddgame.mkt.activity.TransactionRecordActivity;
import com.obdeno.iddgame.mkt.activity.UserInfoActivity;
import com.obdeno.iddgame.mkt.activity.WinningRecordActivity;
import com.obdeno.iddgame.mkt.activity.WithdrawActivity;
import com.obdeno.iddgame.mkt.activity.WithdrawPwdActivity;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.utils.ShareSDKUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One OnClickListener implementation serves every clickable view, so onClick must dispatch on the
 * view id.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated in onCreateView before initEvents runs, because every findViewById lookup goes
	 * through it.
	 */
	private View mRootView;
	/**
	 * Kept from onCreateView because the login and auto-login dialogs opened from onClick are
	 * built with it.
	 */
	private LayoutInflater mInflater;

	private RelativeLayout mTopRL;
	private ImageView mMessageIV;
	private ImageView mSetIV;
	private ImageView mAvatarIV;
	private TextView mUserNickTV;      // 用户昵称
	private TextView mBalanceTV;       // 余额
	private TextView mTodayIncomeTV;   // 今日收入
	private TextView mCanCarryTV;      // 可提现
	private TextView mInvitedFriendsTV;// 已邀请好友

	private Button mRechargeBtn;       // 充值
	private Button mWithdrawBtn;       // 提现
	private ImageView mAccountSecurityIV; // 账号密保
	private TextView mAccountSecurityTV;  // 账号密保
	private ImageView mInviteFriendsIV;   // 邀请好友
	private TextView mInviteFriendsTV;    // 邀请好友
	private ImageView mMyPacksIV;         // 我的礼包
	private TextView mMyPacksTV;          // 我的礼包
	private ImageView mBillingRecordsIV;  // 充值记录
	private TextView mBillingRecordsTV;   // 充值记录
	private ImageView mWinningRecordIV;   // 中奖记录
	private TextView mWinningRecordTV;    // 中奖记录
	private ImageView mTransactionRecordIV;// 交易记录
	private TextView mTransactionRecordTV; // 交易记录

	/**
	 * Filled only by getAppShareParam on Status 200; the invite click shares straight away only
	 * when all four are non-empty, otherwise it fetches them first.
	 */
	private String mShareTitle;
	private String mShareUrl;
	private String mShareContent;
	private String mShareImg;

	/**
	 * Created only by the invite click; getAppShareParam dismisses it when isShowShare is true,
	 * and getUserInfo dismisses it on any non-empty response.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be MainActivity, or this cast throws ClassCastException.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setLinearBarShow(false);

		mInflater = inflater;
		mRootView = inflater.inflate(R.layout.user_fragment, container, false);
		// Order matters: the receiver is registered first, views are bound next, and only then is
		// the delayed fetch posted, because the fetch callbacks write into views that initEvents
		// looks up.
		initBeforeData();
		initEvents();
		initAfterData();
		return mRootView;
	}

	/**
	 * 初始化数据前的准备
	 */
	protected void initBeforeData() {
		// Other screens send this action to make this page reload; the receiver is unregistered in
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obdeno.iddgame.mkt.activity.PageChangeUser.SENDBROADCAST");
		getActivity().registerReceiver(mMyReceiver, intentFilter);
	}

	/**
	 * 初始化事件
	 */
	protected void initEvents() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setLinearBarShow(false);

		mTopRL = (RelativeLayout) mRootView.findViewById(R.id.top_rl);
		// Measuring with UNSPECIFIED in both dimensions gives the top bar's natural size before
		// any layout pass, when getHeight would still be 0.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mTopRL.measure(w, h);
		int height = mTopRL.getMeasuredHeight();
		int width = mTopRL.getMeasuredWidth();
		// On API 19 and above the bar grows by the status bar height and gets the same top
		// padding, so its contents start below the status bar. For example, a 48px natural height
		// with a 24px status bar gives a 72px bar with 24px of top padding.
		if (Build.VERSION.SDK_INT >= 19) {
			// 当大于19，即是4.4的时候 api
			LinearLayout.LayoutParams layoutParams = null;
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + getStatusBarHeight());
			mTopRL.setLayoutParams(layoutParams);
			mTopRL.setPadding(0, getStatusBarHeight(), 0, 0);
		}

		// The five info TextViews below get no listener; only the icons, buttons and their labels
		// react to taps.
		mMessageIV = (ImageView) mRootView.findViewById(R.id.message_iv);
		mMessageIV.setOnClickListener(this);
		mSetIV = (ImageView) mRootView.findViewById(R.id.set_iv);
		mSetIV.setOnClickListener(this);
		mAvatarIV = (ImageView) mRootView.findViewById(R.id.iv_avatar);
		mAvatarIV.setOnClickListener(this);
		mUserNickTV = (TextView) mRootView.findViewById(R.id.user_nick_tv);
		mBalanceTV = (TextView) mRootView.findViewById(R.id.balance_tv);
		mTodayIncomeTV = (TextView) mRootView.findViewById(R.id.today_income_tv);
		mCanCarryTV = (TextView) mRootView.findViewById(R.id.can_carry_tv);
		mInvitedFriendsTV = (TextView) mRootView.findViewById(R.id.invited_friends_tv);
		mRechargeBtn = (Button) mRootView.findViewById(R.id.recharge_btn);
		mRechargeBtn.setOnClickListener(this);
		mWithdrawBtn = (Button) mRootView.findViewById(R.id.withdraw_btn);
		mWithdrawBtn.setOnClickListener(this);
		mAccountSecurityIV = (ImageView) mRootView.findViewById(R.id.account_security_iv);
		mAccountSecurityIV.setOnClickListener(this);
		mAccountSecurityTV = (TextView) mRootView.findViewById(R.id.account_security_tv);
		mAccountSecurityTV.setOnClickListener(this);
		mInviteFriendsIV = (ImageView) mRootView.findViewById(R.id.invite_friends_iv);
		mInviteFriendsIV.setOnClickListener(this);
		mInviteFriendsTV = (TextView) mRootView.findViewById(R.id.invite_friends_tv);
		mInviteFriendsTV.setOnClickListener(this);
		mMyPacksIV = (ImageView) mRootView.findViewById(R.id.my_gift_iv);
		mMyPacksIV.setOnClickListener(this);
		mMyPacksTV = (TextView) mRootView.findViewById(R.id.my_gift_tv);
		mMyPacksTV.setOnClickListener(this);
		mBillingRecordsIV = (ImageView) mRootView.findViewById(R.id.billing_records_iv);
		mBillingRecordsIV.setOnClickListener(this);
		mBillingRecordsTV = (TextView) mRootView.findViewById(R.id.billing_records_tv);
		mBillingRecordsTV.setOnClickListener(this);
		mWinningRecordIV = (ImageView) mRootView.findViewById(R.id.winning_record_iv);
		mWinningRecordIV.setOnClickListener(this);
		mWinningRecordTV = (TextView) mRootView.findViewById(R.id.winning_record_tv);
		mWinningRecordTV.setOnClickListener(this);
		mTransactionRecordIV = (ImageView) mRootView.findViewById(R.id.transaction_record_iv);
		mTransactionRecordIV.setOnClickListener(this);
		mTransactionRecordTV = (TextView) mRootView.findViewById(R.id.transaction_record_tv);
		mTransactionRecordTV.setOnClickListener(this);
	}

	/**
	 * 初始化数据后的其他操作
	 */
	protected void initAfterData() {
		/**
		 * 获取用户信息、分享信息
		 */
		Handler handler = new Handler();
		// Login state is checked when the runnable runs, not when it is posted, so a login that
		// completes within the 500 ms delay still triggers the fetch.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (Global.mIsLoginSuccess) {
					getUserInfo();
					getAppShareParam(false);
				}
			}
		};
		// The Handler is bound to the looper of the thread that creates it, so the runnable runs
		// on that same thread.
		handler.postDelayed(runnable, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Global.mIsLoginSuccess) {
			getUserInfo();
		}
		else {
			try {
				// If the saved avatar is not a number or is outside Const.avatar, the exception
				// skips all of the text resets below, and it is only logged.
				mAvatarIV.setImageResource(Const.avatar[Integer.parseInt(Config.PF.getAvatar())]);
				mUserNickTV.setText("未登录");
				mBalanceTV.setText("0");
				mTodayIncomeTV.setText("0");
				mInvitedFriendsTV.setText("0");
				mCanCarryTV.setText("0");
			}
			catch (Exception e) {
				DDLog.Log(e.toString());
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in initBeforeData.
		super.onDestroy();
		if (mMyReceiver != null) {
			getActivity().unregisterReceiver(mMyReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		// Nearly every case follows one rule. When logged in, it opens its screen. Otherwise, if
		// auto-login is enabled and a non-empty auth value is stored, it shows the auto-login
		// dialog; failing either condition, it shows the plain login dialog.
		switch (v.getId()) {
		case R.id.iv_avatar: // 头像
			if (Global.mIsLoginSuccess) {
				/**
				 * 用户信息
				 */
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
			else {
				// For example, auto-login enabled but an empty stored auth falls through to the
				// plain login dialog.
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.recharge_btn: // 充值
			if (Global.mIsLoginSuccess) {
				/**
				 * 充值
				 */
				Intent intent = new Intent(getActivity(), RechargeActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.withdraw_btn: // 提现
			if (Global.mIsLoginSuccess) {
				/**
				 * 提现
				 */
				getStatus(); //提现判断进入
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.message_iv: // 消息
			if (Global.mIsLoginSuccess) {
				/**
				 * 消息
				 */
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.set_iv: // 设置
			if (Global.mIsLoginSuccess) {
				/**
				 * 设置
				 */
				Intent intent = new Intent(getActivity(), SetActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.winning_record_iv: // 中奖记录
		case R.id.winning_record_tv:
			if (Global.mIsLoginSuccess) {
				/**
				 * 中奖记录
				 */
				Intent intent = new Intent(getActivity(), WinningRecordActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.transaction_record_iv: // 交易记录
		case R.id.transaction_record_tv:
			if (Global.mIsLoginSuccess) {
				/**
				 * 交易记录
				 */
				Intent intent = new Intent(getActivity(), TransactionRecordActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.account_security_iv: // 账号密保
		case R.id.account_security_tv:
			if (Global.mIsLoginSuccess) {
				/**
				 * 账号密保
				 */
				Intent intent = new Intent(getActivity(), AccountSecurityActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.invite_friends_iv: // 邀请好友
		case R.id.invite_friends_tv:
			if (Global.mIsLoginSuccess) {
				/**
				 * 邀请好友
				 */
				if (!TextUtils.isEmpty(mShareTitle) && !TextUtils.isEmpty(mShareUrl) && !TextUtils.isEmpty(mShareContent) && !TextUtils.isEmpty(mShareImg)) {
					ShareSDKUtil.showShare(getActivity(), mShareTitle, mShareUrl, mShareContent, mShareImg);
				}
				else {
					// The dialog can be cancelled with the back key but not by touching outside
					// it; getAppShareParam(true) dismisses it and then opens sharing.
					mProgressDialog = ProgressDialog.show(getActivity(), "", "正在请求中", true, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					getAppShareParam(true);
				}
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.my_gift_iv: // 我的礼包
		case R.id.my_gift_tv:
			if (Global.mIsLoginSuccess) {
				/**
				 * 我的礼包
				 */
				Intent intent = new Intent(getActivity(), MyGiftActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.billing_records_iv: // 充值记录
		case R.id.billing_records_tv:
			if (Global.mIsLoginSuccess) {
				/**
				 * 充值记录
				 */
				Intent intent = new Intent(getActivity(), BillingRecordActivity.class);
				startActivity(intent);
			}
			else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					/**
					 * 自动登录
					 */
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				}
				else {
					/**
					 * 登录
					 */
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		}
	}

	/**
	 * 获取设备顶部状态栏高度
	 *
	 * @return
	 */
	protected int getStatusBarHeight() {
		// Stays 0 if the reflection fails, so the top bar then gets no extra height or padding.
		int statusBarHeight = 0;
		try {
			// The static field of the platform's internal dimen class holds a resource id, and
			// getDimensionPixelSize turns it into pixels. The instance from newInstance only
			// serves as the receiver for field.get.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Sends a GET request. Only a non-empty success body is parsed. Status 200 fills the views
	 * from Result, 201 changes nothing, and 551 or 552 clear the login flag; HTTP failures are
	 * ignored.
	 */
	private void getUserInfo() {
		final String url = ApiUrlConfig.info(getActivity());
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if (response != null && response.length > 0) {
						// The progress dialog is closed before parsing, so it closes even when the
						// body turns out not to be valid JSON.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						String json = new String(response);
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							// code为200执行
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String UserId = jsonObjectSon.getString("UserId");
							String Avatar = jsonObjectSon.getString("Avatar");
							String UserNick = jsonObjectSon.getString("UserNick");
							String PlatformCoin = jsonObjectSon.getString("PlatformCoin");
							String Money = jsonObjectSon.getString("Money");
							String Invite = jsonObjectSon.getString("Invite");
							String Income = jsonObjectSon.getString("Income");

							// Avatar is an index into Const.avatar, so "3" selects
							// Const.avatar[3]. A non-numeric or out-of-range value throws into the
							// catch below, and the nickname and figures are then left unchanged.
							mAvatarIV.setImageResource(Const.avatar[Integer.parseInt(Avatar)]);
							mUserNickTV.setText(UserNick);
							mBalanceTV.setText(PlatformCoin);
							mTodayIncomeTV.setText(Income);
							mInvitedFriendsTV.setText(Invite);
							mCanCarryTV.setText(Money);
						}
						else if (status == 201) {
							// code为201不做处理
						}
						else if (status == 551) {
							// 未登录
							Global.mIsLoginSuccess = false;
						}
						else if (status == 552) {
							// 账号被其它用户登录
							Global.mIsLoginSuccess = false;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * isShowShare is true only when a user tapped invite and is waiting behind the progress
	 * dialog; on the silent refresh path, failures produce no toast.
	 */
	private void getAppShareParam(final boolean isShowShare) {
		final String url = ApiUrlConfig.getAppShareParam(getActivity());
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (isShowShare) {
					// This runs before parsing, so the waiting dialog closes on every success
					// path, including malformed bodies.
					mProgressDialog.dismiss();
				}
				try {
					if (response != null && response.length > 0) {
						String json = new String(response);
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							// code为200执行
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							mShareTitle = jsonObjectSon.getString("Title");
							mShareContent = jsonObjectSon.getString("Content");
							mShareImg = jsonObjectSon.getString("Img");
							mShareUrl = jsonObjectSon.getString("Url");
							// On a background refresh the values are only cached for the next
							// invite tap.
							if (isShowShare) {
								ShareSDKUtil.showShare(getActivity(), mShareTitle, mShareUrl, mShareContent, mShareImg);
							}
						}
						else if (status == 551) {
							// 未登录
							Global.mIsLoginSuccess = false;
						}
						else if (status == 552) {
							// 账号被其它用户登录
							Global.mIsLoginSuccess = false;
						}
					}
					else if (isShowShare) {
						// An empty body is reported only to a waiting user; the silent refresh
						// ignores it.
						Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					if (isShowShare) {
						Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (isShowShare) {
					mProgressDialog.dismiss();
					Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Repeats the delayed refresh from initAfterData each time the page-change broadcast arrives,
	 * with the same 500 ms delay and login check.
	 */
	private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (Global.mIsLoginSuccess) {
						getUserInfo();
						getAppShareParam(false);
					}
				}
			};
			handler.postDelayed(runnable, 500);
		}
	};
	
	/**
	 * Sends a GET request, and on Status 200 reads bindTakeMoneyPwd to choose the next screen. A
	 * failed request, an empty body or any other status opens nothing, so the withdraw tap has no
	 * visible effect.
	 */
	private void getStatus() {
		final String url = ApiUrlConfig.status(getActivity());
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if (response != null && response.length > 0) {
						String json = new String(response);
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							int bindTakeMoneyPwd = jsonObjectSon.getInt("bindTakeMoneyPwd");
							// Only 1 counts as having a withdrawal password; any other value, such
							// as 0, leads to the password setup screen.
							if(bindTakeMoneyPwd == 1) {
								//已设置提现密码,进入提现页
								Intent intent = new Intent(getActivity(), WithdrawActivity.class);
								startActivity(intent);
							}else {
								//未设置提现密码,进入设置页
								Intent intent = new Intent(getActivity(), WithdrawPwdActivity.class);
								startActivity(intent);
							}
						}
						else if (status == 551) {
							// 未登录
							Global.mIsLoginSuccess = false;
						}
						else if (status == 552) {
							// 账号被其它用户登录
							Global.mIsLoginSuccess = false;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
