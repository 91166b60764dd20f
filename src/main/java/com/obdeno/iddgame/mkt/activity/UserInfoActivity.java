/*
 * Shows the signed-in user's profile rows (avatar, phone, nick, sex, QQ, birthday, location,
 * monthly income) and sends each tap to that field's edit screen or to a login dialog. getUserInfo
 * runs from initAfterData and again on every onResume, so values changed in an edit screen are
 * reloaded on return. It saves the raw gender, birth date, area ids, income and avatar index in
 * fields that onClick later passes to the editors as extras. initProvinceDatas turns the area ids
 * into readable names. logout asks the server to end the session and, on success, clears the
 * global login flag and the saved auth.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.view.wheelview.model.CityJsonParser;
import com.obdeno.iddgame.mkt.view.wheelview.model.CityModel;
import com.obdeno.iddgame.mkt.view.wheelview.model.DistrictModel;
import com.obdeno.iddgame.mkt.view.wheelview.model.ProvinceModel;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private LayoutInflater mInflater;
	private ImageView mBack, mPhoneIV;
	private Button mLogout;
	
	/**
	 * Each row is a shared row layout with the same child ids (title_tv, content_tv,
	 * right_arrow_iv), so child lookups go through the row view to get the right one.
	 */
	private View mAvatarV, mPhoneV, mNickV, mSexV, mQQV, mBirthdayV, mLocationV, mMonthlyIncomeV;
	private ImageView mAvatarIV;
	private TextView mNickTV, mSexTV, mQQTV, mBirthdayTV, mLocationTV, mMonthlyIncomeTV, mPhoneTV;
	
	/**
	 * Raw values from the last successful profile response, null until one arrives. mBorn is
	 * expected as year-month-day joined by "-", and mAreaId as province,city,district ids joined
	 * by ",".
	 */
	private String mAvatar, mGender, mBorn, mIncome, mAreaId;
	/**
	 * Display text for the location row, built by initProvinceDatas. It starts empty and keeps its
	 * previous value when no province id matches.
	 */
	private StringBuffer mArea = new StringBuffer("");
    private ProgressDialog mProgressDialog;
			
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_user_info);
	}

	@Override
	protected void initLinearBar() {
		// The base class reads this id through the inherited mLinearBarId field.
		mLinearBarId = R.id.linearbar;

	}
	
	@Override
	protected void initBeforeData() {
		// Kept so onClick can hand it to the DialogUtils login dialog builders.
		mInflater = this.getLayoutInflater();

	}

	@Override
	protected void initEvents() {
		mBack = (ImageView) findViewById(R.id.back);
	    mBack.setOnClickListener(this);
	    
	    mAvatarV = findViewById(R.id.avatar);
	    mAvatarV.setOnClickListener(this);
	    TextView titleTV = (TextView) mAvatarV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_avatar));
	    mAvatarIV = (ImageView) mAvatarV.findViewById(R.id.avatar_iv);
	    
	    mPhoneV = findViewById(R.id.phone);
	    mPhoneV.setOnClickListener(this);
	    titleTV = (TextView) mPhoneV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_phone));
	    mPhoneTV = (TextView) mPhoneV.findViewById(R.id.content_tv);
	    mPhoneIV = (ImageView) mPhoneV.findViewById(R.id.right_arrow_iv);
	    // The phone row hides its arrow, and onClick has no case for R.id.phone, so a tap on it
	    // reaches the default branch and does nothing.
	    mPhoneIV.setVisibility(View.INVISIBLE);
	    
	    mNickV = findViewById(R.id.nick);
	    mNickV.setOnClickListener(this);
	    titleTV = (TextView) mNickV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_nick));
	    mNickTV = (TextView) mNickV.findViewById(R.id.content_tv);
	    
	    mSexV = findViewById(R.id.sex);
	    mSexV.setOnClickListener(this);
	    titleTV = (TextView) mSexV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_sex));
	    mSexTV = (TextView) mSexV.findViewById(R.id.content_tv);
	    
	    mQQV = findViewById(R.id.qq);
	    mQQV.setOnClickListener(this);
	    titleTV = (TextView) mQQV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_qq));
	    mQQTV = (TextView) mQQV.findViewById(R.id.content_tv);
	    
	    mBirthdayV = findViewById(R.id.birthday);
	    mBirthdayV.setOnClickListener(this);
	    titleTV = (TextView) mBirthdayV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_birthday));
	    mBirthdayTV = (TextView) mBirthdayV.findViewById(R.id.content_tv);
	    
	    mLocationV = findViewById(R.id.location);
	    mLocationV.setOnClickListener(this);
	    titleTV = (TextView) mLocationV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_location));
	    mLocationTV = (TextView) mLocationV.findViewById(R.id.content_tv);
	    
	    mMonthlyIncomeV = findViewById(R.id.monthly_income);
	    mMonthlyIncomeV.setOnClickListener(this);
	    titleTV = (TextView) mMonthlyIncomeV.findViewById(R.id.title_tv);
	    titleTV.setText(getText(R.string.user_monthly_income));
	    mMonthlyIncomeTV = (TextView) mMonthlyIncomeV.findViewById(R.id.content_tv);
		mLogout = (Button) findViewById(R.id.logout_btn);
	    mLogout.setOnClickListener(this);
	}

	@Override
	protected void initAfterData() {
		getUserInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up edits saved by the Modify screens once the user comes back to
		// this activity.
		getUserInfo();
	}
	
	@Override
	public void onClick(View v) {
		// Every editable row uses the same pattern. When Global.mIsLoginSuccess is set, it opens
		// the editor with the current value. Otherwise it shows the auto-login dialog if
		// auto-login is enabled and a saved auth string exists, and the plain login dialog if not.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.avatar:
			if(Global.mIsLoginSuccess){
				Intent intent = new Intent(UserInfoActivity.this, ModifyAvatarActivity.class);
				Bundle bundle = new Bundle();
				// mAvatar is still null when no profile has loaded yet, and it is passed as is.
				bundle.putString("avatar", mAvatar);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				if(Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())){
	            	DialogUtils.initDialogAutoLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogAutoLogin(UserInfoActivity.this);
	            }else{
	            	DialogUtils.initDialogLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogLogin();
	            }
			}
			break;
		case R.id.nick:
			if(Global.mIsLoginSuccess){
				Intent intent = new Intent(UserInfoActivity.this, ModifyNickActivity.class);
				Bundle bundle = new Bundle();
				// The nick and QQ values come from the displayed text, trimmed, not from a stored
				// field.
				bundle.putString("nick", mNickTV.getText().toString().trim());
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				if(Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())){
	            	DialogUtils.initDialogAutoLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogAutoLogin(UserInfoActivity.this);
	            }else{
	            	DialogUtils.initDialogLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogLogin();
	            }
			}
			break;
		case R.id.sex:
			if(Global.mIsLoginSuccess){
				Intent intent = new Intent(UserInfoActivity.this, ModifySexActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sex", mGender);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				if(Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())){
	            	DialogUtils.initDialogAutoLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogAutoLogin(UserInfoActivity.this);
	            }else{
	            	DialogUtils.initDialogLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogLogin();
	            }
			}
			break;
		case R.id.qq:
			if(Global.mIsLoginSuccess){
				Intent intent = new Intent(UserInfoActivity.this, ModifyQQActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("qq", mQQTV.getText().toString().trim());
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				if(Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())){
	            	DialogUtils.initDialogAutoLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogAutoLogin(UserInfoActivity.this);
	            }else{
	            	DialogUtils.initDialogLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogLogin();
	            }
			}
			break;
		case R.id.birthday:
			if(Global.mIsLoginSuccess){
				// If mBorn is null or has fewer than three parts, the exception is caught and the
				// editor opens with no extras. For example, "1990-05-12" gives year "1990", month
				// "05" and day "12", while "1990-05" fails at time[2].
				try{
					Intent intent = new Intent(UserInfoActivity.this, ModifyBornActivity.class);
					Bundle bundle = new Bundle();
					String[] time = mBorn.split("-");
					bundle.putString("year", time[0]);
					bundle.putString("month", time[1]);
					bundle.putString("day", time[2]);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
	    			Intent intent = new Intent(UserInfoActivity.this, ModifyBornActivity.class);
					startActivity(intent);
	    			DDLog.Log(e.toString());
	    		}
			}else{
				if(Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())){
	            	DialogUtils.initDialogAutoLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogAutoLogin(UserInfoActivity.this);
	            }else{
	            	DialogUtils.initDialogLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogLogin();
	            }
			}
			break;
		case R.id.location:
			if(Global.mIsLoginSuccess){
				try{
					Intent intent = new Intent(UserInfoActivity.this, ModifyLocationActivity.class);
					Bundle bundle = new Bundle();
					// The "area" extra carries the resolved names, and the other three carry the
					// raw ids. An mAreaId such as "p,c" fails at location[2], so the catch opens
					// the editor without extras.
					String[] location = mAreaId.split(",");
					bundle.putString("area", mArea.toString());
					bundle.putString("province", location[0]);
					bundle.putString("city", location[1]);
					bundle.putString("district", location[2]);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
	    			Intent intent = new Intent(UserInfoActivity.this, ModifyLocationActivity.class);
					startActivity(intent);
	    			DDLog.Log(e.toString());
	    		}
			}else{
				if(Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())){
	            	DialogUtils.initDialogAutoLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogAutoLogin(UserInfoActivity.this);
	            }else{
	            	DialogUtils.initDialogLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogLogin();
	            }
			}
			break;
		case R.id.monthly_income:
			if(Global.mIsLoginSuccess){
				try{
					Intent intent = new Intent(UserInfoActivity.this, ModifyIncomeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("income", mIncome);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
	    			Intent intent = new Intent(UserInfoActivity.this, ModifyIncomeActivity.class);
					startActivity(intent);
	    			DDLog.Log(e.toString());
	    		}
			}else{
				if(Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())){
	            	DialogUtils.initDialogAutoLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogAutoLogin(UserInfoActivity.this);
	            }else{
	            	DialogUtils.initDialogLogin(UserInfoActivity.this, mInflater);
	    			DialogUtils.showDialogLogin();
	            }
			}
			break;
		case R.id.logout_btn:
			// The dialog can be cancelled with back but not by touching outside it. Both logout
			// callbacks dismiss it.
			mProgressDialog = ProgressDialog.show(UserInfoActivity.this, "", "正在请求中",true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			logout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A Status of 200 counts as success. Status 551 (not logged in) and 552 (session expired) only
	 * clear the login flag and keep the saved auth. Any other status, an empty body or a parse
	 * error shows the failure toast.
	 */
	public void logout(){
		String url = ApiUrlConfig.logout(UserInfoActivity.this);
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	        	// The progress dialog is dismissed first, whatever the response holds.
	        	if(mProgressDialog!=null){
	        		mProgressDialog.dismiss();
	        	}
	        	try {
	        		if (response != null && response.length > 0) {
		        		JSONObject jsonObject = new JSONObject(new String(response));
						int statusCode1 = jsonObject.getInt("Status");
						if(statusCode1 == 200){
							showShortToast("退出登陆成功！");
							Global.mIsLoginSuccess = false;
							// An empty auth makes the TextUtils.isEmpty check in onClick true, so
							// later taps show the plain login dialog instead of auto-login.
							Config.PF.setAuth("");
							finish();
						}else if(statusCode1==551){
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						}else if(statusCode1==552){
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						}else{
							showShortToast("退出登陆失败！");
						}
	        		}else{
	        			showShortToast("退出登陆失败！");
	        		}
				} catch (Exception e) {
		    		e.printStackTrace();
		    		DDLog.Log(e.toString());
		    		showShortToast("退出登陆失败！");
		    	}
	        }
			@Override
	        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	        	if(mProgressDialog!=null){
	        		mProgressDialog.dismiss();
	        	}
	        	showShortToast("退出登陆失败！");
	        }
		});
	}
	
	/**
	 * Loads the profile and fills every row. Status 551 and 552 clear the login flag as logout
	 * does. Parse errors are only logged, and network failures do nothing, so the rows keep
	 * whatever they showed before.
	 */
	private void getUserInfo(){
		String url = ApiUrlConfig.getUserInfo(UserInfoActivity.this);
		AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	        	try {
	        		if (response != null && response.length > 0) {
		        		JSONObject jsonObject = new JSONObject(new String(response));
						int statusCode1 = jsonObject.getInt("Status");
						if(statusCode1 == 200){
							JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
							// JSONObject.getString throws if its key is absent, so a missing
							// UserId, LoginCount, Email or UserName goes straight to the catch
							// before any row is updated.
							jsonObjectSon.getString("UserId");
							jsonObjectSon.getString("LoginCount");
							jsonObjectSon.getString("Email");
							String phone = jsonObjectSon.getString("Mobile");
							jsonObjectSon.getString("UserName");
							String nick = jsonObjectSon.getString("UserNick");
							mGender = jsonObjectSon.getString("Gender");
							mBorn = jsonObjectSon.getString("Born");
							mAreaId = jsonObjectSon.getString("Area");
							String qq = jsonObjectSon.getString("Qq");
							mIncome = jsonObjectSon.getString("Income");
							mAvatar = jsonObjectSon.getString("Avatar");
							
							mPhoneTV.setText(phone);
							mNickTV.setText(nick);
							// Any Gender other than "1", including an empty string, is shown as
							// female.
							if(mGender.equals("1")){
								mSexTV.setText("男");
							}else{
								mSexTV.setText("女");
							}
							mQQTV.setText(qq);
							mBirthdayTV.setText(mBorn);
							// Must run after mAreaId is assigned and before mLocationTV is set,
							// because it rebuilds mArea from those ids.
							initProvinceDatas();
							mLocationTV.setText(mArea);
							// Income is a 1-based index into Const.income, so "3" shows
							// Const.income[2]. A value of "0" or below leaves the row unchanged.
							// Non-numeric text throws NumberFormatException into the catch, which
							// also skips the avatar update.
							if((Integer.parseInt(mIncome) -1) >= 0){
								mMonthlyIncomeTV.setText(Const.income[Integer.parseInt(mIncome)-1]);
							}
							// Unlike income, the avatar value is used as a 0-based index into
							// Const.avatar with no lower-bound check.
							mAvatarIV.setImageResource(Const.avatar[Integer.parseInt(mAvatar)]);
						}else if(statusCode1==551){
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						}else if(statusCode1==552){
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						}else{
							showShortToast("获取数据失败！");
						}
	        		}else{
	        			showShortToast("获取数据失败！");
	        		}
				} catch (Exception e) {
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
	 * Reloads the region tree through CityJsonParser on every call. It then walks provinces, that
	 * province's cities and that city's districts, matching each id in mAreaId in turn, and builds
	 * names like "Province,City,District". A city or district with no match leaves a partial
	 * string ending in ",". A null mAreaId is caught by the Throwable handler.
	 */
	protected void initProvinceDatas() {
		try{
			CityJsonParser mParser_province = new CityJsonParser();
			mParser_province.initJsonData(UserInfoActivity.this);
			mParser_province.initDatas();
			List<ProvinceModel> list_province = mParser_province.getProvinceModel();

			String[] location = mAreaId.split(",");
			for (int i = 0; i < list_province.size(); i++) {
				if (list_province.get(i).getProvinceId().equals(location[0])) {
					// The buffer is reset only when a province matches, so an unknown province id
					// leaves the previous text in place.
					mArea = new StringBuffer("");
					mArea.append(list_province.get(i).getProvince() + ",");
					List<CityModel> cityList = list_province.get(i).getCityList();
					for (int j = 0; j < cityList.size(); j++) {
						if (cityList.get(j).getCityId().equals(location[1])) {
							mArea.append(cityList.get(j).getCity() + ",");
							List<DistrictModel> districtList = cityList.get(j).getDistrictList();
							for (int k = 0; k < districtList.size(); k++) {
								if (districtList.get(k).getDistrictId().equals(location[2])) {
									mArea.append(districtList.get(k).getDistrict());
									// Each break stops at the first id match, so if ids are
									// duplicated the earliest entry wins.
									break;
								}
							}
							break;
						}
					}
					break;
				}
			}
		}catch(Throwable e){
			e.printStackTrace();		
			DDLog.Log(e.toString());
		}
	}
}
