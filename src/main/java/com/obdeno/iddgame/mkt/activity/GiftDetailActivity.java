/*
 * Shows one game gift package fetched from the server by id, and lets a logged-in user claim it
 * and copy the returned code. The id and title come from the launching intent's extras.
 * getGiftDetailInfo posts the id and fills the header, remaining count, end date and texts, then
 * sets the claim button from the HasPackage flag. The loading and refresh panels are switched
 * together, so a failed or rejected fetch leaves the refresh panel visible for a retry. A claim
 * tap either calls getGetGiftInfo or opens one of two DialogUtils login dialogs, and statuses 551
 * and 552 from either request clear Global.mIsLoginSuccess.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.utils.DisplayUtil;
import com.obdeno.iddgame.mkt.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Layout, bar handling and data loading are supplied through BaseActivity hook overrides, and
 * clicks on back, refresh and claim all arrive through the single onClick below.
 */
public class GiftDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 控件
	 */
	private LayoutInflater mInflater;
	private RelativeLayout mTitleRL;
	private ImageView mBack;
	private TextView mTitleTV;
	private ImageView mIconIV;
	private TextView mSurplusTV;
	private TextView mUseEndTimeTV;
	private TextView mGiftContentTV;
	private TextView mGiftInstructionsTV;
	private Button mGetBtn;
	private Dialog mDialogGetGift;
	/**
	 * 刷新布局
	 */
	private LinearLayout mLoading;
	private LinearLayout mRefresh;

	/**
	 * Set from the "name" and "id" extras; mGameGiftId is posted as "id" for the detail request
	 * and as "packageid" for the claim request.
	 */
	private String mTitle;
	private String mGameGiftId;
	/**
	 * Held per instance; each claim replaces it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * 异步加载图片框架
	 */
	private ImageLoader mImageLoader;
	/**
	 * Used by every displayImage call for the gift icon and built once in initBeforeData.
	 */
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
	}

	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_gift_detail);
	}

	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}

	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras or an empty id the activity finishes, and the image loader and options
		// are left unset.
		if (bundle == null) {
			finish();
		} else {
			mTitle = bundle.getString("name");
			mGameGiftId = bundle.getString("id");
			if (TextUtils.isEmpty(mGameGiftId)) {
				finish();
			} else {
				/**
				 * 异步加载图片框架
				 */
				mImageLoader = ImageLoader.getInstance();
				// Icons are cached in memory and on disk and drawn with a 180 px corner radius,
				// with separate drawables for loading, an empty URI and a failed load.
				mOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_stub)
						.showImageForEmptyUri(R.drawable.ic_empty)
						.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
						.cacheOnDisk(true)
						.displayer(new RoundedBitmapDisplayer(180)).build();
			}
		}
	}

	@Override
	protected void initEvents() {
		// KITKAT is API 19, so this branch and the one below never both run: newer devices hide
		// the linear bar, older ones shift the title area instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mLinearBar.setVisibility(View.GONE);
		}

		mTitleRL = (RelativeLayout) findViewById(R.id.title_rl);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitleTV = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleTV.setText(mTitle);
		}
		if (Build.VERSION.SDK_INT < 19) {
			// 减去状态栏高度, 调整标题栏及其控件位置
			int statusHeight = getStatusBarHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleRL.getLayoutParams();
			// Each dp value goes through DisplayUtil.dip2px before the status bar height is
			// subtracted; if getStatusBarHeight returns 0, the header keeps its full 210 dp and
			// the back and title margins stay at 30 and 34 dp.
			params.height = DisplayUtil.dip2px(GiftDetailActivity.this, 210) - statusHeight;
			mTitleRL.setLayoutParams(params);
			

			RelativeLayout.LayoutParams paramsBack = (RelativeLayout.LayoutParams) mBack.getLayoutParams();
			paramsBack.setMargins(DisplayUtil.dip2px(GiftDetailActivity.this, 15), DisplayUtil.dip2px(GiftDetailActivity.this, 30) - statusHeight, 0, 0);
			
			RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) mTitleTV.getLayoutParams();
			paramsTitle.setMargins(0, DisplayUtil.dip2px(GiftDetailActivity.this, 34) - statusHeight, 0, 0);
		}


		/**
		 * 刷新布局
		 */
		mLoading = (LinearLayout) findViewById(R.id.loading_ll);
		mRefresh = (LinearLayout) findViewById(R.id.refresh_ll);
		mRefresh.setOnClickListener(this);
		// This sets only the first panel state; initAfterData and onResume still send the request
		// offline, and its failure handler shows the refresh panel.
		if (NetworkUtils.isNetworkAvailable(this)) {
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		} else {
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}

		mIconIV = (ImageView) findViewById(R.id.icon_iv);
		mSurplusTV = (TextView) findViewById(R.id.surplus_tv);
		mUseEndTimeTV = (TextView) findViewById(R.id.useendtime_tv);
		mGiftContentTV = (TextView) findViewById(R.id.gift_content_tv);
		mGiftInstructionsTV = (TextView) findViewById(R.id.gift_instructions_tv);
		mGetBtn = (Button) findViewById(R.id.get_btn);
		mGetBtn.setOnClickListener(this);
	}

	@Override
	protected void initAfterData() {
		getGiftDetailInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again on every resume, so coming back to this screen redraws the remaining count
		// and claim button from current server data.
		getGiftDetailInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh_ll:
			mLoading.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			getGiftDetailInfo();
			break;
		case R.id.get_btn:
			// A logged-in user claims directly; otherwise, if auto login is on and a stored auth
			// value is non-empty, the auto-login dialog opens, and in every other case the plain
			// login dialog.
			if (Global.mIsLoginSuccess) {
				getGetGiftInfo();
			} else if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
				DialogUtils.initDialogAutoLogin(GiftDetailActivity.this, mInflater);
				DialogUtils.showDialogAutoLogin(GiftDetailActivity.this);
			} else {
				DialogUtils.initDialogLogin(GiftDetailActivity.this, mInflater);
				DialogUtils.showDialogLogin();
			}
			break;
		}

	}

	/**
	 * 获取礼包详细信息
	 */
	private void getGiftDetailInfo() {

		// The handler expects a JSON body with an integer Status and, for 200, a Result object.
		String url = ApiUrlConfig.getGiftDetailInfo(GiftDetailActivity.this);
		RequestParams params = new RequestParams();
		params.put("id", mGameGiftId);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A null or empty body is handled like an error status, with a toast and the
					// refresh panel.
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int Status = jsonObject.getInt("Status");
						if (Status == 200) {
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.GONE);
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							// 未使用的字段也需存在, 否则按解析失败处理
							jsonObjectSon.getString("Id");
							// Any missing key or a non-integer HasPackage jumps to the catch
							// below, which shows the refresh panel and leaves the views as they
							// were.
							String Name = jsonObjectSon.getString("Name");
							String Thumb = jsonObjectSon.getString("Thumb");
							String Description = jsonObjectSon.getString("Description");
							String Total = jsonObjectSon.getString("Total");
							String Use = jsonObjectSon.getString("Use");
							jsonObjectSon.getString("StartTime");
							jsonObjectSon.getString("EndTime");
							jsonObjectSon.getString("UseStartTime");
							String UseEndTime = jsonObjectSon.getString("UseEndTime");
							String UseExplain = jsonObjectSon.getString("UseExplain");
							int HasPackage = jsonObjectSon.getInt("HasPackage");

							mTitleTV.setText(Name);
							mImageLoader.displayImage(Thumb, mIconIV, mOptions);
							// The remaining count is Total minus Use as integers, so "100" and
							// "37" give 63; if either is not a whole number the error is logged
							// and 0 is shown.
							int surplus = 0;
							try {
								surplus = Integer.parseInt(Total) - Integer.parseInt(Use);
							} catch (Exception e) {
								DDLog.Log(e.toString());
							}
							mSurplusTV.setText(surplus + "");
							// Dashes become dots, so an end time of "YYYY-MM-DD" shows as
							// "YYYY.MM.DD".
							mUseEndTimeTV.setText(UseEndTime.replace('-', '.'));
							mGiftContentTV.setText(Description);
							mGiftInstructionsTV.setText(UseExplain);

							// Only 1 greys the button and makes it unclickable; any other value
							// restores the normal background and clickability, which matters
							// because refetches reuse the same button.
							if (HasPackage == 1) { // 不可领取
								mGetBtn.setBackgroundResource(R.drawable.short_btn_gray_bg);
								mGetBtn.setText("已领取");
								mGetBtn.setClickable(false);
							} else {
								mGetBtn.setBackgroundResource(R.drawable.short_btn_bg);
								mGetBtn.setText("领取");
								mGetBtn.setClickable(true);
							}
						} else if (Status == 201) {
							showShortToast("参数错误！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (Status == 551) {
							// Clearing the global flag makes the next claim tap open a login
							// dialog instead of posting the claim.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else if (Status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						} else {
							showShortToast("删除礼包失败！");
							mLoading.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}
					} else {
						showShortToast("删除礼包失败！");
						mLoading.setVisibility(View.GONE);
						mRefresh.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					mLoading.setVisibility(View.GONE);
					mRefresh.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLoading.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 获取领取礼包信息
	 */
	private void getGetGiftInfo() {
		// Indeterminate and cancelable, so the back key can dismiss it while outside touches are
		// ignored; both response handlers dismiss it.
		mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);

		String url = ApiUrlConfig.receivePackage(GiftDetailActivity.this);
		RequestParams params = new RequestParams();
		params.put("packageid", mGameGiftId);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int Status = jsonObject.getInt("Status");
						if (Status == 200) {
							// The claim code from Result.Code is put into a newly built dialog,
							// which is then shown.
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String Code = jsonObjectSon.getString("Code");
							initDialoggetGift(Code);
							showDialogGetGift();
						} else if (Status == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (Status == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							// For other statuses the server's Result.Message is shown; if Result
							// or Message is absent the JSONException is only logged and no toast
							// appears.
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String Message = jsonObjectSon.getString("Message");
							showShortToast(Message);
						}
					} else {
						showShortToast("领取失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure only closes the progress dialog and shows no message.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 领取礼包弹出提示窗
	 * 
	 * @param code
	 */
	private void initDialoggetGift(final String code) {
		// Each call builds a new Dialog and replaces mDialogGetGift, so show and close act on the
		// dialog for the latest code.
		View layoutView = mInflater.inflate(R.layout.dialog_get_gift, null, false);
		mDialogGetGift = new Dialog(GiftDetailActivity.this, R.style.custom_dialog_style);
		mDialogGetGift.setContentView(layoutView);
		TextView codeTV = (TextView) mDialogGetGift.findViewById(R.id.code_tv);
		Button copyBtn = (Button) mDialogGetGift.findViewById(R.id.copy_btn);

		codeTV.setText(code);
		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 得到剪贴板管理器【复制组件】
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// The code captured as final is put on the clipboard, confirmed with a toast, and
				// the dialog is closed.
				cm.setText(code);
				showShortToast("复制成功！");
				closeDialogGetGift();
			}
		});

	}

	/**
	 * 领取礼包弹出提示窗
	 */
	public void showDialogGetGift() {
		// Nothing happens before the first successful claim, while mDialogGetGift is still null,
		// and the isShowing check stops a second show of an open dialog.
		if (mDialogGetGift != null && !mDialogGetGift.isShowing()) {
			mDialogGetGift.show();
		}
	}

	/**
	 * 领取礼包弹出提示窗
	 */
	public void closeDialogGetGift() {
		if (mDialogGetGift != null) {
			mDialogGetGift.dismiss();
		}
	}
	
	@Override
	protected int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the status_bar_height field of com.android.internal.R$dimen by reflection,
			// uses its value as a resource id and resolves it to pixels; any failure is printed
			// and 0 is returned, so callers apply no offset.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			int id = Integer.parseInt(field.get(object).toString());
			statusBarHeight = getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

}
