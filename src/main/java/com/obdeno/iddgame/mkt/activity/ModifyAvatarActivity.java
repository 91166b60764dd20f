/*
 * Lets the user pick a new avatar from a fixed grid of images and saves the choice to the server.
 * initEvents builds one SimpleAdapter row per entry in Const.avatar and binds it to the grid.
 * Tapping a cell opens a progress dialog and calls setUserInfoAvatar with the cell's position. The
 * response handler dismisses that dialog, and on success it stores the same position string
 * locally through Config.PF and closes the screen.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Config;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyAvatarActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;

    private LayoutInflater mInflater;

    private SimpleAdapter mAdpter;

    private GridView mGridView;

    /**
     * Created on each tap and shared with the response handler, which dismisses it on both success
     * and failure.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_avatar);
    }

    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {

    }

    @Override
    protected void initEvents() {
        mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mGridView = (GridView)findViewById(R.id.gridview);

        ArrayList<HashMap<String, Object>> avatarList = new ArrayList<HashMap<String, Object>>();
        // One map per avatar, keyed "avatar" to match the SimpleAdapter's from-array, so that
        // value is copied into R.id.avatar_iv in each cell.
        for (int i = 0; i < Const.avatar.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("avatar", Const.avatar[i]);
            avatarList.add(map);
        }

        mAdpter = new SimpleAdapter(this, avatarList, R.layout.avatar_gridview_item, new String[]{"avatar"},
                new int[]{R.id.avatar_iv});

        mGridView.setAdapter(mAdpter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indeterminate, and cancelable with the back key but not by touching outside, so
                // the grid stays covered until the reply or a back press; cancelling does not stop
                // the request.
                mProgressDialog = ProgressDialog.show(ModifyAvatarActivity.this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);

                // The position, not the image value, is what gets saved; tapping the third cell
                // sends "2", an index into Const.avatar.
                setUserInfoAvatar("" + position);
            }
        });
    }

    @Override
    protected void initAfterData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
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
        }
    }

    private void setUserInfoAvatar(final String avatar) {
        String url = ApiUrlConfig.setUserInfo(this);

        RequestParams params = new RequestParams();
        // Only the Avatar field is posted to the user-info endpoint.
        params.put("Avatar", avatar);

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The dialog is dismissed first, so no outcome below, including an exception,
                // leaves it open.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                try {
                    if (bytes != null && bytes.length > 0) {
                        String result = new String(bytes);

                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            // The local copy is updated only on status 200; every other outcome
                            // keeps the previous avatar, and the screen stays open so another cell
                            // can be tried.
                            Config.PF.setAvatar(avatar);
                            showShortToast("保存成功！");

                            finish();
                        }
                        else if (status == 201) {
                            showShortToast("参数错误！");
                        }
                        else if (status == 551) {// 未登录
                            // Both login-failure codes clear the shared login flag without leaving
                            // this screen.
                            Global.mIsLoginSuccess = false;

                            showShortToast("未登录, 请重新登录后再试！");
                        }
                        else if (status == 552) {// 登录失效
                            Global.mIsLoginSuccess = false;

                            showShortToast("登录已经失效, 请重新登录！");
                        }
                        else {
                            showShortToast("保存失败！");
                        }
                    }
                    else {
                        showShortToast("保存失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    showShortToast("保存失败！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport failures show the same message as a rejected save.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("保存失败！");
            }
        });
    }
}
