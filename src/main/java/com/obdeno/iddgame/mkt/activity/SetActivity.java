/*
 * Settings menu screen: a back button closes it, and five rows each open their own screen through
 * an explicit Intent. Every clickable view shares the activity as its one click listener, and
 * onClick tells them apart by view id. The layout, the bar id and the listeners are supplied
 * through hook methods that BaseActivity declares. The data hooks are left empty because this
 * screen loads nothing.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdeno.iddgame.mkt.R;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private RelativeLayout mSoftwareRl;
    private RelativeLayout mQuestionRL;
    private RelativeLayout mOpinionRL;
    private RelativeLayout mContactRL;
    private RelativeLayout mAboutRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the support action bar because the layout brings its own top bar with a back
        // icon.
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_set);
    }

    @Override
    protected void initLinearBar() {
        // Hands the base class the id of the bar view in this layout, in mLinearBarId.
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {

    }

    @Override
    protected void initEvents() {

        // Relies on setMainLayout having set activity_set first, since findViewById only finds
        // views in the current content view.
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        //软件设置
        mSoftwareRl = (RelativeLayout) findViewById(R.id.software_set_rl);
        mSoftwareRl.setOnClickListener(this);

        //常见问题
        mQuestionRL = (RelativeLayout) findViewById(R.id.question_rl);
        mQuestionRL.setOnClickListener(this);

        //意见反馈
        mOpinionRL = (RelativeLayout) findViewById(R.id.opinion_rl);
        mOpinionRL.setOnClickListener(this);

        //联系我们
        mContactRL = (RelativeLayout) findViewById(R.id.contact_rl);
        mContactRL.setOnClickListener(this);

        //关于我们
        mAboutRL = (RelativeLayout) findViewById(R.id.about_rl);
        mAboutRL.setOnClickListener(this);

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
    public void onClick(View v) {
        // Ids with no matching case are ignored, so a view must be both registered in initEvents
        // and listed here to react.
        switch (v.getId()) {
            case R.id.back:
                // Closing this activity returns to whichever screen started it.
                finish();
                break;
            case R.id.software_set_rl:
                // Each target is started on top of this screen, so pressing back there comes back
                // to this menu.
                Intent softwareSetIntent = new Intent(this, SoftwareSetActivity.class);
                startActivity(softwareSetIntent);
                break;
            case R.id.question_rl:
                Intent questionIntent = new Intent(this, QuestionActivity.class);
                startActivity(questionIntent);
                break;
            case R.id.opinion_rl:
                Intent opinionIntent = new Intent(this, OpinionActivity.class);
                startActivity(opinionIntent);
                break;
            case R.id.contact_rl:
                Intent contactIntent = new Intent(this, ContactActivity.class);
                startActivity(contactIntent);
                break;
            case R.id.about_rl:
                Intent AboutIntent = new Intent(this, AboutActivity.class);
                startActivity(AboutIntent);
                break;
        }
    }





}
