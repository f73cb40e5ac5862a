/*
 * Edits one portfolio's list of items. It loads the list from the basic API and shows it in a
 * drag-and-drop list with a check box on each row. The user can pin an item to the top, check all
 * items, move checked items out of the group, unfollow them, reassign their group or add new ones.
 * Check state lives in checkedMap, keyed by symbol and handed to the adapter, so every helper that
 * reads it expects each symbol in stocks to have an entry. Remote actions ask for confirmation,
 * call the API, and only on success prune stocks and checkedMap through removeStocks.
 * submitChanges sends the final order of all symbols and signals the end of editing over EventBus.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.android.stockmodule.portfolio.AddPortfolioItemActivity;
import com.sollenex.android.stockmodule.portfolio.adapter.EditPortfolioListAdapter;
import com.sollenex.android.stockmodule.util.PortfolioGroups;
import com.sollenex.android.stockmodule.view.StockEmptyView;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.android.content.ContentObservable;
import rx.functions.Action1;

/**
 * submitChanges sets the host activity's result to RESULT_OK once the server accepts the new
 * order.
 */
public class ManagePortfolioStockFragment extends AppBaseFragment {

    /**
     * 从参数传入的组合
     */
    private Portfolio portfolio;

    /**
     * 分类（股票、基金、组合）
     */
    private int category;
    private String groupName;

    /**
     * Current list in display order. It is null until the first load or an add result arrives,
     * which is why most helpers test it for null first. Items loaded from the server without a
     * symbol are filtered out before being stored here.
     */
    private ArrayList<PortfolioStock> stocks;

    private RelativeLayout container;
    private DynamicListView listView;
    private EditPortfolioListAdapter adapter;
    private StockEmptyView emptyView;
    private CheckBox checkAllBox;
    private TextView modifyGroupButton;

    /**
     * 跟踪选定部分的状态
     */
    private HashMap<String, Boolean> checkedMap = new HashMap<>();
    /**
     * Toast text shown when an action needs a selection and none is checked. onViewCreated
     * replaces it for category 2 or 3.
     */
    private String selectStockHint = "请先选定股票";
    /**
     * Set by the modify-group click. It is removed from LocalBroadcastManager by the receiver
     * itself on first receipt, or in onDestroy.
     */
    private StockRefreshReceiver followedReceiver;
    /**
     * Label used in the empty-view text, the dialog strings and the tracking properties. It is
     * replaced for category 2 or 3, like selectStockHint.
     */
    private String categoryName = "股票";

    /**
     * Callbacks from the adapter's rows: moving a row to the top, and reacting to a change in a
     * single row's check box.
     */
    private EditPortfolioListAdapter.OnItemActionListener adapterListener = new EditPortfolioListAdapter.OnItemActionListener() {
        // Taps closer together than this are ignored. lastClickTime is updated even on ignored
        // taps, so a burst of taps at 0, 200 and 400 ms moves an item only once, at 0 ms, because
        // each later tap is within 300 ms of the one before it.
        private long clickIntervalMs = 300;
        private long lastClickTime = 0;

        @Override
        public void onTopClick(int position) {
            long curTimeMs = System.currentTimeMillis();
            // Position 0 is already at the top, so moving it would change nothing.
            if (position > 0 && (curTimeMs - lastClickTime) >= clickIntervalMs) {
                // Removes the row and reinserts it at index 0, shifting the rows above it down by
                // one; for example, moving position 3 of [A,B,C,D] gives [D,A,B,C].
                PortfolioStock stock = adapter.removeAt(position);
                adapter.add(0, stock);
                adapter.notifyDataSetChanged();
            }
            lastClickTime = curTimeMs;
        }

        @Override
        public void onCheckChanged() {
            // Keeps the header check box in step with the rows: it turns on only when every row is
            // checked.
            checkAllBox.setChecked(isAllChecked());
            updateModifyGroupButton();
        }
    };

