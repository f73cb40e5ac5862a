/*
 * Lists AH stock quotes in a ListView-style adapter, each row showing a name, a Hong Kong price, a
 * mainland price and a price ratio. getView reuses a tagged convertView or inflates a new row and
 * tags it with its holder, then hands the item to bindQuote. bindQuote is static, so it can fill
 * any holder made by HgtAhStockRankViewHolder.create. It calls setPriceText to render each price
 * cell as two lines.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.model.AHStockQuote;

import java.util.Locale;

public class HgtAhStockRankListAdapter extends BaseGroupAdapter<AHStockQuote> {

    private Context context = null;
    private LayoutInflater inflater = null;

    public HgtAhStockRankListAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public static class HgtAhStockRankViewHolder {
        TextView nameText;
        TextView hkText;
        TextView cnText;
        TextView ratioText;

        public static HgtAhStockRankViewHolder create(View view) {
            HgtAhStockRankViewHolder holder = new HgtAhStockRankViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.stock_name);
            holder.hkText = (TextView) view.findViewById(R.id.column_two);
            holder.cnText = (TextView) view.findViewById(R.id.column_three);
            holder.ratioText = (TextView) view.findViewById(R.id.column_four);
            return holder;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HgtAhStockRankViewHolder holder;
        // A recycled view without a holder tag is treated as no view at all and replaced by a
        // fresh inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.stock_rank_hgt_ah_list_item, parent, false);
            holder = HgtAhStockRankViewHolder.create(convertView);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on both paths, so new rows and recycled rows are
        // handled the same way.
        holder = (HgtAhStockRankViewHolder) convertView.getTag();
        // The cast relies on the base adapter holding AHStockQuote items, as its type argument
        // declares.
        AHStockQuote ahStockQuote = (AHStockQuote) getItem(position);
        bindQuote(ahStockQuote, holder, context);
        return convertView;
    }

    public static void bindQuote(AHStockQuote resultItem, HgtAhStockRankViewHolder holder, Context context) {
        ChartScaler chartScaler = ChartScaler.getInstance();
        holder.nameText.setText(resultItem.getNameHk());
        setPriceText(resultItem.getCurrentHkHkd().doubleValue(), resultItem.getPercentHk().doubleValue(), holder.hkText);
        setPriceText(resultItem.getCurrentCn().doubleValue(), resultItem.getPercentCn().doubleValue(), holder.cnText);
        // Multiplying by 100 turns the ratio into a percent label: 0.8532 becomes "85.32%".
        holder.ratioText.setText(String.format(Locale.CHINA, "%.2f%%", resultItem.getPriceRatio().doubleValue() * 100));
        // Each price cell takes its color from its own percent, so the two cells can differ in
        // color.
        holder.hkText.setTextColor(chartScaler.colorFor(resultItem.getPercentHk().doubleValue()));
        holder.cnText.setTextColor(chartScaler.colorFor(resultItem.getPercentCn().doubleValue()));
    }

    private static void setPriceText(double currentPrice, double changePercent, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The %n ends the price line, which puts the change on a second line.
        builder.append(String.format(Locale.CHINA, "%.2f%n", currentPrice));
        // Marks where the change text starts, the first index the size span covers.
        int changeIndex = builder.length();
        String changePercentStr = String.format(Locale.CHINA, "%.2f%%", changePercent);
        builder.append(changePercent > 0 ? "+" + changePercentStr : changePercentStr);
        // The change text is drawn at size 11, and the true argument makes that size
        // density-independent; the price line keeps the view's own size. Example: 12.5 and 3.2
        // render "12.50" above a smaller "+3.20%".
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
        builder.setSpan(sizeSpan, changeIndex, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
}
