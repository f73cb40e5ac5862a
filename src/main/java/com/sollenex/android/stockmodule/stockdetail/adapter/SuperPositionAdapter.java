/*
 * Lists stocks, each with an add button, through BaseQuickAdapter. convert delegates to bindStock,
 * which highlights quoteFormat inside the name and symbol. bindStock shows the button as already
 * added and disabled when the symbol is in addedSymbols, and as an enabled add button otherwise.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;

import java.util.List;

public class SuperPositionAdapter extends BaseQuickAdapter<Stock, BaseViewHolder> {
    private Context context;
    /**
     * Symbols that are already added; a null list means none are added. The setter sends no
     * notification, so rows update at their next bind.
     */
    private List<String> addedSymbols;
    private String quoteFormat;

    public SuperPositionAdapter(Context context) {
        super(R.layout.stockmodule_super_position_item);
        this.context = context;
    }

    public void setAddedSymbols(List<String> addedSymbols){
        this.addedSymbols = addedSymbols;
    }

    public void setQuoteFormat(String quoteFormat){
        this.quoteFormat = quoteFormat;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Stock item) {
        bindStock(baseViewHolder, item);
    }

    protected void bindStock(BaseViewHolder stockViewHolder, Stock datas) {
        stockViewHolder.setText(R.id.tv_name, TextFormatter.highlightKeyword(datas.getName(), quoteFormat)).setText(R.id.tv_symbol, TextFormatter.highlightKeyword(datas.getSymbol(), quoteFormat));
        TextView tvAdd = stockViewHolder.getView(R.id.tv_add);
        // Both branches set text, colour, background and enabled state, so a recycled row never
        // keeps the look of the other state.
        if(addedSymbols != null && addedSymbols.contains(datas.getSymbol())){
            tvAdd.setText(context.getString(R.string.kline_super_position_hadadd));
            tvAdd.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, context.getTheme()));
            tvAdd.setBackground(context.getResources().getDrawable(R.drawable.stockmodule_shape_stroke_aaa));
            tvAdd.setEnabled(false);
        } else {
            tvAdd.setText(context.getString(R.string.kline_super_position_add));
            tvAdd.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.getTheme()));
            tvAdd.setBackground(context.getResources().getDrawable(R.drawable.stockmodule_shape_stroke_ddd));
            tvAdd.setEnabled(true);
        }
        // Registers the button as a child click target, so the adapter's item-child click listener
        // receives taps on it; the disabled button in the added state does not respond to taps.
        stockViewHolder.addOnClickListener(R.id.tv_add);
    }
}