    /**
     * 更新“修改分组”按钮的点击状态
     */
    private void updateModifyGroupButton() {
        // With two or more items checked, the button is greyed out and made unclickable. With zero
        // or one it is enabled, and the zero case is then answered by the click listener's hint
        // toast.
        if (countCheckedStocks() > 1) {
            modifyGroupButton.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, getContext().getTheme()));
            modifyGroupButton.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getThemeResourceId(R.attr.attr_icon_portfolio_change_group_disable, getContext().getTheme()), 0, 0, 0);
            modifyGroupButton.setClickable(false);
        } else {
            modifyGroupButton.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
            modifyGroupButton.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getThemeResourceId(R.attr.attr_icon_portfolio_change_group, getContext().getTheme()), 0, 0, 0);
            modifyGroupButton.setClickable(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portfolio_stock, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initViews because the views use categoryName, category and
        // portfolio.
        portfolio = getArguments().getParcelable("extra_portfolio");
        category = getArguments().getInt("extra_category", -1);
        groupName = getArguments().getString("extra_group_name");
        // Only categories 3 and 2 change the wording; any other value, including the -1 default
        // used when the argument is absent, keeps the initial strings.
        if (category == 3) {
            selectStockHint = "请先选定组合";
            categoryName = "组合";
        } else if (category == 2) {
            selectStockHint = "请先选定基金";
            categoryName = "基金";
        }
        getSupportBar().hide();
        // initViews must run before loadStocks, because the load callback writes into the adapter
        // that initViews creates.
        initViews();
        loadStocks();
        // Whenever the group-change broadcast arrives, all checks are cleared and the list is
        // redrawn, so selections do not survive a group edit.
        addSubscription(
                ContentObservable.fromLocalBroadcast(getActivity(), new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_GROUP"))
                        .subscribe(new Action1<Intent>() {
                            @Override
                            public void call(Intent intent) {
                                uncheckAllStocks();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }));
    }

    /**
     * Binds the action buttons, the drag-enabled list and its adapter. stocks is still null when
     * this runs from onViewCreated, so the adapter starts empty and is refilled by onStocksLoaded.
     */
    private void initViews() {
        container = (RelativeLayout) findViewInLayout(R.id.container);
        listView = (DynamicListView) findViewInLayout(R.id.portfolio_list);

        emptyView = (StockEmptyView) findViewInLayout(R.id.portfolio_manage_empty_view);
        emptyView.setEmptyDataText("该分组暂无" + categoryName);
        emptyView.setEmptyDataImage(ResourceUtil.getThemeResourceId(R.attr.attr_stock_empty_person_icon, getContext().getTheme()));
        checkAllBox = (CheckBox) findViewInLayout(R.id.check_all);
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles its state before calling the click listener, so isChecked()
                // here is already the new state.
                if (checkAllBox.isChecked()) {
                    checkAllStocks();
                } else {
                    uncheckAllStocks();
                }

                adapter.notifyDataSetChanged();
                updateModifyGroupButton();
                // The second TrackEvent argument tells the actions apart: 0 here, 3 for move-out,
                // 1 for modify group and 2 for unfollow.
                TrackEvent trackEvent = new TrackEvent(1202, 0);
                trackEvent.addProperty("name", portfolio.getName());
                trackEvent.addProperty("type", categoryName);
                EventFacade.report(trackEvent);
            }
        });

        // Move-out is wired and shown only for portfolio type 1. For other types the view keeps
        // the visibility its layout gives it.
        if (portfolio != null && portfolio.getType() == 1) {
            findViewInLayout(R.id.move_out).setVisibility(View.VISIBLE);
            findViewInLayout(R.id.move_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only checked symbols are collected, in list order.
                    List<String> codes = getSelectedCodes(true);
                    if (codes.size() == 0) {
                        ErrorNotifier.showToast(selectStockHint);
                        return;
                    }
                    moveOutStocks(codes);
                    TrackEvent trackEvent = new TrackEvent(1202, 3);
                    trackEvent.addProperty("name", portfolio.getName());
                    trackEvent.addProperty("type", categoryName);
                    EventFacade.report(trackEvent);
                }
            });
        }

        modifyGroupButton = (TextView) findViewInLayout(R.id.modify_group);
        modifyGroupButton.setVisibility(View.VISIBLE);
        modifyGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> codes = getSelectedCodes(true);
                if (codes.size() == 0) {
                    ErrorNotifier.showToast(selectStockHint);
                    return;
                }
                String[] symbols = new String[codes.size()];
                // The selector receives the checked symbols as an array. The receiver registered
                // below reloads the list once the followed-list broadcast comes back.
                PortfolioGroups.showPortfolioSelector((AppBaseActivity) getActivity(), category, codes.toArray(symbols), false);
                IntentFilter intentFilter = new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                if (followedReceiver != null) {
                    // LocalBroadcastManager.getInstance keys its singleton on the application
                    // context, so this is the same instance that the receiver and onDestroy reach
                    // through getHostApplication().
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(followedReceiver);
                }
                followedReceiver = new StockRefreshReceiver();
                // Each click that gets past the empty check replaces the previous receiver; the new
                // one waits for the next followed-list broadcast.
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(followedReceiver, intentFilter);
                TrackEvent trackEvent = new TrackEvent(1202, 1);
                trackEvent.addProperty("name", portfolio.getName());
                trackEvent.addProperty("type", categoryName);
                EventFacade.report(trackEvent);
            }
        });

        // Wired for every portfolio type, unlike move-out. It uses the same empty-selection check
        // as the other actions.
        findViewInLayout(R.id.cancel_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> codes = getSelectedCodes(true);
                if (codes.size() == 0) {
                    ErrorNotifier.showToast(selectStockHint);
                    return;
                }
                unfollowStocks(codes);
                TrackEvent trackEvent = new TrackEvent(1202, 2);
                trackEvent.addProperty("name", portfolio.getName());
                trackEvent.addProperty("type", categoryName);
                EventFacade.report(trackEvent);
            }
        });

        listView.setDivider(null);
        listView.enableDragAndDrop();
        // Rows can be dragged only by the view with id drag_handle inside each row.
        listView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));

        adapter = new EditPortfolioListAdapter(getActivity());
        // The adapter receives the category argument, not the portfolio's own type.
        adapter.setPortfolioType(category);
        adapter.setStocks(stocks);
        // checkedMap is handed to the adapter here. The fragment's check helpers update the map
        // and then call notifyDataSetChanged to redraw the rows.
        adapter.setCheckedMap(checkedMap);
        adapter.setListener(adapterListener);
        listView.setAdapter(adapter);
        initHeader();
    }

    /**
     * 添加股票等操作的 header
     */
    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with listView as parent only for layout parameters, since attachToRoot is
        // false, then added as a header row of the list.
        ViewGroup headerWrapper = (ViewGroup) inflater.inflate(R.layout.frag_manage_portfolio_header, listView, false);
        listView.addHeaderView(headerWrapper);
        headerWrapper.findViewById(R.id.titleWrapper).setVisibility(View.GONE);

        TextView addButton = (TextView) headerWrapper.findViewById(R.id.add_item);
        TextView title1 = (TextView) headerWrapper.findViewById(R.id.portfolio_manager_title1);
        if (category == 3) {
            addButton.setText("添加组合");
            title1.setText("本页组合");
        } else if (category == 2) {
            addButton.setText("添加基金");
            title1.setText("本页基金");
        } else {
            addButton.setText("添加股票");
            title1.setText(R.string.portfolio_manage_stock);
        }
        // actionWrapper is looked up in the fragment's layout, not in headerWrapper. It is hidden
        // only when a portfolio is present and its type is not 1, so with no portfolio it stays
        // visible.
        View addWrapper = findViewInLayout(R.id.actionWrapper);
        if (portfolio != null && portfolio.getType() != 1) {
            addWrapper.setVisibility(View.GONE);
        }

        addWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current list is handed to StockCache before the add screen opens. New items
                // come back through StockCache.getAddedStocks in onActivityResult.
                if (stocks != null) {
                    StockCache.getInstance().cacheStocks(stocks);
                }
                Intent intent = new Intent(getActivity(), AddPortfolioItemActivity.class);
                intent.putExtra("extra_category", category);
                intent.putExtra("extra_portfolio", portfolio);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

        TextView title2 = (TextView) headerWrapper.findViewById(R.id.portfolio_manager_title2);
        title2.setText(R.string.portfolio_manage_top);
    }

    /**
     * Marks every symbol as checked; the caller redraws the adapter and the button afterwards.
     */
    private void checkAllStocks() {
        if (stocks == null) {
            return;
        }
        for (PortfolioStock stock : stocks) {
            checkedMap.put(stock.getSymbol(), true);
        }
    }

    /**
     * Writes a false entry for each symbol, which is also how freshly loaded items get their
     * checkedMap entries. It then resets the header box when that view exists.
     */
    private void uncheckAllStocks() {
        if (stocks == null) {
            return;
        }
        for (PortfolioStock stock : stocks) {
            checkedMap.put(stock.getSymbol(), false);
        }
        if (checkAllBox != null) {
            checkAllBox.setChecked(false);
        }
    }

    /**
     * Counts checked rows by looking up each symbol. The Boolean from checkedMap is unboxed, so
     * every symbol needs an entry; entries are seeded false on load and on add.
     */
    private int countCheckedStocks() {
        if (stocks == null || stocks.size() < 0) {
            return 0;
        }
        int i = 0;
        for (PortfolioStock stock : stocks) {
            if (checkedMap.get(stock.getSymbol())) {
                ++i;
            }
        }
        return i;
    }

    /**
     * Returns false at the first unchecked row. An empty list returns true because the loop never
     * runs.
     */
    private boolean isAllChecked() {
        if (stocks == null) {
            return false;
        }
        for (PortfolioStock stock : stocks) {
            if (!checkedMap.get(stock.getSymbol())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removal goes through the iterator, because removing from an ArrayList inside a for-each loop
     * throws ConcurrentModificationException. stocks is non-null here, since codes came from a
     * non-empty selection over it.
     */
    private void removeStocks(List<String> codes) {
        Iterator<PortfolioStock> iterator = stocks.iterator();
        while (iterator.hasNext()) {
            PortfolioStock stock = iterator.next();
            if (codes.contains(stock.getSymbol())) {
                iterator.remove();
                checkedMap.remove(stock.getSymbol());
            }
        }
        // The pruned list is written back to StockCache and to the adapter.
        StockCache.getInstance().cacheStocks(stocks);
        adapter.setStocks(stocks);
        adapter.notifyDataSetChanged();
        // This only turns the empty view on; onActivityResult is what turns it off again.
        if (stocks.size() == 0) {
            setEmptyViewVisible(true);
        }
    }

    /**
     * With selectedOnly true, returns the checked symbols in list order. With false, returns every
     * symbol, which submitChanges uses as the new order. A null list yields an empty list, never
     * null.
     */
    private List<String> getSelectedCodes(boolean selectedOnly) {
        if (stocks == null) {
            return new ArrayList<>();
        }
        List<String> codes = new ArrayList<>(stocks.size());
        for (PortfolioStock stock : stocks) {
            String code = stock.getSymbol();
            if (selectedOnly) {
                if (checkedMap.get(code)) {
                    codes.add(code);
                }
            } else {
                codes.add(code);
            }
        }
        return codes;
    }

    private void unfollowStocks(final List<String> codes) {
        int size = codes.size();
        // For example, three checked items give a title and a hint that both contain 3 and
        // categoryName. Locale.CHINA fixes the number formatting regardless of the device locale.
        String title = String.format(Locale.CHINA, "取消关注这%d只%s？", size, categoryName);
        String hint = String.format(Locale.CHINA, "其他分组里，也将不再显示这%d只%s。", size, categoryName);

        AlertDialogBuilder.with(getActivity())
                .setTitle(title)
                .setMessage(hint)
                .setNegativeButton(ResourceUtil.getString(R.string.cancel))
                .setPositiveButton(ResourceUtil.getString(R.string.confirm),
                        new OnViewClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRequestingDialog();
                                // Symbols are sent as one comma-joined string; for example, [A, B,
                                // C] becomes "A,B,C".
                                StockModuleManager.getInstance().getBasicApi().cancelStocks(TextFormatter.join(codes, ","),
                                        new HostBoundListener<RequestResult2>(ManagePortfolioStockFragment.this) {
                                            @Override
                                            public void onResponse(RequestResult2 data) {
                                                dismissLoadingDialog();
                                                // The local list is pruned only after the server
                                                // confirms. The followed-list broadcast with
                                                // category 1 then reaches other listeners, including
                                                // any StockRefreshReceiver this fragment still has
                                                // registered, which reloads the list.
                                                removeStocks(codes);
                                                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                                                intent.putExtra("extra_portfolio_category", 1);
                                                LocalBroadcastManager.getInstance(ManagePortfolioStockFragment.this.getActivity()).sendBroadcast(intent);
                                            }

                                            @Override
                                            public void onErrorResponse(SNBFClientException error) {
                                                // On failure the list and the checks stay as they
                                                // were.
                                                dismissLoadingDialog();
                                                ErrorNotifier.showError(error);
                                            }
                                        });
                            }
                        });
    }

    private void moveOutStocks(final List<String> codes) {
        AlertDialogBuilder.with(getActivity())
                .setTitle("确定移出分组？")
                .setMessage((CharSequence) String.format(Locale.CHINA, "移出本分组的%s还可以在其他分组里看到。", categoryName))
                .setNegativeButton(ResourceUtil.getString(R.string.cancel))
                .setPositiveButton(ResourceUtil.getString(R.string.confirm), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRequestingDialog();
                        String[] to = new String[codes.size()];
                        // Unlike unfollow, the symbols go as an array together with the portfolio
                        // id, and no broadcast is sent on success.
                        StockModuleManager.getInstance().getBasicApi().removeStocksFromPortfolio(codes.toArray(to), portfolio.getId(),
                                new HostBoundListener<ResultBean>(ManagePortfolioStockFragment.this) {
                                    @Override
                                    public void onResponse(ResultBean result) {
                                        dismissLoadingDialog();
                                        removeStocks(codes);
                                    }

                                    @Override
                                    public void onErrorResponse(SNBFClientException error) {
                                        dismissLoadingDialog();
                                        ErrorNotifier.showError(error);
                                    }
                                });
                    }
                });
    }

    /**
     * 加载并显示股票
     */
    private void loadStocks() {
        if (portfolio == null) {
            return;
        }
        // The value of getTokenTime() is passed as the userId argument. Page 1 with size 10000
        // asks for up to 10000 items in a single request.
        long userId = AccountSession.getInstance().getTokenTime();
        StockModuleManager.getInstance().getBasicApi().getPortfolioStocks(userId, portfolio.getId(),
                category, 1, 10000,
                new HostBoundListener<List<PortfolioStock>>(this) {
                    @Override
                    public void onResponse(List<PortfolioStock> data) {
                        onStocksLoaded(data);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // A load error leaves the previous list and checks in place.
                        ErrorNotifier.showError(error);
                    }
                });
    }

    /**
     * 清空适配器中已有的数据并取消所有选定
     */
    private void clearAdapterData() {
        // Does nothing when the adapter holds no items, so a first load skips this extra redraw.
        if (adapter != null && adapter.getStocks() != null && adapter.getStocks().size() > 0) {
            adapter.clearStocks();
            uncheckAllStocks();
            adapter.notifyDataSetChanged();
        }
    }

    private void onStocksLoaded(List<PortfolioStock> data) {
        // stocks is replaced rather than merged, so a reload discards items added locally since
        // the last load unless the server returns them.
        stocks = filterValidStocks(data);

        // Runs after stocks is replaced, so its uncheckAllStocks seeds false entries for the new
        // symbols. The call in the branch below seeds them again after the adapter is refilled.
        clearAdapterData();

        if (stocks.size() > 0) {
            adapter.setStocks(stocks);
            uncheckAllStocks();
            adapter.notifyDataSetChanged();
        } else {
            setEmptyViewVisible(true);
        }
    }

    /**
     * 过滤掉缺少数据的股票
     *
     * @param origin 原始数据(need not null)
     * @return 可用的有效数据
     */
    @NonNull
    private ArrayList<PortfolioStock> filterValidStocks(@NonNull List<PortfolioStock> origin) {
        ArrayList<PortfolioStock> ret = new ArrayList<>();
        for (PortfolioStock stock : origin) {
            // Symbols key checkedMap and are the codes sent to the server, so an item without one
            // could not be checked or acted on.
            if (stock.getSymbol() != null) {
                ret.add(stock);
            }
        }
        return ret;
    }

    // 提交当前列表并结束编辑
    public void submitChanges() {
        try {
            if (portfolio == null) {
                EventBus.getDefault().post(new PortfolioManageFragment.EditFinishEvent());
                return;
            }
            // This local category holds the portfolio type and shadows the field; it is sent as
            // the category argument. Only types -1 and 1 send the portfolio id, and for any other
            // type portfolioId stays null.
            Integer category = portfolio.getType();
            Integer portfolioId = null;
            if ((category == -1) || (category == 1)) {
                portfolioId = portfolio.getId();
            }
            // The order sent is the current order of stocks, covering all items whether checked or
            // not.
            StockModuleManager.getInstance().getBasicApi().modifyPortfolioStockOrder(getSelectedCodes(false), portfolioId,
                    category,
                    new HostBoundListener<ResultBean>(ManagePortfolioStockFragment.this) {
                        @Override
                        public void onResponse(ResultBean result) {
                            // When the server reports failure, its error description, or a
                            // fallback text, is shown and editing is not ended. A missing
                            // portfolio, success and network errors all post EditFinishEvent.
                            if (!result.isData()) {
                                ErrorNotifier.showToast(result.getError_description() != null ? result.getError_description() : "操作失败");
                            } else {
                                Intent data = new Intent();
                                ManagePortfolioStockFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
                                EventBus.getDefault().post(new PortfolioManageFragment.EditFinishEvent());
                            }
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException error) {
                            EventBus.getDefault().post(new PortfolioManageFragment.EditFinishEvent());
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building the request are only printed, and no
            // EditFinishEvent is posted in that case.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepted when the request code is 1 and an intent came back. The new items come from
        // StockCache, not from the intent.
        if (requestCode == 1 && data != null) {
            ArrayList<PortfolioStock> cache = StockCache.getInstance().getAddedStocks();
            if (cache != null && cache.size() > 0) {
                setEmptyViewVisible(false);
                if (stocks == null) {
                    stocks = new ArrayList<>();
                }
                // New items go to the front in the order the cache holds them; for example, list
                // [A,B] plus added [X,Y] becomes [X,Y,A,B]. Each gets a false checkedMap entry so
                // that count and selection lookups find it.
                stocks.addAll(0, cache);
                for (PortfolioStock stock : cache) {
                    checkedMap.put(stock.getSymbol(), false);
                }
                adapter.setStocks(stocks);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Covers the case where the followed-list broadcast never arrived. If the receiver already
        // unregistered itself, LocalBroadcastManager finds nothing to remove and the call has no
        // effect.
        if (followedReceiver != null) {
            LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(followedReceiver);
        }
        super.onDestroy();
    }

    private void setEmptyViewVisible(boolean visible) {
        if (emptyView == null) {
            return;
        }
        // Hiding uses INVISIBLE, so the empty view keeps its layout space.
        emptyView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One-shot receiver: on the first followed-list broadcast it reloads the list and then
     * unregisters itself.
     */
    private class StockRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadStocks();
            LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(this);
        }
    }
}
