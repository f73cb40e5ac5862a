/*
 * Base fragment for one search results page. A host passes keywords into search or
 * searchWithSecondary, which keep the last keyword pair and pass only changed, non-empty queries
 * to the subclass's onSearch or onSearchWithSecondary. Empty queries and repeats instead tell the
 * SearchPagerListener that loading has stopped. It also builds an empty-result view, hides the
 * soft keyboard when a results list is touched, and reports whether the search came from history.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.temp.classes.Presenter;

/**
 * 搜索子页面基类
 */
public abstract class BaseSearchFragment<T extends Presenter> extends BasePresenterFragment<T> {
    /**
     * Set by the host and may stay null, so both uses below check it first.
     */
    protected SearchPagerAdapter.SearchPagerListener searchListener;
    /**
     * Supplied by the host through setSearchEditText; while it is null, touching the list leaves
     * the keyboard alone.
     */
    private EditText searchEditText;

    public void setSearchListener(SearchPagerAdapter.SearchPagerListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Last query passed on or cleared; searchWithSecondary compares new calls against this pair to
     * skip repeats.
     */
    protected String keyword;
    protected String secondaryKeyword; // 二次搜索关键词

    public void search(String keyword) {
        searchWithSecondary(keyword, null);
    }

    /**
     * A non-empty keyword whose keyword or secondary differs from the stored pair is stored
     * and sent on. It goes to onSearchWithSecondary when the secondary is non-empty, otherwise to
     * onSearch. An empty or null keyword always clears both fields, calls onSearch and ends
     * loading. Repeating the stored keyword only ends loading and does not search again.
     */
    public void searchWithSecondary(String keyword, String secondary) {
        // Keyword and secondary are compared separately with the stored pair; null equals only null.
        if (!TextUtils.isEmpty(keyword) && !(TextUtils.equals(keyword, this.keyword)
                && TextUtils.equals(secondary, this.secondaryKeyword))) {
            // Example: the stored pair is ("abc", null) and the call is ("abc", "").
            // TextUtils.equals treats "" and null as different, so the pair is stored, and because
            // the secondary is empty, onSearch runs again.
            this.keyword = keyword;
            this.secondaryKeyword = secondary;

            if (!TextUtils.isEmpty(secondaryKeyword)) {
                onSearchWithSecondary(keyword, secondary);
            } else {
                onSearch(keyword);
            }

        } else if (TextUtils.isEmpty(keyword)) {
            // The empty value is stored as given, so any later non-empty keyword differs from it
            // and triggers a search.
            this.keyword = keyword;
            this.secondaryKeyword = null;
            onSearch(keyword);
            if (null != searchListener) {
                searchListener.onSearchLoading(false);
            }

        } else if (keyword.equals(this.keyword)) {
            if (null != searchListener) {
                searchListener.onSearchLoading(false);
            }
        }
    }

    /**
     * 搜索发生改变，需要子类搜索
     */
    public abstract void onSearch(String keyword);

    /**
     * 二次搜索，子类进行重写
     */
    public void onSearchWithSecondary(String keyword, String secondary) {
    }

    public void setSearchEditText(EditText searchEditText) {
        this.searchEditText = searchEditText;
    }

    protected View emptyView;

    /**
     * 设置搜索无结果时显示的视图，文案可重写showEmptyView函数
     */
    protected void setupEmptyView(View parentView) {
        showEmptyView(parentView);
    }

    protected void showEmptyView(final View parentView) {
        emptyView = View.inflate(getContext(), R.layout.layout_empty_content, null);
        emptyView.setPadding(0, 0, 0, (int) DensityUtils.dp2px(100.0F));
        TextView tvMainText = emptyView.findViewById(R.id.tv_main_text);
        tvMainText.setVisibility(View.VISIBLE);
        tvMainText.setText(getResources().getString(R.string.empty_search_content));
    }

    protected void setupTouchHideKeyboard(final RecyclerView recyclerView) {
        // The listener returns false, so the RecyclerView still receives and handles the touch
        // itself, for example to scroll.
        recyclerView.setOnTouchListener((view, motionEvent)
                -> hideKeyboardOnTouch(recyclerView, view, motionEvent));
    }

    /**
     * Acts only when an edit text is set and currently focused; it hides the keyboard using the
     * edit text's window token, then drops its focus.
     */
    private boolean hideKeyboardOnTouch(RecyclerView recyclerView, View view, MotionEvent event) {
        if (searchEditText != null) {
            if (searchEditText.isFocused()) {
                InputMethodManager imm = (InputMethodManager) recyclerView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                searchEditText.clearFocus();
            }
        }
        return false;
    }

    protected int searchType = 0;

    /**
     * 设置搜索类型
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * 获取本次搜索的搜索类型
     *
     * @return 1, 2
     */
    protected int getSearchType() {
        // Computed from the host activity alone: 2 when the host is a USearchActivity that reports
        // a search from history, 1 for any other host or when detached.
        return null != getActivity() && getActivity() instanceof USearchActivity ? ((USearchActivity) getActivity()).isSearchFromHistory() ? 2 : 1 : 1;
    }
}
