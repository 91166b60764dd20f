/*
 * Lets the user pick two different security questions from Const.question, enter an answer to each
 * and confirm with their password, then posts all of it to the server. Each question has a
 * dropdown list; choosing an entry stores its index in the full question array, and a Handler
 * message rebuilds both lists so that neither offers the question chosen in the other. The two
 * index fields start at 10000, which marks nothing as chosen and keeps every question in both
 * lists. Submit checks the inputs in order, shows a progress dialog and calls bindProblem; only a
 * 200 reply closes the screen.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.VerifyAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DisplayUtil;
import com.obdeno.iddgame.mkt.view.ExpandListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 密保管理
 *
 */
public class SecretSecurityActivity extends BaseActivity implements View.OnClickListener {
    
	/**
	 * 后退
	 */
	private ImageView mBack;
	
	/**
	 * 保存
	 */
	private TextView mSubmitTV;
	
	/**
	 * 问题1列表数据
	 */
	private ArrayList<String> mQuestion1List = new ArrayList<String>();
	
	/**
	 * 问题2列表数据
	 */
	private ArrayList<String> mQuestion2List = new ArrayList<String>();
	
	/**
	 * 问题1Adapter
	 */
	private VerifyAdapter mQuestion1Adapter;
	
	/**
	 * 问题2Adapter
	 */
	private VerifyAdapter mQuestion2Adapter;
	
	/**
	 * 填充布局
	 */
	private LayoutInflater mInflater;
	
	/**
	 * 密码输入框
	 */
	private EditText mPasswordWT;
	
	/**
	 * 问题1显示问题
	 */
	private TextView mQuestion1TV;
	
	/**
	 * 问题1容器布局
	 */
	private LinearLayout mQuestion1LL;
	
	/**
	 * 问题1展开图片
	 */
	private ImageView mQuestion1PullIV;
	
	/**
	 * 问题1列表
	 */
	private ExpandListView mQuestion1ListSpinner;
	
	/**
	 * 问题1答案
	 */
	private EditText mAnswer1ET;
	
	/**
	 * 问题2显示问题
	 */
	private TextView mQuestion2TV;
	
	/**
	 * 问题2容器布局
	 */
	private LinearLayout mQuestion2LL;
	
	/**
	 * 问题2展开图片
	 */
	private ImageView mQuestion2PullIV;
	
	/**
	 * 问题2列表
	 */
	private ExpandListView mQuestion2ListSpinner;
	
	/**
	 * 问题2答案
	 */
	private EditText mAnswer2ET;
	
	/**
	 * 记录当前问题1选中的下标
	 */
	private int mQuestion1Int = 10000;
	
	/**
	 * 记录当前问题2选中的下标
	 */
	private int mQuestion2Int = 10000;
	
	/**
	 * 进度条
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();
	} 
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_secret_security);
	}
	
	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}
	
	/**
	 * The Handler is created on the thread that builds the activity, so message 10000 is handled
	 * later from that thread's queue, not inside the adapter's click callback; 10000 here is only
	 * a message code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 10000:
					// initData refills both lists in place from the current indices, then both
					// adapters are told to redraw.
					initData();
					mQuestion1Adapter.notifyDataSetChanged();
					mQuestion2Adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		// Both indices are still 10000 here, so initData puts every question into both lists
		// before the adapters are built; the adapters must exist before initEvents binds them to
		// their list views.
		initData();
		mQuestion1Adapter = new VerifyAdapter(this, mQuestion1List);
		mQuestion2Adapter = new VerifyAdapter(this, mQuestion2List);
	}
	
	/**
	 * 重建两个问题列表，各自排除另一个已选中的问题
	 */
	private void initData() {
		
		// The same two list objects are kept and cleared before every refill.
		if (mQuestion1List != null) mQuestion1List.clear();
		if (mQuestion2List != null) mQuestion2List.clear();
		
		// Each list skips the question chosen in the other; e.g. with mQuestion2Int 3, list 1
		// holds indices 0, 1, 2, 4 and so on, while list 2 holds every index not equal to
		// mQuestion1Int.
		for (int i = 0; i < Const.question.length; i++) {
			if (mQuestion2Int != i) {
				mQuestion1List.add(Const.question[i]);
			}
			if (mQuestion1Int != i) {
				mQuestion2List.add(Const.question[i]);
			}
		}
	}
	
