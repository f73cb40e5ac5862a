/*
 * Gives activities a shared frame: every content view is placed inside a common root layout that
 * carries a custom action bar with a title and a back button, while the platform action bar is
 * hidden. onCreate inflates that root and caches the title and bar views, and both setContentView
 * overloads then depend on them. A static locale override is applied in attachBaseContext, a
 * static flag sets keep-screen-on, and on each resume a subclass-provided mask view is shown or
 * hidden from ThemeState.
 */
package com.sollenex.temp.classes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.language.LanguageContextWrapper;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.util.ThemeState;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.R;

import java.util.Locale;

public class AppBaseActivity extends com.sollenex.temp.AppBaseActivity implements Liveness {

    /**
     * Static and read only in attachBaseContext, so a new value reaches only activities attached
     * after the call, not ones already running.
     */
    private static Locale overrideLocale;
    protected boolean resumed;

    public static void setOverrideLocale(Locale overrideLocale) {
        AppBaseActivity.overrideLocale = overrideLocale;
    }

    private View rootView;
    private TextView titleView;
    private RelativeLayout actionBar;
    private static boolean keepScreenOn;
    private ThemeState themeManager;

    private boolean titleBarEnabled = true;
    protected View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the value is already in place while the parent's
        // onCreate runs.
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        ((CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App")).reloadConfig();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The root is inflated with no parent; setContentView later puts the subclass content into
        // its frame and installs the root, so content can only be set after this point.
        rootView = LayoutInflater.from(this).inflate(R.layout.common_root_layout, null, false);
        titleView = rootView.findViewById(R.id.common_action_bar_title);
        actionBar = rootView.findViewById(R.id.common_action_bar);
        // onRefreshRequested returns the cached action bar, which is tinted from the theme's
        // action-bar background attribute.
        onRefreshRequested().setBackgroundColor(
                ResourceUtil.getThemeColor(R.attr.attr_bg_action_bar, getTheme()));
        rootView.findViewById(R.id.common_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        themeManager = com.sollenex.android.commonui.util.ThemeState.getInstance();
    }

    @Override
    protected boolean shouldSwipeBack() {
        return titleBarEnabled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = overrideLocale;
        // With no override the system context is used unchanged; otherwise it is wrapped to carry
        // the chosen locale.
        if (locale == null) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, locale));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each call appends another child to the same content frame instead of replacing what an
        // earlier call added.
        FrameLayout layout = rootView.findViewById(R.id.common_content_layout);
        layout.addView(View.inflate(this, layoutResID, null));
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout layout = rootView.findViewById(R.id.common_content_layout);
        layout.addView(view);
        super.setContentView(rootView);
    }

    /**
     * Set the title shown in the custom action bar
     */
    @Override
    public void setTitle(CharSequence title) {
        // titleView stays null until onCreate inflates the root, so titles set before that are
        // dropped.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView == null) {
            return;
        }
        titleView.setText(titleId);
    }

    public RelativeLayout onRefreshRequested() {
        return actionBar;
    }

    /**
     * Hide the custom action bar.
     */
    public void hideActionBar() {
        if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Reapplies the theme state each time the activity returns to the front, so a change made
        // while it was paused shows on return.
        setMaskVisible(themeManager.getEnabled());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean shouldShowActionBar() {
        return false;
    }

    public void setTitleBarEnabled(boolean enabled) {
        titleBarEnabled = enabled;
    }

    @Override
    public boolean isAlive() {
        return !isDestroyed();
    }

    /**
     * The flag works in reverse: true sets the mask GONE and false makes it VISIBLE; if no
     * subclass has assigned maskView, nothing happens.
     */
    public void setMaskVisible(boolean visible) {
        if (maskView != null) {
            maskView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}
