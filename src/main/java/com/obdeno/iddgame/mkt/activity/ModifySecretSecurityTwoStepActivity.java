/*
 * Lets the user pick two security questions from Const.question and answer them, then posts both
 * choices with the token from the launching intent to the resetBindProblem endpoint as step 2.
 * Each question has a tap-to-toggle dropdown list backed by a VerifyAdapter. Picking an item
 * stores that question's index in the full array and sends message 10000 to mHandler, which
 * rebuilds both lists so neither offers the question already chosen in the other. The adapters are
 * created in initBeforeData and attached in initEvents, so the former has to run first. Submit
 * checks all four inputs, shows a progress dialog and turns the server's Status into a toast,
 * closing the screen only on 200.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
 * Implements OnClickListener itself, so the toolbar buttons and both question rows share the
 * single onClick switch.
 */
public class ModifySecretSecurityTwoStepActivity extends BaseActivity implements View.OnClickListener {

    //----------------------------------------自定义的变量区域-------------------------------------
    private String mToken;

    /**
     * Items shown in each dropdown; initData clears and refills them in place rather than
     * replacing them, because the adapters hold these same list objects.
     */
    private ArrayList<String> mQuestion1List = new ArrayList<String>();
    private ArrayList<String> mQuestion2List = new ArrayList<String>();

    // 10000 表示尚未选择问题
    private int mQuestion1Int = 10000;
    /**
     * Like mQuestion1Int, this is an index into the full Const.question array, not a position in a
     * filtered list; resetBindProblem sends it plus one.
     */
    private int mQuestion2Int = 10000;

    private EditText mAnswer1ET;
    private EditText mAnswer2ET;

    private TextView mQuestion1TV;
    private TextView mQuestion2TV;

    private LayoutInflater mInflater;

    /**
     * Each adapter renders one of the two lists above and reports taps by position within that
     * filtered list.
     */
    private VerifyAdapter mQuestion1Adapter;
    private VerifyAdapter mQuestion2Adapter;

    // 问题1 view
    private LinearLayout mQuestion1LL;
    /**
     * Dropdown under the question 1 row; taps on the row, its text or its arrow show or hide it.
     */
    private ExpandListView mQuestion1ListSpinner;
    private ImageView mQuestion1PullIV;
    // 问题2 view
    private LinearLayout mQuestion2LL;
    private ExpandListView mQuestion2ListSpinner;
    private ImageView mQuestion2PullIV;

    /**
     * Created on each submit that passes the input checks, and dismissed in either HTTP callback.
     */
    private ProgressDialog mProgressDialog;

    //----------------------------------------end--------------------------------------------------

    //-------------------------------------toolbar控件---------------------------------------------
    private ImageView mBack;
    private TextView mSubmitTV;
    //----------------------------------------end--------------------------------------------------

