package com.mitator.signstandardsdk.base.window;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.utils.ToastUtil;

/**
 * A signing screen: a title bar (back, title, an optional menu button) over the screen's layout.
 * onCreate reads the extras, lays the screen out, then runs initView and initData; a screen that
 * asks for it (rxBusRegist) hears RxBus from the start until it is destroyed.
 */
public abstract class BaseActivity extends Activity {
    protected String TAG = getClass().getSimpleName();
    private boolean mRxBusRegistered;
    private TextView mMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rxBusRegist()) {
            RxBus.get().register(this);
            mRxBusRegistered = true;
        }
        getIntentExtras();
        setContentView(R.layout.activity_sign_base);
        LayoutInflater.from(this).inflate(getLayoutId(), (ViewGroup) findViewById(R.id.sign_content), true);
        ((TextView) findViewById(R.id.sign_title)).setText(setToolbarTitle());
        findViewById(R.id.sign_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        mMenuView = (TextView) findViewById(R.id.sign_menu);
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClick();
            }
        });
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (mRxBusRegistered) {
            RxBus.get().unregister(this);
            mRxBusRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** The back key; by default closes the screen. */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }

    /** The title bar's back button; by default closes the screen. */
    public void backClick() {
        finish();
    }

    public abstract int getLayoutId();

    public void getIntentExtras() {
    }

    public void initView() {
    }

    public void initData() {
    }

    protected abstract String setToolbarTitle();

    protected boolean rxBusRegist() {
        return false;
    }

    /** Shows the title bar's menu button. */
    public void setMenuVisible() {
        mMenuView.setVisibility(View.VISIBLE);
    }

    public void menuClick() {
    }

    public void showToastMsg(String msg) {
        ToastUtil.showShort(this, msg);
    }
}
