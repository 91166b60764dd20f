/*
 * Displays one message passed in by MessageActivity through intent extras: title, send time,
 * content and a type that picks the screen heading. initBeforeData copies the extras into fields,
 * and initEvents writes those fields into the four text views, so the fields must be filled before
 * the views are bound.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;

    /** -------界面标题-------- */
    private TextView mTitleTV;

    /** -------标题-------- */
    private TextView mContentTitleTV;

    /** -------时间-------- */
    private TextView mTimeTV;

    /** -------内容-------- */
    private TextView mContentTV;

    /** -------标题-------- */
    private String mTitle;

    /** -------时间-------- */
    private String mTime;

    /** -------内容-------- */
    private String mContent;

    /** -------类型-------- */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_message_detail);
    }

    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras the activity finishes, and the fields stay null.
        if (bundle == null) {
            finish();
        }
        else {
            mTitle = bundle.getString("title");
            mTime = bundle.getString("time");
            mContent = bundle.getString("content");
            mType = bundle.getString("type");
        }
    }

    @Override
    protected void initEvents() {
        mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitleTV = (TextView)findViewById(R.id.title);
        // Type "1" gets the system-notice heading, and any other value gets the game-notice
        // heading; mType must be non-null here because equals is called on it.
        if (mType.equals("1")) {
            mTitleTV.setText("系统通知");
        }
        else {
            mTitleTV.setText("游戏通知");
        }

        mContentTitleTV = (TextView)findViewById(R.id.title_tv);
        mContentTitleTV.setText(mTitle);

        mTimeTV = (TextView)findViewById(R.id.time_tv);
        mTimeTV.setText(mTime);

        mContentTV = (TextView)findViewById(R.id.content_tv);
        mContentTV.setText(mContent);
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
        // The back button is the only view registered with this listener.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
