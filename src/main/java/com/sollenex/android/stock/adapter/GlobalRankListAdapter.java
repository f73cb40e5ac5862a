/*
 * Supplies a cached-view holder and a static binder for ranking rows of OldPortFolio items, each
 * row showing an image loaded by symbol, a name, a price and a change. bindStockRow fills a holder
 * made by StockRankViewHolder.create and takes its ChartScaler from the caller. Both numeric
 * columns share one color, picked from the change value.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stock.model.OldPortFolio;

import java.util.Locale;

public class GlobalRankListAdapter extends BaseGroupAdapter<OldPortFolio> {

    private LayoutInflater inflater = null;

    public GlobalRankListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public static class StockRankViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView columnTwoText;
        TextView columnThreeText;

        /**
         * Looks up the four row views once, so later binds do not repeat findViewById.
         */
        public static StockRankViewHolder create(View view) {
            StockRankViewHolder holder = new StockRankViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.stock_image);
            holder.nameText = (TextView) view.findViewById(R.id.stock_name);
            holder.columnTwoText = (TextView) view.findViewById(R.id.column_two);
            holder.columnThreeText = (TextView) view.findViewById(R.id.column_three);
            return holder;
        }
    }

    public static void bindStockRow(OldPortFolio resultItem, StockRankViewHolder holder, ChartScaler colorHelper) {
        DisplayImageOptions imageOptions = ImageCacheUtil.getDefaultOptionsBuilder()
                .build();
        // The loader gets the default cache options and a URL built from the symbol.
        ImageLoader.getInstance().displayImage(buildAvatarUrl(resultItem.getSymbol()), holder.imageView, imageOptions);
        holder.nameText.setText(resultItem.getName());
        double change = resultItem.getChange();
        int color = colorHelper.colorFor(change);
        holder.columnTwoText.setTextColor(color);
        holder.columnThreeText.setTextColor(color);
        // Rows of type "41" show the price and the raw change to four decimals; all other rows
        // show the price to two decimals and the percentage. Example: change 0.0123 gives
        // "+0.0123", and percentage 1.5 gives "+1.50%".
        if ("41".equals(resultItem.getType())) {
            String forexChangeStr = String.format(Locale.CHINA, "%.4f", change);
            // Only positive values get an explicit plus. Negatives already carry a minus from
            // formatting, and zero stays unsigned.
            if (change > 0) {
                forexChangeStr = "+" + forexChangeStr;
            }
            holder.columnTwoText.setText(String.format(Locale.CHINA, "%.4f", resultItem.getCurrent()));
            holder.columnThreeText.setText(forexChangeStr);
        } else {
            double percentage = resultItem.getPercentage();
            String percentStr = String.format(Locale.CHINA, "%.2f%%", percentage);
            if (percentage > 0) {
                percentStr = "+" + percentStr;
            }
            holder.columnTwoText.setText(String.format(Locale.CHINA, "%.2f", resultItem.getCurrent()));
            holder.columnThreeText.setText(percentStr);
        }
    }

    private static String buildAvatarUrl(String symbol) {
        // The symbol fills the single %s slot in this template.
        String imageUrl = "https://images.example/stocks/%s.png";
        return String.format(Locale.CHINA, imageUrl, symbol);
    }
}
