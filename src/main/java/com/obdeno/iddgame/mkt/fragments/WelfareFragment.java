/*
 * Builds a welfare page with an ad banner, a scrolling notice, a promo image and three shortcut
 * tiles. onCreateView inflates the layout, prepares image options, binds views and listeners, then
 * posts three independent POST requests 500 ms later. Each response fills fields (mInfos,
 * mNoticeTitle and mNoticeLink, mTitle and mJumpUrl) that the click handlers read afterwards, and
 * a Status of 551 or 552 from any of them sets Global.mIsLoginSuccess to false. Banner
 * auto-turning is started once more than one ad is loaded, and is stopped in onPause and
 * onDestroy.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.DownloadRedActivity;
import com.obdeno.iddgame.mkt.activity.GameDetailActivity;
import com.obdeno.iddgame.mkt.activity.PartnerActivity;
import com.obdeno.iddgame.mkt.activity.SpikeActivity;
import com.obdeno.iddgame.mkt.activity.WebViewActivity;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.entity.ADItem;
import com.obdeno.iddgame.mkt.entity.NoticeItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.view.AutoScrollTextView;
import com.obdeno.iddgame.mkt.view.NetworkImageHolderView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the tiles, notice text and promo image, and as the banner's item
 * listener.
 */
public class WelfareFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener {

