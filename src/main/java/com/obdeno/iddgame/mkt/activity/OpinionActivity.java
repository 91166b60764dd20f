/*
 * Lets the user type feedback and post it to the server. onCreate runs the setup steps in a fixed
 * order: the layout is set before initEvents looks up the back and send views. Send trims the
 * text, rejects empty input with a toast, and otherwise shows a progress dialog and posts the
 * text. A "Status" of 200 closes the screen, 551 and 552 clear the shared Global login flag, and
 * every other outcome shows a failure toast while keeping the text.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class OpinionActivity extends Activity implements View.OnClickListener {

    private ImageView mBack;

    private EditText mInputET;
    private Button mSendBtn;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must exist before initEvents calls findViewById, or the lookups return
        // null.
        setMainLayout();
        initLinearBar();
        initBeforeData();
        initEvents();
        initAfterData();
    }

    private void setMainLayout() {
        //设置主Layout
        setContentView(R.layout.activity_opinion);
    }

    private void initLinearBar() {
    }

    private void initBeforeData() {
        //其他数据放在这个方法里面
    }

    private void initEvents() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mInputET = (EditText) findViewById(R.id.input_et);
        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
    }

    private void initAfterData() {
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
    public void onClick(View v) {
        // Fetched for both buttons so the soft keyboard is hidden before leaving or sending.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.back:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.send_btn:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Trimmed so that whitespace-only input counts as empty.
                String opinion = mInputET.getText().toString().trim();
                if (TextUtils.isEmpty(opinion)) {
                    Toast.makeText(this, "请输入意见！", Toast.LENGTH_SHORT).show();
                } else {
                    // Indeterminate and cancelable by the back key, but not by touching outside.
                    // Cancelling the dialog does not stop the request.
                    mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    addOpinion(opinion);
                }
                break;
            default:
                break;
        }
    }

    private void addOpinion(String content) {
        String url = ApiUrlConfig.add(this);
        RequestParams params = new RequestParams();
        // The feedback text is posted as the "text" parameter.
        params.put("text", content);
        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed before the body is looked at so that an empty or malformed body still
                // removes the progress dialog.
                if (mProgressDialog != null) {
                    // Dismissed before the body is checked, so every success path removes the
                    // dialog, even when the body is empty or malformed.
                    mProgressDialog.dismiss();
                }
                try {
                    if ((responseBody != null) && (responseBody.length > 0)) {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            Toast.makeText(OpinionActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; every failure keeps the typed
                            // text so the user can send again.
                            finish();
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(OpinionActivity.this, "未登录, 请重新登录后再试！", Toast.LENGTH_SHORT).show();
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            Toast.makeText(OpinionActivity.this, "登录已经失效, 请重新登录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OpinionActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OpinionActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                    // JSON errors, such as a missing Status key, show the same failure toast as a
                    // rejected request.
                    Toast.makeText(OpinionActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mProgressDialog != null) {
                    // Failure must also dismiss the dialog, or it would stay up because touching
                    // outside cannot close it.
                    mProgressDialog.dismiss();
                }
                Toast.makeText(OpinionActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