	@Override
	protected void initEvents() {
		
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mSubmitTV = (TextView) findViewById(R.id.submit);
		mSubmitTV.setOnClickListener(this);
		
		// 密码输入框
		mPasswordWT = (EditText) findViewById(R.id.password_et);
		
		// 问题1容器与输入框
		mQuestion1LL = (LinearLayout) findViewById(R.id.question1_ll);
		// The container, its text and its arrow all lead to the same toggle case in onClick.
		mQuestion1LL.setOnClickListener(this);
		mQuestion1TV = (TextView) findViewById(R.id.question1_tv);
		mQuestion1TV.setOnClickListener(this);
		mQuestion1PullIV = (ImageView) findViewById(R.id.question1_pull_iv);
		mQuestion1PullIV.setOnClickListener(this);
		mAnswer1ET = (EditText) findViewById(R.id.answer1_et);

		// 问题2容器与输入框
		mQuestion2LL = (LinearLayout) findViewById(R.id.question2_ll);
		mQuestion2LL.setOnClickListener(this);
		mQuestion2TV = (TextView) findViewById(R.id.question2_tv);
		mQuestion2TV.setOnClickListener(this);
		mQuestion2PullIV = (ImageView) findViewById(R.id.question2_pull_iv);
		mQuestion2PullIV.setOnClickListener(this);
		mAnswer2ET = (EditText) findViewById(R.id.answer2_et);
		
		// 问题1列表
		mQuestion1ListSpinner = (ExpandListView) findViewById(R.id.question1_list_spinner);
		mQuestion1ListSpinner.setDividerHeight(0);
		mQuestion1ListSpinner.setAdapter(mQuestion1Adapter);

		// 问题2列表
		mQuestion2ListSpinner = (ExpandListView) findViewById(R.id.question2_list_spinner);
		mQuestion2ListSpinner.setDividerHeight(0);
		mQuestion2ListSpinner.setAdapter(mQuestion2Adapter);
		
		// Choosing a question shows its text, hides the dropdown and puts back the 15dp bottom
		// margin that the container uses while the list is closed.
		mQuestion1Adapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				String mQuestion1Str = mQuestion1List.get(position);
				mQuestion1TV.setText(mQuestion1Str);
				mQuestion1ListSpinner.setVisibility(View.GONE);
				LinearLayout.LayoutParams paramsVisible1 = (LinearLayout.LayoutParams) mQuestion1LL.getLayoutParams();
				paramsVisible1.setMargins(DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 100), DisplayUtil.dip2px(SecretSecurityActivity.this, 15));
				mQuestion1LL.setLayoutParams(paramsVisible1);
				
