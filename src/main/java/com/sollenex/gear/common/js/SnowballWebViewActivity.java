/*
 * Hosts a JsBridgeFragment page whose behavior comes from the callback of the current UrlSession
 * held by SnowballWebSessionManager. onCreate fetches that callback, passes it the activity, the
 * fragment and the action bar, then adds the fragment to the container. Status bar, theme, title
 * and key hooks are forwarded to the callback or the fragment. Without a session, the hooks that
 * need one finish the activity.
 */
package com.sollenex.gear.common.js;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.R;

/**
 * WebView 容器页面，内容由 JsBridgeFragment 提供
 */
public class SnowballWebViewActivity extends AppBaseActivity {

    private JsBridgeFragment webFragment;
    private SnowballWebCallback presenter;
    private boolean menuVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so presenter is already set if the base class calls an
        // overridden hook such as applyStatusBar during its own setup.
        initPresenter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_snowball_webview);
        setupFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // finish() does not stop the lifecycle, so a missing session is checked again here and in
        // the other hooks.
        if (presenter == null) {
            finish();
            return;
        }
        presenter.onPageReady();
    }

    @Override
    protected void applyStatusBar(boolean white) {
        if (presenter == null) {
            finish();
            return;
        }
        // A true return means the callback handled the status bar, and the base styling is
        // skipped.
        if (presenter.onRefreshChanged(white)) return;
        super.applyStatusBar(white);
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            return; // API 21-22 不应用 override configuration
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    protected void applyMethodProviderTheme() {
        // The callback's onBackPressed(this) decides here; true skips the base method.
        if (presenter != null && presenter.onBackPressed(this)) return;
        super.applyMethodProviderTheme();
    }

    private void initPresenter() {
        final UrlSession urlSession = SnowballWebSessionManager.getInstance().getCurrentSession();
        if (urlSession == null) {
            finish();
            return;
        }
        presenter = urlSession.getCallback();
    }

    private void setupFragment() {
        if (presenter == null) {
            finish();
            return;
        }
        webFragment = JsBridgeFragment.newInstance();
        // The callback gets the activity, fragment and action bar before the transaction is
        // committed, and commit() attaches the fragment later.
        presenter.onAttachActivity(this);
        presenter.onFragmentReady(webFragment);
        presenter.onActionBarReady(getSupportActionBar());

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, webFragment);
        fragmentTransaction.commit();
    }


    /** Shows or hides the page's action bar (the trade pages draw their own title bar). */
    public void setTitleBarVisible(boolean visible) {
        if (getSupportActionBar() == null) {
            return;
        }
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /** Shows or hides the items of the page's options menu. */
    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Applies the flag from setMenuVisible to each item whenever the menu is prepared, which
        // invalidateOptionsMenu triggers.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(menuVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (presenter != null) {
            presenter.onSubtitleChanged(title);
        }
    }

    /**
     * This int overload reports page progress to the callback. Neither overload passes its value
     * to the base class, so the window title itself is not changed.
     */
    @Override
    public void setTitle(int progress) {
        if (presenter != null) {
            presenter.onPageProgress(progress);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // A back-key press is consumed when the fragment reports it can go back; otherwise
                // it reaches the base handling.
                if (webFragment != null && webFragment.canGoBack()) {
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // Lets the fragment run its onBack() before the activity closes.
        if (webFragment != null) {
            webFragment.onBack();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webFragment != null) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRefreshRequested() {
        applyActionBarBackground(true);
    }
}
