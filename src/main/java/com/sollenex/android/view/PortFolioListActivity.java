/*
 * Shows one user's portfolio as a list of stock quotes, with one stock group at a time picked from
 * a drop-down in the action bar. A refresh first fetches the user's stock groups through
 * getStockGroupData and settles which group is current. Through GetStockGroupDataListener it then
 * either fetches quotes for that group's symbols or answers with an empty group. Menu selection
 * and the menu rebuild are posted to mHandler, so they run after the network callback returns.
 * Picking a group shows data cached in portFolioData for that group id; if there is none, the list
 * is cleared and a new refresh starts.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.StockGroup;
import com.sollenex.android.util.ApiConstants;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.view.adapter.PortFolioListAdapter;
import com.sollenex.android.view.widget.NavBarWithMenu;
import com.sollenex.android.view.widget.NavBarWithMenu.NavMenuItem;
import com.sollenex.android.view.widget.NavBarWithMenu.NavMenuListener;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.HashMap;
import java.util.Map;

public class PortFolioListActivity extends BaseActivity implements SBListView.SBListDataRequestListener<PortFolio> {
    private static final int MSG_ON_MENU_SELECTED = 0;
    private static final int MSG_INVALIDATE_MENUS = 1;

    private long userId;

    public static final String EXTRA_SCREENNAME = "extra_userid";
    public static final int ONCE_RETURN_STOCK_COUNT = 20; // 一页最多包含的股票数量
    int pageNo = 1;
    SBListView<PortFolio> mSBListView = null;
    NavBarWithMenu mNavBar = null;

    // 数据
    Group<StockGroup> stockGroups = null;
    /**
     * The group whose symbols are loaded; it is null until the first group response or a menu pick
     * sets it.
     */
    StockGroup currentGroup = null;
    /**
     * Quote lists cached by group id; a menu pick checks this map before asking for a refresh.
     */
    Map<Integer, Group<PortFolio>> portFolioData = new HashMap<Integer, Group<PortFolio>>();

    // ListView的adapter
    PortFolioListAdapter portFolioListAdapter = null;

    /**
     * Both message kinds touch the nav bar, so they are handled in the order they were posted on
     * this handler's queue.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ON_MENU_SELECTED:
                mNavBar.setSelectedNavigationItem((NavMenuItem) msg.obj);
                break;
            case MSG_INVALIDATE_MENUS:
                invalidateMenuItems();
                break;
            }
        }
    };

    private NavMenuListener mNavMenuListener = new NavMenuListener() {

        // Finds the group whose id equals the menu item id and returns false if none matches. The
        // page number goes back to 1 on every match, whether or not cached data was used.
        @Override
        public boolean onNavMenuItemSelected(NavMenuItem item) {
            for (StockGroup group : stockGroups) {
                if (item.getItemId() == group.getGrouId()) {
                    currentGroup = group;
                    // 查看是否已缓存所选分组的数据
                    if (portFolioData.containsKey(currentGroup.getGrouId())) {
                        mSBListView.setShowMoreAction(false);
                        mSBListView.setGroup(portFolioData.get(currentGroup.getGrouId()));
                    } else {
                        mSBListView.clearData();
                        mSBListView.stopRequesting();
                        mSBListView.toRefreshing();
                    }
                    pageNo = 1;
                    return true;
                }
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portfolio_list);

        // The extra holds the user id as a long, despite the key's name; 0 is used when it is
        // absent.
        userId = getIntent().getLongExtra(EXTRA_SCREENNAME, 0);
        ensureUi();

        // The first load goes through the list's refresh path, the same one a pull gesture uses.
        mSBListView.toRefreshing();

    }

    private void ensureUi() {
        portFolioListAdapter = new PortFolioListAdapter(this);
        portFolioListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TextView textView = (TextView) findViewById(R.id.title_recent_chenge);
                String curTitleRecent = textView.getText().toString();

                // Switches the header to hold_chengben only when the adapter shows change rate and
                // the header does not already say that; in every other case, including a repeat
                // notification, it shows hold_recent_change.
                if (portFolioListAdapter.isShowChangeRate() && !curTitleRecent.equals(getString(R.string.hold_chengben))) {
                    textView.setText(R.string.hold_chengben);
                } else {
                    textView.setText(R.string.hold_recent_change);
                }
            }
        });
        PullToRefreshListViewWithMore pullToRefreshListView = (PullToRefreshListViewWithMore) findViewById(R.id.pulltorefresh);
        mSBListView = new SBListView<PortFolio>(pullToRefreshListView, this);
        mSBListView.setAdapter(portFolioListAdapter);
        mSBListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the clicked position minus one, so a click on list position
                // 1 opens the first portfolio.
                PortFolio portFolio = (PortFolio) mSBListView.getAdapter().getItem(position - 1);
                Intent intent = new Intent(PortFolioListActivity.this, StockDetailActivity.class);
                intent.putExtra("extra_stock", portFolio);
                startActivity(intent);
            }
        });
        mSBListView.setEmptyDataDesc(getString(R.string.tip_stock_null));
        mNavBar = new NavBarWithMenu(getSupportActionBar());
        mNavBar.setListNavigationCallbacks(mNavMenuListener);
        setTitle(getString(R.string.stock_holder));
    }

    /**
     * 获得股票组数据
     */
    private void getStockGroupData(final GetStockGroupDataListener listener) {

        // Keeps the previously chosen group if it still exists, reusing the new object with the
        // same id so that its stock codes are current. Otherwise it takes the group selected in
        // the nav bar, and failing that the first group in the response.
        final SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();
        client.getStockGroups(userId, pageNo, new ResponseListener<Group<StockGroup>>() {
            @Override
            public void onResponse(Group<StockGroup> response) {
                stockGroups = response;
                if (currentGroup != null) {
                    // 更新当前的分组
                    for (StockGroup group : stockGroups) {
                        if (group.getGrouId() == currentGroup.getGrouId()) {
                            currentGroup = group;
                            break;
                        }
                    }
                } else if (mNavBar.getSelectedNavigationItem() != null) {
                    // 设置当前的分组
                    for (StockGroup group : stockGroups) {
                        if (group.getGrouId() == mNavBar.getSelectedNavigationItem().getItemId()) {
                            currentGroup = group;
                            break;
                        }
                    }
                }

                // 选中Menu的切换
                if (currentGroup == null) {
                    // A fallback choice is pushed to the nav bar through the handler. That message
                    // is queued before MSG_INVALIDATE_MENUS, so the rebuild reads it back as the
                    // selected item and keeps it.
                    currentGroup = stockGroups.get(0);
                    NavMenuItem menuItem = mNavBar.getNavMenuItem(currentGroup.getGrouId());
                    if (menuItem != null) {
                        Message msg = new Message();
                        msg.what = MSG_ON_MENU_SELECTED;
                        msg.obj = menuItem;
                        mHandler.sendMessage(msg);
                    }
                }

                // The quote request begins here, before the menu rebuild is queued, so the quotes
                // are not held up by menu work.
                listener.onSuccess();
                mHandler.sendEmptyMessage(MSG_INVALIDATE_MENUS);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Rebuilds the menu from stockGroups and restores the item that was selected before the
     * rebuild. It relies on stockGroups having been set by a group response.
     */
    final void invalidateMenuItems() {
        NavMenuItem navMenuItem = mNavBar.getSelectedNavigationItem();
        mNavBar.removeAllItems();
        for (StockGroup group : stockGroups) {
            mNavBar.addMenuItem(group.getGrouId(), group.getName());
        }
        if (navMenuItem != null) {
            mNavBar.setSelectedNavigationItem(navMenuItem);
        }
    }

    @Override
    public void onRequestDataComplete(Group<PortFolio> portFolios, Exception exception, boolean more) {
        // A null group marks a failed request: the error is reported and the code continues with
        // an empty group. Old rows are cleared only on a refresh that returned at least one item,
        // so an empty or failed refresh leaves the previous rows on screen.
        if (portFolios == null) {
            ErrorHandler.handle(this, exception);
            portFolios = new Group<PortFolio>();
        }
        if (!more && portFolios.size() > 0) {
            // 清除之前的数据
            mSBListView.clearData();
        }
    }

    @Override
    public Request<Group<PortFolio>> onPullToRefresh(ResponseListener<Group<PortFolio>> listener) {
        return manualRefreshPortFolioData(listener);
    }

    @Override
    public Request<Group<PortFolio>> onGetMore(ResponseListener<Group<PortFolio>> listener) {
        // Answers at once with an empty group and sends no request, so the list holds only what a
        // refresh loads.
        listener.onResponse(new Group<PortFolio>());
        return null;
    }

    /**
     * The group and quote calls are chained through callbacks, so no single Request object exists
     * to return; the caller gets null. A group with no stock codes answers with an empty group and
     * makes no quote call.
     */
    private Request<Group<PortFolio>> manualRefreshPortFolioData(final ResponseListener<Group<PortFolio>> listener) {

        final SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();

        getStockGroupData(new GetStockGroupDataListener() {

            @Override
            public void onSuccess() {
                String[] symbols = currentGroup.getStockCodes();
                if (symbols == null || symbols.length == 0) {
                    listener.onResponse(new Group<PortFolio>());
                } else {
                    client.getPortFolios(symbols, ApiConstants.PORTFOLIO_QUOTES, listener);
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });

        return null;
    }

    /**
     * Lets getStockGroupData go on to the quote fetch once currentGroup is set, or pass a
     * group-fetch error to the list's listener.
     */
    interface GetStockGroupDataListener {
        void onSuccess();

        void onFailed(VolleyError error);
    }
}