				// 列表中已去掉问题2的选项，位置换算回完整下标
				if (position >= mQuestion2Int) {
					// E.g. with mQuestion2Int 3, list 1 lacks index 3, so position 3 maps to index
					// 4 and position 2 stays 2; while mQuestion2Int is still 10000, every position
					// is kept as it is.
					mQuestion1Int = position + 1;
				} else {
					mQuestion1Int = position;
				}
				// Queues the rebuild after the new index is stored, so the other list drops this
				// question.
				mHandler.sendEmptyMessage(10000);
			}
		});
		
		mQuestion2Adapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				String mQuestion2Str = mQuestion2List.get(position);
				mQuestion2TV.setText(mQuestion2Str);
				mQuestion2ListSpinner.setVisibility(View.GONE);
				LinearLayout.LayoutParams paramsVisible2 = (LinearLayout.LayoutParams) mQuestion2LL.getLayoutParams();
				paramsVisible2.setMargins(DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 100), DisplayUtil.dip2px(SecretSecurityActivity.this, 15));
				mQuestion2LL.setLayoutParams(paramsVisible2);
				
				// Same remapping against question 1's index: with mQuestion1Int 0, position 0 in
				// list 2 is question index 1.
				if (position >= mQuestion1Int) {
					mQuestion2Int = position + 1;
				} else {
					mQuestion2Int = position;
				}
				mHandler.sendEmptyMessage(10000);
			}
		});
	}
	
	@Override
	protected void initAfterData() {
		
	}
	
	@Override
	public void onClick(View v) {
		
		// The manager is fetched on every click but is only used to hide the keyboard for the back
		// and submit cases.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		switch (v.getId()) {
		
		case R.id.back:
			// Hides the keyboard through the clicked view's window token before leaving.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
			
		case R.id.submit:
			
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String password = mPasswordWT.getText().toString().trim();
			// Checks run in the order password, question 1, answer 1, question 2, answer 2; the
			// first one that fails shows its toast and stops the submit. A question still at 10000
			// counts as not chosen.
			if (TextUtils.isEmpty(password)) {
				showShortToast("密码不能为空！");
				return;
			}
			
			if (mQuestion1Int == 10000) {
				showShortToast("请选择问题1！");
				return;
			}
			
			String answer1 = mAnswer1ET.getText().toString().trim();
			
			if (TextUtils.isEmpty(answer1)) {
				showShortToast("问题1答案不能为空！");
				return;
			}
			
			if (mQuestion2Int == 10000) {
				showShortToast("请选择问题2！");
				return;
			}
			
			String answer2 = mAnswer2ET.getText().toString().trim();
			
			if (TextUtils.isEmpty(answer2)) {
				showShortToast("问题2答案不能为空！");
				return;
			}
			
			
			// -- 请求中 --------------------------------
			mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
			// The last argument of show lets the back key cancel the dialog, and this line blocks
			// touches outside from doing so; cancelling only closes the dialog, since nothing here
			// links it to the request.
			mProgressDialog.setCanceledOnTouchOutside(false);
			bindProblem(password, answer1, answer2);  //保存密保
			
			break;
			
		case R.id.question1_tv:
		case R.id.question1_ll:
		case R.id.question1_pull_iv:
			// While the list is open the container's bottom margin is 0, so the list sits right
			// under it; when the list closes the margin goes back to 15dp. The left, top and right
			// margins (15, 15 and 100 dp) are the same in both states.
			if (mQuestion1ListSpinner.getVisibility() == View.VISIBLE) {
				mQuestion1ListSpinner.setVisibility(View.GONE);
				LinearLayout.LayoutParams paramsVisible1 = (LinearLayout.LayoutParams) mQuestion1LL.getLayoutParams();
				paramsVisible1.setMargins(DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 100), DisplayUtil.dip2px(SecretSecurityActivity.this, 15));
				mQuestion1LL.setLayoutParams(paramsVisible1);
			} else {
				mQuestion1ListSpinner.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams paramsGone1 = (LinearLayout.LayoutParams) mQuestion1LL.getLayoutParams();
				paramsGone1.setMargins(DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 100), DisplayUtil.dip2px(SecretSecurityActivity.this, 0));
				mQuestion1LL.setLayoutParams(paramsGone1);
			}
			break;
			
		case R.id.question2_tv:
		case R.id.question2_ll:
		case R.id.question2_pull_iv:
			// Same toggle and margin switch as for question 1, applied to the second container and
			// list.
			if (mQuestion2ListSpinner.getVisibility() == View.VISIBLE) {
				mQuestion2ListSpinner.setVisibility(View.GONE);
				LinearLayout.LayoutParams paramsVisible2 = (LinearLayout.LayoutParams) mQuestion2LL.getLayoutParams();
				paramsVisible2.setMargins(DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 100), DisplayUtil.dip2px(SecretSecurityActivity.this, 15));
				mQuestion2LL.setLayoutParams(paramsVisible2);
			} else {
				mQuestion2ListSpinner.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams paramsGone2 = (LinearLayout.LayoutParams) mQuestion2LL.getLayoutParams();
				paramsGone2.setMargins(DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 15), DisplayUtil.dip2px(SecretSecurityActivity.this, 100), DisplayUtil.dip2px(SecretSecurityActivity.this, 0));
				mQuestion2LL.setLayoutParams(paramsGone2);
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 保存密保
	 */
	private void bindProblem(String password, String answer1, String answer2) {
		
		String url = ApiUrlConfig.bindProblem(this);
		RequestParams params = new RequestParams();
		params.put("pwd", password);               //密码
		// Indices are sent plus one, so index 0 of Const.question goes out as "1"; the 10000
		// marker can't reach here because submit rejects it first.
		params.put("issue_one", (mQuestion1Int+1)+""); //问题1
		params.put("answer_one", answer1);        //问题1答案
		params.put("issue_two", (mQuestion2Int+1)+"");//问题2
		params.put("answer_two", answer2);        //问题2答案
		
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				// The dialog is closed on the failure path as well, before the toast.
				if (mProgressDialog != null) mProgressDialog.dismiss();
				showShortToast("保存失败！");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Closed before parsing, so the dialog goes away even if the parsing below
					// throws.
					if (mProgressDialog != null) mProgressDialog.dismiss();
					if (responseBody != null && responseBody.length > 0) {
						JSONObject mJSONObject = new JSONObject(new String(responseBody));
						int mStatus = mJSONObject.getInt("Status");
						// Only 200 closes the screen; every other status leaves the form as it is,
						// so the user can correct it and send again.
						if (mStatus == 200) {
							showShortToast("保存成功！");
							finish();
						} else if (mStatus == 201) {
							showShortToast("参数错误！");
						} else if (mStatus == 202) {
							showShortToast("不能选择两个相同问题！");   
						} else if (mStatus == 203) {
							showShortToast("无效答案！");
						} else if (mStatus == 204) {
							showShortToast("密码错误！");
						} else if (mStatus == 205) {
							showShortToast("账号已设置过密保问题！");
						} else if (mStatus == 206) {
							showShortToast("操作失败！");
						} else if (mStatus == 551) {
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (mStatus == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("保存失败！");
						}
					} else {
						showShortToast("保存失败！");
					}
				} catch (Exception e) {
					// A body that isn't JSON, or one with no Status, ends here with the generic
					// save-failed toast.
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("保存失败！");
				}
			}
		});
	}
}
