/*
 * Gives tab fragments lazy show and hide callbacks. onFirstShow and onShow run only once the view
 * exists and the user-visible hint is true, and later hint changes fire onShow or onHide.
 * Visibility arrives through setUserVisibleHint, while onPause and onResume act as a hide and a
 * re-show, and each change is pushed to the registered child fragments. The viewCreated,
 * userVisible and firstLoad flags are shared by all these paths, and onDetach resets them so a
 * reattached fragment gets onFirstShow again.
 */
package com.sollenex.android.stockmodule.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollenex.android.stockmodule.quotecenter.adapter.FragmentProvider;
import com.sollenex.android.stockmodule.quotecenter.fragment.ViewCacheFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 带延迟加载的tab fragment基类，可变可见性的懒加载和可变可见性的监听.
 */
public abstract class BaseLazyTabFragment extends ViewCacheFragment {
    /**
     * Child providers that receive this fragment's visibility; the list is created by the first
     * addFragment call and emptied on detach.
     */
    List<FragmentProvider> trackedFragments = null;
    public View cachedContentView = null;
    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * Set only when onPause hides a fragment that was visible, so onResume re-shows it and never
     * shows a fragment that was already hidden before the pause.
     */
    private boolean pausedWhileVisible = false;
    private boolean firstLoad = true;


    /**
     * Skips the superclass call, so any saved state passed in is not applied to this fragment.
     */
    @Override
    public void setInitialSavedState(@Nullable SavedState state) {
        // 不恢复保存的状态
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Covers a hint that turned true before the view existed: dispatch did nothing then, and
        // this call now fires onFirstShow and onShow.
        dispatchVisibility(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        viewCreated = false;
        // Resetting firstLoad means a fragment attached again fires onFirstShow on its next show.
        firstLoad = true;

        if (trackedFragments != null) {
            trackedFragments.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedWhileVisible) {
            pausedWhileVisible = false;
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (userVisible) {
            pausedWhileVisible = true;
            // Goes through setUserVisibleHint so that pausing fires onHide and hides the children
            // like any other hide.
            setUserVisibleHint(false);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // A repeated hint with the same value returns here, so callbacks and child updates happen
        // only on real changes.
        if (this.userVisible == isUserVisible) return;
        this.userVisible = isUserVisible;
        dispatchVisibility(false);

        // 可见状态传导
        setChildrenVisible(isUserVisible);
    }

    private void dispatchVisibility(boolean justCreated) {
        if (viewCreated) {
            // Example: hint true and then view created gives onFirstShow then onShow; afterwards
            // hint false gives onHide, and hint true gives onShow only, because a call from
            // onViewCreated that is not a first show dispatches nothing.
            if (userVisible && firstLoad) {
                firstLoad = false;

                onFirstShow();
                onShow();

            } else if (!justCreated) {
                // 仅在可见性变化时分发显示/隐藏
                if (userVisible) {
                    onShow();
                } else {
                    onHide();
                }
            }
        }
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    /**
     * 用来绑定显示/隐藏事件的监听.
     * 父 fragment 调用 setUserVisibleHint 时，也会把状态同步给子 fragment
     */
    public void addFragment(FragmentProvider toTrack) {
        if (trackedFragments == null) {
            trackedFragments = new ArrayList<>();
        }

        // A provider that is already tracked, as judged by equals, is not added a second time.
        if (!trackedFragments.contains(toTrack)) {
            trackedFragments.add(toTrack);
        }
    }


    public void removeFragment(FragmentProvider toTrack) {
        if (trackedFragments == null || trackedFragments.size() == 0) {
            return;
        }
        trackedFragments.remove(toTrack);
    }

    /**
     * 给子 fragment 传导可见性
     */
    public void setChildrenVisible(boolean visible) {
        if (trackedFragments == null || trackedFragments.size() == 0) {
            return;
        }
        // 遍历副本，循环中可能解绑
        for (Iterator<FragmentProvider> iterator = new ArrayList<>(trackedFragments).iterator(); iterator.hasNext(); ) {
            FragmentProvider fragmentProvider = iterator.next();
            Fragment toTrack = fragmentProvider.getFragment();

            // A provider whose fragment is null is skipped but stays registered; one whose
            // fragment is not added or is detached is removed from the tracked list.
            if (toTrack != null) {
                if (toTrack.isAdded() && !toTrack.isDetached()) {
                    toTrack.setUserVisibleHint(visible);
                } else {
                    // 监听的 fragment 已不在视图层次中，解绑
                    removeFragment(fragmentProvider);
                }
            }
        }
    }

    /**
     * 第一次被展示时的回调
     */
    public void onFirstShow() {
    }

    /**
     * 显示时的接口回调
     */
    public void onShow() {
    }

    /**
     * 隐藏时的接口回调
     */
    public void onHide() {
    }

}
