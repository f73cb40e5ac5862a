/*
 * Lets the user pick stocks to follow from a suggested grid, search for more, and submit the
 * picks. The lifecycle order matters: onCreateView binds the views and attaches the listeners,
 * onViewCreated reads the type argument and sets the texts, and onActivityCreated then builds the
 * adapters with that type and loads the suggestions. Typing swaps the suggested grid for a search
 * grid and queues a delayed search on searchHandler. Choosing a result clears the box and adds
 * that stock's quote to the suggested grid. The next button follows the selected symbols and then
 * calls the SnowballListener that the host supplied through setSnowballListener.
 */
package com.sollenex.android.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.adapter.InterestSearchAdapter;
import com.sollenex.android.common.adapter.InterestStockAdapter;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class InterestedStockFragment extends Fragment {

    @BindView(R.id.search_input_text)
    EditText inputText;
    @BindView(R.id.action_delete_text)
    ImageView deleteText;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.gird_assets)
    GridView stockGridView;
    @BindView(R.id.gird_search)
    GridView searchGridView;
    @BindView(R.id.rl_bottom)
    RelativeLayout bottomLayout;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_add_other)
    TextView tvAddOther;

    /**
     * Set by the host and invoked from every follow response, whether or not its data flag is
     * true.
     */
    private InterestedStockFragment.SnowballListener snowballListener;
    private InterestStockAdapter stockAdapter;
    private InterestSearchAdapter searchAdapter;
    /**
     * Only "guide" changes behaviour. It picks the texts in onViewCreated and the endpoint in
     * loadInterestStocks; any other value, including null, takes the other branch.
     */
    private String type;
    private Boolean isSearching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested_stock, container, false);
        ButterKnife.bind(this, view);
        bindListeners();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapters();
    }

    /**
     * Runs searches on the looper of the thread that built the fragment. Only messages with what 0
     * start a search, and obj carries the keyword. Callers remove all pending messages first, so
     * at most one search waits in the queue.
     */
    private Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                searchStocks((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // For blank input it returns false and leaves the key to default handling. Otherwise
            // it hides the keyboard, cancels any delayed search and searches at once, without the
            // 500 ms wait that the text watcher uses.
            if (!TextUtils.isEmpty(inputText.getText().toString().trim())) {
                GroupDialogHelper.hideKeyboard((AppBaseActivity) getActivity());
                searchHandler.removeCallbacksAndMessages(null);
                Message message = new Message();
                message.what = 0;
                message.obj = inputText.getText().toString().trim();
                searchHandler.sendMessage(message);
                EventFacade.report(new TrackEvent(999, 7));
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            followStocks();
            EventFacade.report(new TrackEvent(999, 5));
        }
    };

    private View.OnClickListener addOtherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The box takes focus first so that showSoftInput opens the keyboard for it. The call
            // is skipped if the input service is unavailable.
            inputText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputText, 0);
            }
            EventFacade.reportPosition(999, 11);
        }
    };

    private AdapterView.OnItemClickListener stockItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Re-evaluated after each toggle. Next is enabled and white only while at least one
            // stock is selected; otherwise it is greyed with the theme's level-3 text colour.
            stockAdapter.toggleSelected(position);
            tvNext.setEnabled(stockAdapter.hasSelected());
            tvNext.setTextColor(stockAdapter.hasSelected() ? ResourceUtil.getColor(R.color.white) : ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
            TrackEvent trackEvent = new TrackEvent(999, 6);
            trackEvent.addProperty("symbol_name", stockAdapter.getNameAt(position));
            EventFacade.report(trackEvent);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type", "splash");
        }
        TrackEvent trackEvent = new TrackEvent(999, 10);
        // type is still null when no arguments were passed, and it is "splash" when the arguments
        // lack the key. Both cases fall into the else branch.
        if ("guide".equals(type)) {
            tvTitle.setText(R.string.add_interest_stock);
            tvContent.setText(R.string.add_interest_content_user);
            tvNext.setText(R.string.quick_add_stock);
            trackEvent.addProperty("source", "noa");
        } else {
            tvTitle.setText(R.string.add_interest_assets);
            tvContent.setText(R.string.add_interest_content_user);
            tvNext.setText(R.string.complete);
            trackEvent.addProperty("source", "nga");
        }
        EventFacade.report(trackEvent);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty. Clearing restores the suggested grid and the
            // bottom bar and empties the search adapter. A search that is still queued or in
            // flight is not cancelled here, but handleSearchResult drops its result because the
            // search grid is now hidden.
            if (s.toString().trim().length() == 0) {
                stockGridView.setVisibility(View.VISIBLE);
                searchAdapter.setStocksWithSubscribed(new ArrayList<Stock>(), stockAdapter.getStocks());
                searchGridView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.GONE);
            } else {
                stockGridView.setVisibility(View.GONE);
                searchGridView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                deleteText.setVisibility(View.VISIBLE);
                // Debounce: search only after input pauses for 500 ms
                searchHandler.removeCallbacksAndMessages(null);
                // Example: typing a, ab and abc within 500 ms leaves only the abc message queued,
                // so a single search runs 500 ms after the last keystroke.
                Message message = new Message();
                message.what = 0;
                message.obj = s.toString().trim();
                searchHandler.sendMessageDelayed(message, 500);
            }
        }

    };

    private void setupAdapters() {
        // This must run after onViewCreated has set type, because the adapter is built with it.
        // Next stays disabled until a load reports a selection.
        stockAdapter = new InterestStockAdapter(getContext(), type);
        stockGridView.setAdapter(stockAdapter);
        searchAdapter = new InterestSearchAdapter(getContext());
        searchGridView.setAdapter(searchAdapter);
        searchAdapter.setOnStockSelectListener(new InterestSearchAdapter.OnStockSelectListener() {
            @Override
            public void onStockSelected(Stock stock) {
                // Clearing the box runs the text watcher's empty branch, which switches back to
                // the suggested grid before the quote arrives.
                inputText.setText("");
                loadStockQuote(stock);
                TrackEvent trackEvent = new TrackEvent(999, 8);
                trackEvent.addProperty("click_symbol", stock.getSymbol());
                EventFacade.report(trackEvent);
            }
        });
        tvNext.setEnabled(false);
        loadInterestStocks();
    }

    /**
     * Fetches one quote, passes it to the suggested grid's adapter and re-evaluates the next
     * button; on error nothing changes. The HostBoundListener is tied to the activity, which must
     * implement Liveness or the cast throws.
     */
    private void loadStockQuote(Stock stock) {
        List<String> symbols = new ArrayList<>();
        symbols.add(stock.getSymbol());
        ApiManager.getHttpClient().fetchStockQuote(stock.getSymbol(), new HostBoundListener<StockQuote>((Liveness) getActivity()) {
            @Override
            public void onResponse(StockQuote stockQuote) {
                updateQuote(stockQuote);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
            }

            void updateQuote(StockQuote quote) {
                stockAdapter.addQuote(quote);
                tvNext.setEnabled(stockAdapter.hasSelected());
                tvNext.setTextColor(stockAdapter.hasSelected() ? ResourceUtil.getColor(R.color.white) : ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
            }
        });
    }

    /**
     * Both endpoints share one listener. On success it replaces the adapter's stocks and
     * recomputes the next button from whatever the adapter reports as selected after the load. On
     * failure it only shows an error toast.
     */
    private void loadInterestStocks() {
        ResponseListener<ArrayList<InterestStock>> resultListener = new ResponseListener<ArrayList<InterestStock>>() {
            @Override
            public void onResponse(ArrayList<InterestStock> stocks) {
                updateStocks(stocks);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            private void updateStocks(ArrayList<InterestStock> stocks) {
                stockAdapter.setStocks(stocks);
                tvNext.setEnabled(stockAdapter.hasSelected());
                tvNext.setTextColor(stockAdapter.hasSelected() ? ResourceUtil.getColor(R.color.white) : ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
            }
        };
        if ("guide".equals(type)) {
            ApiManager.getHttpClient().fetchGuideInterestStocks(resultListener);
        } else {
            ApiManager.getHttpClient().fetchInterestStocks(resultListener);
        }
    }

    /**
     * Called from onCreateView right after ButterKnife.bind, because each listener reads or
     * changes bound views.
     */
    private void bindListeners() {
        inputText.addTextChangedListener(searchTextWatcher);
        stockGridView.setOnItemClickListener(stockItemClickListener);
        tvNext.setOnClickListener(nextClickListener);
        inputText.setOnEditorActionListener(editorActionListener);
        tvAddOther.setOnClickListener(addOtherClickListener);
    }

    /**
     * Sends all selected symbols in one request. The SnowballListener is called on any response
     * before the data flag is checked, so the flow continues even when the flag is false; only a
     * true flag shows the success toast. Errors just toast and leave the screen unchanged.
     */
    private void followStocks() {
        ApiManager.getInstance().getHttpClient().followStocks(stockAdapter.getSelectedSymbols(), 1, new HostBoundListener<ResultBean>((Liveness) getActivity()) {
            @Override
            public void onResponse(ResultBean resultBean) {
                handleFollowResult(resultBean);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e);
            }

            void handleFollowResult(ResultBean result) {
                snowballListener.startSnowball();
                if (result.isData()) {
                    SNBNoticeManager.INSTANCE.showToast(getActivity(), 3, getString(R.string.ok_follow_success));
                }
            }
        });
    }

    /**
     * keyword is captured by the response handler, so the adapter receives the query that produced
     * these results even if the text has changed since.
     */
    private void searchStocks(final String keyword) {
        ApiManager.getInstance().getHttpClient().searchStocks(keyword, 1, 50,
                AccountSession.getInstance().getTokenTime(), new HostBoundListener<ArrayList<Stock>>((Liveness) getActivity()) {
                    @Override
                    public void onResponse(ArrayList<Stock> stocks) {
                        handleSearchResult(stocks);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ToastUtils.showError(e);
                        // The empty state is shown only while search mode is still active, so an
                        // error that arrives after the box was cleared does not hide the restored
                        // suggested grid.
                        if (searchGridView.getVisibility() != View.GONE) {
                            showEmptySearch();
                        }
                    }

                    void handleSearchResult(ArrayList<Stock> result) {
                        // The search grid is GONE when the box was cleared or the empty state is
                        // showing, and a late response is dropped then. Typing again makes the
                        // grid visible before the next search is queued.
                        if (searchGridView.getVisibility() == View.GONE) {
                            return;
                        }
                        // A null list and an empty list both lead to the empty state.
                        if (result == null || result.size() == 0) {
                            showEmptySearch();
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            searchGridView.setVisibility(View.VISIBLE);
                            searchAdapter.setKeyword(keyword);
                            searchAdapter.setStocksWithSubscribed(result, stockAdapter.getStocks());
                        }
                    }
                });
    }

    /**
     * Hides both grids and clears the results. bottomLayout stays hidden, as the text watcher left
     * it.
     */
    private void showEmptySearch() {
        searchAdapter.setStocksWithSubscribed(new ArrayList<Stock>(), stockAdapter.getStocks());
        stockGridView.setVisibility(View.GONE);
        searchGridView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host to continue once a follow request has returned.
     */
    interface SnowballListener {
        void startSnowball();
    }

    @OnClick(R.id.action_delete_text)
    public void clickDelete(View view) {
        // Reported before clearing, because setText("") empties the text and runs the watcher's
        // reset branch.
        TrackEvent trackEvent = new TrackEvent(999, 9);
        trackEvent.addProperty("search_content", inputText.getText().toString());
        EventFacade.report(trackEvent);
        inputText.setText("");
    }

    public void setSnowballListener(InterestedStockFragment.SnowballListener snowballListener) {
        this.snowballListener = snowballListener;
    }

}
