/*
 * Index search screen built like the general search view: every edit of the input goes to the
 * presenter. showIndexResults switches a stacked container between a blank scroll layer, a result
 * layout holding a ListView, and an empty-state overlay. Tapping a result opens a window for that
 * index through FundRouter, passing its symbol and name in a Bundle, and cancel returns to the
 * previous window. Typing has no effect until setPresenter is called.
 */
package com.sollenex.fund.search.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.search.SearchIndexRsp;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.search.R;
import com.sollenex.fund.search.SearchPresenter;

import java.util.List;

public class SearchIndexView extends FrameLayout implements SearchPresenter.SearchPresenterView {
    TextView cancelView;
    EditText searchInput;
    View clearButton;
    private ScrollView resultScroll;
    FrameLayout resultContainer;
    SearchIndexAdapter resultAdapter;
    SearchPresenter presenter;
    WindowController windowController;
    private String fromPage = "";
    List<SearchIndexRsp.Item> items;
    private ViewGroup emptyView;
    View rootView;
    private View resultView;

    /**
     * windowController is stored before initViews because later taps and cancel navigate through
     * it.
     */
    public SearchIndexView(Context context, WindowController windowController) {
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
        // Inflating with this as the root attaches the layout here, so rootView is this view and
        // the lookups below search its children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dj_search_index_view, this);
        cancelView = rootView.findViewById(R.id.cancel);
        searchInput = rootView.findViewById(R.id.search_edittext);
        clearButton = rootView.findViewById(R.id.search_clear);
        resultContainer = rootView.findViewById(R.id.exchange_container);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which sends "" to the presenter and hides this
                // button.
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
                // Every edit, typed or programmatic, starts a presenter search; a null Editable is
                // sent as "".
                if (presenter != null) {
                    presenter.search(s == null ? "" : s.toString());
                }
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
        resultAdapter = new SearchIndexAdapter();
        // The result layout is inflated without a parent and added below with explicit
        // match-parent params; its lv_content list is bound to the adapter further down.
        resultView = ViewInflater.inflate(R.layout.dj_search_index_result_view, null);
        ListView listView = resultView.findViewById(R.id.lv_content);
        // Stack order in the container: the result layout at the bottom, an empty ScrollView above
        // it, then the empty-state overlay on top.
        resultContainer.addView(resultView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resultScroll = new ScrollView(getContext());
        resultContainer.addView(resultScroll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = WindowController.createEmptyView("没找到相关内容，搜点别的试试", R.drawable.image_empty_nomessage);
        // Bottom padding from getFundDimension(180) shrinks the area the empty-state content lays
        // out in from the bottom.
        emptyView.setPadding(0, 0, 0, (int) FundViewUtils.getFundDimension(180));
        emptyView.setVisibility(INVISIBLE);
        resultContainer.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        listView.setAdapter(resultAdapter);
        resultAdapter.setItemClickListener(new SearchIndexAdapter.ItemClickListener() {
            @Override
            public void onItemClick(SearchIndexRsp.Item item) {
                // Every result tap uses the source "dj_android_ssyh_new".
                openDetail(item, "dj_android_ssyh_new");
            }
        });

        setResultVisible(true);
    }

    /**
     * true shows the blank scroll layer and hides the result layout, false the reverse; the
     * empty-state overlay is set separately by showIndexResults.
     */
    private void setResultVisible(final boolean isResult) {
        if (isResult) {
            resultScroll.setVisibility(VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            resultScroll.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }
    }

    public void openDetail(SearchIndexRsp.Item item, String source) {
        // Passes the item's symbol as key_component_id and its name as key_name, with source
        // handed on to FundRouter.
        Bundle bundle = new Bundle();
        bundle.putString("key_component_id", item.symbol);
        bundle.putString("key_name", item.name);
        FundRouter.openBundleWindow(windowController, bundle, source);
    }

    public void goBack() {
        windowController.showPrevious();
    }

    public void focusSearchInput() {
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one; the 30 ms delay runs focus and keyboard requests in a later message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                showKeyboard();
            }
        }, 30);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    @Override
    public void showIndexResults(List<SearchIndexRsp.Item> results, String keyword) {
        // Empty input shows the blank layer whatever the results. With text, null or zero results
        // show the empty state, otherwise the result list; e.g. text "50" with a reply of three
        // items takes the last branch.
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
        // The adapter is updated in every branch, and a null list empties it.
        this.items = results;
        resultAdapter.updateItems(results, keyword);
    }

    /**
     * Sends the field's current text to refreshResults, which re-requests only if it still matches
     * the last keyword.
     */
    public void submitSearch() {
        if (presenter != null) {
            presenter.refreshResults(searchInput.getText().toString());
        }
    }

    @Override
    public void showSearchResults(PagedGroup<SearchItemRsp> results, String keyword) {

    }
}
