/*
 * Lets the user pick the target fund of a transform order from three tab lists (hot, history,
 * holding) or by keyword search, and places the order when a row is tapped. mode holds the tab
 * number 1, 2 or 3, with the MODE_SEARCH bit added while the search box has text. Text changes
 * call switchTab, which updates mode and the tab styles and then loads; loadPage sends searches to
 * the FundSearchLoader and tab loads to their own requests. Each reply checks mode first, so one
 * for a tab or search no longer shown is ignored, and all results feed one SearchResultAdapter.
 */
package com.sollenex.fund.trade.transform.cash;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.OrderDispatcher;
import com.sollenex.fund.commonlib.model.FavFundNotLogin;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

@DJRouteNode(
        desc = "搜算选择转换基金页",
        pageId = 125, path = "/transform/search"
)
public class TransformSearchPage extends FunctionPage {
    protected EditText searchEdit;
    protected ImageView clearButton;
    protected TextView hotTab;
    protected View hotLine;
    protected LinearLayout hotContainer;
    protected TextView historyTab;
    protected View historyLine;
    protected LinearLayout historyContainer;
    protected TextView holdingTab;
    protected View holdingLine;
    protected LinearLayout holdingContainer;
    protected LinearLayout tabContainer;
    protected FrameLayout listContainer;
    View contentView;
    FundSearchLoader searchLoader;
    SearchResultAdapter resultAdapter;
    CommonRefreshLayout refreshLayout;
    View emptyView;
    /**
     * Starts on tab 1, so the first reload shows the hot list.
     */
    int mode = 1;
    TransformOrder order;
    public TransformSearchPage(WindowController windowController, Bundle config){
        super(windowController,config);
        // config must hold a TransformOrder under key_order, because the search loader built next
        // and the row click handler both read it.
        order = config.getParcelable("key_order");
        initViews();
        createSearchLoader();
    }

