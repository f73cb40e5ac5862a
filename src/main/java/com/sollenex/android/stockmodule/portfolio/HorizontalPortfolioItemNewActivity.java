/*
 * Hosts a PortfolioItemFragment in a full-screen, title-less, sensor-landscape window and switches
 * it into horizontal mode. On first launch the fragment is built from the intent extras; after
 * recreation the one already in the container is reused. The rotate button takes the fragment out
 * of horizontal mode and closes the screen.
 */
package com.sollenex.android.stockmodule.portfolio;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioItemFragment;

public class HorizontalPortfolioItemNewActivity extends StockModuleBaseActivity {


    private PortfolioItemFragment portfolioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature and full-screen flags are set before super.onCreate and
        // setContentView because window features must be requested before any content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        super.onCreate(savedInstanceState);


        setStatusBarEnabled(false);

        setContentView(R.layout.activity_horizontal_portfolio_item_new);

        portfolioFragment = (PortfolioItemFragment) getSupportFragmentManager()
                .findFragmentById(R.id.portfolio_container);

        if (portfolioFragment == null) {
        // The arguments come from the intent extras, which must be non-null because getExtras() is
        // dereferenced for each one.
        portfolioFragment = PortfolioItemFragment.newInstance(
                getIntent().getExtras().getInt("arg_category"),
                getIntent().getExtras().getLong("arg_user_id"),
                (Portfolio) getIntent().getExtras().getParcelable("arg_portfolio"),
                true,
                getIntent().getExtras().getString("arg_order_by"),
                getIntent().getExtras().getInt("arg_order"));

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.portfolio_container, portfolioFragment)
                .commitAllowingStateLoss();
        }

        portfolioFragment.enterHorizontalMode();

        findViewById(R.id.turn_to_portrait_image).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (portfolioFragment != null)
                    portfolioFragment.exitHorizontalMode();

                finish();
            }
        });

    }


    /**
     * Swipe-back is turned off for this landscape screen.
     */
    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }
}
