/*
 * Base fragment that inflates its layout once and calls onFirstVisible a single time. The call
 * happens when the view exists and the user-visible hint is true, whichever of onCreateView or
 * setUserVisibleHint comes last. After that first load, later hidden hints call onInvisible.
 */
package com.sollenex.android.commonui.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {

    private boolean viewCreated = false;

    private boolean loaded = false;

    /**
     * 必须实现
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept and returned on later calls, so inflation and the viewCreated
        // flag happen only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewCreated = true;
            updateVisibility();
        }
        return rootView;
    }

    private View rootView;

    /**
     * 第一次可见
     */
    protected abstract void onFirstVisible();

    /**
     * 不可见回调
     */
    protected void onInvisible() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    private void updateVisibility() {
        // A hint that arrives before the view exists is ignored here; onCreateView runs the check
        // again once the view is ready.
        if (viewCreated == false) {
            return;
        }

        if (getUserVisibleHint() == true) {
            if (loaded == false) {
                onFirstVisible();
                loaded = true;
            }
        } else {
            if (loaded) {
                onInvisible();
            }
        }
    }

}