	private ConvenientBanner mAdCB;
	private AutoScrollTextView mNoticeTV;
	private LinearLayout mNoticeLL;
	private LinearLayout mDownloadLL;
	private LinearLayout mSpikeLL;
	private LinearLayout mPartnerLL;
	private ImageView mNewWelfareIV;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Ads in banner page order; onItemClick indexes this list by page position, so it must stay
	 * parallel to the image list passed to the banner.
	 */
	private ArrayList<ADItem> mInfos = new ArrayList<ADItem>();
	private ArrayList<NoticeItem> mNoticeInfos = new ArrayList<NoticeItem>();
	/**
	 * Taken from the first notice only; they stay null until a notice response arrives, and until
	 * then tapping the notice does nothing.
	 */
	private String mNoticeTitle;
	private String mNoticeLink;
	/**
	 * Taken from the first entry of the welfare list; the promo image click needs both mTitle and
	 * mJumpUrl to be non-empty.
	 */
	private String mTitle;
	private String mThumb;
	private String mJumpUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view must exist before initEvents looks up views, and views must be bound
		// before initAfterData because its callbacks touch mAdCB, mNoticeLL and mNoticeTV.
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.welfare_ragment, container, false);
		initBeforeData();
		initEvents();
		initAfterData();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts turning only with two or more ads, and the isTurning check avoids starting a
		// second timer; pages advance every 3000 ms.
		if (mInfos != null && mInfos.size() > 1 && !mAdCB.isTurning()) {
			mAdCB.startTurning(3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner's auto-turn while the fragment is hidden. Turning starts again in
		// onResume when two or more ads are loaded.
		mAdCB.stopTurning();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Turning is stopped again here, since the fragment can be destroyed without a matching
		// onResume.
		mAdCB.stopTurning();
	}

	protected void initBeforeData() {
		// mLinearBarId is assigned before initState is called, and this order is kept.
		mLinearBarId = R.id.linearbar;
		mImageLoader = ImageLoader.getInstance();
		// Shows stub, empty and error drawables for loading, empty URI and failure, caches in
		// memory and on disk, and uses a corner radius of 0, so corners are not rounded.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0)).build();
		initState();
	}

	protected void initEvents() {
		mAdCB = (ConvenientBanner) mRootView.findViewById(R.id.ad_cb);
		mAdCB.setOnItemClickListener(this);
		mNoticeLL = (LinearLayout) mRootView.findViewById(R.id.notice_ll);
		// The notice row stays hidden until getNoticeInfo has text to show.
		mNoticeLL.setVisibility(View.GONE);
		mNoticeTV = (AutoScrollTextView) mRootView.findViewById(R.id.notice_tv);
		// init takes the window manager before startScroll; getNoticeInfo calls init again after
		// setting new text.
		mNoticeTV.init(getActivity().getWindowManager());
		mNoticeTV.startScroll();
		mNoticeTV.setOnClickListener(this);

		mDownloadLL = (LinearLayout) mRootView.findViewById(R.id.download_ll);
		mDownloadLL.setOnClickListener(this);

		mSpikeLL = (LinearLayout) mRootView.findViewById(R.id.spike_ll);
		mSpikeLL.setOnClickListener(this);

		mPartnerLL = (LinearLayout) mRootView.findViewById(R.id.partner_ll);
		mPartnerLL.setOnClickListener(this);

		mNewWelfareIV = (ImageView) mRootView.findViewById(R.id.new_welfare_iv);
		mNewWelfareIV.setOnClickListener(this);
	}

	protected void initAfterData() {
		// The Handler posts to the thread that created it, and the three requests run without
		// waiting on each other, so their responses may arrive in any order.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getADInfo();
				getNoticeInfo();
				getWelfareInfo();
			}
		}, 500);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_ll://下载有礼红点
			Intent intent = new Intent(getActivity(), DownloadRedActivity.class);
			startActivity(intent);
			break;
		case R.id.notice_tv:
			// Routes by link prefix: "http" (which also matches "https") opens a web view, "game"
			// opens a game page, "seckill" opens the spike page, and any other prefix is ignored.
			if (!TextUtils.isEmpty(mNoticeLink)) {
				if (mNoticeLink.startsWith("http")) {
					Intent i = new Intent(getActivity(), WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", mNoticeTitle);
					bundle.putString("url", mNoticeLink);
					i.putExtras(bundle);
					getActivity().startActivity(i);
				} else if (mNoticeLink.startsWith("game")) {
					try {
						// The game id is the part after the first colon, so "game:42" gives "42";
						// a link with no colon makes href[1] throw, which is caught and logged.
						String[] href = mNoticeLink.split(":");
						Intent intent1 = new Intent(getActivity(), GameDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", mNoticeTitle);
						bundle.putString("gameid", href[1]);
						intent1.putExtras(bundle);

						getActivity().startActivity(intent1);
					} catch (Exception e) {
						e.printStackTrace();
						DDLog.Log(e.toString());
					}
				} else if (mNoticeLink.startsWith("seckill")) {
					try {
						Intent intent1 = new Intent(getActivity(), SpikeActivity.class);
						getActivity().startActivity(intent1);
					} catch (Exception e) {
						e.printStackTrace();
						DDLog.Log(e.toString());
					}
				}
			}
			break;
		case R.id.spike_ll://秒杀有礼
			Intent i = new Intent(getActivity(), SpikeActivity.class);
			startActivity(i);
			break;
		case R.id.partner_ll://播报员加盟
			// Logged-in users go straight to the partner page; otherwise the auto-login dialog is
			// used when auto-login is on and a stored auth value exists, and the plain login
			// dialog is used in every other case.
			if (Global.mIsLoginSuccess) {
				Intent playerIntent = new Intent(getActivity(), PartnerActivity.class);
				startActivity(playerIntent);
			} else {
				if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
					DialogUtils.initDialogAutoLogin(getActivity(), mInflater);
					DialogUtils.showDialogAutoLogin(getActivity());
				} else {
					DialogUtils.initDialogLogin(getActivity(), mInflater);
					DialogUtils.showDialogLogin();
				}
			}
			break;
		case R.id.new_welfare_iv:
			try {
				// Both values are set only after getWelfareInfo succeeds, so an earlier tap does
				// nothing.
				if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mJumpUrl)) {
					Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", mTitle);
					bundle.putString("url", mJumpUrl);
					intent1.putExtras(bundle);
					startActivity(intent1);
				}
			} catch (Exception e) {
				DDLog.Log(e.toString());
			}
			break;
		default:break;
		}
	}

	private void getADInfo() {
		// Clearing first stops a repeated call from appending a second copy of every ad.
		if (mInfos != null) {
			mInfos.clear();
		}

		String url = ApiUrlConfig.getAdverList(getActivity());
		RequestParams params = new RequestParams();
		// Uses the same pagecode as the notice request.
		params.put("pagecode", "fulitang");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						// The body is decoded with the platform default charset, and a missing key
						// throws a JSONException that the catch below logs.
						JSONObject jsonObject = new JSONObject(new String(responseBody));

						int status = jsonObject.getInt("Status");
						if (status == 200) {
							JSONObject resultJSONObject = jsonObject.getJSONObject("Result");
							JSONArray jsonArray = resultJSONObject.getJSONArray("List");

							List<String> images = new ArrayList<String>();
							// Image URLs are collected in the same order as mInfos, so a banner
							// position maps to the right ad.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);

								ADItem adItem = new ADItem();
								adItem.setName(jsonObjectSonSon.getString("Name"));
								adItem.setHref(jsonObjectSonSon.getString("Href"));
								adItem.setImage(jsonObjectSonSon.getString("Image"));
								images.add(jsonObjectSonSon.getString("Image"));

								mInfos.add(adItem);
							}


							// Replaces the banner pages with the new images, shows centred page
							// indicators and enables manual swiping.
							mAdCB.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
								@Override
								public NetworkImageHolderView createHolder() {
									return new NetworkImageHolderView();
								}
							}, images).setPointViewVisible(true).setPageIndicator(new int[]{R.drawable.page_indicator_focused, R.drawable.page_indicator_unfocused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setManualPageable(true);

							// With zero or one ad, turning is stopped; with three ads, pages turn
							// every 3000 ms.
							if (mInfos != null && mInfos.size() > 1) {
								if (!mAdCB.isTurning()) {
									mAdCB.startTurning(3000);
								}
							} else {
								mAdCB.stopTurning();
							}
						} else if (status == 201) {
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	private void getNoticeInfo() {
		if (mNoticeInfos != null) {
			mNoticeInfos.clear();
		}

		String url = ApiUrlConfig.getNoticeList(getActivity());
		RequestParams params = new RequestParams();
		params.put("pagecode", "fulitang");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(responseBody));

						int status = jsonObject.getInt("Status");
						if (status == 200) {
							JSONObject resultJSONObject = jsonObject.getJSONObject("Result");
							JSONArray jsonArray = resultJSONObject.getJSONArray("List");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(i);

								NoticeItem noticeItem = new NoticeItem();
								noticeItem.setTitle(jsonObjectSonSon.getString("Title"));
								noticeItem.setDescription(jsonObjectSonSon.getString("Description"));
								noticeItem.setLink(jsonObjectSonSon.getString("Link"));
								mNoticeInfos.add(noticeItem);
							}
							StringBuffer notice = new StringBuffer();
							// Only the first notice is shown; an empty list makes get(0) throw,
							// which is caught, so the row keeps its previous visibility.
							mNoticeTitle = mNoticeInfos.get(0).getTitle();
							mNoticeLink = mNoticeInfos.get(0).getLink();
							// The shown text is the title, a space and the description, so "Sale"
							// and "50% off" give "Sale 50% off".
							notice.append(mNoticeTitle);
							notice.append(" ");
							notice.append(mNoticeInfos.get(0).getDescription());

							if (TextUtils.isEmpty(notice)) {
								mNoticeLL.setVisibility(View.GONE);
							} else {
								mNoticeLL.setVisibility(View.VISIBLE);
								mNoticeTV.setText(notice);
								// init is called again after the new text is set.
								mNoticeTV.init(getActivity().getWindowManager());
							}
						} else if (status == 201) {
							// Status 201, any status other than 200, 551 and 552, and an empty
							// body all hide the notice row.
							mNoticeLL.setVisibility(View.GONE);
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
						} else {
							mNoticeLL.setVisibility(View.GONE);
						}
					} else {
						mNoticeLL.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	private void getWelfareInfo() {
		String url = ApiUrlConfig.listActivity(getActivity());
		RequestParams params = new RequestParams();
		// Requests the activity list with flag and num both "1".
		params.put("flag", "1");
		params.put("num", "1");
		AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					if (bytes != null && bytes.length > 0) {
						JSONObject jsonObject = new JSONObject(new String(bytes));

						int status = jsonObject.getInt("Status");
						if (status == 200) {
							JSONObject resultJSONObject = jsonObject.getJSONObject("Result");
							JSONArray jsonArray = resultJSONObject.getJSONArray("List");

							// only the first entry is used
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObjectSonSon = (JSONObject) jsonArray.opt(j);

								mTitle = jsonObjectSonSon.getString("Title");
								mJumpUrl = jsonObjectSonSon.getString("JumpUrl");
								mThumb = jsonObjectSonSon.getString("Thumb");
								// Loads the thumbnail into the promo image with the stub, empty
								// and error placeholders built in initBeforeData.
								mImageLoader.displayImage(mThumb, mNewWelfareIV, mOptions);
								break;
							}
						} else if (status == 201) {
						} else if (status == 551) {
							Global.mIsLoginSuccess = false;
						} else if (status == 552) {
							Global.mIsLoginSuccess = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DDLog.Log(e.toString());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	@Override
	public void onItemClick(int position) {//ADitem里面一个点击事件

		if (mInfos.get(position).getHref().startsWith("http")) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("title", mInfos.get(position).getName());
			bundle.putString("url", mInfos.get(position).getHref());//存网址
			intent.putExtras(bundle);

			getActivity().startActivity(intent);

		} else if (mInfos.get(position).getHref().startsWith("game")) {
			try {
				// For "game:42" the split gives "42" as the game id; a link with no colon throws
				// inside the try and is only logged.
				String[] href = mInfos.get(position).getHref().split(":");
				Intent intent = new Intent(getActivity(), GameDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", mInfos.get(position).getName());
				bundle.putString("gameid", href[1]);
				intent.putExtras(bundle);

				getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				DDLog.Log(e.toString());
			}
		} else if (mInfos.get(position).getHref().startsWith("seckill")) {
			try {
				Intent intent = new Intent(getActivity(), SpikeActivity.class);
				getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				DDLog.Log(e.toString());
			}
		}

	}

}