    //----------------------------------------生命周期区域-----------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The support action bar is hidden because the layout carries its own back and submit
        // views.
        getSupportActionBar().hide();
    }
    //----------------------------------------end--------------------------------------------------


    //----------------------------------------setContentViewId------------------------------------
    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_modify_secret_security_two_step);
    }
    //----------------------------------------end-------------------------------------------------


    //----------------------------------------设置状态栏布局id--------------------------------------
    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }
    //----------------------------------------end-------------------------------------------------


    //----------------------------------------必须在控件初始化前实例化或者赋值---------------------
    @Override
    protected void initBeforeData() {

        // The adapters are built here because initEvents attaches them to the list views. Without
        // an extras bundle the screen closes, but initEvents still runs, so they are built anyway.
        mInflater = getLayoutInflater();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // finish() only schedules the close; the method carries on, and mToken stays null on this
        // path.
        if (bundle == null) {
            finish();
        } else {

            // The token is passed on unchanged as the "token" parameter of the step-2 request.
            mToken = bundle.getString("token");
        }
        // 初始问题列表
        initData();
        // 实例化adapter
        mQuestion1Adapter = new VerifyAdapter(this, mQuestion1List);
        mQuestion2Adapter = new VerifyAdapter(this, mQuestion2List);
    }
    // 每个列表都排除另一个列表已选中的问题
    private void initData() {

        if (mQuestion1List != null) {
            mQuestion1List.clear();
        }
        if (mQuestion2List != null) {
            mQuestion2List.clear();
        }
        // Example with five questions, question 2 at index 1 and question 1 unset: list 1 holds
        // indices 0, 2, 3 and 4, and list 2 holds all five, since 10000 matches no index.
        for (int i = 0; i < Const.question.length; i++) {

            if (mQuestion2Int != i) {
                mQuestion1List.add(Const.question[i]);
            }
            if (mQuestion1Int != i) {
                mQuestion2List.add(Const.question[i]);
            }
        }
    }
    //----------------------------------------end-------------------------------------------------


    //----------------------------------------控件初始化及事件绑定---------------------------------
    @Override
    protected void initEvents() {

        // toolbar控件点击事件
        mBack = (ImageView) findViewById(R.id.back);
        // Back and submit both go to onClick, which hides the soft keyboard before acting.
        mBack.setOnClickListener(this);
        mSubmitTV = (TextView) findViewById(R.id.submit);
        mSubmitTV.setOnClickListener(this);

        // The row, its text and its arrow share one click case, so a tap on any of them toggles
        // the question 1 dropdown.
        mQuestion1LL = (LinearLayout) findViewById(R.id.question1_ll);
        mQuestion1LL.setOnClickListener(this);
        mQuestion1TV = (TextView) findViewById(R.id.question1_tv);
        mQuestion1TV.setOnClickListener(this);
        mQuestion1PullIV = (ImageView) findViewById(R.id.question1_pull_iv);
        mQuestion1PullIV.setOnClickListener(this);
        mAnswer1ET = (EditText) findViewById(R.id.answer1_et);

        mQuestion2LL = (LinearLayout) findViewById(R.id.question2_ll);
        mQuestion2LL.setOnClickListener(this);
        mQuestion2TV = (TextView) findViewById(R.id.question2_tv);
        mQuestion2TV.setOnClickListener(this);
        mQuestion2PullIV = (ImageView) findViewById(R.id.question2_pull_iv);
        mQuestion2PullIV.setOnClickListener(this);
        mAnswer2ET = (EditText) findViewById(R.id.answer2_et);

        // 问题列表
        // 问题1 list
        mQuestion1ListSpinner = (ExpandListView) findViewById(R.id.question1_list_spinner);
        // A divider height of 0 removes the separators between question items.
        mQuestion1ListSpinner.setDividerHeight(0);
        // Needs the adapter built in initBeforeData before this point.
        mQuestion1ListSpinner.setAdapter(mQuestion1Adapter);
        // 问题2 list
        mQuestion2ListSpinner = (ExpandListView) findViewById(R.id.question2_list_spinner);
        mQuestion2ListSpinner.setDividerHeight(0);
        mQuestion2ListSpinner.setAdapter(mQuestion2Adapter);

        mQuestion1Adapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // position indexes the filtered mQuestion1List, so the text comes from that list,
                // while the stored index is mapped back to the full array below.
                String verifyQuestion = mQuestion1List.get(position);
                mQuestion1TV.setText(verifyQuestion);
                mQuestion1ListSpinner.setVisibility(View.GONE);
                // Closing the list restores the 15dp bottom margin that onClick sets to 0 while
                // the list is open.
                LinearLayout.LayoutParams paramsVisible = (LinearLayout.LayoutParams) mQuestion1LL.getLayoutParams();
                paramsVisible.setMargins(DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 15), DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 15), DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 100), DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 15));
                mQuestion1LL.setLayoutParams(paramsVisible);
                // 列表中缺少问题2已选项, 换算回原始下标
                if (position >= mQuestion2Int) {
                    // Example: with question 2 at index 1, that question is missing from list 1,
                    // so position 1 here is question index 2. With question 2 unset (10000), the
                    // position is already the full index.
                    mQuestion1Int = position + 1;
                } else {
                    mQuestion1Int = position;
                }
                // The rebuild goes through the handler, so it runs after this click callback
                // returns. List 2 then drops the new pick and gets back the one it replaces.
                mHandler.sendEmptyMessage(10000);
            }
        });

        mQuestion2Adapter.setItemClickListener(new VerifyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                String verifyQuestion = mQuestion2List.get(position);
                mQuestion2TV.setText(verifyQuestion);
                mQuestion2ListSpinner.setVisibility(View.GONE);
                LinearLayout.LayoutParams paramsVisible = (LinearLayout.LayoutParams) mQuestion2LL.getLayoutParams();
                paramsVisible.setMargins(DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 15), DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 15), DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 100), DisplayUtil.dip2px(ModifySecretSecurityTwoStepActivity.this, 15));
                mQuestion2LL.setLayoutParams(paramsVisible);
                // 列表中缺少问题1已选项, 换算回原始下标
                if (position >= mQuestion1Int) {
                    // Same mapping as for question 1: with question 1 at index 3, position 3 in
                    // list 2 stands for index 4.
                    mQuestion2Int = position + 1;
                } else {
                    mQuestion2Int = position;
                }
                // Triggers the same rebuild, so list 1 now leaves out this choice.
                mHandler.sendEmptyMessage(10000);
            }
        });

    }
    //----------------------------------------end-------------------------------------------------


    @Override
    protected void initAfterData() {

    }


    //----------------------------------------handler----------------------------------------------
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 10000:

                    // Both lists are rebuilt from the current indexes before either adapter is
                    // notified, so each shows the full set minus the other side's pick.
                    initData();
                    mQuestion1Adapter.notifyDataSetChanged();
                    mQuestion2Adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    //----------------------------------------end--------------------------------------------------


    //----------------------------------------点击事件区域-----------------------------------------
    @Override
    public void onClick(View view) {

        // The keyboard manager is fetched on every click, though only back and submit use it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (view.getId()) {

            case R.id.back:

                // Hides the keyboard through the clicked view's window token before closing the
                // screen.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                finish();
                break;
            case R.id.submit:

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Checks run in on-screen order: question 1, answer 1, question 2, answer 2. The
                // first failure shows a toast and breaks out, so no dialog or request is created.
                if (mQuestion1Int == 10000) {
                    showShortToast("请选择问题1！");
                    break;
                }
                // Answers are trimmed, so one made only of spaces counts as empty, and the trimmed
                // text is what gets sent.
                String answer1 = mAnswer1ET.getText().toString().trim();
                if (TextUtils.isEmpty(answer1)) {
                    showShortToast("问题1答案不能为空！");
                    break;
                }
                if (mQuestion2Int == 10000) {
                    showShortToast("请选择问题2！");
                    break;
                }
                String answer2 = mAnswer2ET.getText().toString().trim();
                if (TextUtils.isEmpty(answer2)) {
                    showShortToast("问题2答案不能为空！");
                    break;
                }
                // Indeterminate and cancelable: the back key can close it, but outside taps
                // cannot. No cancel listener is set, so closing it leaves the request running.
                mProgressDialog = ProgressDialog.show(this, "", "正在请求中", true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                resetBindProblem(answer1, answer2);
                break;
            case R.id.question1_tv:
            case R.id.question1_ll:
            case R.id.question1_pull_iv:
                // While the list is open, the row's bottom margin is 0 so the list sits right
                // under it. Closing the list puts back 15dp. The left, top and right margins stay
                // at 15, 15 and 100dp in both states.
                if (mQuestion1ListSpinner.getVisibility() == View.VISIBLE) {
                    mQuestion1ListSpinner.setVisibility(View.GONE);
                    LinearLayout.LayoutParams paramsVisible = (LinearLayout.LayoutParams) mQuestion1LL.getLayoutParams();
                    paramsVisible.setMargins(DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 100), DisplayUtil.dip2px(this, 15));
                    mQuestion1LL.setLayoutParams(paramsVisible);
                } else {
                    mQuestion1ListSpinner.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramsGone = (LinearLayout.LayoutParams) mQuestion1LL.getLayoutParams();
                    paramsGone.setMargins(DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 100), DisplayUtil.dip2px(this, 0));
                    mQuestion1LL.setLayoutParams(paramsGone);
                }
                break;
            case R.id.question2_tv:
            case R.id.question2_ll:
            case R.id.question2_pull_iv:
                // Same toggle for the question 2 row and its list.
                if (mQuestion2ListSpinner.getVisibility() == View.VISIBLE) {
                    mQuestion2ListSpinner.setVisibility(View.GONE);
                    LinearLayout.LayoutParams paramsVisible = (LinearLayout.LayoutParams) mQuestion2LL.getLayoutParams();
                    paramsVisible.setMargins(DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 100), DisplayUtil.dip2px(this, 15));
                    mQuestion2LL.setLayoutParams(paramsVisible);

                } else {
                    mQuestion2ListSpinner.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramsGone = (LinearLayout.LayoutParams) mQuestion2LL.getLayoutParams();
                    paramsGone.setMargins(DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 100), DisplayUtil.dip2px(this, 0));
                    mQuestion2LL.setLayoutParams(paramsGone);
                }
                break;
        }
    }
    //--------------------------------------------end----------------------------------------------


    //----------------------------------------自定义的方法区域-------------------------------------
    private void resetBindProblem(String answer1, String answer2) {

        // The URL is built by ApiUrlConfig from this context.
        String strUrl = ApiUrlConfig.resetBindProblem(this);
        RequestParams params = new RequestParams();
        // Question indexes go out one-based: array index 0 is sent as "1" and index 4 as "5".
        params.put("issue_one", "" + (mQuestion1Int + 1));
        params.put("answer_one", answer1);
        params.put("issue_two", "" + (mQuestion2Int + 1));
        params.put("answer_two", answer2);
        // step is fixed at "2" for this screen and sent along with the token from the launching
        // intent.
        params.put("step", "2");
        params.put("token", mToken);
        AsyncHttpUtil.post(strUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    // The dialog is dismissed first, inside the try, so it closes whatever the
                    // body holds.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // A missing or empty body counts as a failed save.
                    if (bytes != null && bytes.length > 0) {

                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        int status = jsonObject.getInt("Status");
                        // Only 200 closes the screen. Every other code leaves the form filled in:
                        // 201 to 206 map to specific messages, and unknown codes map to the
                        // generic failure.
                        if (status == 200) {
                            showShortToast("保存成功！");
                            finish();
                        } else if (status == 201) { // 参数错误
                            showShortToast("参数错误！");
                        } else if (status == 202) { // 不能选择两个相同问题
                            showShortToast("不能选择两个相同问题！");
                        } else if (status == 203) {
                            showShortToast("无效答案！");
                        } else if (status == 204) {
                            showShortToast("密码错误！");
                        } else if (status == 205) {
                            showShortToast("账号已设置过密保问题！");
                        } else if (status == 206) {
                            showShortToast("操作失败！");
                        } else if (status == 551) {
                            // 551 and 552 also clear the shared Global.mIsLoginSuccess flag; the
                            // screen stays open.
                            Global.mIsLoginSuccess = false;
                            showShortToast("未登录, 请重新登录后再试！");
                        } else if (status == 552) {
                            Global.mIsLoginSuccess = false;
                            showShortToast("登录已经失效, 请重新登录！");
                        } else {
                            showShortToast("保存失败！");
                        }
                    } else {
                        showShortToast("保存失败！");
                    }
                } catch (Exception ex) {
                    // Parse errors, such as a body that is not JSON or has no "Status", are
                    // logged and reported as a failed save.
                    ex.printStackTrace();
                    DDLog.Log(ex.toString());
                    showShortToast("保存失败！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // Network or HTTP errors also close the dialog and show the generic failure toast,
                // leaving the form as it is.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showShortToast("保存失败！");
            }
        });
    }
    //-----------------------------------------------end----------------------------------------------
}
