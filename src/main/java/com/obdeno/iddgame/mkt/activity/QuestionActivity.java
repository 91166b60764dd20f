/*
 * Shows a list of common questions fetched from the server; tapping a row expands its answer and
 * closes any other open row. The base-class hooks set the layout, take the inflater, and wire the
 * back button and the row click handler, and initAfterData starts the fetch. On a 200 status each
 * entry of the Result array becomes a QuestionItem appended to mList, and only then are the
 * adapter and list bound together. Login-related statuses clear the global login flag and show a
 * toast.
 */
package com.obdeno.iddgame.mkt.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.QuestionListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.QuestionItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题
 *
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    
	/**
	 * 后退
	 */
	private ImageView mBack;
	
	/**
	 * 问题列表
	 */
	private ListView mListView;
	
	/**
	 * 问题列表数据
	 */
	private ArrayList<QuestionItem> mList = new ArrayList<QuestionItem>();
	
	/**
	 * 问题列表Adapter
	 */
	private QuestionListAdapter mAdapter;
	
	/**
	 * 填充布局
	 */
	private LayoutInflater mInflater;
	
    /**
     * 上次点击的位置
     */
    private int mOldPostion = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();
	} 
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_question);
	}
	
	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}
	
	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
	}
	
	@Override
	protected void initEvents() {
		
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setDividerHeight(5);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position from the ListView indexes mList directly, since mList is the list
				// handed to the adapter.
				QuestionItem mQuestionItem = mList.get(position);
				
				/*点击展开关闭同时为一项*/
	            if(mOldPostion == position){
	            	// Tapping the open row closes it and resets mOldPostion to -1, so the next tap
	            	// on that row goes through the else branch and opens it again.
	            	if(mQuestionItem.getExpand()){
	            		mOldPostion = -1;
	            	}
	            	mQuestionItem.setExpand(mQuestionItem.getExpand() ? false : true);
	            }else{
	            	// Opening a different row first closes the one opened before, so at most one
	            	// item is expanded; e.g. tapping row 2 and then row 5 leaves only row 5 open,
	            	// with mOldPostion 5.
	            	if(mOldPostion != -1){
	            		mList.get(mOldPostion).setExpand(false);
	            	}
	            	mOldPostion = position;
	            	mQuestionItem.setExpand(true);
	            }
	            
				
				int totalHeight = 0;
				// Each row is built without a recycled view and measured with spec 0
				// (unspecified), and the heights are summed into totalHeight.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					View mView = mAdapter.getView(i, null, mListView);
					mView.measure(0, 0);
					totalHeight += mView.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the list is set to fill its
				// parent.
				params.height = -1;
				mListView.setLayoutParams(params);
				
				// The expand flags were changed on the items themselves, so notifying the adapter
				// redraws the rows in their new state.
				mAdapter.notifyDataSetChanged();
			}
			
		});
	}
	
	@Override
	protected void initAfterData() {
		// Runs once per creation of the activity; parsed items are appended to mList, not swapped
		// in.
		getProblem();
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.back:
			finish();
			break;
			
			default:
			break;
		}
	}
	
	
	/**
	 * 常见问题
	 */
	private void getProblem() {
		
		String url = ApiUrlConfig.problem(this);
		RequestParams params = new RequestParams();
		// The three keys go out as one comma-separated query parameter.
		params.put("keys", "service,cooperate,qq_group");
		
		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A null or empty body gets the same failure toast as an unknown status.
					if (responseBody != null && responseBody.length > 0) {
						JSONObject mJSONObject = new JSONObject(new String(responseBody));
						// A missing "Status" or "Result", or a non-JSON body, throws into the
						// catch below, which logs and shows the failure toast.
						int mStatus = mJSONObject.getInt("Status");
						if (mStatus == 200) {
							JSONArray mResultArr = mJSONObject.getJSONArray("Result");
							for (int i = 0; i < mResultArr.length(); i++) {
								// A non-object entry makes the cast or getString throw into the
								// catch; items parsed before it stay in mList, but no adapter is
								// set.
								JSONObject mResultObj = (JSONObject) mResultArr.opt(i);
								QuestionItem mQuestionItem = new QuestionItem();
								mQuestionItem.setTitle(mResultObj.getString("Title"));
								mQuestionItem.setContent(mResultObj.getString("Content"));
								mList.add(mQuestionItem);
							}
							// The adapter is created only here, so mAdapter stays null and the
							// list has no rows until a 200 reply arrives; row clicks, which use
							// mAdapter, can only come after this.
							mAdapter = new QuestionListAdapter(QuestionActivity.this, mInflater, mList);
							mListView.setAdapter(mAdapter);
						} else if (mStatus == 551) {
							// 551 and 552 both clear the global login flag and differ only in the
							// message shown.
							Global.mIsLoginSuccess = false;
							showShortToast("未登录, 请重新登录后再试！");
						} else if (mStatus == 552) {
							Global.mIsLoginSuccess = false;
							showShortToast("登录已经失效, 请重新登录！");
						} else {
							showShortToast("获取数据失败！");
						}
					} else {
						showShortToast("获取数据失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("获取数据失败！");
				}
			}
		});
	}
}
