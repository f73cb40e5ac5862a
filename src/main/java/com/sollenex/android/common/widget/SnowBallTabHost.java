/*
 * Records the FragmentManager passed to setup. When the already selected tab is selected again, it
 * asks that tab's fragment to refresh if the fragment implements the retry callback, at most once
 * per 500 ms. Other selections go to the superclass, which logs an IllegalStateException instead
 * of throwing it. Errors during attachment to the window are swallowed.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.temp.AppBaseFragment;

/**
 * 跟 SNBFragmentTabHost 的区别在于重复点击 tab 的行为：
 * fragment 实现 RetryCallback 时交给它处理
 */
public class SnowBallTabHost extends SNBFragmentTabHost {

    /**
     * Null until setup is called. setCurrentTab reads it only when the current tab is selected
     * again.
     */
    private FragmentManager fragmentManager;

    public SnowBallTabHost(Context context) {
        super(context);
    }

    public SnowBallTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Time of the last retry call, shared by all re-selections to debounce them.
     */
    private long lastRefreshTime = 0;

    @Override
    public void setCurrentTab(int index) {
        // 重复点击当前的 tab 则调用 fragment 的逻辑
        boolean shouldTriggerFragment = index != -1 && index == getCurrentTab();
        if (shouldTriggerFragment) {
            Fragment fragment = fragmentManager.findFragmentByTag(getCurrentTabTag());
            // Fragments without the callback fall through to normal superclass handling.
            if (fragment instanceof AppBaseFragment.RetryCallback) {

                // 500ms 内的重复点击不再触发
                if (Math.abs(System.currentTimeMillis() - lastRefreshTime) > 500) {
                    ((AppBaseFragment.RetryCallback) fragment).onRetry();
                    lastRefreshTime = System.currentTimeMillis();
                }
                // Returns even when the call was debounced, so a quick second re-selection does
                // nothing rather than reaching the superclass.
                return;
            }
        }

        // 一般行为
        try {
            super.setCurrentTab(index);
        } catch (IllegalStateException e) {
            LogManager.INSTANCE.error(e);
        }
    }

    @Override
    public void setCurrentTabByTag(String tag) {
        super.setCurrentTabByTag(tag);
    }

    @Override
    public void setup(Context context, FragmentManager fm, int containerId) {
        this.fragmentManager = fm;
        super.setup(context, fm, containerId);
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            // Any Throwable from the superclass is dropped without logging, unlike in
            // setCurrentTab.
            super.onAttachedToWindow();
        } catch (Throwable ex) {
        }
    }
}
