/*
 * Shows the account's positions as a drop-down table in a masked popup and reports the row the
 * user taps. The view and adapter are built once in the constructor, and a first load runs when
 * TradeNavigator.isLoggedIn is true. Each show() creates a new popup on the anchor and loads
 * again. Each successful load sets a ResultWrapper(1) header row followed by the positions, and
 * while the popup shows it posts another quiet load three seconds later. Refreshing therefore
 * repeats until the popup is dismissed, the account is no longer logged in, or a load fails.
 */
package com.sollenex.xueying.trade;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.adapter.TradePositionListAdapter;
import com.sollenex.xueying.trade.dispatch.TradeGateway;
import com.sollenex.xueying.trade.model.ResultWrapper;
import com.sollenex.xueying.trade.model.TradePosition;

import java.util.ArrayList;

/**
 * 持仓列表下拉菜单，表格样式
 */
public class TradePositionMenu {

    private Activity activity;
    private TradeAccount account;
    private FrameLayout container;
    private TradePositionListAdapter adapter;
    /**
     * May be null; a row tap then only closes the popup.
     */
    private OnPositionSelectedListener listener;
    /**
     * Replaced on every show(); item clicks call dismiss on it, so they rely on show() having run.
     */
    private PopupWindowWithMask popupWindow;
    /**
     * Reloads positions with error toasts off. It is created once and reused, so removeCallbacks
     * can cancel the pending post.
     */
    private Runnable hideRunnable;

    public TradePositionMenu(Activity activity, TradeAccount account) {
        this.activity = activity;
        this.account = account;
        initView();
    }

    public void setPositionListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    private void initView() {
        container = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.xy_trade_widget_position_list_menu, null);
        HVListView listView = container.findViewById(R.id.position_listView);
        // 去掉滑动的阴影
        listView.setShadowVisible(false);
        listView.setIsPinnedSectionNotItem(true);
        listView.setFixViewId(R.id.fix_view);
        listView.setScrollViewId(R.id.scroll_view);
        listView.setScrollContainerId(R.id.scroll_view_container);
        // Forwards each horizontal scroll position to the adapter so its rows can follow the
        // list's scroll.
        listView.setOnHorizontalScrollChangedListener((tag, l) -> {
            if (adapter != null) {
                adapter.setScrollOffset(l);
            }
        });
        // The share action stays hidden (and rows do not expand) because a tap here only picks a
        // position and closes the menu.
        adapter = new TradePositionListAdapter(activity, false);
        adapter.setItemBackground(DisplayUtils.getThemeResourceId(R.attr.attr_pop_menu_background, activity.getTheme()));
        listView.setAdapter(adapter);

        // Loads once at construction, with error toasts on, only when logged in; show() loads
        // again.
        if (TradeNavigator.isLoggedIn(account)) {
            loadPositions(true);
        }

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The header row is not a TradePosition, so tapping it only closes the popup; every
            // tap closes it.
            if (listener != null && adapter.getItem(position) instanceof TradePosition) {
                listener.onPositionSelected((TradePosition)adapter.getItem(position));
            }
            popupWindow.dismiss();
        });
    }

    /**
     * Posts a reload only while logged in and while the popup is showing. Each successful load
     * calls this, which forms the refresh loop.
     */
    public void scheduleAutoHide() {
        if (!TradeNavigator.isLoggedIn(account)) {
            return;
        }

        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }

        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // 定时刷新时不提示错误
                    loadPositions(false);
                }
            };
        }
        // Removing first keeps at most one reload pending, even when the constructor's load and
        // show()'s load both finish.
        container.removeCallbacks(hideRunnable);
        // 菜单显示期间，每3秒更新持仓数据
        container.postDelayed(hideRunnable, 3_000);
    }

    private void loadPositions(final boolean showErrorToast) {
        if (!TradeNavigator.isLoggedIn(account)) {
            return;
        }
        // The listener casts activity to AppBaseActivity, so the menu needs one as its host.
        TradeGateway.instance.getPositions(account, new HostBoundListener<ArrayList<TradePosition>>((AppBaseActivity) activity) {
            @Override
            public void onResponse(ArrayList<TradePosition> positions) {
                onPositionsLoaded(positions);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ErrorNotifier.reportError(exception, showErrorToast);
            }

            private void onPositionsLoaded(ArrayList<TradePosition> positions) {
                ArrayList<Object> items = new ArrayList<>();
                // The header goes first even when positions is null, so an empty result still
                // shows one row.
                items.add(new ResultWrapper(1));
                if (positions != null) {
                    items.addAll(positions);
                }
                adapter.setItems(items);
                // Only success reschedules; onErrorResponse does not, so an error stops the loop.
                scheduleAutoHide();
            }
        });
    }

    public void show(final View anchor) {
        if (container == null) {
            return;
        }
        anchor.setSelected(true);
        popupWindow = new PopupWindowWithMask(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
        popupWindow.setOutsideTouchable(true);
        container.invalidate();
        // The y offset of -20 pulls the popup 20 pixels up toward the anchor.
        popupWindow.showAsDropDown(anchor, 0, -20);
        loadPositions(true);
        // Dismissal clears the anchor's selected state and drops any pending reload, which ends
        // the refresh loop.
        popupWindow.setOnDismissListener(() -> {
            anchor.setSelected(false);
            if (hideRunnable != null) {
                container.removeCallbacks(hideRunnable);
            }
        });

        onMenuShown(anchor);
    }

    // 菜单显示后的附加处理，当前无操作
    private void onMenuShown(final View anchor) {

    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    // 取消定时刷新
    public void cancelAutoHide() {
        // Does nothing before the first reload has been scheduled.
        if (hideRunnable != null && container != null) {
            container.removeCallbacks(hideRunnable);
        }
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(TradePosition position);
    }
}
