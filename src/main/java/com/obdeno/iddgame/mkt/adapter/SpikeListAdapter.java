/*
 * Feeds a list of SpikeItem entries into list rows, each showing a thumbnail, a countdown, the
 * price, the remaining stock and a buy button. getView compares the current time with the item's
 * start and end times to pick one of three button states. It loads the TimeTextView with the time
 * left until the start or until the end, then disables the button once stock runs out. Tapping the
 * button opens a login dialog, or, when Global.mIsLoginSuccess is set, shows a progress dialog and
 * calls hasBuied. hasBuied posts the item id and, on an accepted reply, opens PayActivity.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.activity.PayActivity;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.entity.SpikeItem;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.obdeno.iddgame.mkt.utils.DialogUtils;
import com.obdeno.iddgame.mkt.utils.StrUtil;
import com.obdeno.iddgame.mkt.view.TimeTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SpikeListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SpikeItem> mList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Set by the buy click and dismissed by hasBuied's callbacks. Each click replaces the previous
     * instance, so only the latest dialog can be reached from here.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The list is read by index on every call, so changes to it appear after notifyDataSetChanged.
     */
    public SpikeListAdapter(Context context, LayoutInflater inflater, List<SpikeItem> list) {
        mContext = context;
        mInflater = inflater;
        mList = list;
        mImageLoader = ImageLoader.getInstance();
        // Images show a stub while loading, another drawable for an empty URI and another on
        // failure. They are cached in memory and on disk and drawn with corners rounded by 20
        // pixels.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpikeItem spikeItem = mList.get(position);
        // A new row is inflated on every call and convertView is not reused, so each row gets a
        // fresh TimeTextView in the state the layout gives it.
        convertView = mInflater.inflate(R.layout.spike_list_item, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
        viewHolder.timeTextView = (TimeTextView) convertView.findViewById(R.id.time_start);
        viewHolder.price = (TextView) convertView.findViewById(R.id.price_tv);
        viewHolder.remaining = (TextView) convertView.findViewById(R.id.remaining_tv);
        viewHolder.buy = (TextView) convertView.findViewById(R.id.buy_tv);

        // Four slots for days, hours, minutes and seconds, the form passed to
        // TimeTextView.setTimes.
        long[] timesStart = new long[4];
        long[] timesEnd = new long[4];

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar currentTimeCalendar = Calendar.getInstance();
        Calendar startTimeCalendar = Calendar.getInstance();
        Calendar endTimeCalendar = Calendar.getInstance();
        // Formatting now and parsing it back drops the milliseconds, so the comparisons below work
        // at whole-second precision, like the item's time strings.
        Date curDate = new Date(System.currentTimeMillis());
        String currentTime = df.format(curDate);
        try {
            currentTimeCalendar.setTime(df.parse(currentTime));
            startTimeCalendar.setTime(df.parse(spikeItem.getStartTime()));
            endTimeCalendar.setTime(df.parse(spikeItem.getEndTime()));
            // result1 >= 0 means the start time has been reached; result2 >= 0 means the end time
            // has been reached.
            int result1 = currentTimeCalendar.compareTo(startTimeCalendar);
            int result2 = currentTimeCalendar.compareTo(endTimeCalendar);
            // At or past the end, the button is gray, disabled and marked as ended, and no
            // countdown is set.
            if (result2 >= 0) {
                viewHolder.buy.setBackgroundResource(R.drawable.bg_code_gray_style);
                viewHolder.buy.setEnabled(false);
                viewHolder.buy.setText("已结束");
            } else if (result2 < 0 && result1 >= 0) {
                // diff is in milliseconds. Each unit comes from integer division after the larger
                // units are subtracted, so 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
                // second.
                long diff = df.parse(spikeItem.getEndTime()).getTime() - System.currentTimeMillis();
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                long second = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
                timesEnd[0] = days;
                timesEnd[1] = hours;
                timesEnd[2] = minutes;
                timesEnd[3] = second;
                DDLog.Log("还剩" + days + "天" + hours + "时" + minutes + "分" + second + "秒");
                viewHolder.timeTextView.setTimes(timesEnd);
                // The countdown is started only if it is not already running, so the same view is
                // not started twice.
                if (!viewHolder.timeTextView.isRun()) {
                    viewHolder.timeTextView.run();
                }
                viewHolder.buy.setBackgroundResource(R.drawable.bg_code_blue_style);
                viewHolder.buy.setEnabled(true);
                viewHolder.buy.setText("立即购买");
            } else if (result1 < 0) {
                long diff = df.parse(spikeItem.getStartTime()).getTime() - System.currentTimeMillis();
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                long second = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
                timesStart[0] = days;
                timesStart[1] = hours;
                timesStart[2] = minutes;
                timesStart[3] = second;
                DDLog.Log("距开始" + days + "天" + hours + "时" + minutes + "分" + second + "秒");
                viewHolder.timeTextView.setTimes(timesStart);
                if (!viewHolder.timeTextView.isRun()) {
                    viewHolder.timeTextView.run();
                }
                viewHolder.buy.setBackgroundResource(R.drawable.bg_code_gray_style);
                viewHolder.buy.setEnabled(false);
                viewHolder.buy.setText("未开始");
            }
        } catch (ParseException e) {
            DDLog.Log(e.toString());
        }
        convertView.setTag(viewHolder);

        // The item is stored on the countdown view as its tag.
        viewHolder.timeTextView.setTag(spikeItem);
        mImageLoader.displayImage(mList.get(position).getThumb(), viewHolder.icon, mOptions);
        // Only the part before the first dot is shown, so "12.50" appears as 12 with the currency
        // suffix.
        viewHolder.price.setText(mList.get(position).getMoney().split("\\.")[0] + "元");
        try {
            // Stock left is total minus used; for example, total "50" and use "50" give 0.
            int remaining = StrUtil.str2Int(mList.get(position).getTotal()) - StrUtil.str2Int(mList.get(position).getUse());
            viewHolder.remaining.setText("剩余：" + remaining);
            // This runs after the time checks, so a sold-out item is disabled and relabeled even
            // while its sale is running.
            if (remaining <= 0) {
                viewHolder.buy.setBackgroundResource(R.drawable.bg_code_gray_style);
                viewHolder.buy.setEnabled(false);
                viewHolder.buy.setText("已售完");
            }
        } catch (Exception e) {
            DDLog.Log(e.toString());
        }
        viewHolder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global.mIsLoginSuccess) {
                    // The dialog can be cancelled with back but not by touching outside it. It
                    // must exist before hasBuied runs, because the success callback dismisses this
                    // field.
                    mProgressDialog = ProgressDialog.show(mContext, "", "正在请求中", true, true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    hasBuied(position);
                } else {
                    // Without a login, the auto-login dialog is offered only when auto-login is
                    // enabled and a stored auth value is present. Otherwise the plain login dialog
                    // appears.
                    if (Config.PF.getIsAutoLogin() && !TextUtils.isEmpty(Config.PF.getAuth())) {
                        DialogUtils.initDialogAutoLogin(mContext, mInflater);
                        DialogUtils.showDialogAutoLogin(mContext);
                    } else {
                        DialogUtils.initDialogLogin(mContext, mInflater);
                        DialogUtils.showDialogLogin();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Posts the item id to the hasBuied endpoint and reads a two-level reply. The outer Status
     * reports on the request itself; when it is 200, Result.Status says whether the purchase may
     * go ahead.
     */
    private void hasBuied(final int position) {
        final String url = ApiUrlConfig.hasBuied(mContext);
        RequestParams params = new RequestParams();
        params.put("id", mList.get(position).getId());
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The dialog is dismissed as soon as any response arrives.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (bytes != null && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // Inner Status 0 opens PayActivity in payMode 0 with the item id, orderId
                        // "0", and the item's coin and money values. Statuses 1 and 2 show the
                        // server's Message; other inner values do nothing beyond closing the
                        // dialog.
                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            int Status = jsonObjectSon.getInt("Status");
                            String Message = jsonObjectSon.getString("Message");
                            if (Status == 0) {
                                Intent intent = new Intent(mContext, PayActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("payMode", 0);
                                bundle.putString("id", mList.get(position).getId());
                                bundle.putString("orderId", "0");
                                bundle.putString("platformCoin", mList.get(position).getPlatformCoin());
                                bundle.putString("money", mList.get(position).getMoney());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } else if (Status == 1) {
                                Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
                            } else if (Status == 2) {
                                Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
                            }
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(mContext, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(mContext, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "秒杀失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "秒杀失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    Toast.makeText(mContext, "秒杀失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP errors close the dialog and show the generic failure toast
                // without changing the login flag.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, "秒杀失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the row's views. It is attached as the row's tag, but getView looks the views up again
     * on every call.
     */
    public class ViewHolder {
        public ImageView icon;
        public TimeTextView timeTextView;
        public TextView price;
        public TextView remaining;
        public TextView buy;
    }
}
