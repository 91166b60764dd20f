/*
 * Shows a list of games fetched from the server, plus a title and HTML description block fetched
 * separately. initBeforeData registers two receivers that onDestroy unregisters, and initAfterData
 * starts two independent asynchronous POSTs. The list callback builds GameItems into mList and
 * marks each one installed or not by checking its package on the device. Later package add and
 * remove broadcasts flip that flag on the matching item in the same mList and redraw through the
 * adapter, so the receivers and the download callback share mList and mDownloadRedListAdapter.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.adapter.DownloadRedListAdapter;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.entity.GameItem;
import com.obdeno.iddgame.mkt.utils.APPUtil;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.view.ScrollViewListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadRedActivity extends BaseActivity implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	/**
	 * The same instance is handed to the adapter and searched by mMyReceiver, so changes made here
	 * show up after notifyDataSetChanged without building a new adapter.
	 */
	private List<GameItem> mList = new ArrayList<GameItem>();
	
	private LinearLayout mLoadingLL;
	private ScrollViewListView mListView;
	private DownloadRedListAdapter mDownloadRedListAdapter;
	private TextView mDescriptionTitle;
	private TextView mDescriptionContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();
	}
	
	@Override
	protected void setMainLayout() {
		setContentView(R.layout.activity_downloadred);
	}
	
	@Override
	protected void initLinearBar() {
		mLinearBarId = R.id.linearbar;
	}
	
	@Override
	protected void initBeforeData() {
		mInflater = getLayoutInflater();
		//注册刷新广播
		IntentFilter filterRefresh = new IntentFilter();
		// The action must match the literal that mRefreshReceiver compares against, or the
		// broadcast is received but ignored.
		filterRefresh.addAction("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh");
		registerReceiver(mRefreshReceiver, filterRefresh);
		//注册对应用安装、卸载、替换的监听
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a "package:" data URI, so without this data scheme the filter
        // would match none of the three actions.
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
		registerReceiver(mMyReceiver, filter);
	}
	
	@Override
	protected void initEvents() {
		if(Build.VERSION.SDK_INT >= 19){
			mLinearBar.setVisibility(View.GONE);
		}
		
		mLoadingLL = (LinearLayout)findViewById(R.id.loading_ll);
		// Only a successful list load hides this view; every failure path leaves it visible.
		mLoadingLL.setVisibility(View.VISIBLE);
		
		mListView = (ScrollViewListView)findViewById(R.id.listview);
		mListView.setFocusable(false);
		
		mDescriptionTitle = (TextView)findViewById(R.id.title_tv);
		mDescriptionContent = (TextView)findViewById(R.id.content_tv);
	}

	@Override
	protected void initAfterData() {
		// The two requests run independently and their callbacks may arrive in either order; each
		// one touches only its own views.
		getDownloadList();
		getBasicInfo();
	}	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if(mRefreshReceiver != null){
        	unregisterReceiver(mRefreshReceiver);
        }
        if(mMyReceiver != null){
        	unregisterReceiver(mMyReceiver);
        }
    }

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			
		}
	}
	
	private void getDownloadList(){
		
		if(mList != null){
			// Clearing rather than replacing the list keeps the one instance that the adapter and
			// mMyReceiver already refer to.
			mList.clear();
		}
		
		String url = ApiUrlConfig.getDownloadList(DownloadRedActivity.this);
		
		RequestParams params = new RequestParams();
		// Only the first page of up to 10 items is ever requested here.
		params.put("pageindex", "1");
		params.put("pagesize", "10");
		
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
            	
                try {
                	
            		// A null or empty body is treated like a server error and shows the same
            		// failure toast.
            		if(responseBody != null && responseBody.length > 0){
                		
                		JSONObject jsonObject = new JSONObject(new String(responseBody));
                		
                		// A missing key makes any getInt/getString throw. The catch below logs it
                		// and shows the failure toast: no adapter, and the loading view stays up.
                		int status = jsonObject.getInt("Status");
                		
                		if(status == 200){
                			
                			JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                			
						    JSONArray jsonArray = jsonObjectSon.getJSONArray("List");
						    
						    for (int i = 0; i < jsonArray.length(); i++){

						    	// An element that is not a JSON object makes this cast throw;
						    	// items added before it stay in mList, but no adapter is set.
						    	JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);
						    	
						    	GameItem gameItem = new GameItem();
						    	
						    	gameItem.setGameId(jsonObjectSonSon.getString("GameId"));
						    	gameItem.setName(jsonObjectSonSon.getString("GameName"));
						    	gameItem.setIcon(jsonObjectSonSon.getString("GameIcon"));
						    	gameItem.setDownload(jsonObjectSonSon.getString("Download"));
						    	gameItem.setSize(jsonObjectSonSon.getString("Size"));
						    	gameItem.setPlatformCoin(jsonObjectSonSon.getString("PlatformCoin"));
						    	
						    	String packageName = jsonObjectSonSon.getString("PackageName");
						    	
						    	gameItem.setPackageName(packageName);
						    	
						    	// The flag starts as 1 when the package is already installed and 0
						    	// otherwise; mMyReceiver keeps it current afterwards.
						    	if(APPUtil.isAppAvailable(DownloadRedActivity.this,packageName)){
						    		gameItem.setIsDownload(1);
						    	}
						    	else{
						    		gameItem.setIsDownload(0);
						    	}
						    	
						    	mList.add(gameItem);
						    }
						    
						    // A fresh adapter is built on each successful load and replaces
						    // whatever the ListView had before.
						    mDownloadRedListAdapter = new DownloadRedListAdapter(DownloadRedActivity.this,mInflater,mList);
		                	mListView.setAdapter(mDownloadRedListAdapter);
		                	
		                	mLoadingLL.setVisibility(View.GONE);
                		}
                		else if(status == 551){
                			
                			// Both 551 and 552 clear the global login flag and differ only in the
                			// toast text; the list is left empty.
                			Global.mIsLoginSuccess = false;
                			
                			showShortToast("未登录, 请重新登录后再试！");
                		}
                		else if(status == 552){
                			
                			Global.mIsLoginSuccess = false;
                			
                			showShortToast("登录已经失效, 请重新登录！");
                		}
                		else{
                			showShortToast("获取数据失败！");
                		}
                	}
            		else{
            			showShortToast("获取数据失败！");
                	}
                	
                }
                catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("获取数据失败！");
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
            		Throwable error) {
            	showShortToast("获取数据失败！");
            }
        });
	}
	
	private void getBasicInfo(){
		
		String url = ApiUrlConfig.getBasicInfo(DownloadRedActivity.this);
		
		RequestParams params = new RequestParams();
		// This flag value is sent verbatim as the only parameter.
		params.put("flag", "2");
		
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
            	
                try {
                	
            		if(responseBody != null && responseBody.length > 0){
                		
                		JSONObject jsonObject = new JSONObject(new String(responseBody));
                		
                		int status = jsonObject.getInt("Status");
                		
                		if(status == 200){
                			
                			JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                			
                			String title = jsonObjectSon.getString("Title");
                			jsonObjectSon.getString("Image");
						    String description = jsonObjectSon.getString("Description");
                			
						    mDescriptionTitle.setText(title);
						    // The title is shown as plain text, while the description is parsed as
						    // HTML markup.
						    mDescriptionContent.setText(Html.fromHtml(description));
                		}
                		else if(status == 551){
                			
                			Global.mIsLoginSuccess = false;
                			
                			showShortToast("未登录, 请重新登录后再试！");
                		}
                		else if(status == 552){
                			
                			Global.mIsLoginSuccess = false;
                			
                			showShortToast("登录已经失效, 请重新登录！");
                		}
                		else{
                			showShortToast("获取数据失败！");
                		}
                	}
            		else{
            			showShortToast("获取数据失败！");
                	}
                	
                }
                catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
					showShortToast("获取数据失败！");
				}
            }

            // Unlike the list request, a network failure here is silent and the description views
            // keep their layout defaults.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
            		Throwable error) {
            }
        });
	}
		
	//接收列表刷新广播
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("com.obdeno.iddgame.mkt.adapter.gamelistadapter.refresh")){
        		try{
        			// Before the first successful list load the adapter is still null; the
        			// resulting exception is caught and only logged.
        			mDownloadRedListAdapter.notifyDataSetChanged();
        		}
        		catch(Exception e){
        			DDLog.Log(e.toString());
        		}
        	}
		}
	};
	
	//接收安装、卸载广播
	private BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            //对应用程序的安装监听
            if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
                try{
                	// For data "package:com.example.app", splitting on ':' gives ["package",
                	// "com.example.app"], so index 1 is the package name.
                	String packageName = intent.getDataString().split(":")[1];
        			DDLog.Log("PACKAGE_ADDED="+packageName);
        			// The scan stops at the first matching item, so a package listed twice only
        			// updates its first entry.
        			for(int i=0; i<mList.size(); i++){
        				if(packageName.equals(mList.get(i).getPackageName())){
        					mList.get(i).setIsDownload(1);
        					mDownloadRedListAdapter.notifyDataSetChanged();
        					break;
        				}
        			}
        		}
        		catch(Exception e){
        			DDLog.Log(e.toString());
        		}
            }
            //对应用程序的卸载监听
            if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
                try{
            		String packageName = intent.getDataString().split(":")[1];
        			DDLog.Log("PACKAGE_REMOVED="+packageName);
        			for(int i=0; i<mList.size(); i++){
        				if(packageName.equals(mList.get(i).getPackageName())){
        					// Same lookup as the install branch, but the flag is reset to 0; if
        					// the list has not loaded, the loop finds nothing.
        					mList.get(i).setIsDownload(0);
        					mDownloadRedListAdapter.notifyDataSetChanged();
        					break;
        				}
        			}
            	}
        		catch(Exception e){
        			DDLog.Log(e.toString());
        		}
            }
		}
	};
}
