/*
 * Builds the general search screen: every edit of the input field goes to a SearchPresenter. A
 * stacked result area switches between a hot-words header and a list of matches. The presenter
 * calls back into showSearchResults, which picks the visible layer from the current input text and
 * the result size, then hands the page to SearchResultAdapter. Taps on list, history or grid items
 * report a tracking event and route to a detail window through the shared WindowController. The
 * like button on a result row adds or removes a watchlist entry over the network and redraws the
 * row on success.
 */
package com.sollenex.fund.search;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.search.SearchIndexRsp;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.model.RequestResult;

import java.util.List;

public class SearchView extends FrameLayout implements SearchPresenter.SearchPresenterView {
    private ViewGroup emptyView;
    private ScrollView resultScroll;
    TextView cancelView;
    private ListView historyList;
    View rootView;
    EditText searchInput;
    FrameLayout resultContainer;
    SearchResultAdapter resultAdapter;
    SearchPresenter presenter;
    WindowController windowController;
    View clearButton;
    View statusBarView;
    SearchHeaderView resultView;
    /**
     * Defaults to an empty string rather than null; setFromPage overwrites it.
     */
    private String fromPage = "";
    /**
     * Last page passed to showSearchResults, stored as given, including null.
     */
    PagedGroup<SearchItemRsp> pagedResult;

    /**
     * windowController is stored before initViews because later taps navigate through it; all
     * child views and listeners exist once the constructor returns, but typing has no effect until
     * setPresenter is called.
     */
    public SearchView(Context context, WindowController windowController) {
        super(context);
        this.windowController = windowController;
        initViews();
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setPresenter(SearchPresenter presenter) {
        this.presenter = presenter;
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to this FrameLayout, so rootView is
        // this view itself and the lookups below search the inflated children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dj_search_view, this);
        cancelView = rootView.findViewById(R.id.cancel);
        searchInput = rootView.findViewById(R.id.search_edittext);
        clearButton = rootView.findViewById(R.id.search_clear);
        resultContainer = rootView.findViewById(R.id.exchange_container);
        resultContainer.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));

