/*
 * Activity that hosts one fragment named by class in its launching intent. The static factories
 * store that class under "extra.fragment", plus an optional Bundle under "extra.param", an
 * optional title and an adjust-pan flag. onCreate reads the flag before the base onCreate, so the
 * soft-input mode is set before the window content is built. Theming works like the module base
 * activity, except that the status bar is disabled first and the theme is set before the
 * status-bar colour is looked up.
 */
package com.sollenex.android.stockmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;

import com.sollenex.android.commonui.theme2.StatusBarUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;

public class StockSingleFragmentActivity extends SingleFragmentActivity {
    public static Intent createIntent(Context context, Class<? extends androidx.fragment.app.Fragment> fragmentClazz) {
        // Passes null params, so no "extra.param" is added.
        return createIntentWithParams(context, fragmentClazz, null);
    }

    public static Intent createIntentWithParams(Context context, Class<? extends androidx.fragment.app.Fragment> fragmentClazz, Bundle params) {
        Intent intent = new Intent(context, StockSingleFragmentActivity.class);
        intent.putExtra("extra.fragment", fragmentClazz);
        // Params are attached only when non-null, so the receiver must allow for a missing bundle.
        if (params != null) intent.putExtra("extra.param", params);
        return intent;
    }

    public static Intent createIntentWithTitle(Context context, Class<? extends AppBaseFragment> fragmentClazz, Bundle params, String title) {
        Intent intent = new Intent(context, StockSingleFragmentActivity.class);
        intent.putExtra("extra.fragment", fragmentClazz);
        if (params != null) intent.putExtra("extra.param", params);
        // The title is always put, even when null, which is how createIntentWithPanMode calls it.
        intent.putExtra("extra.extra_title", title);
        return intent;
    }

    public static Intent createIntentWithPanMode(Context context, Class<? extends AppBaseFragment> fragmentClazz, Bundle params, boolean isAdjustPan) {
        // Reuses the title factory with a null title, then adds the pan flag.
        Intent intent = createIntentWithTitle(context, fragmentClazz, params, null);
        intent.putExtra("extra_adjustpan", isAdjustPan);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // The flag defaults to false. When set, SOFT_INPUT_ADJUST_PAN pans the window for the
            // keyboard instead of resizing it.
            if (getIntent().getBooleanExtra("extra_adjustpan", false)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
        super.onCreate(savedInstanceState);
        setTitleTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void applyMethodProviderTheme() {
        setStatusBarEnabled(false);
        // The theme is set before getTheme() resolves the attributes below, so the status-bar
        // colour comes from the module theme.
        setTheme(StockThemeProvider.getProvider().getThemeColor());
        if (AppRouter.isXueqiuApp()) {
            StatusBarUtils.setStatusBarTheme(this, AppRouter.isAppReady(),
                    ResourceUtil.getThemeResourceId(R.attr.attr_nav_color, getTheme()));
        } else if (AppRouter.isXueyingApp()) {
            StatusBarUtils.setStatusBarTheme(this, AppRouter.isAppReady(),
                    ResourceUtil.getThemeResourceId(R.attr.attr_bg_action_bar, getTheme()));
        }

    }
}
