/*
 * Shows stock suggestions for a keyword in a RecyclerView and reports choices to a host listener.
 * The host calls setKeyword; a new non-empty keyword goes to StockSuggestPresenter, whose reply
 * arrives in onSuggestionsLoaded. That callback replaces the adapter rows and calls
 * onSuggestionsChanged. Tapping a row sends its name, symbol, position, the keyword and the stock
 * id to onSuggestSelected. The view is inflated and bound once and then reused.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.search.listener.SuggestCallbacks;
import com.sollenex.android.common.search.adapter.SuggestSearchAdapter;
import com.sollenex.android.common.search.presenter.StockSuggestPresenter;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

public class SearchSuggestFragment extends BasePresenterFragment
        implements SuggestCallbacks.SuggestResultCallback {
    @BindView(R.id.listview)
    RecyclerView listView;
    private SuggestSearchAdapter suggestAdapter;
    private SuggestListener listener;
    private String keyword;

    private View rootView;
    private float touchStartY = 0;

    @Override public Presenter createPresenter() {
        return newPresenter();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view inflated earlier is returned as is, so binding and list setup run only once per
        // fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_suggest, container, false);
        ButterKnife.bind(this, rootView);
        setupList();
        return rootView;
    }

    private void setupList() {
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with whatever keyword is held at that time, which may still be null.
        suggestAdapter = new SuggestSearchAdapter(keyword);
        listView.setAdapter(suggestAdapter);
        suggestAdapter.setOnItemClickListener(this::onSuggestClicked);
        listView.setOnTouchListener(this::onListTouch);
    }

    private void onSuggestClicked(BaseQuickAdapter adapter, View view, int position) {
        // The bounds check ignores clicks whose position no longer exists after the rows were
        // cleared.
        if (listener != null && position < suggestAdapter.getData().size()) {
            listener.onSuggestSelected(suggestAdapter.getData().get(position).getName(),
                    suggestAdapter.getData().get(position).getSymbol(), position, keyword,
                    suggestAdapter.getData().get(position).getStockId());
        }
    }

    /**
     * A vertical drag of more than 20 dp hides the system keyboard; returning false leaves
     * scrolling and clicks to the list.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float currentY = event.getY();
                if (Math.abs(touchStartY - currentY) > DensityUtils.dp2px(20.0F)) {
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focus = getActivity().getCurrentFocus();
                    if (focus != null) {
                        inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Needs the view created, since suggestAdapter is set in onCreateView. Empty input resets the
     * keyword to "" and clears the rows; a repeat of the current keyword does nothing. So "60",
     * "60" searches once, while "60", "", "60" searches twice.
     */
    public void setKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            this.keyword = "";
            suggestAdapter.setKeyword("");
            suggestAdapter.getData().clear();
            suggestAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(keyword) || keyword.equals(this.keyword)) {
            return;
        }
        this.keyword = keyword;
        search(keyword);
    }

    private void search(String keyword) {
        ((StockSuggestPresenter) presenter).suggest(keyword);
    }

    /**
     * The presenter receives the keyword held when it is created.
     */
    public StockSuggestPresenter newPresenter() {
        return new StockSuggestPresenter(this, keyword);
    }

    /**
     * Rows are replaced, not merged, and the listener is told only after the adapter has been
     * refreshed.
     */
    @Override public void onSuggestionsLoaded(String keyword, ArrayList<Stock> datas) {
        suggestAdapter.getData().clear();
        suggestAdapter.setKeyword(keyword);
        suggestAdapter.addData(datas);
        suggestAdapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onSuggestionsChanged();
        }
    }

    public void setListener(SuggestListener listener) {
        this.listener = listener;
    }

    public interface SuggestListener {
        /**
         * Gets the row's name as searchResult and its symbol as displayText.
         */
        void onSuggestSelected(String searchResult, String displayText, int position, String keyword, long stockId);

        void onSuggestionsChanged();
    }
}
