/*
 * Builds and drives the account dialogs: quick auto-login, password or SMS-code login,
 * registration, setting a password after registration, a three-step password-recovery chain and
 * removal of a saved account. Each dialog lives in a static field, built by an init method and
 * then shown. Widget input goes to private helpers that post form parameters through
 * AsyncHttpUtil, read a JSON body's Status code and Result object, and report results in toasts. A
 * successful login goes through loginSuccess, which stores the session in Config.PF, writes the
 * account to a per-user file and the history database, and broadcasts a refresh.
 */
package com.obdeno.iddgame.mkt.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.UserInfoAdapter;
import com.obdeno.iddgame.mkt.adapter.VerifyAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.db.LoginHistoryHelper;
import com.obdeno.iddgame.mkt.entity.LoginUserInfoData;
import com.obdeno.iddgame.mkt.view.ExpandListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the process holds one set of dialogs and one shared login state;
 * calling an init method again replaces the dialog held in its field, and the listeners of the
 * earlier instance keep pointing at their own widgets.
 */
public class DialogUtils {

	/**
	 * Quick-login dialog, null until initDialogAutoLogin runs; the show and close helpers do
	 * nothing while it is null.
	 */
	private static Dialog mDialogAutoLogin;
	private static Dialog mDialogLogin;
	private static Dialog mDialogRegister;
	private static Dialog mDialogVerification;
	private static Dialog mDialogConfirmAccount;
	private static Dialog mDialogFindPWD;
	private static Dialog mDialogSetPWD;
	private static Dialog mDialogDelAccount;
	/**
	 * Shared busy indicator: each request path stores a new one here before posting, and response
	 * handlers dismiss whichever instance the field holds when they run, so two overlapping
	 * requests share one reference.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * True from initDialogAutoLogin until the user switches account or presses login; login()
	 * drops responses to an auto request once it is false, and loginSuccess uses it to decide
	 * whether a stored auth value is required.
	 */
	public static boolean mIsAutoLoginMode;
	/**
	 * Which login tab is active; the login button reads it to choose between a password request
	 * and an SMS-code request.
	 */
	public static boolean mIsPWDLogin = true;
	
	/**
	 * The message what value used by login() to finish an auto login after the minimum display
	 * time.
	 */
	private static int MSG_DISMISS_DIALOG = 0;

	/**
	 * Wall-clock milliseconds when the quick-login dialog was built, used to hold that dialog on
	 * screen for at least 3000 ms.
	 */
	private static long mAutoLoginStartTime;
	/**
	 * Chosen method in the verification dialog; stays 0 until a method is picked, and findPwdStep2
	 * both sends it as verify_type and uses it to pick which inputs to add.
	 */
	private static int verifyTypeInt = 0;// 1 手机，2 邮箱 ， 3 问题
	/**
	 * Labels from Const.verify for the methods the server offered, cleared and refilled by each
	 * initDialogVerification; positions match the VerifyAdapter rows, so a clicked position maps
	 * back to its label here.
	 */
	private static ArrayList<String> mList = new ArrayList<String>();
	/**
	 * History entry whose name and masked password fill the login fields; set to null by the text
	 * watchers once the user edits either field away from the filled values.
	 */
	private static LoginUserInfoData mSelectedUserInfoData;
	/**
	 * Login history read from the database in initDialogLogin; the dropdown adapter is built from
	 * it, and item clicks and deletions index into it by position.
	 */
	private static ArrayList<LoginUserInfoData> list;
	/**
	 * True while the login fields hold an unedited history entry; cleared before each programmatic
	 * setText so the text watchers do not treat the fill itself as an edit, and set again after
	 * both fields are filled.
	 */
	private static boolean mAutoInsertUser;
	/**
	 * The asterisk mask written into the password field, one character per stored password
	 * character; the password watcher compares the field with it to spot edits.
	 */
	private static String mAutoInsertPwd;
	private static UserInfoAdapter mUserAdapter;
	/**
	 * When set, the next touch on the password field clears its text and resets the flag.
	 */
	private static boolean mLoginFailed;

