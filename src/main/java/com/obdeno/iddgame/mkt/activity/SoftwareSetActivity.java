/*
 * Shows the total cache size of the app and lets the user clear it after confirming in a dialog.
 * APPUtil.getTotalCacheSize fills the size label once in initAfterData and again after
 * APPUtil.clearAllCache runs. The dialog is built fresh on every click on the cache row and then
 * shown. Errors from either APPUtil call are only logged, so the label keeps its previous text.
 */
package com.obdeno.iddgame.mkt.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.utils.APPUtil;
import com.obdeno.iddgame.mkt.utils.DDLog;

public class SoftwareSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private RelativeLayout mSoftwareRL;

    private TextView mTitltTV;
    private TextView mSizeTV;

    /**
     * Set in initBeforeData; initDialogDelCache inflates with it, so that hook must have run
     * before the cache row is clicked.
     */
    private LayoutInflater mInflater;
    /**
     * Null until the first click on the cache row, then replaced on every click; the null checks
     * in show and close rely on this.
     */
    private Dialog mDialogDelCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_software_set);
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

        mSoftwareRL = (RelativeLayout) findViewById(R.id.software_rl);
        mSoftwareRL.setOnClickListener(this);

        mTitltTV = (TextView) findViewById(R.id.title_tv);
        mSizeTV = (TextView) findViewById(R.id.size_tv);

    }

    @Override
    protected void initAfterData() {
        try {
            // Reading the size can throw; when it does, the label keeps the text from the layout.
            String size = APPUtil.getTotalCacheSize(this);
            mSizeTV.setText(size);
        } catch (Exception e) {
            DDLog.Log(e.toString());
        }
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
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.software_rl:
                // A new dialog is built on every click, so the listeners always refer to the
                // current activity and size label.
                initDialogDelCache();
                showDialogDelCache();
                break;
        }
    }

    private void initDialogDelCache() {
        // 自定义Dialog布局
        View view = mInflater.inflate(
                R.layout.dialog_del_cache, null, false);

        // The layout is inflated with no parent, and the dialog's custom style then decides its
        // frame and window look.
        mDialogDelCache = new Dialog(this, R.style.custom_dialog_style);
        mDialogDelCache.setContentView(view);

        // Looking the buttons up on the dialog only works after setContentView has attached the
        // inflated view.
        Button cancelBtn = (Button) mDialogDelCache
                .findViewById(R.id.cancel_btn);
        Button confirmBtn = (Button) mDialogDelCache
                .findViewById(R.id.confirm_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogDelCache();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // After clearing, the size is read again so the label shows what remains, not
                    // a value computed before the delete.
                    APPUtil.clearAllCache(SoftwareSetActivity.this);
                    String size = APPUtil.getTotalCacheSize(SoftwareSetActivity.this);
                    mSizeTV.setText(size);
                } catch (Exception e) {
                    DDLog.Log(e.toString());
                }
                // Runs whether or not clearing or measuring threw, so the dialog always closes
                // after confirm.
                closeDialogDelCache();
            }
        });

    }

    public void showDialogDelCache() {
        // The isShowing check stops a second show call on a dialog that is already open.
        if (mDialogDelCache != null && !mDialogDelCache.isShowing()) {
            mDialogDelCache.show();
        }
    }

    public void closeDialogDelCache() {
        // Safe to call before the dialog exists; it only dismisses a dialog that has been built.
        if (mDialogDelCache != null) {
            mDialogDelCache.dismiss();
        }
    }





}
