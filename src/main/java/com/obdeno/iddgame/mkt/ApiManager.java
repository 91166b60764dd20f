/*
 * Requests the game's start configuration for this device, parses the JSON reply into a new
 * StartData held in Global.mStartData, and on status 200 copies nine Result fields, marks the load
 * successful and sends a broadcast. Any other status, an empty body, a parse error or a network
 * failure shows a short failure toast and sends no broadcast. The request is asynchronous and
 * start returns at once, so Global.mStartData must not be trusted as complete until the broadcast
 * arrives.
 */
package com.obdeno.iddgame.mkt;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.entity.StartData;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiManager {

    public static void start(final Context context) {
        String url = ApiUrlConfig.getStartUrl(context);

        RequestParams params = new RequestParams();
        // The device id is the only query parameter, sent under the key deviceimei.
        params.put("deviceimei", Config.PF.getDeviceId());

        AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        // A new StartData replaces the old one before parsing, so a later parse
                        // error leaves a fresh object that was never marked successful here.
                        Global.mStartData = new StartData();
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // getInt throws if Status is missing or not numeric, which sends control
                        // to the catch block's toast.
                        final int Status = jsonObject.getInt("Status");
                        DDLog.Log("" + Status);

                        if (Status == 200) {

                            // Every Result lookup happens before any assignment below, so one
                            // missing key throws and leaves the new StartData with none of these
                            // fields set.
                            final JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");

                            int IsStoped = jsonObjectSon.getInt("IsStoped"); // 判断游戏是否禁止登陆
                            String StopReason = jsonObjectSon.getString("StopReason");
                            int NowVersion = jsonObjectSon.getInt("NowVersion"); //最新版本号
                            int PackageSize = jsonObjectSon.getInt("PackageSize"); //包的大小
                            String PackageHash = jsonObjectSon.getString("PackageHash"); //包的哈希
                            String PackageUrl = jsonObjectSon.getString("PackageUrl"); //下载包地址
                            int DiskId = jsonObjectSon.getInt("DiskId");
                            String Kefu = jsonObjectSon.getString("Kefu");
                            String Domain = jsonObjectSon.getString("Domain");

                            Global.mStartData.IsStoped = IsStoped;
                            Global.mStartData.StopReason = StopReason;
                            Global.mStartData.NowVersion = NowVersion;
                            Global.mStartData.PackageSize = PackageSize;
                            Global.mStartData.PackageHash = PackageHash;
                            Global.mStartData.PackageUrl = PackageUrl;
                            Global.mStartData.DiskId = DiskId;
                            Global.mStartData.Kefu = Kefu;
                            Global.mStartData.Domain = Domain;
                            // The success flag is set only after all nine fields are stored, so a
                            // reader that sees true finds them filled.
                            Global.mStartData.isLoadSuccess = true;

                            // The broadcast carries no extras; receivers must read the values from
                            // Global.mStartData.
                            Intent intent = new Intent();
                            intent.setAction("com.obdeno.iddgame.mkt.activity.apistart.SENDBROADCAST");
                            context.sendBroadcast(intent);

                        } else {
                            Global.mStartData.isLoadSuccess = false;
                            Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An empty body does not replace Global.mStartData, so any earlier data
                        // and flag stay as they were.
                        Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The null check covers a failure before any successful response has created a
                // StartData.
                if (Global.mStartData != null) {
                    Global.mStartData.isLoadSuccess = false;
                }
                Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
                DDLog.Log("" + statusCode + " " + error);
            }
        });

    }

}
