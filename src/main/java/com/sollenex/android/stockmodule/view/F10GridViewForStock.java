/*
 * Lays out stock quote tiles in a two-column grid. The vertical container wraps each pair of added
 * views in a horizontal row whose weight sum of 2 gives every tile half the width. Callers store
 * quotes with setData and then call renderQuotes, which clears the grid, inflates one tile per
 * quote and routes it through the overridden addView. viewCount is the state shared by addView and
 * removeAllViews, and it decides which row a tile lands in.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

/**
 * f10列表 两列的gridview
 */
public class F10GridViewForStock extends LinearLayout {
    private Context context;
    private PrivilegeConfig colorProvider;
    private List<StockQuote> stockQuotes;
    /**
     * Number of tiles placed through addView. Tile n goes into row n / 2, so this count must be
     * reset whenever the rows are cleared.
     */
    private int viewCount = 0;

    public F10GridViewForStock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        colorProvider = PrivilegeConfig.getInstance();
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void addView(View view) {
        // An even count means the last row is full or no row exists yet, so a new row starts. For
        // example, with five quotes the fifth tile (count 4) opens row 2 and sits alone at half
        // width.
        if (viewCount % 2 == 0) {
            LinearLayout appendLayout = new LinearLayout(getContext());
            appendLayout.setWeightSum(2);
            super.addView(appendLayout);
        }
        ((LinearLayout) getChildAt(viewCount / 2)).addView(view);
        // The cast relies on the tile carrying LinearLayout params, which renderQuotes gets by
        // inflating the tile against this LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
        viewCount++;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Without this reset, the next addView would look up a row index that no longer exists.
        viewCount = 0;
    }

    public void renderQuotes() {
        // With no quotes the method returns before clearing, so tiles from an earlier render stay
        // visible.
        if (stockQuotes == null || stockQuotes.size() == 0) {
            return;
        }
        // Clearing first resets viewCount, so the new tiles fill rows from the top again instead
        // of appending to old ones.
        removeAllViews();
        for (int i = 0; i < stockQuotes.size(); i++) {
            //从上往下，从左往右添加列表
            final StockQuote quote = stockQuotes.get(i);
            String title = quote.getName();
            double fluctuate = quote.getPercent();
            View item = LayoutInflater.from(context).inflate(R.layout.item_stock_detail_f10_industry, this, false);
            TextView plateTitle = item.findViewById(R.id.plate_title);
            TextView plateFluctuate = item.findViewById(R.id.plate_fluctuate);
            plateTitle.setText(title);
            plateFluctuate.setTextColor(colorProvider.resolveCode(fluctuate));
            plateFluctuate.setText(TextFormatter.formatSignedPercent(fluctuate, 2));
            this.addView(item);
            //给左边margin
            if (i % 2 == 0) {
                ViewGroup.MarginLayoutParams marginLayoutParams
                        = (MarginLayoutParams) item.getLayoutParams();
                marginLayoutParams.rightMargin = (int) DisplayUtils.dipToPxFloat(20);
                item.setLayoutParams(marginLayoutParams);
            }
            item.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Bundle bundle = new Bundle();
                    // quote is a fresh final local in each iteration, so each tile opens the stock
                    // it displays.
                    bundle.putParcelable("extra_stock", new Stock(quote));
                    DefaultUrlOpener.INSTANCE.open(getContext(),"/stock_detail",bundle);
                }
            });
        }
    }

    public void setData(List<StockQuote> stockQuotes) {
        this.stockQuotes = stockQuotes;
    }
}
