/*
 * Guide screen offering three choices: log in, skip, or import stocks. Each tap reports a tracking
 * event with its own sub-code. Skip also records the choice in preferences and closes with a fade,
 * while login and import hand off to other screens and leave this one open.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.AppBaseActivity;

/**
 * 属于用户引导的导入页面
 */
public class UserGuideImportStocksActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView loginView;
    private TextView skipView;
    private TextView importView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_user_guide_import_stocks);
        initViews();
    }

    private void initViews() {
        loginView = (TextView) findViewById(R.id.tv_login);
        skipView = (TextView) findViewById(R.id.tv_skip);
        importView = (TextView) findViewById(R.id.tv_import_stock);
        loginView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        importView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                EventFacade.report(new TrackEvent(2601, 2));
                LoginHelper.login(this, true);
                break;
            case R.id.tv_skip:
                EventFacade.report(new TrackEvent(2601, 1));
                // The skip flag is saved before closing, so the choice persists once this screen
                // is gone.
                SnowballPrefs.setUserSkipImportStock(this, true);
                closeActivity();
                break;
            case R.id.tv_import_stock:
                // Opens the import page through the URL router with guide=true in the query; this
                // screen stays open underneath.
                UrlRouter.open("http://stockapp.example/stock/option-import?guide=true", this);
                EventFacade.report(new TrackEvent(2601, 0));
                break;
            default:
                break;
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }
}
