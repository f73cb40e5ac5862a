/*
 * Adapter for search suggestions that lists each stock's name and code. At bind time, the keyword
 * given to the constructor, or later to setKeyword, decides whether the name is highlighted; the
 * code is always shown unchanged.
 */
package com.sollenex.android.common.search.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.temp.stock.Stock;

public class SuggestSearchAdapter extends BaseQuickAdapter<Stock, SuggestSearchAdapter.ViewHolder> {

    private String keyword;

    public SuggestSearchAdapter(String keyword) {
        super(R.layout.item_search_suggest);

        this.keyword = keyword;
    }

    /**
     * The holder is a SuggestSearchAdapter.ViewHolder: the adapter's holder type, which the base
     * adapter builds for each row.
     */
    @Override
    protected void convert(ViewHolder holder, Stock item) {
        bindSuggestion(holder, item);
    }

    protected void bindSuggestion(ViewHolder holder, Stock stock) {
        CharSequence nameText;
        // With a null or empty keyword, the name is shown as a plain SpannableString; otherwise
        // highlightKeyword marks matches in it.
        if (!TextUtils.isEmpty(keyword)) {
            nameText = DensityUtils.highlightKeyword(stock.getName(), keyword);
        } else {
            nameText = new SpannableString(stock.getName());
        }

        holder.nameView.setText(nameText);
        holder.codeView.setText(stock.getCode());
    }

    /**
     * Takes effect only for rows bound after the call, since bindSuggestion reads the keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Holds the name and code views, found once per row view.
     */
    public static class ViewHolder extends BaseViewHolder {

        TextView nameView;
        TextView codeView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            codeView = itemView.findViewById(R.id.code);
        }
    }
}
