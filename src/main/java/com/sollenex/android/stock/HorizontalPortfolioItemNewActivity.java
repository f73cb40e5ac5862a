/*
 * Full-screen landscape host for one PortfolioItemFragment. The fragment is built from the
 * launching intent's category, user id, portfolio and sort extras, then switched into landscape
 * mode. A rotate button closes the screen. Window, status bar and orientation settings are applied
 * before super.onCreate, and swipe-back is turned off afterwards.
 */
package com.sollenex.android.stock;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.stock.fragment.PortfolioItemFragment;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.temp.AppBaseActivity;

public class HorizontalPortfolioItemNewActivity extends AppBaseActivity {

    private PortfolioItemFragment portfolioItemFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar style, fullscreen flag and sensor-landscape orientation are set before
        // super.onCreate, so they are in place before the base activity's setup runs.
        setStatusBarStyle(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        this.setContentView(R.layout.activity_horizontal_portfolio_item_new);

        // The intent must carry extras, because getExtras() is dereferenced directly. A missing
        // int or long extra reads as 0, and a missing string reads as null. The fifth argument is
        // fixed to true for this landscape host.
        portfolioItemFragment = PortfolioItemFragment.newInstance(
                getIntent().getExtras().getInt("arg_category"),
                getIntent().getExtras().getLong("arg_user_id"),
                (Portfolio) getIntent().getExtras().getParcelable("arg_portfolio"),
                true,
                getIntent().getExtras().getString("arg_order_by"),
                getIntent().getExtras().getInt("arg_order"));

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.portfolio_container, portfolioItemFragment)
                .commitAllowingStateLoss();

        // Called on the fragment instance right after the transaction is queued.
        portfolioItemFragment.enterLandscapeMode();

        // SafeClickListener wraps the tap that finishes the screen.
        findViewById(R.id.turn_to_portrait_image).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                HorizontalPortfolioItemNewActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean shouldFitSystemWindows() {
        return false;
    }

    @Override
    protected void applyTheme() {
        // Night mode switches to the night style; otherwise the base theme applies.
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