	/**
	 * 快速登陆
	 * 
	 * @param context
	 * @param inflater
	 */
	public static void initDialogAutoLogin(final Context context, LayoutInflater inflater) {
		// Entering auto-login mode and stamping the start time here lets login() later keep this
		// dialog visible for at least 3000 ms, however quickly the server answers.
		mIsAutoLoginMode = true;
		mAutoLoginStartTime = System.currentTimeMillis();
		View dialogView = inflater.inflate(R.layout.dialog_auto_login, null, false);
		mDialogAutoLogin = new Dialog(context, R.style.custom_dialog_style);
		mDialogAutoLogin.setContentView(dialogView);
		mDialogAutoLogin.setCanceledOnTouchOutside(false);

		ImageView ivClose = (ImageView) mDialogAutoLogin.findViewById(R.id.close);
		TextView tvUserName = (TextView) mDialogAutoLogin.findViewById(R.id.user_name_tv);
		Button btnChangeAccount = (Button) mDialogAutoLogin.findViewById(R.id.change_account_btn);

		// Html.fromHtml is used so that only the stored account name, inside the font tag, gets
		// the highlight colour while the greeting prefix keeps the default colour.
		tvUserName.setText(Html.fromHtml("欢迎您:" + "<font color=\"#1393fe\">" + Config.PF.getAccountName() + "</font>"));

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				closeDialogAutoLogin();
			}
		});

		btnChangeAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Clearing the stored auth and leaving auto-login mode before opening the login
				// dialog makes an auto-login response still in flight return early, both in
				// login() and in loginSuccess.
				Config.PF.setAuth("");
				mIsAutoLoginMode = false;
				initDialogLogin(context, inflater);
				showDialogLogin();
				closeDialogAutoLogin();
			}
		});
	}

	/**
	 * 显示认证登陆窗口
	 */
	public static void showDialogAutoLogin(Context context) {
		// The show check also gates the request: the auto-login request goes out once per actual
		// show, using the stored name, password and password length as they are (needEncode false)
		// and marking the call as an auto login.
		if (mDialogAutoLogin != null && !mDialogAutoLogin.isShowing()) {
			mDialogAutoLogin.show();
			login(context, Config.PF.getAccountName(), Config.PF.getAccountPWD(), Config.PF.getAccountPWDCount(), false, true);
		}
	}

	/**
	 * 关闭认证登陆窗口
	 */
	public static void closeDialogAutoLogin() {
		if (mDialogAutoLogin != null) {
			mDialogAutoLogin.dismiss();
		}
	}

	/**
	 * 初始化登陆窗口
	 * 
	 * @param context
	 * @param inflater
	 */
	public static void initDialogLogin(final Context context, final LayoutInflater inflater) {
		// Each call starts on the password tab and builds a fresh dialog, so the listeners below
		// only touch this dialog's widgets.
		mIsPWDLogin = true;
		View dialogView = inflater.inflate(R.layout.dialog_login, null, false);
		mDialogLogin = new Dialog(context, R.style.custom_dialog_style);
		mDialogLogin.setContentView(dialogView);
		mDialogLogin.setCanceledOnTouchOutside(false);

		ImageView ivClose = (ImageView) mDialogLogin.findViewById(R.id.close);
		final Button btnPWDLogin = (Button) mDialogLogin.findViewById(R.id.pwd_login);
		final Button btnCodelogin = (Button) mDialogLogin.findViewById(R.id.code_login);
		final LinearLayout llPWDLogin = (LinearLayout) mDialogLogin.findViewById(R.id.pwd_login_ll);
		final LinearLayout llPWD = (LinearLayout) mDialogLogin.findViewById(R.id.pwd_ll);
		
		final EditText etAccount = (EditText) mDialogLogin.findViewById(R.id.account_et);
		ImageView ivPull = (ImageView) mDialogLogin.findViewById(R.id.pull_iv);
		final EditText etPWD = (EditText) mDialogLogin.findViewById(R.id.pwd_et);
		final ExpandListView accountListSpinner = (ExpandListView) mDialogLogin.findViewById(R.id.account_list_spinner);
		final LinearLayout llCodeLogin = (LinearLayout) mDialogLogin.findViewById(R.id.code_login_ll);
		final EditText etPhone = (EditText) mDialogLogin.findViewById(R.id.phone_et);
		final EditText etCode = (EditText) mDialogLogin.findViewById(R.id.code_et);
		final TextView tvGetCode = (TextView) mDialogLogin.findViewById(R.id.get_code_tv);
		Button btnLogin = (Button) mDialogLogin.findViewById(R.id.login);
		TextView tvRegister = (TextView) mDialogLogin.findViewById(R.id.register_tv);
		TextView tvForgetPWD = (TextView) mDialogLogin.findViewById(R.id.forget_pwd_tv);
		accountListSpinner.setDividerHeight(0);
		// Touching the account field collapses the history dropdown and brings the password row
		// back; returning false lets the field still take focus and place the cursor.
		etAccount.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				accountListSpinner.setVisibility(View.GONE);
				llPWD.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		etAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Once the typed name no longer matches the filled entry, the entry is dropped and
				// the password cleared, because the asterisks only stand for that entry's stored
				// password.
				if (mAutoInsertUser) {
					if (!s.toString().trim().equals(mSelectedUserInfoData.UserName)) {
						mAutoInsertUser = false;
						mSelectedUserInfoData = null;
						etPWD.setText("");
					}
				}
			}
		});
		
		etPWD.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears a password left in the field after a failed attempt the first time the
				// user touches it, and only once per failure.
				if (mLoginFailed) {
					mLoginFailed = false;
					etPWD.setText("");
				}
				return false;
			}
		});
		
		etPWD.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the asterisk mask unlinks the history entry, so a later login
				// sends what is typed instead of the stored password; with PwdCount 6, deleting
				// one asterisk from "******" clears the selection.
				if (mAutoInsertUser) {
					if (!s.toString().trim().equals(mAutoInsertPwd)) {
						mAutoInsertUser = false;
						mSelectedUserInfoData = null;
					}
				}
			}
		});

		ivPull.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The arrow toggles between the dropdown and the password row only when the
				// history holds entries; with an empty history it does nothing.
				if (mUserAdapter.getCount() != 0) {
					if (accountListSpinner.getVisibility() == View.VISIBLE) {
						accountListSpinner.setVisibility(View.GONE);
						llPWD.setVisibility(View.VISIBLE);
					}
					else {
						accountListSpinner.setVisibility(View.VISIBLE);
						llPWD.setVisibility(View.GONE);
					}
				}
			}
		});

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				closeDialogLogin();
			}
		});

		btnPWDLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The two tab buttons swap focus backgrounds and text colours, the matching input
				// panel is shown and the other hidden, and mIsPWDLogin records the choice for the
				// login button.
				btnPWDLogin.setBackgroundResource(R.drawable.pwd_login_btn_focus);
				btnPWDLogin.setTextColor(context.getResources().getColor(R.color.color_white));
				llPWDLogin.setVisibility(View.VISIBLE);
				btnCodelogin.setBackgroundResource(R.drawable.code_login_btn_normal);
				btnCodelogin.setTextColor(context.getResources().getColor(R.color.color_blue));
				llCodeLogin.setVisibility(View.GONE);
				mIsPWDLogin = true;
			}
		});

		btnCodelogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				btnPWDLogin.setBackgroundResource(R.drawable.pwd_login_btn_normal);
				btnPWDLogin.setTextColor(context.getResources().getColor(R.color.color_blue));
				llPWDLogin.setVisibility(View.GONE);
				btnCodelogin.setBackgroundResource(R.drawable.code_login_btn_focus);
				btnCodelogin.setTextColor(context.getResources().getColor(R.color.color_white));
				llCodeLogin.setVisibility(View.VISIBLE);
				mIsPWDLogin = false;
			}
		});

		tvGetCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String mobile = etPhone.getText().toString().trim();
				// Code request from the login dialog uses type "5"; sendCode starts the resend
				// countdown on this same label when the server accepts.
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					sendCode(context, "5", mobile, tvGetCode);
				}
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Pressing login ends auto-login mode, so a late response to the quick-login
				// request is discarded by login().
				mIsAutoLoginMode = false;
				if (mIsPWDLogin) {
					// 密码登录
					String userName = etAccount.getText().toString().trim();
					// Empty-field checks stop the request before any progress dialog is shown, so
					// no busy indicator is left open after a validation toast.
					if (TextUtils.isEmpty(userName)) {
						Toast.makeText(context, "请输入帐号", Toast.LENGTH_SHORT).show();
					}
					else {
						String pwd = etPWD.getText().toString().trim();
						if (TextUtils.isEmpty(pwd)) {
							Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
						}
						else {
							// A password starting with "*" is read as the masked history value and
							// swapped for the stored one; with no selected entry the exception is
							// only logged and the typed text goes on to the request.
							if (pwd.startsWith("*")) {
								try {
									pwd = mSelectedUserInfoData.Pwd;
								}
								catch (Exception e) {
									DDLog.Log(e.toString());
								}
							}
							mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
							mProgressDialog.setCanceledOnTouchOutside(false);
							// An unedited history entry is sent with its stored name and password
							// and needEncode false, since a previous manual login stored that
							// password already encrypted; a typed password is sent with needEncode
							// true and its length becomes the new PwdCount.
							if (mAutoInsertUser) {
								userName = mSelectedUserInfoData.UserName;
								pwd = mSelectedUserInfoData.Pwd;
								login(context, userName, pwd, mSelectedUserInfoData.PwdCount, false, false);
							}else {
								login(context, userName, pwd, pwd.length(), true, false);
							}
						}
					}
				}
				else {
					// 验证码快速登陆
					String mobile = etPhone.getText().toString().trim();
					if (TextUtils.isEmpty(mobile)) {
						Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
					}
					else {
						String code = etCode.getText().toString().trim();
						if (TextUtils.isEmpty(code)) {
							Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
						}
						else {
							mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
							mProgressDialog.setCanceledOnTouchOutside(false);
							// SMS login skips the history and encryption paths entirely: the
							// mobile number and code go straight to smsLogin.
							smsLogin(context, mobile, code);
						}
					}
				}
			}
		});

		tvRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The register dialog is built and shown before the login dialog closes, so there
				// is no moment with neither on screen.
				initDialogRegister(context, inflater);
				showDialogRegister();
				closeDialogLogin();
			}
		});

		tvForgetPWD.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The confirm-account dialog opens on top of the login dialog, which stays open
				// underneath through the recovery chain.
				initDialogConfirmAccount(context, inflater);
				showDialogConfirmAccount();
			}
		});
		
		// History loads after the listeners are attached; mAutoInsertUser is false while the first
		// entry is written into the fields and becomes true only after both setText calls, so the
		// watchers leave the selection alone.
		LoginHistoryHelper helper = new LoginHistoryHelper(context);
		list = (ArrayList<LoginUserInfoData>) helper.getSearchHistoryList();
		mUserAdapter = new UserInfoAdapter(context, inflater, list);
		// With no saved accounts the dropdown arrow is hidden and the fields stay empty.
		if (mUserAdapter.getCount() == 0) {
			ivPull.setVisibility(View.GONE);
		}else {
			mAutoInsertUser = false;
			
			mSelectedUserInfoData = list.get(0);
			String pwd = "";
			// The mask has one asterisk per stored character, e.g. PwdCount 8 gives "********"; an
			// entry saved by SMS login or registration has PwdCount 0 and leaves the password
			// field empty.
			for (int i = 0; i < mSelectedUserInfoData.PwdCount; i++) {
				pwd += "*";
			}
			mAutoInsertPwd = pwd;
			etAccount.setText(mSelectedUserInfoData.UserName);
			etPWD.setText(pwd);
			
			mAutoInsertUser = true;
		}

		mUserAdapter.setItemClickListener(new UserInfoAdapter.ItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Picking a row repeats the initial fill: the flag is dropped during the two
				// setText calls, the dropdown closes, the password row returns, and the flag is
				// set again.
				mAutoInsertUser = false;
				
				mSelectedUserInfoData = list.get(position);
				
				String pwd = "";
				for (int i = 0; i < mSelectedUserInfoData.PwdCount; i++) {
					pwd += "*";
				}
				mAutoInsertPwd = pwd;
				
				etAccount.setText(mSelectedUserInfoData.UserName);
				etPWD.setText(pwd);
				llPWD.setVisibility(View.VISIBLE);
				accountListSpinner.setVisibility(View.GONE);
				
				mAutoInsertUser = true;
			}

			@Override
			public void onDeleteClick(int position) {
				// The login dialog's widgets are handed to the delete dialog so its confirm button
				// can update the arrow, dropdown and fields after removing the entry.
				initDialogDelAccount(context, inflater, position, ivPull, accountListSpinner, etAccount, etPWD, llPWD);
				showDialogDelAccount();
			}
		});
		
		accountListSpinner.setAdapter(mUserAdapter);
	}

	/**
	 * 显示登陆窗口
	 */
	public static void showDialogLogin() {
		if (mDialogLogin != null && !mDialogLogin.isShowing()) {
			mDialogLogin.show();
		}
	}

	/**
	 * 关闭登陆窗口
	 */
	public static void closeDialogLogin() {
		if (mDialogLogin != null) {
			mDialogLogin.dismiss();
		}
	}
	
	/**
	 * Builds the confirmation dialog for removing the saved account at position; unlike the other
	 * dialogs it keeps the default outside-touch behaviour, and its confirm button updates the
	 * login dialog's widgets passed in here.
	 */
	private static void initDialogDelAccount(final Context context, LayoutInflater inflater, final int position, final ImageView ivPull, final ExpandListView accountListSpinner, final EditText etAccount, final EditText etPWD, final LinearLayout llPWD) {
		View dialogView = inflater.inflate(R.layout.dialog_del_account, null, false);
		mDialogDelAccount = new Dialog(context, R.style.custom_dialog_style);
		mDialogDelAccount.setContentView(dialogView);
		
		Button btnCancel = (Button) mDialogDelAccount.findViewById(R.id.cancel_btn);
		Button btnConfirm = (Button) mDialogDelAccount.findViewById(R.id.confirm_btn);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				closeDialogDelAccount();
			}
		});

		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// 数据库删除
				LoginUserInfoData data = list.remove(position);
				LoginHistoryHelper helper = new LoginHistoryHelper(context);
				helper.deleteForUserName(data.UserName);
				// sd卡删除
				try {
					delOneUserFromSd(data.UserName);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				mUserAdapter.notifyDataSetChanged();
				// With the history now empty the dropdown closes and the password row comes back
				// with 20 dp left padding, converted to pixels for this screen.
				if (list.size() == 0) {
					accountListSpinner.setVisibility(View.GONE);
					llPWD.setVisibility(View.VISIBLE);
					llPWD.setPadding(DisplayUtil.dip2px(context, 20), 0, 0, 0);
				}
				if (mUserAdapter.getCount() == 0) {
					ivPull.setVisibility(View.GONE);
					llPWD.setVisibility(View.VISIBLE);
					llPWD.setPadding(DisplayUtil.dip2px(context, 20), 0, 0, 0);
					etAccount.setText("");
					etPWD.setText("");
				}else {
					// With entries left, the new first entry fills the fields using the same
					// drop-fill-set sequence as the initial load, so the watchers do not unlink
					// it.
					mAutoInsertUser = false;
					mSelectedUserInfoData = list.get(0);
					String pwd = "";
					for (int i = 0; i < mSelectedUserInfoData.PwdCount; i++) {
						pwd += "*";
					}
					mAutoInsertPwd = pwd;
					etAccount.setText(mSelectedUserInfoData.UserName);
					etPWD.setText(pwd);
					mAutoInsertUser = true;
				}
				closeDialogDelAccount();
			}
		});
	}
	
	/**
	 * 显示删除窗口
	 */
	public static void showDialogDelAccount() {
		if (mDialogDelAccount != null && !mDialogDelAccount.isShowing()) {
			mDialogDelAccount.show();
		}
	}

	/**
	 * 关闭删除窗口
	 */
	public static void closeDialogDelAccount() {
		if (mDialogDelAccount != null) {
			mDialogDelAccount.dismiss();
		}
	}

	/**
	 * 初始化注册窗口
	 * 
	 * @param context
	 * @param inflater
	 */
	public static void initDialogRegister(final Context context, LayoutInflater inflater) {
		// Builds the phone registration dialog; the nested register() sends the phone and code,
		// and a 200 response logs the user in and moves to setting a password.
		View dialogView = inflater.inflate(R.layout.dialog_register, null, false);
		mDialogRegister = new Dialog(context, R.style.custom_dialog_style);
		mDialogRegister.setContentView(dialogView);
		mDialogRegister.setCanceledOnTouchOutside(false);
		ImageView ivClose = (ImageView) mDialogRegister.findViewById(R.id.close);
		final EditText etPhone = (EditText) mDialogRegister.findViewById(R.id.phone_et);
		final EditText etCode = (EditText) mDialogRegister.findViewById(R.id.code_et);
		final TextView tvGetCode = (TextView) mDialogRegister.findViewById(R.id.get_code_tv);
		Button btnNext = (Button) mDialogRegister.findViewById(R.id.next);

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				closeDialogRegister();
			}
		});

		tvGetCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String mobile = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					// Registration code requests use type "1"; the same helper serves the login
					// and verification dialogs with other type values.
					sendCode(context, "1", mobile, tvGetCode);
				}
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String mobile = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
				else {
					String code = etCode.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
					}
					else {
						mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
						mProgressDialog.setCanceledOnTouchOutside(false);
						register(mobile, code);
					}
				}
			}
			
			// Posts mobile, code, type "1" and the device ID; the response handler closes over
			// mobile, which becomes the saved user name on success.
			private void register(final String mobile, String code) {
				String url = ApiUrlConfig.register(context);
				RequestParams params = new RequestParams();
				params.put("mobile", mobile); // 手机号码
				params.put("code", code); // 验证码
				params.put("type", "1");
				params.put("deviceimei", PhoneInfoUtil.getDeviceId(context));
				AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] responseBody) {
						try {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (responseBody != null && responseBody.length > 0) {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								int status = jsonObject.getInt("Status");
								// On 200 the new account is saved through loginSuccess with an
								// empty password and PwdCount 0, then the auto-login setting that
								// loginSuccess just set is cleared again before the set-password
								// dialog opens.
								if (status == 200) {
									// 注册成功
									Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
									JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
									String Auth = jsonObjectSon.getString("Auth");
									int UserId = jsonObjectSon.getInt("UserId");
									// Pwd is read from the result but not kept; a JSONException
									// here still sends the flow to the catch block.
									jsonObjectSon.getString("Pwd");
									int MobileBinded = jsonObjectSon.getInt("MobileBinded");
									String UserNick = jsonObjectSon.getString("UserNick");
									String Avatar = jsonObjectSon.getString("Avatar");
									
									LoginUserInfoData infoData = new LoginUserInfoData();
									infoData.UserName = mobile;
									infoData.Pwd = "";
									infoData.PwdCount = 0;
									infoData.UserId = "" + UserId;
									infoData.Auth = Auth;
									infoData.MobileBinded = MobileBinded;
									infoData.UserNick = UserNick;
									infoData.Avatar = Avatar;
									loginSuccess(context, infoData);
									Config.PF.setIsAutoLogin(false);
									closeDialogRegister();
									//注册成功后要设置密码
									initDialogSetPWD(context, inflater);
									// The set-password dialog follows registration; its skip
									// button still posts a request, with flag "2".
									showDialogSetPWD();
								}
								else if (status == 201) {
									// Every non-200 status clears the login flag and the
									// auto-login setting before showing its message, so a failed
									// registration never leaves the app marked as logged in.
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									// 手机号码格式不正确！
									Toast.makeText(context, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 202) {
									// 验证码不正确！
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "验证码不正确！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 203) {
									// 手机号码已存在！
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "手机号码已存在！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 204) {
									// 用户名已存在！
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "用户名已存在！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 205) {
									// 创建的用户名不符合规则，请更
									// 换用户名!
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "用户名不符合规则，请更换用户名！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 206) {
									// 注册失败, 请稍后再试!
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "注册失败, 请稍后再试！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 207) {
									// 验证码校验过于频繁，请稍后
									// 再试!
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "验证码校验过于频繁，请稍后再试！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 208) {
									// 密码长度限制在6~20个字符之间！
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "密码长度限制在6~20个字符之间！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 209) {
									// 操作失败！
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 210) {
									// 用户名只能包含字母、数字的组合！
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Toast.makeText(context, "用户名只能包含字母、数字的组合！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 551) {
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Global.mIsLoginSuccess = false;
									// 未登录, 请重新登录后再试！
									Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 552) {
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									Global.mIsLoginSuccess = false;
									// 登录已经失效, 请重新登录！
									Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
								}
								else {
									Global.mIsLoginSuccess = false;
									Config.PF.setIsAutoLogin(false);
									// 注册失败！
									Toast.makeText(context, "注册失败！", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								Global.mIsLoginSuccess = false;
								Config.PF.setIsAutoLogin(false);
								// 注册失败！
								Toast.makeText(context, "注册失败！", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e) {
							// Invalid JSON or a missing key lands here and is treated like a
							// failed registration.
							Global.mIsLoginSuccess = false;
							Config.PF.setIsAutoLogin(false);
							// 注册失败！
							Toast.makeText(context, "注册失败！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							DDLog.Log(e.toString());
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						// A transport failure only dismisses the busy indicator and shows a toast;
						// login state and settings are left as they were.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(context, "注册失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 显示注册窗口
	 */
	public static void showDialogRegister() {
		if (mDialogRegister != null && !mDialogRegister.isShowing()) {
			mDialogRegister.show();
		}
	}

	/**
	 * 关闭注册窗口
	 */
	public static void closeDialogRegister() {
		if (mDialogRegister != null) {
			mDialogRegister.dismiss();
		}
	}

	/**
	 * 初始化设置密码窗口
	 * 
	 * @param context
	 * @param inflater
	 */
	public static void initDialogSetPWD(final Context context, LayoutInflater inflater) {
		// Builds the dialog shown after registration; one button posts the chosen password with
		// flag "1", the other posts flag "2" with an empty password to skip.
		View dialogView = inflater.inflate(R.layout.dialog_set_pwd, null, false);
		mDialogSetPWD = new Dialog(context, R.style.custom_dialog_style);
		mDialogSetPWD.setContentView(dialogView);
		mDialogSetPWD.setCanceledOnTouchOutside(false);

		TextView tvNext = (TextView) mDialogSetPWD.findViewById(R.id.next);
		final EditText etPWD = (EditText) mDialogSetPWD.findViewById(R.id.pwd_et);
		final EditText etConfirmPWD = (EditText) mDialogSetPWD.findViewById(R.id.confirm_pwd_et);
		Button btnOK = (Button) mDialogSetPWD.findViewById(R.id.ok);

		// Skipping still calls setPwd with flag "2", per the flag comment below, and an empty
		// password; setPwd then shows no failure toasts for it.
		tvNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// flag: 1设置密码，2取消设置
				setPwd(context, "", "2");
				closeDialogSetPWD();
			}
		});

		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String pwd = etPWD.getText().toString().trim();
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				}
				else {
					String confirmPWD = etConfirmPWD.getText().toString().trim();
					if (TextUtils.isEmpty(confirmPWD)) {
						Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
					}
					else {
						// Both fields must match after trimming before anything is sent, so
						// leading or trailing spaces are never part of the new password.
						if (!pwd.equals(confirmPWD)) {
							Toast.makeText(context, "密码确认错误！", Toast.LENGTH_SHORT).show();
						}
						else {
							mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
							mProgressDialog.setCanceledOnTouchOutside(false);
							setPwd(context, pwd, "1");
							// The dialog closes right after posting; the outcome is reported later
							// by a toast from setPwd.
							closeDialogSetPWD();
						}
					}
				}
			}
		});
	}

	/**
	 * 显示设置密码窗口
	 */
	public static void showDialogSetPWD() {
		if (mDialogSetPWD != null && !mDialogSetPWD.isShowing()) {
			mDialogSetPWD.show();
		}
	}

	/**
	 * 关闭设置密码窗口
	 */
	public static void closeDialogSetPWD() {
		if (mDialogSetPWD != null) {
			mDialogSetPWD.dismiss();
		}
	}

	/**
	 * 初始化确认帐号窗口
	 * 
	 * @param context
	 * @param inflater
	 */
	public static void initDialogConfirmAccount(final Context context, LayoutInflater inflater) {
		// First stage of password recovery: the nested findPwdStep1 sends the account name and, on
		// success, opens the verification dialog with the returned Uid, Token and offered methods.
		View dialogView = inflater.inflate(R.layout.dialog_confirm_account, null, false);
		mDialogConfirmAccount = new Dialog(context, R.style.custom_dialog_style);
		mDialogConfirmAccount.setContentView(dialogView);
		mDialogConfirmAccount.setCanceledOnTouchOutside(false);

		ImageView ivClose = (ImageView) mDialogConfirmAccount.findViewById(R.id.close);
		final EditText etAccount = (EditText) mDialogConfirmAccount.findViewById(R.id.account_et);
		Button btnNext = (Button) mDialogConfirmAccount.findViewById(R.id.next);

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				closeDialogConfirmAccount();
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				final String account = etAccount.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(context, "请输入账号", Toast.LENGTH_SHORT).show();
				}
				else {
					mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					findPwdStep1(account);
				}
			}
			
			// Posts step "1" with the account; a 200 result carries the Uid and Token used by the
			// later steps and a VerifyList of the methods the account supports.
			private void findPwdStep1(final String account) {
				String url = ApiUrlConfig.findPwd(context);
				RequestParams params = new RequestParams();
				params.put("step", "1"); // 第一步
				params.put("account", account); // 帐号
				AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] responseBody) {
						try {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (responseBody != null && responseBody.length > 0) {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								int status = jsonObject.getInt("Status");
								if (status == 200) {
									// 账号验证成功
									Toast.makeText(context, "账号验证成功", Toast.LENGTH_SHORT).show();
									JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
									String Uid = jsonObjectSon.getString("Uid");
									String Token = jsonObjectSon.getString("Token");
									JSONArray jsonArray = jsonObjectSon.getJSONArray("VerifyList");
									String[] verifyType = new String[jsonArray.length()];
									String[] verifyData = new String[jsonArray.length()];
									// VerifyType and VerifyData at the same index describe one
									// method, so the two arrays stay aligned; an empty VerifyList
									// gives zero-length arrays and a verification dialog with
									// nothing to choose.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
										verifyType[i] = jsonObjectSonSon.getString("VerifyType");
										verifyData[i] = jsonObjectSonSon.getString("VerifyData");
									}
									// The confirm dialog closes before the verification dialog is
									// built, leaving the login dialog underneath.
									closeDialogConfirmAccount();
									initDialogVerification(context, inflater, account, Uid, Token, verifyType, verifyData);
									showDialogVerification();
								}
								else if (status == 201) {
									// 请求异常！
									Toast.makeText(context, "请求异常！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 202) {
									// 网络异常！
									Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 203) {
									// 缺少必要的参数！
									Toast.makeText(context, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 204) {
									// 无效的token！
									Toast.makeText(context, "无效的token！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 205) {
									// 账号不存在！
									Toast.makeText(context, "账号不存在！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 206) {
									// 验证码错误！
									Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 207) {
									// 密保问题与回答不匹配！
									Toast.makeText(context, "密保问题与回答不匹配！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 551) {
									Global.mIsLoginSuccess = false;
									// 未登录, 请重新登录后再试！
									Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 552) {
									Global.mIsLoginSuccess = false;
									// 登录已经失效, 请重新登录！
									Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
								}
								else {
									// 账号验证失败！
									Toast.makeText(context, "账号验证失败！", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								// 账号验证失败！
								Toast.makeText(context, "账号验证失败！", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e) {
							// 账号验证失败！
							Toast.makeText(context, "账号验证失败！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							DDLog.Log(e.toString());
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(context, "账号验证失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 显示认证帐号窗口
	 */
	public static void showDialogConfirmAccount() {
		if (mDialogConfirmAccount != null && !mDialogConfirmAccount.isShowing()) {
			mDialogConfirmAccount.show();
		}
	}

	/**
	 * 关闭认证帐号窗口
	 */
	public static void closeDialogConfirmAccount() {
		if (mDialogConfirmAccount != null) {
			mDialogConfirmAccount.dismiss();
		}
	}

	/**
	 * 初始化认证窗口
	 * 
	 * @param context
	 * @param inflater
	 */
	public static void initDialogVerification(final Context context, LayoutInflater inflater, final String account, final String uid, final String token, final String[] verifyType, final String[] verifyData) {
		// Second recovery stage: shows the methods the server offered, fills the phone, email or
		// question labels from VerifyData, and sends the chosen method's inputs with the uid and
		// token from step 1.
		View dialogView = inflater.inflate(R.layout.dialog_verification, null, false);
		mDialogVerification = new Dialog(context, R.style.custom_dialog_style);
		mDialogVerification.setContentView(dialogView);
		mDialogVerification.setCanceledOnTouchOutside(false);

		ImageView ivClose = (ImageView) mDialogVerification.findViewById(R.id.close);
		final TextView tvVerification = (TextView) mDialogVerification.findViewById(R.id.verification_tv);
		ImageView ivPull = (ImageView) mDialogVerification.findViewById(R.id.pull_iv);
		final ExpandListView verificationListSpinner = (ExpandListView) mDialogVerification.findViewById(R.id.verification_list_spinner);
		final LinearLayout llPhoneVerification = (LinearLayout) mDialogVerification.findViewById(R.id.phone_verification_ll);
		final TextView tvPhone = (TextView) mDialogVerification.findViewById(R.id.phone_tv);
		final EditText etPhoneCode = (EditText) mDialogVerification.findViewById(R.id.phone_code_et);
		final TextView tvGetPhoneCode = (TextView) mDialogVerification.findViewById(R.id.get_phone_code_tv);
		final LinearLayout llEmailVerification = (LinearLayout) mDialogVerification.findViewById(R.id.email_verification_ll);
		final TextView tvEmail = (TextView) mDialogVerification.findViewById(R.id.email_tv);
		final EditText etEmailCode = (EditText) mDialogVerification.findViewById(R.id.email_code_et);
		final TextView tvGetEmailCode = (TextView) mDialogVerification.findViewById(R.id.get_email_code_tv);
		final LinearLayout llQuestionVerification = (LinearLayout) mDialogVerification.findViewById(R.id.question_verification_ll);
		final TextView tvQuestion1 = (TextView) mDialogVerification.findViewById(R.id.question1_tv);
		final EditText etAnswer1 = (EditText) mDialogVerification.findViewById(R.id.answer1_code_et);
		final TextView tvQuestion2 = (TextView) mDialogVerification.findViewById(R.id.question2_tv);
		final EditText etAnswer2 = (EditText) mDialogVerification.findViewById(R.id.answer2_code_et);
		Button btnNext = (Button) mDialogVerification.findViewById(R.id.next);
		verificationListSpinner.setDividerHeight(0);
		verificationListSpinner.setVisibility(View.GONE);

		// mList is static and reused, so clearing it keeps methods offered for a previous account
		// from showing up here.
		if (mList != null) {
			// 清空数据
			mList.clear();
		}
		// Each offered method adds its Const.verify label and fills its display field; a type
		// other than "1", "2" or "3" is skipped without adding a label.
		for (int i = 0; i < verifyType.length; i++) {
			if (verifyType[i].equals("1")) {
				// 手机
				mList.add(Const.verify[0]);
				String phone = verifyData[i];
				if (!TextUtils.isEmpty(phone)) {
					tvPhone.setText(phone);
				}
			}
			else if (verifyType[i].equals("2")) {
				// 邮箱
				mList.add(Const.verify[1]);
				String email = verifyData[i];
				if (!TextUtils.isEmpty(email)) {
					tvEmail.setText(email);
				}
			}
			else if (verifyType[i].equals("3")) {
				// 问题
				mList.add(Const.verify[2]);
				// Question data is two comma-separated 1-based indexes into Const.question, e.g.
				// "3,5" shows Const.question[2] and Const.question[4]; if either part fails to
				// parse, the -1 check skips both and the labels keep their layout text.
				String[] question = verifyData[i].split(",");
				int q1 = -1;
				int q2 = -1;
				try {
					q1 = Integer.valueOf(question[0]);
					q2 = Integer.valueOf(question[1]);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (q1 != -1 && q2 != -1) {
					String question1 = Const.question[q1 - 1];
					String question2 = Const.question[q2 - 1];
					if (!TextUtils.isEmpty(question1)) {
						tvQuestion1.setText(question1);
						tvQuestion2.setText(question2);
					}
				}
			}
		}

		// The adapter exists only when at least one method was recognised; with none the list
		// stays hidden and a null adapter is set below.
		VerifyAdapter adapter = null;
		if (mList != null && mList.size() > 0) {
			adapter = new VerifyAdapter(context, mList);
		}
		if (adapter == null || adapter.getCount() == 0) {
			verificationListSpinner.setVisibility(View.GONE);
		}
		else {
			// The first offered method is preselected and sets verifyTypeInt, but its input panel
			// is not made visible here; picking from the list is what shows a panel.
			String selectedData = mList.get(0);
			tvVerification.setText(selectedData);
			if (selectedData.equals(Const.verify[0])) {
				verifyTypeInt = 1;
			}
			else if (selectedData.equals(Const.verify[1])) {
				verifyTypeInt = 2;
			}
			else if (selectedData.equals(Const.verify[2])) {
				verifyTypeInt = 3;
			}
		}

		if (adapter != null) {
			adapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {

				// Choosing a method records its number in verifyTypeInt, closes the list and shows
				// that method's panel; the other panels were hidden when the list was opened.
				@Override
				public void onItemClick(int position) {
					// 获取实际数据
					String selectedData = mList.get(position);
					tvVerification.setText(selectedData);
					if (selectedData.equals(Const.verify[0])) {
						verifyTypeInt = 1;
						verificationListSpinner.setVisibility(View.GONE);
						llPhoneVerification.setVisibility(View.VISIBLE);
					}
					else if (selectedData.equals(Const.verify[1])) {
						verifyTypeInt = 2;
						verificationListSpinner.setVisibility(View.GONE);
						llEmailVerification.setVisibility(View.VISIBLE);
					}
					else if (selectedData.equals(Const.verify[2])) {
						verifyTypeInt = 3;
						verificationListSpinner.setVisibility(View.GONE);
						llQuestionVerification.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		verificationListSpinner.setAdapter(adapter);

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				closeDialogVerification();
			}
		});

		// Opening the list hides all three method panels, so at most one panel shows after the
		// next pick.
		ivPull.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				verificationListSpinner.setVisibility(View.VISIBLE);
				llPhoneVerification.setVisibility(View.GONE);
				llEmailVerification.setVisibility(View.GONE);
				llQuestionVerification.setVisibility(View.GONE);
			}
		});

		tvGetPhoneCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The number comes from the label filled from VerifyData, not from user input, so
				// an empty label means the server sent no phone.
				String phone = tvPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					// Verification code requests to the phone use type "2" through the shared
					// sendCode helper.
					sendCode(context, "2", phone, tvGetPhoneCode);
				}
			}
		});

		tvGetEmailCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String email = tvEmail.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					Toast.makeText(context, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					sendEmail(email, tvGetEmailCode);
				}
			}
			
			// Email codes go to the code endpoint with the uid from step 1 and type "7"; the
			// handler mirrors sendCode, including the resend countdown.
			private void sendEmail(String email, final TextView tvGetEmailCode) {
				String url = ApiUrlConfig.getCode(context);
				RequestParams params = new RequestParams();
				params.put("uid", uid); // 帐号验证获得的uid
				params.put("email", email); // 邮箱
				params.put("type", "7");
				AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] responseBody) {
						try {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (responseBody != null && responseBody.length > 0) {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								int status = jsonObject.getInt("Status");
								if (status == 200) {
									// 验证码发送成功，请注意查收
									tvGetEmailCode.setClickable(false);
									Toast.makeText(context, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
									tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_gray_style);
									// The label stays unclickable and grey until the countdown
									// ends, then becomes clickable, blue and shows its original
									// prompt again.
									new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {

										@Override
										public void onTick(long millisUntilFinished) {
											if (tvGetEmailCode != null) {
												// Remaining time is shown in whole seconds by
												// integer division, e.g. 59400 ms shows 59.
												tvGetEmailCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
											}
										}

										@Override
										public void onFinish() {
											if (tvGetEmailCode != null) {
												tvGetEmailCode.setClickable(true);
												tvGetEmailCode.setBackgroundResource(R.drawable.bg_code_blue_style);
												tvGetEmailCode.setText("获取验证码");
											}
										}
									}.start();
								}
								else if (status == 201) {
									// 邮件发送失败！
									Toast.makeText(context, "邮件发送失败！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 202) {
									// 网络异常！
									Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 203) {
									// 缺少必要的参数！
									Toast.makeText(context, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 204) {
									// 邮箱格式错误！
									Toast.makeText(context, "邮箱格式错误！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 551) {
									Global.mIsLoginSuccess = false;
									// 未登录, 请重新登录后再试！
									Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 552) {
									Global.mIsLoginSuccess = false;
									// 登录已经失效, 请重新登录！
									Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
								}
								else {
									// 验证码发送失败！
									Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								// 验证码发送失败！
								Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e) {
							// 验证码发送失败！
							Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							DDLog.Log(e.toString());
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The uid and token are the ones captured from step 1 when this dialog was built;
				// the method number comes from the static verifyTypeInt.
				findPwdStep2(uid, token, verifyTypeInt);
			}
			
			private void findPwdStep2(String uid, String token, int verifyType) {
				String url = ApiUrlConfig.findPwd(context);
				RequestParams params = new RequestParams();
				params.put("step", "2"); // 第二步
				params.put("uid", uid); // 根据帐号验证获得的uid
				params.put("token", token); // 根据帐号验证获得的token
				params.put("verify_type", "" + verifyType); // 验证方式：1手机，2邮箱，3问题
				
				// Each method sends its own verify_input fields: phone or email plus the typed
				// code, or both question answers; with verifyTypeInt 0 only the step, uid, token
				// and verify_type go out.
				switch (verifyTypeInt) {
				case 1:
					params.put("verify_input[account]", tvPhone.getText().toString().trim()); // 手机
					params.put("verify_input[verify_code]", etPhoneCode.getText().toString().trim()); // 手机验证码
					break;
				case 2:
					params.put("verify_input[account]", tvEmail.getText().toString().trim()); // 邮箱
					params.put("verify_input[verify_code]", etEmailCode.getText().toString().trim()); // 邮箱验证码
					break;
				case 3:
					params.put("verify_input[answer1]", etAnswer1.getText().toString().trim()); // 问题1的回答
					params.put("verify_input[answer2]", etAnswer2.getText().toString().trim()); // 问题2的回答
					break;
				default:
					break;
				}
				AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] responseBody) {
						try {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (responseBody != null && responseBody.length > 0) {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								int status = jsonObject.getInt("Status");
								// A 200 result returns a fresh Uid and Token for step 3; the reset
								// dialog is shown before this one closes, keeping a dialog on
								// screen throughout.
								if (status == 200) {
									// 验证成功
									Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
									JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
									String Uid = jsonObjectSon.getString("Uid");
									String Token = jsonObjectSon.getString("Token");
									initDialogFindPWD(context, inflater, Uid, Token);
									showDialogFindPWD();
									closeDialogVerification();
								}
								else if (status == 201) {
									// 请求异常！
									Toast.makeText(context, "请求异常！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 202) {
									// 网络异常！
									Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 203) {
									// 缺少必要的参数！
									Toast.makeText(context, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 204) {
									// 无效的token！
									Toast.makeText(context, "无效的token！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 205) {
									// 账号不存在！
									Toast.makeText(context, "账号不存在！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 206) {
									// 验证码错误！
									Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 207) {
									// 密保问题与回答不匹配！
									Toast.makeText(context, "密保问题与回答不匹配！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 551) {
									Global.mIsLoginSuccess = false;
									// 未登录, 请重新登录后再试！
									Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 552) {
									Global.mIsLoginSuccess = false;
									// 登录已经失效, 请重新登录！
									Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
								}
								else {
									// 验证失败！
									Toast.makeText(context, "验证失败！", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								// 验证失败！
								Toast.makeText(context, "验证失败！", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e) {
							// 验证失败！
							Toast.makeText(context, "验证失败！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							DDLog.Log(e.toString());
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(context, "验证失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 显示认证窗口
	 */
	public static void showDialogVerification() {
		if (mDialogVerification != null && !mDialogVerification.isShowing()) {
			mDialogVerification.show();
		}
	}

	/**
	 * 关闭认证窗口
	 */
	public static void closeDialogVerification() {
		if (mDialogVerification != null) {
			mDialogVerification.dismiss();
		}
	}

	/**
	 * 初始化找回密码窗口
	 * 
	 * @param context
	 * @param inflater
	 */
	public static void initDialogFindPWD(final Context context, LayoutInflater inflater, final String uid, final String token) {
		// Last recovery stage: takes the new password twice, checks locally that the two match,
		// and sends step 3 with the uid and token returned by step 2.
		View dialogView = inflater.inflate(R.layout.dialog_find_pwd, null, false);
		mDialogFindPWD = new Dialog(context, R.style.custom_dialog_style);
		mDialogFindPWD.setContentView(dialogView);
		mDialogFindPWD.setCanceledOnTouchOutside(false);

		ImageView ivClose = (ImageView) mDialogFindPWD.findViewById(R.id.close);
		final EditText etPWD = (EditText) mDialogFindPWD.findViewById(R.id.pwd_et);
		final EditText etConfirmPWD = (EditText) mDialogFindPWD.findViewById(R.id.confirm_pwd_et);
		Button btnOK = (Button) mDialogFindPWD.findViewById(R.id.ok);

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				closeDialogFindPWD();
			}
		});

		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String pwd = etPWD.getText().toString().trim();
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				}
				else {
					String confirmPWD = etConfirmPWD.getText().toString().trim();
					if (TextUtils.isEmpty(confirmPWD)) {
						Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
					}
					else {
						if (!pwd.equals(confirmPWD)) {
							Toast.makeText(context, "密码确认错误！", Toast.LENGTH_SHORT).show();
						}
						else {
							mProgressDialog = ProgressDialog.show(context, "", "正在请求中", true, true);
							mProgressDialog.setCanceledOnTouchOutside(false);
							// Both the password and its confirmation are sent, so the server
							// receives the repeat as well as the local match result.
							findPwdStep3(pwd, confirmPWD, uid, token);
						}
					}
				}
			}
			
			// Posts step "3" with the uid, token and both passwords as entered, without the RSA
			// step that login() and setPwd apply.
			private void findPwdStep3(String password, String password2, String uid, String token) {
				String url = ApiUrlConfig.findPwd(context);
				RequestParams params = new RequestParams();
				params.put("step", "3"); // 第三步
				params.put("uid", uid); // 验证成功后，获得的uid
				params.put("token", token); // 验证成之后获得的token
				params.put("password", password); // 密码
				params.put("password2", password2); // 重复密码
				AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] responseBody) {
						try {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (responseBody != null && responseBody.length > 0) {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								int status = jsonObject.getInt("Status");
								if (status == 200) {
									// 密码重置成功
									Toast.makeText(context, "密码重置成功", Toast.LENGTH_SHORT).show();
									// A successful reset only closes this dialog; the user is not
									// logged in and the login dialog below stays open.
									closeDialogFindPWD();
								}
								else if (status == 201) {
									// 请求异常！
									Toast.makeText(context, "请求异常！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 202) {
									// 网络异常！
									Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 203) {
									// 缺少必要的参数！
									Toast.makeText(context, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 204) {
									// 无效的token！
									Toast.makeText(context, "无效的token！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 205) {
									// 账号不存在！
									Toast.makeText(context, "账号不存在！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 206) {
									// 验证码错误！
									Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 207) {
									// 密保问题与回答不匹配！
									Toast.makeText(context, "密保问题与回答不匹配！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 551) {
									Global.mIsLoginSuccess = false;
									// 未登录, 请重新登录后再试！
									Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
								}
								else if (status == 552) {
									Global.mIsLoginSuccess = false;
									// 登录已经失效, 请重新登录！
									Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
								}
								else {
									// 密码重置失败！
									Toast.makeText(context, "密码重置失败！", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								// 密码重置失败！
								Toast.makeText(context, "密码重置失败！", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e) {
							// 密码重置失败！
							Toast.makeText(context, "密码重置失败！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							DDLog.Log(e.toString());
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(context, "密码重置失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

	/**
	 * 显示找回密码窗口
	 */
	public static void showDialogFindPWD() {
		if (mDialogFindPWD != null && !mDialogFindPWD.isShowing()) {
			mDialogFindPWD.show();
		}
	}

	/**
	 * 关闭找回密码窗口
	 */
	public static void closeDialogFindPWD() {
		if (mDialogFindPWD != null) {
			mDialogFindPWD.dismiss();
		}
	}

	/**
	 * Sends a password login and, on success, builds the account record for loginSuccess;
	 * needEncode says whether pwd is plain text to encrypt, isAutoLogin marks requests started by
	 * the quick-login dialog.
	 */
	private static void login(final Context context, final String userName, final String pwd, final int pwdCount, final boolean needEncode, final boolean isAutoLogin) {
		String url = ApiUrlConfig.login(context);
		DDLog.Log("url=" + url);
		RequestParams params = new RequestParams();
		params.put("mobile", userName);
		// 密码加密
		long time = System.currentTimeMillis() / 1000;
		// The password is prefixed with the current Unix time in seconds and a bar, as
		// "<seconds>|<password>", then public-key encrypted; with needEncode false the stored
		// value is sent unchanged.
		if (needEncode) {
			params.put("pwd", RsaUtil.encryptByPublic(time + "|" + pwd));
		}else {
			params.put("pwd", pwd);
		}
		
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// An auto-login response arriving after the user switched account or pressed login
				// is ignored entirely, without a toast or state change.
				if (isAutoLogin) {
					if (!mIsAutoLoginMode) {
						return;
					}
				}
				final LoginUserInfoData infoData = new LoginUserInfoData();
				// This Handler binds to the looper of the thread running the callback and
				// completes an auto login that has to wait out the minimum display time.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The mode is checked again on delivery because the user may switch
						// account during the wait, and then the delayed login is dropped.
						if (DialogUtils.MSG_DISMISS_DIALOG == msg.what) {
							if (isAutoLogin) {
								if (!mIsAutoLoginMode) {
									return;
								}
							}
							loginSuccess(context, infoData);
							closeDialogAutoLogin();
						}
					}
				};
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							// The login dialog is closed as soon as a 200 arrives, before the
							// record is saved, for both manual and auto logins.
							closeDialogLogin();
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String Auth = jsonObjectSon.getString("Auth");
							int UserId = jsonObjectSon.getInt("UserId");
							int MobileBinded = jsonObjectSon.getInt("MobileBinded");
							String UserNick = jsonObjectSon.getString("UserNick");
							String Avatar = jsonObjectSon.getString("Avatar");
							infoData.UserName = userName;
							infoData.Pwd = pwd;
							infoData.PwdCount = pwdCount;
							infoData.UserId = "" + UserId;
							infoData.Auth = Auth;
							infoData.MobileBinded = MobileBinded;
							infoData.UserNick = UserNick;
							infoData.Avatar = Avatar;
							// Auto logins keep the quick-login dialog up for at least 3000 ms
							// after it was built: a reply after 1200 ms schedules completion 1800
							// ms later, and one after 3500 ms completes at once.
							if (mIsAutoLoginMode) {
								// 控制启动的快速登陆窗口显示事件至少为3S
								long currentTime = System.currentTimeMillis();
								long time = currentTime - mAutoLoginStartTime;
								if (time < 3000) {
									handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 3000 - time);
								}
								else {
									loginSuccess(context, infoData);
									closeDialogAutoLogin();
								}
							}
							else {
								// A manual login stores the password re-encrypted with a "0|"
								// prefix instead of the timestamp, and later history logins send
								// that stored value with needEncode false; a value already stored
								// is kept as it is.
								String rsaPwd = pwd;
								if (needEncode) {
									rsaPwd = RsaUtil.encryptByPublic("0|" + pwd);
								}
								infoData.Pwd = rsaPwd;
								loginSuccess(context, infoData);
							}
						}
						else if (status == 551) {
							Global.mIsLoginSuccess = false;
							// 未登录, 请重新登录后再试！
							Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 552) {
							Global.mIsLoginSuccess = false;
							// 登录已经失效, 请重新登录！
							Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
						}
						else {
							// Other statuses are expected to carry a server message in
							// Result.Message; if it is missing the catch block shows the generic
							// failure toast instead.
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String Message = jsonObjectSon.getString("Message");
							Global.mIsLoginSuccess = false;
							Config.PF.setIsAutoLogin(false);
							Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Global.mIsLoginSuccess = false;
						Config.PF.setIsAutoLogin(false);
						Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					Global.mIsLoginSuccess = false;
					Config.PF.setIsAutoLogin(false);
					Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends a mobile number and SMS code; success saves the account with an empty password and
	 * PwdCount 0, so it shows no mask in the history.
	 */
	private static void smsLogin(final Context context, final String mobile, String smsCode) {
		String url = ApiUrlConfig.smslogin(context);
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", smsCode);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						if (status == 200) {
							closeDialogLogin();
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String Auth = jsonObjectSon.getString("Auth");
							// UserId is read as a string here, while login() reads it as an int
							// and converts it, so both paths store a string.
							String UserId = jsonObjectSon.getString("UserId");
							int MobileBinded = jsonObjectSon.getInt("MobileBinded");
							String UserNick = jsonObjectSon.getString("UserNick");
							String Avatar = jsonObjectSon.getString("Avatar");
							LoginUserInfoData infoData = new LoginUserInfoData();
							infoData.UserName = mobile;
							infoData.Pwd = "";
							infoData.PwdCount = 0;
							infoData.UserId = UserId;
							infoData.Auth = Auth;
							infoData.MobileBinded = MobileBinded;
							infoData.UserNick = UserNick;
							infoData.Avatar = Avatar;
							loginSuccess(context, infoData);
							// The auto-login setting that loginSuccess just turned on is cleared
							// again after an SMS login.
							Config.PF.setIsAutoLogin(false);
						}
						else if (status == 551) {
							Global.mIsLoginSuccess = false;
							// 未登录, 请重新登录后再试！
							Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 552) {
							Global.mIsLoginSuccess = false;
							// 登录已经失效, 请重新登录！
							Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
						}
						else {
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							String Message = jsonObjectSon.getString("Message");
							Global.mIsLoginSuccess = false;
							Config.PF.setIsAutoLogin(false);
							Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Global.mIsLoginSuccess = false;
						Config.PF.setIsAutoLogin(false);
						Toast.makeText(context, "登陆失败！", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					Global.mIsLoginSuccess = false;
					Config.PF.setIsAutoLogin(false);
					Toast.makeText(context, "登陆失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(context, "登陆失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Commits a login: sets the global login flag, copies every field of info into Config.PF,
	 * saves the account to a file and the history database, and sends two refresh broadcasts.
	 */
	private static void loginSuccess(final Context context, final LoginUserInfoData info) {
		// In auto-login mode a stored auth value is required; switching accounts clears it, so a
		// late auto result stops here without touching state.
		if (mIsAutoLoginMode) {
			if (TextUtils.isEmpty(Config.PF.getAuth())) {
				return;
			}
		}
		Global.mIsLoginSuccess = true;
		DDLog.Log("loginSuccess");
		Config.PF.setAuth(info.Auth);
		Config.PF.setLoginUserId(info.UserId);
		Config.PF.setAccountName(info.UserName);
		Config.PF.setAccountPWD(info.Pwd);
		Config.PF.setAccountPWDCount(info.PwdCount);
		Config.PF.setIsBindMobile(info.MobileBinded);
		Config.PF.setUserNick(info.UserNick);
		Config.PF.setAvatar(info.Avatar);
		// Auto login is enabled after every successful commit; the register and SMS paths turn it
		// off again right after this returns.
		Config.PF.setIsAutoLogin(true);
		// 保存到sd卡
		try {
			// A failed file write is only printed; the database insert and the broadcasts still
			// happen.
			saveUserToSd(info.UserName, info.Pwd, "" + info.PwdCount);
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		insertAccountToDB(context, info.UserName, info.Pwd, info.PwdCount);
		// 各个页面账号刷新
		Intent intent = new Intent();
		// Two broadcasts tell listening pages to reload the current account and a web view to
		// restart; receivers are matched only by these action strings.
		intent.setAction("com.obdeno.iddgame.mkt.activity.PageChangeUser.SENDBROADCAST");
		context.sendBroadcast(intent);
		// web刷新
		Intent intent11 = new Intent();
		intent11.setAction("com.obdeno.iddgame.mkt.activity.Web.RESTART");
		context.sendBroadcast(intent11);
		if (info.MobileBinded == 0) {
			if (Config.PF.getCheckBindPhone()) {
				// 未绑定手机帐号
			}
		}
	}
	
	/**
	 * Maps a user name to "<name>.txt" inside the login directory and throws IOException when the
	 * canonical path falls outside it, e.g. a name containing "../" segments.
	 */
	private static File getUserFile(String user) throws Exception {
		File dir = new File(Config.geLoginPath(), "").getCanonicalFile();
		File file = new File(Config.geLoginPath(), user + ".txt");
		// The prefix ends with a separator so a sibling directory sharing the name start cannot
		// pass, e.g. a login directory "/x/login" does not match "/x/login2/a.txt".
		String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid account file name: " + user);
		}
		return file;
	}
	
	/**
	 * Writes one line per user, replacing any earlier file for the same name; the stream is closed
	 * in finally even when the write fails.
	 */
	private static void saveUserToSd(String user, String password, String pwdCount) throws Exception {
		File file = getUserFile(user);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// 保存账号密码格式PwdCount:Pwd
			String txt = pwdCount + ":" + password;
			// Content is "<PwdCount>:<password>", e.g. "6:" followed by the stored encrypted
			// password, or "0:" for SMS and registration logins; getBytes uses the platform
			// default charset.
			fos.write(txt.getBytes());
			fos.flush();
		}
		finally {
			fos.close();
		}
	}
	
	/**
	 * Deletes the user's file only if it exists as a regular file; the boolean result of delete is
	 * not checked.
	 */
	private static void delOneUserFromSd(String user) throws Exception {
		File file = getUserFile(user);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Records the account in the login history that initDialogLogin later reads back, opening a
	 * new helper for each call.
	 */
	private static void insertAccountToDB(Context context, String userName, String pwd, int pwdCount) {
		LoginHistoryHelper helper = new LoginHistoryHelper(context);
		helper.insert(userName, pwd, pwdCount);
	}

	/**
	 * Requests a verification SMS for the given mobile; type selects the purpose ("5" login, "1"
	 * register, "2" recovery in the callers), and on success tvGetCode runs the resend countdown.
	 */
	private static void sendCode(final Context context, String type, String mobile, final TextView tvGetCode) {
		String url = ApiUrlConfig.sendCode(context);
		RequestParams params = new RequestParams();
		params.put("type", type);// 验证码类型
		params.put("mobile", mobile);// 手机号
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// On 200 the label is made unclickable before the countdown starts, so a
						// second tap cannot send another request while it runs.
						if (status == 200) {
							// 验证码发送成功，请注意查收
							tvGetCode.setClickable(false);
							Toast.makeText(context, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
							tvGetCode.setBackgroundResource(R.drawable.bg_code_gray_style);
							// The timer keeps a reference to tvGetCode after its dialog closes;
							// the null checks inside only guard the parameter, not a detached
							// view.
							new CountDownTimer(Config.CODE_ALL_TIME, Config.SECONDS) {

								@Override
								public void onTick(long millisUntilFinished) {
									if (tvGetCode != null) {
										tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
									}
								}

								@Override
								public void onFinish() {
									if (tvGetCode != null) {
										tvGetCode.setClickable(true);
										tvGetCode.setBackgroundResource(R.drawable.bg_code_blue_style);
										tvGetCode.setText("获取验证码");
									}
								}
							}.start();
						}
						else if (status == 201) {
							// 手机号码格式不正确！
							Toast.makeText(context, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 202) {
							// 参数错误！
							Toast.makeText(context, "参数错误！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 203) {
							// 帐号不存在！
							Toast.makeText(context, "帐号不存在！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 204) {
							// 手机号码已存在！
							Toast.makeText(context, "手机号码已存在！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 205) {
							// 你的操作太频繁，请稍后再试！
							Toast.makeText(context, "你的操作太频繁，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 206) {
							// 该手机已绑定其它帐号！
							Toast.makeText(context, "该手机已绑定其它帐号！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 207) {
							// 用户名不存在！
							Toast.makeText(context, "用户名不存在！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 208) {
							// 未绑定手机号码！
							Toast.makeText(context, "未绑定手机号码！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 209) {
							// 操作失败！
							Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 551) {
							Global.mIsLoginSuccess = false;
							// 未登录, 请重新登录后再试！
							Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 552) {
							Global.mIsLoginSuccess = false;
							// 登录已经失效, 请重新登录！
							Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
						}
						else {
							// 验证码发送失败！
							Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// 验证码发送失败！
						Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					// 验证码发送失败！
					Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(context, "验证码发送失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sets or skips the password after registration; flag "1" sets pwd, flag "2" skips, and
	 * failure toasts are shown only for flag "1".
	 */
	private static void setPwd(final Context context, final String pwd, final String flag) {
		String url = ApiUrlConfig.setPwd(context);
		RequestParams params = new RequestParams();
		// 密码加密
		long time = System.currentTimeMillis() / 1000;
		// The password is encrypted as "<seconds>|<password>" like login(), even when it is empty
		// for a skip.
		params.put("pwd", RsaUtil.encryptByPublic(time + "|" + pwd));
		params.put("flag", flag);
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						int status = jsonObject.getInt("Status");
						// On 200 a success toast appears only if a password was given; a skip
						// succeeds silently.
						if (status == 200) {
							// 密码设置成功
							if (!TextUtils.isEmpty(pwd)) {
								Toast.makeText(context, "密码设置成功", Toast.LENGTH_SHORT).show();
							}
							// Setting a password also stores the returned auth, the password
							// encrypted with the "0|" prefix used by later history logins, and its
							// length for the asterisk mask.
							if (flag.equals("1")) {
								JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
								String Auth = jsonObjectSon.getString("Auth");
								Config.PF.setAuth(Auth);
								Config.PF.setAccountPWD(RsaUtil.encryptByPublic("0|" + pwd));
								Config.PF.setAccountPWDCount(pwd.length());
							}
						}
						else if (status == 201) {
							// 密码长度限制在6~20个字符之间！
							if (flag.equals("1")) {
								Toast.makeText(context, "密码长度限制在6~20个字符之间！", Toast.LENGTH_SHORT).show();
							}
						}
						else if (status == 202) {
							// 操作失败！
							if (flag.equals("1")) {
								Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
							}
						}
						else if (status == 551) {
							Global.mIsLoginSuccess = false;
							// 未登录, 请重新登录后再试！
							Toast.makeText(context, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
						}
						else if (status == 552) {
							Global.mIsLoginSuccess = false;
							// 登录已经失效, 请重新登录！
							Toast.makeText(context, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
						}
						else {
							// 密码设置失败！
							if (flag.equals("1")) {
								Toast.makeText(context, "密码设置失败！", Toast.LENGTH_SHORT).show();
							}
						}
					}
					else {
						// 密码设置失败！
						if (flag.equals("1")) {
							Toast.makeText(context, "密码设置失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (Exception e) {
					// 密码设置失败！
					if (flag.equals("1")) {
						Toast.makeText(context, "密码设置失败！", Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (flag.equals("1")) {
					Toast.makeText(context, "密码设置失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 隐藏动画
	 * 
	 * @return
	 */
	public static TranslateAnimation hideTranslateAnimation() {
		// Slides a view up by 20 percent of its own height over 200 ms from where it sits;
		// fillAfter false returns it to place when the animation ends.
		TranslateAnimation hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.2f);
		hide.setDuration(200);
		hide.setFillAfter(false);
		hide.setFillEnabled(true);
		return hide;
	}

	/**
	 * 显示动画
	 * 
	 * @return
	 */
	public static TranslateAnimation showTranslateAnimation() {
		// Mirror of the hide animation: starts 20 percent of its own height above its place and
		// slides down into position over 200 ms.
		TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0f);
		show.setDuration(200);
		show.setFillAfter(false);
		show.setFillEnabled(true);
		return show;
	}

}
