/*
 * Shows trade notifications in a pull-to-refresh list that a presenter fills through
 * showNotifications, clearNotifications and setNotificationLoading. lastId keeps the id of the
 * last item received. A pull passes lastId with 20 to updateNotificationState when lastId is
 * positive; otherwise it calls markNotificationRead(20), which is also the request made on open
 * and from the toolbar refresh. The toolbar refresh sets reloadPending so the next callback
 * replaces the list instead of appending to it. The empty view is set up with a network-error
 * look; it is shown a second after an empty result when nothing is listed, and its button retries
 * through the list's refreshing state.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.android.trade.adapter.TradeNotificationListAdapter;
import com.sollenex.android.trade.contract.NotificationContracts;
import com.sollenex.android.trade.model.TradeNotification;
import com.sollenex.android.trade.presenter.TradeNotificationPresenter;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

public class TradeNotificationFragment extends BasePresenterFragment implements NotificationContracts.NotificationView {

    /**
     * 当前列表中最后一条通知的id
     */
    private long lastId;

    private PullToRefreshListView listView = null;
    private TradeNotificationListAdapter adapter;
    private SNBEmptyView emptyView;
    private View loadingView;
    /**
     * Set by the toolbar refresh and cleared by the next showNotifications or clearNotifications;
     * while it is true, showNotifications empties the adapter before adding the new batch.
     */
    private boolean reloadPending = false;

    @Override
    public Presenter createPresenter() {
        // The presenter comes from newNotificationPresenter, so the presenter type is chosen in
        // that one public method.
        return newNotificationPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
        setTitleRes(R.string.title_trade_notification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_notification, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_list);
        listView.setDisableScrollingWhileRefreshing(true);
        listView.setPullToRefreshEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // lastId becomes positive only after a non-empty batch has arrived, so the first
                // pull on an empty list takes the same path as the initial load.
                if (lastId > 0) {
                    ((NotificationContracts.NotificationPresenter) presenter).updateNotificationState(lastId, 20);
                } else {
                    ((NotificationContracts.NotificationPresenter) presenter).markNotificationRead(20);
                }
            }
        });

        emptyView = (SNBEmptyView) findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_view);
        // Only sets the empty view's image, text and button; its visibility is handled in
        // clearNotifications, showNotifications and onRetryClick.
        showNetworkError();

        adapter = new TradeNotificationListAdapter(getContext());
        ListView refreshable = (ListView) listView.getRefreshableView();
        refreshable.setAdapter(adapter);
        refreshable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                // position counts the ListView's header rows, so they are subtracted to index the
                // adapter; with one header, tapping position 1 reads item 0.
                TradeNotification notification =
                        (TradeNotification) adapter.getItems().get(position - refreshable.getHeaderViewsCount());

                // Notifications without a URL do nothing when tapped.
                if (!TextUtils.isEmpty(notification.getUrl())) {
                    DefaultUrlOpener.INSTANCE.open(getContext(), notification.getUrl());
                }
            }
        });

        // Uses getView(), so it has to run here, after the view exists.
        setupHeaderClicks();
        ((NotificationContracts.NotificationPresenter) presenter).markNotificationRead(20);

        // Emits 0 on the shared trade-notification subject each time this view is created.
        MessageSubjects.tradeNotificationSubject.onNext(0);
    }

    public NotificationContracts.NotificationPresenter newNotificationPresenter() {
        return new TradeNotificationPresenter(this);
    }

    private void setupHeaderClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three header buttons and picks the route by view id.
                if (v.getId() == R.id.a_stock_open_account) {
                    UrlRouter.route(TradeConfigs.buildOpenAccountUrl("snb_from=imfootbar"), getContext());

                } else if (v.getId() == R.id.qa) {
                    UrlRouter.route(SnowBall.buildUrl("/service/customservice"), getContext());

                } else if (v.getId() == R.id.experience_trading) {
                    String url = SnowBall.buildUrl("/broker/config");
                    UrlRouter.route(url, getContext());
                }
            }
        };

        getView().findViewById(R.id.a_stock_open_account).setOnClickListener(clickListener);
        getView().findViewById(R.id.qa).setOnClickListener(clickListener);
        getView().findViewById(R.id.experience_trading).setOnClickListener(clickListener);
    }

    @Override
    public void showNotifications(ArrayList<TradeNotification> notifyList) {
        dismissLoadingDialog();
        // A pending reload clears the old rows, so the toolbar refresh shows fresh results instead
        // of duplicates.
        if (reloadPending) {
            reloadPending = false;
            adapter.getItems().clear();
        }

        // lastId takes the id of the last item in this batch; an empty batch leaves it unchanged.
        if (notifyList.size() > 0)
            lastId = notifyList.get(notifyList.size() - 1).getId();

        adapter.getItems().addAll(notifyList);
        // After notifying the adapter, the list scrolls so that row notifyList.size()+1 sits 50dp
        // below the top; a batch of 20 puts row 21 there.
        adapter.notifyDataSetChanged();

        ((ListView) listView.getRefreshableView()).setSelectionFromTop(notifyList.size() + 1,
                (int) DensityUtils.dip2px(getContext(), 50));
        listView.onRefreshComplete();

        // The empty and loading views are hidden only when rows exist; an empty batch on an empty
        // list leaves them as they were.
        if (adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNotificationLoading(boolean pullToRefresh) {
        // Lets the presenter turn pull-to-refresh on or off.
        listView.setPullToRefreshEnabled(pullToRefresh);
    }

    @Override
    public void clearNotifications() {
        dismissLoadingDialog();
        // A pending reload ends here without touching rows already listed.
        if (reloadPending) {
            reloadPending = false;
        }

        // The empty view is shown only if nothing is listed at all; an empty page after earlier
        // rows keeps those rows.
        if (adapter.getCount() == 0) {
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    // The task runs a second later, when the fragment may have been torn down, so
                    // it returns early instead of touching views.
                    if (!isAlive()) {
                        return;
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            }, 1, TimeUnit.SECONDS);  // 延迟1秒再显示emptyView
        }

        // Runs on every path, so the pull indicator always stops.
        listView.onRefreshComplete();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Attribute order sets the indices read below: 0 is the settings icon and 1 is the refresh
        // icon.
        int[] attrs = new int[]{R.attr.attr_icon_tool_setting_linear, R.attr.attr_icon_tool_refresh};
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);

        // Order values 1 and 0 place refresh before settings in the toolbar.
        MenuItem settingMenu = menu.add(Menu.NONE, R.id.action_setting, 1, R.string.setting)
                .setIcon(ta.getResourceId(0, 0));
        MenuItemCompat.setShowAsAction(settingMenu, MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem refreshMenu = menu.add(Menu.NONE, R.id.action_refresh, 0, R.string.refresh)
                .setIcon(ta.getResourceId(1, 0));
        MenuItemCompat.setShowAsAction(refreshMenu, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Recycled only after both resource ids have been read.
        ta.recycle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            Intent intent = SingleFragmentActivity.createIntent(getContext(), TradeNotificationSettingFragment.class);
            startActivity(intent);

        } else if (item.getItemId() == R.id.action_refresh) {
            ((NotificationContracts.NotificationPresenter) presenter).markNotificationRead(20);
            // Makes the next presenter callback reset the list rather than append to it.
            reloadPending = true;
            showRequestingDialog();
        }
        // The superclass is still called and its result returned, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void showNetworkError() {
        // Uses the night or day drawable to match the current legacy night-mode setting.
        int resId = ThemeManager.getInstance().isNightModeLegacy(getContext())
                ? R.drawable.empty_network_error_night
                : R.drawable.empty_network_error;
        emptyView.setImage(
                resId,
                (int) DensityUtils.dp2px(100));
        emptyView.setText(getString(R.string.network_connection_fail_message));
        emptyView.setButton("点击刷新", this::onRetryClick);
    }

    /**
     * Shows the loading view, hides the empty view while keeping its space (INVISIBLE), and puts
     * the list into its refreshing state.
     */
    private void onRetryClick(View v) {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        listView.setRefreshing();
    }
}