    void initViews(){
        // Views are bound first because initSearchBox and initRefreshList use the fields that
        // bindViews sets.
        contentView = ViewInflater.inflate(R.layout.transform_search_page,null);
        bindViews(contentView);
        initSearchBox();
        initRefreshList();
        // The refresh layout shows this only when a tab list comes back empty or with a response
        // error.
        emptyView = WindowController.createEmptyView("还没有发现内容", R.drawable.image_empty_nomessage);

        hotContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1, "");
            }
        });
        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2, "");
            }
        });
        holdingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(3, "");
            }
        });
    }

    void initRefreshList() {
        // The refresh layout fills listContainer and supplies the ListView that the adapter is
        // attached to.
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        // Pull-to-refresh is off; only load-more at the bottom is used.
        refreshLayout.setEnableRefresh(false);
        listContainer.addView(refreshLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the one the adapter holds; in search mode that continues
                // the current keyword, while tab modes ignore the page and request their list
                // again.
                loadPage(searchEdit.getText().toString(),resultAdapter.items.getCurrentPage() + 1);
            }
        });

        resultAdapter = new SearchResultAdapter();
        resultAdapter.itemClickListener = new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type, String code, String name) {
                // The tapped row fills the order's target fields and marks the order checked
                // before the dispatcher places it with this page's window controller.
                order.target_type = type;
                order.target_name = name;
                order.target_code = code;
                order.hasCheck = true;
                OrderDispatcher.getInstance().placeOrder(order, mWindowController);
            }
        };
        ListView listView = refreshLayout.getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(resultAdapter);
    }

    void initSearchBox() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptied text toggles the search bit off, returning to the tab that was active
                // before the search: mode 10 (tab 2 with bit 8) becomes 2.
                if(TextUtils.isEmpty(s)){
                    clearButton.setVisibility(View.INVISIBLE);
                    switchTab(mode ^ MODE_SEARCH, "");
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                    // Each keystroke passes the bare bit 8, which never equals a stored search
                    // mode such as 9, so the early return in switchTab does not block the new
                    // search.
                    switchTab(MODE_SEARCH, s.toString());
                }
            }
        });
    }

    // flag bit set on top of the current tab while a keyword search is shown
    static final int MODE_SEARCH = 1 << 3;
    void switchTab(int mode, String text) {
        // Returns early when the exact mode is already active, so tapping the current tab does not
        // reload it.
        if(this.mode == mode){
            return;
        }
        // Search keeps the tab bits and only adds the flag, so the tab can be restored later; the
        // tab row is hidden meanwhile.
        if((mode & MODE_SEARCH) > 0){
            this.mode |= MODE_SEARCH;
            tabContainer.setVisibility(View.GONE);
        }else{
            // A tab number replaces mode whole, dropping any search flag. The chosen tab is styled
            // bold with its underline shown, while the other two are dimmed.
            this.mode = mode;
            tabContainer.setVisibility(View.VISIBLE);
            switch (mode){
                case 1:
                    hotTab.setTextAppearance(getHostActivity(), R.style.TabTextBold);
                    hotTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    hotLine.setVisibility(View.VISIBLE);
                    historyTab.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    historyTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    historyLine.setVisibility(View.INVISIBLE);
                    holdingTab.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    holdingTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holdingLine.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    hotTab.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    hotTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    hotLine.setVisibility(View.INVISIBLE);
                    historyTab.setTextAppearance(getHostActivity(), R.style.TabTextBold);
                    historyTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    historyLine.setVisibility(View.VISIBLE);
                    holdingTab.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    holdingTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    holdingLine.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    hotTab.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    hotTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    hotLine.setVisibility(View.INVISIBLE);
                    historyTab.setTextAppearance(getHostActivity(), R.style.TabTextNormal);
                    historyTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    historyLine.setVisibility(View.INVISIBLE);
                    holdingTab.setTextAppearance(getHostActivity(), R.style.TabTextBold);
                    holdingTab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    holdingLine.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // Runs in both branches: with the flag set it searches the text, otherwise the empty text
        // makes loadPage request the selected tab's list.
        search(text);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("选择转入基金");
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Loads the list for the current mode once the page is first shown.
        reload();
    }

    @Override
    public int getPageID() {
        return 125;
    }

    void reload(){
        // Any page up to 1, such as -1 here, makes loadPage start a new search rather than fetch a
        // later page.
        loadPage("",-1);
    }
    void search(String key){
        loadPage(key,-1);
    }
    void loadPage(String key, int page){
        // Null keys become empty strings; an empty key makes the loader report null, which clears
        // the list.
        if((mode & MODE_SEARCH) > 0){
            if(page > 1){
                if(searchLoader != null){
                    searchLoader.loadPage(key == null ? "":key,page);
                }
            }else{
                if(searchLoader != null){
                    searchLoader.search(key == null ? "":key);
                }
            }
        }else{
            // Tab requests send no page number; a mode value other than 1, 2 or 3 loads nothing.
            switch (mode){
                case 1: {
                    requestSearchList("hot", 1);
                    break;
                }
                case 2: {
                    requestFavFunds();
                    break;
                }
                case 3: {
                    requestSearchList("hold", 3);
                    break;
                }
            }
        }
    }

    void requestSearchList(String type, int stage){
        // stage carries the tab number the reply belongs to. While the search flag is set, mode
        // never equals 1 or 3, so late tab replies are also ignored during a search.
        final int tab = stage;
        HttpSubscriber<PagedGroup<SearchItemRsp>> subscriber = new HttpSubscriber<PagedGroup<SearchItemRsp>>() {
            @Override
            public void onNext(PagedGroup<SearchItemRsp> o) {
                handleGroup(o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if(tab == mode){
                    refreshLayout.finishRefresh();
                    resultAdapter.updateData(null);
                }
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
                if(tab == mode){
                    // On a response error the empty view is shown; on an HTTP error above, the
                    // list is only cleared.
                    refreshLayout.setEmptyView(emptyView);
                    refreshLayout.finishRefresh();
                    resultAdapter.updateData(null);
                }
            }

            public void handleGroup(PagedGroup<SearchItemRsp> result){
                // A reply for another tab is dropped so it cannot overwrite the list now shown.
                if(tab != mode){
                    return;
                }
                refreshLayout.finishRefresh();
                resultAdapter.updateData(result);
                // An empty or null result shows the empty view; otherwise the empty view is
                // detached.
                if(result == null || result.size() == 0){
                    refreshLayout.setEmptyView(emptyView);
                }else{
                    refreshLayout.setEmptyView(null);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getTransformFunds(order.origin_code, type, subscriber);
    }

    void requestFavFunds(){
        HttpSubscriber<PagedGroup<FavFundNotLogin>> subscriber = new HttpSubscriber<PagedGroup<FavFundNotLogin>>() {
            @Override
            public void onNext(PagedGroup<FavFundNotLogin> o) {
                handleGroup(o);

            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if(isFavMode()){
                    resultAdapter.updateData(null);
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
                if(isFavMode()){
                    refreshLayout.finishRefresh();
                    resultAdapter.updateData(null);
                }
            }

            public void handleGroup(PagedGroup<FavFundNotLogin> result){
                if(isFavMode() == false){
                    return;
                }
                if(result == null){
                    resultAdapter.updateData(null);

                }else{
                    // Favourite entries are converted to search rows, copying the paging fields so
                    // updateData can tell page 1 from later pages.
                    PagedGroup<SearchItemRsp> servers = new PagedGroup<SearchItemRsp>();
                    servers.setCurrentPage(result.getCurrentPage());
                    servers.setMaxPage(result.getMaxPage());
                    servers.setTotalCount(result.getTotalCount());
                    for (int i = 0; i < result.size(); i++) {
                        FavFundNotLogin rsp = result.get(i);
                        SearchItemRsp server = new SearchItemRsp();
                        if(rsp.fund_derived != null){
                            // An empty one-year growth string becomes NaN, which the adapter shows
                            // as "--"; otherwise the string is parsed as a number.
                            server.yield = TextUtils.isEmpty(rsp.fund_derived.nav_grl1y) ? Double.NaN : Double.valueOf(rsp.fund_derived.nav_grl1y);
                        }
                        server.scode = rsp.fd_code;
                        server.sname = rsp.fd_name;
                        // Every converted row is given the type "fund", which the click handler
                        // passes on as the target type.
                        server.stype = "fund";
                        servers.add(server);
                    }
                    resultAdapter.updateData(servers);
                }
                // finishRefresh runs for null and non-null results alike.
                refreshLayout.finishRefresh();
            }
        };
        addSubscription(subscriber);
        // Sends the history fund value stored in app preferences.
        FundHttpManager.getInstance().getTradeApi2().getFavFundList(AppPreferences.getInstance().getHistoryFund(), subscriber);
    }
    /**
     * True only for the history tab without the search flag; mode 10 does not count.
     */
    public boolean isFavMode(){
        return mode == 2;
    }

    void createSearchLoader(){
        searchLoader = new FundSearchLoader(new BaseSearchLoader.OnSearchResultListener() {
            @Override
            public void onResult(PagedGroup<SearchItemRsp> result, String key) {
                // Search replies are applied only while the search flag is still set, so one that
                // arrives after the text is cleared does not replace the tab list.
                if((mode & MODE_SEARCH) > 0) {
                    refreshLayout.finishRefresh();
                    resultAdapter.updateData(result);
                }
            }
        },order.origin_code);
    }

    private void bindViews(View view) {
        searchEdit = (EditText) view.findViewById(R.id.search_edittext);
        clearButton = (ImageView) view.findViewById(R.id.search_clear);
        hotTab = (TextView) view.findViewById(R.id.hot);
        hotLine = view.findViewById(R.id.hot_line);
        hotContainer = (LinearLayout) view.findViewById(R.id.hot_container);
        historyTab = (TextView) view.findViewById(R.id.history);
        historyLine = view.findViewById(R.id.history_line);
        historyContainer = (LinearLayout) view.findViewById(R.id.history_container);
        holdingTab = (TextView) view.findViewById(R.id.holding);
        holdingLine = view.findViewById(R.id.holding_line);
        holdingContainer = (LinearLayout) view.findViewById(R.id.holding_container);
        tabContainer = (LinearLayout) view.findViewById(R.id.tab_container);
        listContainer = (FrameLayout) view.findViewById(R.id.list_container);
    }
}
