/*
 * Hosts a CategoryFragment inside a FrameLayout built in code, with the action bar hidden. The
 * user id comes from the "extra_user_id" extra, or -1 when it is absent, and goes to the fragment
 * with a fixed first argument of 1.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.StatusBarHelper;
import com.sollenex.android.stock.fragment.CategoryFragment;
import com.sollenex.temp.AppBaseActivity;

public class PortfolioCategoryActivity extends AppBaseActivity {

    private long userId;
    private CategoryFragment categoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        FrameLayout containerView = new FrameLayout(this);
        // A fixed resource id lets a restored fragment find its container again after the activity
        // is recreated.
        containerView.setId(R.id.fragment_container_id);

        userId = getIntent().getLongExtra("extra_user_id", -1);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it into the container with the same id, and adding it again would duplicate it;
        // in that case categoryFragment stays null.
        if (savedInstanceState == null) {
            categoryFragment = CategoryFragment.newInstance(1, userId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(containerView.getId(), categoryFragment)
                    .commit();
        }

        setContentView(containerView);
    }

    @Override
    protected void setupStatusBar(boolean isNightMode) {
        StatusBarHelper.setup(this);
    }

    /**
     * Day mode sets SNB_Theme explicitly instead of deferring to the base class.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