        statusBarView = rootView.findViewById(R.id.status_bar);
        // Sizes the status-bar strip to the app's top padding and tints it with
        // ResourceUtil.evaluateColor at fraction 0.16 between white and black.
        statusBarView.getLayoutParams().height = FundViewUtils.getFundTopPadding();
        statusBarView.setBackgroundColor(ResourceUtil.evaluateColor(0.16f, ResourceUtil.getColor(R.color.white), ResourceUtil.getColor(R.color.black)));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged below, which sends an empty query to
                // the presenter and hides this button again.
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, typed or programmatic such as the clear button, so each
                // change issues a presenter search; a null Editable is sent as "".
                if (presenter != null) {
                    presenter.search(s == null ? "" : s.toString());
                }
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(INVISIBLE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        resultAdapter = new SearchResultAdapter();
        // History and grid taps are handled the same way: report a tracking event with symbol and
        // type, then open the detail with the same source tag. Unlike list taps, they don't save
        // search history, and both do nothing until a presenter is set.
        resultView = new SearchHeaderView(getContext(), new SearchHeaderView.SearchItemListener() {
            @Override
            public void onHistoryItemClick(SearchItemRsp item) {
                if (presenter != null) {
                    TrackEvent event = new DJEvent(11700, 3);
                    event.addProperty("symbol", item.scode);
                    event.addProperty("type", item.stype);
                    EventManager.getInstance().report(event);
                    openDetail(item, "dj_android_ssrs_new");
                }
            }

            @Override
            public void onGridItemClick(SearchItemRsp item) {
                if (presenter != null) {
                    TrackEvent event = new DJEvent(11700, 3);
                    event.addProperty("symbol", item.scode);
                    event.addProperty("type", item.stype);
                    EventManager.getInstance().report(event);
                    openDetail(item, "dj_android_ssrs_new");
                }
            }
        });
        // Children of resultContainer stack in add order: the match list at the bottom, the header
        // scroll above it, and the empty-state view on top; visibility decides which one the user
        // sees.
        historyList = new ListView(getContext());
        resultContainer.addView(historyList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resultScroll = new ScrollView(getContext());
        resultScroll.addView(resultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resultContainer.addView(resultScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        historyList.setDivider(null);
        historyList.setDividerHeight(0);
        emptyView = WindowController.createEmptyView("还没有搜索内容", R.drawable.image_empty_nomessage);
        // Bottom padding from getFundDimension(180) shrinks the area the empty-state content lays
        // out in from the bottom.
        emptyView.setPadding(0, 0, 0, (int) FundViewUtils.getFundDimension(180));
        emptyView.setVisibility(INVISIBLE);
        resultContainer.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The list named historyList shows the adapter's search matches, which showSearchResults
        // fills.
        historyList.setAdapter(resultAdapter);
        resultAdapter.setItemListener(new SearchResultAdapter.SearchResultListener() {
            @Override
            public void onItemClick(SearchItemRsp item) {
                if (presenter != null) {
                    // The symbol pair is built only for a non-null item; a null item gets a null
                    // pair.
                    EventUtils.trackEventWithProperties(11700, 2, item != null ? new Pair<String, String>("symbol", item.scode) : null);
                    // List taps, unlike header taps, store the item in search history before
                    // navigating.
                    UserSettings.getInstance().saveSearchHistory(item);
                    openDetail(item, "dj_android_ssyh_new");
                }
            }

            @Override
            public void onLikeClick(SearchItemRsp item, boolean like) {
                onLikeChanged(item, like);
            }
        });
        setResultVisible(true);
    }

    /**
     * Reports a tracking event only when like is false, then passes like unchanged as toggleLike's
     * handleUnlike flag, so like true takes the removeStore path and false the addStore path.
     */
    private void onLikeChanged(SearchItemRsp item, boolean like) {
        if (!like) {
            EventManager.getInstance().report(new DJEvent(10700, 11));
        }
        toggleLike(item, like);
    }

    /**
     * Picks both toast texts up front from AppConfig's app flag, then sends addStore (handleUnlike
     * false) or removeStore (true) with the item's code and the current access token. Only a
     * successful RequestResult changes the item: the add path sets storeStatus to 0 and the remove
     * path to 1, then the list is redrawn and a short toast shown. An unsuccessful result leaves
     * the item and list as they were.
     */
    void toggleLike(final SearchItemRsp item, boolean handleUnlike) {
        AppConfig appConfig = AppConfig.getInstance();
        final String likeToast = ResourceUtil.getString(appConfig.isXueqiuApp() ? R.string.xq_like_succ_toast : R.string.dj_like_succ_toast);
        final String cancelLikeToast = ResourceUtil.getString(appConfig.isXueqiuApp() ? R.string.xq_cancel_like_succ_toast : R.string.dj_cancel_like_succ_toast);
        // Redraws before the request returns, so rows reflect the adapter's current state right
        // away.
        resultAdapter.notifyDataSetChanged();
        if (!handleUnlike) {
            //加自选
            final HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((RequestResult) o);
                }

                public void handleResult(final RequestResult result) {
                    if (result.isSuccess()) {
                        item.storeStatus = 0;
                        resultAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), likeToast, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            FundHttpManager.getInstance().getSnsApi().addStore(item.scode, LoginManager2.getInstance().getAccessToken(), subscriber);
        } else {
            //解除自选
            final HttpSubscriber subscriber = new HttpSubscriber() {

                @Override
                public void onNext(Object o) {
                    handleResult((RequestResult) o);
                }

                public void handleResult(final RequestResult result) {
                    if (result.isSuccess()) {
                        item.storeStatus = 1;
                        resultAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), cancelLikeToast, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            FundHttpManager.getInstance().getSnsApi().removeStore(item.scode, LoginManager2.getInstance().getAccessToken(), subscriber);
        }
    }

    /**
     * true shows the hot-words header, hides the match list and reloads hot words on every such
     * call; false shows the match list and hides the header.
     */
    private void setResultVisible(final boolean isResult) {
        if (isResult) {
            resultScroll.setVisibility(VISIBLE);
            resultView.loadHotWords();
            historyList.setVisibility(View.GONE);
        } else {
            resultScroll.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes by the item's stype and scode; the source tags where the tap came from,
     * "dj_android_ssyh_new" for list taps and "dj_android_ssrs_new" for header taps.
     */
    public void openDetail(SearchItemRsp item, String source) {
        FundRouter.routeWithSource(windowController, item.stype, item.scode, source);
    }

    public void goBack() {
        windowController.showPrevious();
    }

    public void focusSearchInput() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. The 30 ms delay makes the focus and keyboard
        // requests run in a later message rather than inside the current one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                showKeyboard();
            }
        }, 30);
    }

    public void showKeyboard() {
        // showSoftInput with flags 0 asks the input method to show the keyboard for searchInput;
        // it may have no effect if the field does not hold focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    @Override
    public void showIndexResults(List<SearchIndexRsp.Item> results, String keyword) {

    }

    @Override
    public void showSearchResults(PagedGroup<SearchItemRsp> results, String keyword) {
        // Branch order matters: empty input shows the header and hides the empty state even if
        // results arrived. With text, null or zero results show the empty state over the list,
        // otherwise the list alone; e.g. input "abc" with a page of size 0 takes the second
        // branch.
        if (TextUtils.isEmpty(searchInput.getText())) {
            emptyView.setVisibility(INVISIBLE);
            setResultVisible(true);
        } else if (results == null || results.size() == 0) {
            emptyView.setVisibility(VISIBLE);
            setResultVisible(false);
        } else {
            emptyView.setVisibility(INVISIBLE);
            setResultVisible(false);
        }
        // The adapter is updated in every branch, so after clearing the input the list still holds
        // whatever results came with this call.
        this.pagedResult = results;
        resultAdapter.updateResults(results, true, keyword);
    }

    /**
     * Sends the field's current text to refreshResults; the presenter decides whether it still
     * matches its last query.
     */
    public void submitSearch() {
        if (presenter != null) {
            presenter.refreshResults(searchInput.getText().toString());
        }
    }
}
