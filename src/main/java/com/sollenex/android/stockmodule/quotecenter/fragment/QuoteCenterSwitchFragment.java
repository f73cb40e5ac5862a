/*
 * Hosts one quote-center child fragment, chosen by which app build it runs in, and delays adding
 * it until the view exists and the tab is visible. Visibility arrives through setUserVisibleHint,
 * either from the framework or via updateVisibility. hintFromCaller tells the two apart, so
 * userVisible records only hints that did not come from updateVisibility. Every hint is passed
 * down to the child. The first visible hint also schedules a one-time page report after two
 * seconds, and onDestroy saves a market-state flag if the caller hid the tab while it was
 * user-visible.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.stockmodule.MethodProviderLocator;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment;
import com.sollenex.android.stockmodule.util.AppRouter;

import java.util.concurrent.TimeUnit;

/**
 * 行情中心tab
 */

public class QuoteCenterSwitchFragment extends ThemedBaseFragment {

    /**
     * At most one of quoteFragment and listFragment is set, depending on the app check in
     * showChildFragment. Both stay null until the first load.
     */
    QuoteCenterFragment2 quoteFragment;

    QuotesCenterFragment listFragment;

    //是否还未加载子fragment
    private boolean pendingFirstLoad = true;
    /**
     * Set in onViewCreated. The child can only be added after this, because it goes into the root
     * FrameLayout.
     */
    private boolean viewCreated;

    //销毁时是否保存行情状态
    private boolean pendingRefresh = false;
    /**
     * Set by updateVisibility just before it calls setUserVisibleHint, then cleared there.
     */
    private boolean hintFromCaller = false;
    public boolean userVisible = false;//记录非调用方设置的可见性

    /**
     * Limits attachPage to one call per fragment instance.
     */
    private boolean shouldReport = true;//是否执行ReportActivity
    /**
     * Built once and reused when the view is recreated.
     */
    private View rootView;

    public QuoteCenterSwitchFragment() {
    }

    public static QuoteCenterSwitchFragment newInstance() {
        QuoteCenterSwitchFragment fragment = new QuoteCenterSwitchFragment();
        return fragment;
    }

    public void refresh() {
        if (quoteFragment != null) {
            quoteFragment.refreshCurrentTab();
        }
        if (listFragment != null) {
            listFragment.onRetry();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageKey("quote");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The FrameLayout gets R.id.root_view, the container id that showChildFragment adds the
        // child into. A reused view must leave its old parent first, since a view can have only
        // one parent.
        if (rootView == null) {
            rootView = new FrameLayout(getContext());
            rootView.setId(R.id.root_view);
        } else {
            // 复用已有的根视图，先从原父视图中移除
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Covers a visible hint that arrived before the view existed. This path does not schedule
        // the report.
        if (viewCreated && pendingFirstLoad && getUserVisibleHint()) {
            pendingFirstLoad = false;
            showChildFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends this fragment's current hint to whichever child exists.
        syncChildVisibility();
    }

    /**
     * 同步给子Fragment设置可见性
     */
    private void syncChildVisibility() {
        if (quoteFragment != null) {
            quoteFragment.setUserVisibleHint(getUserVisibleHint());
        }
        if (listFragment != null) {
            listFragment.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For example, updateVisibility(false) sets hintFromCaller, so userVisible keeps its old
        // value. The next framework hint updates it again.
        if (!hintFromCaller) {
            userVisible = isVisibleToUser;
        }
        hintFromCaller = false;
        syncChildVisibility();
        // The first visible hint after view creation loads the child and schedules the report.
        // Later hidden hints go to onHidden, which is empty.
        if (viewCreated && pendingFirstLoad && isVisibleToUser) {
            pendingFirstLoad = false;
            showChildFragment();

            scheduleReport();

        } else if (viewCreated && !isVisibleToUser && !pendingFirstLoad) {
            onHidden();
        }
    }

    /**
     * 两秒以后再reportActivity
     */
    private void scheduleReport() {
        // The report is scheduled only when a method provider exists and has "quote" enabled. It
        // runs on mainWorker after two seconds.
        if (MethodProviderLocator.getMethodProvider() != null && MethodProviderLocator.getMethodProvider().isEnabled("quote")) {
            ThreadPools.mainWorker.schedule(QuoteCenterSwitchFragment.this::reportActivity, 2, TimeUnit.SECONDS);
        }
    }

    private void reportActivity() {
        if (shouldReport && AppRouter.getAppInfo() != null) {
            AppRouter.getAppInfo().attachPage((AppCompatActivity) getActivity());
            shouldReport = false;
        }

    }

    /**
     * pendingRefresh becomes true only when hiding while userVisible is true; every other call
     * clears it. For example, with userVisible true, updateVisibility(false) sets it, and a later
     * updateVisibility(true) resets it.
     */
    public void updateVisibility(Boolean isVisible) {
        if (!isVisible && userVisible) {
            pendingRefresh = true;
        } else {
            pendingRefresh = false;
        }
        hintFromCaller = true;
        setUserVisibleHint(isVisible);

        // Showing the tab again refreshes and tracks the child's current tab.
        if (isVisible) {
            if (quoteFragment != null) {
                quoteFragment.refreshCurrentTab();
                quoteFragment.trackCurrentTab();
            }
        }
    }

    //处理展示子fragment的逻辑
    public void showChildFragment() {
        // 添加fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Both children use the tag "type_stock", so a child restored by the fragment manager is
        // found, shown and attached instead of added twice. If neither app check holds, nothing is
        // added and the transaction is never committed.
        if (AppRouter.isXueqiuApp()) {
            quoteFragment = (QuoteCenterFragment2) getChildFragmentManager().findFragmentByTag("type_stock");
            if (quoteFragment == null) {
                quoteFragment = new QuoteCenterFragment2();
                transaction.add(R.id.root_view, quoteFragment, "type_stock");
            } else {
                transaction.show(quoteFragment);
                transaction.attach(quoteFragment);
            }
            transaction.commit();
            // commit is asynchronous, so the hint is set on the instance directly, not after the
            // transaction runs.
            quoteFragment.setUserVisibleHint(getUserVisibleHint());
        } else if (AppRouter.isXueyingApp()) {
            listFragment = (QuotesCenterFragment) getChildFragmentManager().findFragmentByTag("type_stock");
            if (listFragment == null) {
                listFragment = new QuotesCenterFragment();
                transaction.add(R.id.root_view, listFragment, "type_stock");
            } else {
                transaction.show(listFragment);
                transaction.attach(listFragment);
            }
            transaction.commit();
            listFragment.setUserVisibleHint(getUserVisibleHint());
        }
    }

    private void onHidden() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pendingRefresh reflects the last updateVisibility call.
        if (pendingRefresh) {
            StockPreferences.setMarketStateSave(getContext(), true);
        }
    }


    public interface StringCallback {
        void onResult(String result);
    }
}
