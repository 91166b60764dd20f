/*
 * Runs the first step of changing the user's two security questions. Once the screen's views are
 * bound, it fetches the user's stored question numbers and shows their texts, checks that both
 * typed answers are non-empty, and posts the numbers and answers with step 1. On status 200 it
 * passes the returned token to ModifySecretSecurityTwoStepActivity and closes itself. The two
 * question fields are shared state: the profile reply writes them and the submit request reads
 * them, so a submit made before a successful reply sends the initial values.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.Global;
import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.ApiUrlConfig;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.utils.AsyncHttpUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifySecretSecurityOneStepActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mSubmitTV;
    private TextView mQuestion1TV, mQuestion2TV;
    private EditText mAnswer1ET, mAnswer2ET;

    private LayoutInflater mInflater;

    private ProgressDialog mProgressDialog;

    /**
     * Stays at this initial value until getUserInfo gets a status-200 reply; resetBindProblem
     * sends whatever is stored, so an early submit posts "10000".
     */
    private int mQuestion1Int = 10000;
    private int mQuestion2Int = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_secret_security_one_step);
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
        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);
        mQuestion1TV = (TextView) findViewById(R.id.question1_tv);
        mQuestion2TV = (TextView) findViewById(R.id.question2_tv);
        mAnswer1ET = (EditText) findViewById(R.id.answer1_et);
        mAnswer2ET = (EditText) findViewById(R.id.answer2_et);
    }

    @Override
    protected void initAfterData() {
        // The question labels are filled only by a successful reply. onFailure shows a toast, and
        // a failed request leaves them as the layout set them.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Fetched on every click, and used to hide the keyboard from the clicked view's window
        // before leaving or submitting.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.back:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.submit:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Trimming makes an answer of only spaces count as empty. Answer 1 is checked
                // first and the break skips the rest, so only one toast shows per click.
                String answer1 = mAnswer1ET.getText().toString().trim();
                if (TextUtils.isEmpty(answer1)) {
                    showShortToast("问题1答案不能为空！");
                    break;
                }
                String answer2 = mAnswer2ET.getText().toString().trim();
                if (TextUtils.isEmpty(answer2)) {
                    showShortToast("问题2答案不能为空！");
                    break;
                }
                // Indeterminate and cancelable, so the back key can close it but a touch outside
                // cannot. Closing it does not stop the request, whose callbacks still dismiss this
                // field.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Each submit replaces mProgressDialog, and the callbacks dismiss whichever dialog
                // the field holds when they run.
                resetBindProblem(answer1, answer2);
                break;
            default:
                break;
        }
    }

    // 获取用户绑定密保信息
    private void getUserInfo() {
        String url = ApiUrlConfig.getUserInfo(this);

        AsyncHttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (null != bytes && bytes.length > 0) {
                        // Decoded with the platform default charset before being parsed as JSON.
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) {
                            JSONObject jsonObjectSon = jsonObject.getJSONObject("Result");
                            mQuestion1Int = jsonObjectSon.getInt("IssueOne");
                            mQuestion2Int = jsonObjectSon.getInt("IssueTwo");
                            // Question numbers are 1-based indexes into Const.question: IssueOne 3
                            // shows Const.question[2]. A number outside the array throws and is
                            // caught below, with no toast. mQuestion1Int may already hold the new
                            // value by then.
                            mQuestion1TV.setText(Const.question[mQuestion1Int - 1]);
                            mQuestion2TV.setText(Const.question[mQuestion2Int - 1]);
                        } else if (status == 551) {
                            // Both login statuses clear the global login flag and only show a
                            // toast; this screen does not open a login screen.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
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
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showShortToast("获取数据失败！");
            }
        });
    }

    // 修改绑定密保
    private void resetBindProblem(String answer1, String answer2) {
        String url = ApiUrlConfig.resetBindProblem(this);

        RequestParams params = new RequestParams();
        // The question numbers are sent as decimal strings, taken from the fields getUserInfo
        // filled.
        params.put("issue_one", mQuestion1Int + "");
        params.put("answer_one", answer1);
        params.put("issue_two", mQuestion2Int + "");
        params.put("answer_two", answer2);
        // Marks this request as the first step, which checks the existing answers. On success the
        // server's token lets the second screen go on.
        params.put("step", "1");

        AsyncHttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The dialog is dismissed before the body is looked at, so an empty body or a
                // JSON error below still leaves it closed.
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                }
                try {
                    if (null != bytes && bytes.length > 0) {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        if (status == 200) { // 密保正确
                            // The toast is shown before the token is read. If Result or Message is
                            // missing, the exception is caught below after the toast has appeared,
                            // and the second step is not opened.
                            showShortToast("密保正确！");
                            String token = jsonObject.getJSONObject("Result").getString("Message");
                            Intent intent = new Intent(ModifySecretSecurityOneStepActivity.this, ModifySecretSecurityTwoStepActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("token", token);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing removes this screen, so back from step two does not return
                            // to it.
                            finish();
                        } else if (status == 201) {
                            // Statuses 201 to 206 each map to their own toast; the dialog is
                            // already closed and the user can edit and submit again.
                            showShortToast("参数错误！");
                        } else if (status == 202) { // 密保验证错误
                            showShortToast("密保验证错误！");
                        } else if (status == 203) {
                            showShortToast("不能选择两个相同问题！");
                        } else if (status == 204) {
                            showShortToast("无效答案！");
                        } else if (status == 205) {
                            showShortToast("令牌无效！");
                        } else if (status == 206) {
                            showShortToast("操作失败！");
                        } else if (status == 551) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("操作失败！");
                        }
                    } else {
                        showShortToast("操作失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DDLog.Log(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Dismissed here too, so a network failure does not leave the indeterminate dialog
                // showing.
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                }
                showShortToast("操作失败！");
            }
        });
    }
}
