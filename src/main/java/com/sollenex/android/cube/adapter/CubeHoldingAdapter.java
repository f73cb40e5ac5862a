/*
 * Feeds a sticky-header list of portfolio holdings. Each row shows the stock name, the symbol with
 * its latest quote, a weight and, in volume mode, a share count, and each header sums the weights
 * of a run of consecutive holdings that share a segment name. Three maps are exposed live through
 * getters: quotes keyed by symbol, stocks keyed by stock id as text, and volumeOverrides keyed by
 * symbol. totalValue, set through setTotalValue, is the divisor that turns price times volume into
 * a percentage. getView, getHeaderView, getSegmentWeight, getTotalMarketValue and getCashWeight
 * all read this shared state, so it should be current before the list is drawn. Deleting or
 * tapping a row is reported to OnHoldingChangeListener.
 */
package com.sollenex.android.cube.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.cube.model.Holding;
import com.sollenex.android.cube.widget.SwitchItem;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuoteV4;
import com.sollenex.temp.stock.StockStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CubeHoldingAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    public OnHoldingChangeListener listener;
    private List<Holding> holdings;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Volumes keyed by stock symbol that take precedence over Holding.getVolume() in row text,
     * market value and segment weights. The map is returned live by getVolumeOverrides, so edits
     * there change the next computation.
     */
    private final Map<String, Double> volumeOverrides = new HashMap<>();
    /**
     * Weak references to each header's weight text, keyed by position, so this map does not keep
     * header views alive after the list drops them.
     */
    private final SparseArray<WeakReference<TextView>> headerViews = new SparseArray<>();
    private boolean readOnly = false;
    private boolean singleSection = false;
    private boolean showVolume = false;
    /**
     * Divisor for every price-times-volume percentage. At the default 1.0 the percentage is raw
     * market value times 100, and a value of 0 would give Infinity or NaN.
     */
    private double totalValue = 1.0;
    private Map<String, Stock> stocks = new HashMap<>();
    private Map<String, StockQuoteV4> quotes = new HashMap<>();

    public CubeHoldingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        holdings = new ArrayList<>();
    }

    @Override
    public long getHeaderId(int position) {
        // StickyListHeaders groups adjacent rows whose ids match. In single-section mode all rows
        // share id 1; otherwise rows are grouped by the hash of their segment name, so equal names
        // next to each other form one header.
        if (singleSection) {
            return 1;
        } else {
            return holdings.get(position).getSegmentName().hashCode();
        }
    }

    @Override
    public int getCount() {
        return holdings == null ? 0 : holdings.size();
    }

    @Override
    public Object getItem(int position) {
        return holdings == null ? null : holdings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled SwitchItem views are not reused; a holding row is inflated instead so that the
        // tag is always a HoldingViewHolder.
        if (convertView == null || convertView instanceof SwitchItem) {
            convertView = inflater.inflate(R.layout.cube_list_item_holding, parent, false);
            convertView.setTag(HoldingViewHolder.create(convertView));
        }

        final Holding holding = (Holding) getItem(position);
        StockQuoteV4 quote = quotes.get(holding.getStockSymbol());
        HoldingViewHolder holder = (HoldingViewHolder) convertView.getTag();
        holder.title.setText(holding.getStockName());
        // Without a quote only the symbol shows. With one, the price and percent follow, and a
        // plus sign is added only for a positive change, since negative percents carry their own
        // minus. A quote of 10.5 with change 0.2 and percent 1.94 gives "SYMBOL 10.50(+1.94%)".
        holder.code.setText(quote == null ? holding.getStockSymbol()
                : String.format("%s %.2f(%s%.2f%%)",
                holding.getStockSymbol(),
                quote.getCurrent(),
                quote.getChange() > 0 ? "+" : "",
                quote.getPercent()
        ));
        holder.weightText.setText(String.format("%.2f%%", TextFormatter.round(holding.getWeight(), 3)));

        // A missing quote counts as price 0, so the computed share is 0%. An override volume for
        // the symbol takes the place of the holding's own volume.
        double currentPrice = quote == null ? 0 : quote.getCurrent();
        double volume = volumeOverrides.containsKey(holding.getStockSymbol()) ?
                volumeOverrides.get(holding.getStockSymbol()) :
                holding.getVolume();

        // Share of totalValue in percent: price 10, volume 200 and totalValue 10000 give 10 * 200
        // / 10000 * 100 = 20.00%.
        double holdingWeight = currentPrice * volume / totalValue * 100;
        holder.smallText.setText(String.format("%.2f%%", TextFormatter.round(holdingWeight, 4)));

        // The dialog callback captures this row's holding, so confirming removes the item that was
        // bound when the button's handler was last set.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .b(R.string.tip_remove_holding)
                        .f(R.string.confirm)
                        .j(R.string.cancel)
                        .a(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                removeHolding(holding);
                            }
                        })
                        .c();
            }
        });
        // The readOnly check runs at tap time. Read-only rows open the stock's page with a fixed
        // source extra, and editable rows report the tap to the listener instead.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (readOnly) {
                    Intent intent = IntentFactory.createStockIntent(context, holding.getStockSymbol());
                    intent.putExtra("extra_come_from_type", "0902");
                    context.startActivity(intent);
                } else {
                    notifyHoldingClicked(holding);
                }
            }
        });

        // Read-only rows hide the editing controls, show the stored weight instead of the computed
        // share, and show the stored volume as the amount. The volume branch below runs afterwards
        // and, when active, overwrites the amount with the override-aware volume.
        if (readOnly) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.adjustIcon.setVisibility(View.GONE);
            holder.weightText.setPadding(0, 0, (int) DensityUtils.dp2px(context, 15), 0);
            holder.smallText.setText(String.format("%.2f%%", holding.getWeight()));
            holder.amountText.setText(String.format("%.0f", holding.getVolume()));
        }

        // Volume mode shows the ratio row and share count in place of the weight text. Each branch
        // sets the visibility of both the ratio row and the weight text because rows are recycled.
        if (showVolume) {
            holder.ratioRow.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ratioRow.getLayoutParams();
            params.setMargins(0, 0, readOnly ? (int) DensityUtils.dp2px(context, 15) : 0, 0);
            holder.amountText.setVisibility(View.VISIBLE);
            // The volume is truncated toward zero, so 150.7 shares show as 150.
            holder.amountText.setText(String.valueOf(Double.valueOf(volume).intValue()));
            holder.weightText.setVisibility(View.GONE);
            holder.adjustIcon.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            lp.setMargins(0, readOnly ? 0 : (int) DensityUtils.dp2px(context, 0), 0, 0);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.code.getLayoutParams();
            lp2.setMargins(0, readOnly ? 0 : (int) DensityUtils.dp2px(context, 1), 0, 0);
            holder.adjustIcon.setPadding(0, 0, 0, (int) DensityUtils.dp2px(context, 16));
            holder.deleteButton.setPadding(0, 0, 0, (int) DensityUtils.dp2px(context, 16));
        } else {
            holder.ratioRow.setVisibility(View.GONE);
            holder.weightText.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) holder.code.getLayoutParams();
            lp2.setMargins(0, 0, 0, 0);
        }

        // Runs after both branches above, so single-section mode hides the weight text whatever
        // volume mode chose.
        if (singleSection) {
            holder.weightText.setVisibility(View.GONE);
        }

        String tagText = null;
        // Stock status is looked up by the holding's stock id as text; a listed stock or a missing
        // entry adds no status tag.
        if (stocks != null && stocks.containsKey(String.valueOf(holding.getStockId()))) {
            Stock stock = stocks.get(String.valueOf(holding.getStockId()));
            if (stock.getStatus() == StockStatus.LISTED) {
                tagText = null;
            } else {
                tagText = stock.getStatus().description();
            }
        }
        // Tags from the previous item are cleared first; then the status tag and each stock label
        // are added, in that order.
        holder.tagWrapper.removeAllViews();

        if (!TextUtils.isEmpty(tagText)) {
            TextView textView = (TextView) inflater.inflate(R.layout.cube_list_item_rb_history_tag, holder.tagWrapper, false);
            textView.setText(tagText);
            holder.tagWrapper.addView(textView);
        }

        List<String> tags = holding.getStockLabel();
        if (tags != null && tags.size() > 0) {
            for (String tagStr : tags) {
                TextView textView = (TextView) inflater.inflate(R.layout.cube_list_item_rb_history_tag, holder.tagWrapper, false);
                textView.setText(tagStr);
                holder.tagWrapper.addView(textView);
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Sums volume times price over all holdings, with overrides taking precedence. A holding
     * without a quote counts at price 1.0, so its value equals its volume; for example, 100 shares
     * at 10 plus 50 shares without a quote give 1050.
     */
    public Double getTotalMarketValue() {
        Double marketValue = 0.0;

        for (int i = 0; i < holdings.size(); i++) {
            Holding holding = holdings.get(i);
            Double volume = volumeOverrides.containsKey(holding.getStockSymbol()) ?
                    volumeOverrides.get(holding.getStockSymbol()) :
                    Double.valueOf(holding.getVolume());
            StockQuoteV4 quote = quotes.get(holding.getStockSymbol());
            Double curPrice = quote == null ? 1.0 : quote.getCurrent();
            marketValue += volume * curPrice;
        }

        return marketValue;
    }

    private void removeHolding(Holding holding) {
        // Only a holding still in the list is removed and reported, so a second confirmation for
        // the same item does nothing. The list is redrawn before the listener is called.
        if (holdings.contains(holding)) {
            holdings.remove(holding);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onHoldingRemoved(holding);
            }
        }
    }

    private void notifyHoldingClicked(Holding holding) {
        if (listener != null) {
            listener.onHoldingSelected(holding);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it show up at the next redraw.
     */
    public List<Holding> getHoldings() {
        return holdings;
    }

    public Map<String, Double> getVolumeOverrides() {
        return volumeOverrides;
    }

    // Percentage left over after all holdings
    public double getCashWeight() {
        double percentage = 0;
        if (showVolume) {
            percentage = (getTotalMarketValue() / totalValue) * 100;
        } else {
            for (Holding holding : holdings) {
                double weight = holding.getWeight();
                percentage += weight;
            }
        }
        return 100 - percentage;
    }

    /**
     * Keeps the caller's list itself rather than a copy and does not redraw; after passing null,
     * getCount reports 0.
     */
    public void setHoldings(List<Holding> holdings) {
        this.holdings = holdings;
    }

    static class SectionHeaderHolder {
        View indicator;
        TextView title;
        TextView weightText;

        static SectionHeaderHolder create(View convertView) {
            SectionHeaderHolder holder = new SectionHeaderHolder();
            holder.indicator = convertView.findViewById(R.id.indicator);
            holder.title = (TextView) convertView.findViewById(R.id.title_left);
            holder.weightText = (TextView) convertView.findViewById(R.id.title_right);
            return holder;
        }
    }


    static class HoldingViewHolder {
        TextView title;
        TextView code;
        TextView weightText;
        View adjustIcon;
        ImageButton deleteButton;
        View ratioRow;
        TextView amountText;
        TextView smallText;
        View splitLine;
        LinearLayout tagWrapper;

        static HoldingViewHolder create(View view) {
            HoldingViewHolder holder = new HoldingViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.code = (TextView) view.findViewById(R.id.code);
            holder.weightText = (TextView) view.findViewById(R.id.text_holding);
            holder.adjustIcon = view.findViewById(R.id.icon_adjust);
            holder.deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
            holder.tagWrapper = (LinearLayout) view.findViewById(R.id.tagWrapper);
            holder.ratioRow = view.findViewById(R.id.cell_rb_by_shares);
            holder.amountText = (TextView) view.findViewById(R.id.text_holding_amount);
            holder.smallText = (TextView) view.findViewById(R.id.text_holding_small);
            holder.splitLine = view.findViewById(R.id.split_line);
            return holder;
        }
    }

    public Map<String, Stock> getStocks() {
        return stocks;
    }

    public Map<String, StockQuoteV4> getQuotes() {
        return quotes;
    }

    // Sums the weights of the consecutive holdings sharing the section's segment
    private double getSegmentWeight(int section) {
        double weight = 0.0;
        // Counts the whole run of rows around this position that share its segment name, stopping
        // at the first different segment name on either side.
        Holding sectionHolding = holdings.get(section);
        // Walks back to the first row of the run so that any position inside the run yields the
        // same total. With segments A, A, B, position 1 starts at 0 and sums rows 0 and 1.
        int start = section;
        while (start > 0 && holdings.get(start - 1).getSegmentName().equals(sectionHolding.getSegmentName())) {
            start--;
        }

        for (int i = start; i < holdings.size(); i++) {
            Holding holding = holdings.get(i);
            if (!holding.getSegmentName().equals(sectionHolding.getSegmentName())) {
                break;
            }
            // In volume mode each row contributes its live share of totalValue and falls back to
            // its stored weight when it has no quote; otherwise the stored weights are summed.
            if (showVolume) {
                StockQuoteV4 quote = quotes.get(holding.getStockSymbol());
                if (quote == null) {
                    weight += holding.getWeight();
                } else {
                    double volume = volumeOverrides.containsKey(holding.getStockSymbol()) ?
                            volumeOverrides.get(holding.getStockSymbol()) :
                            holding.getVolume();
                    double curPrice = quote.getCurrent();
                    weight += volume * curPrice / totalValue * 100;
                }
            } else {
                weight += holdings.get(i).getWeight();
            }
        }

        return weight;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (singleSection) {
            // In single-section mode the header is returned without binding any data.
            return convertView == null ? inflater.inflate(R.layout.cube_holdings_section_header, parent, false) : convertView;
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cube_stock_industry_header, parent, false);
                convertView.setTag(SectionHeaderHolder.create(convertView));
            }

            // A header left INVISIBLE stays invisible; any other state, such as GONE, is made
            // visible again.
            if (convertView.getVisibility() != View.INVISIBLE) {
                convertView.setVisibility(View.VISIBLE);
            }

            SectionHeaderHolder holder = (SectionHeaderHolder) convertView.getTag();
            headerViews.put(position, new WeakReference<>(holder.weightText));
            Holding holding = holdings.get(position);
            // The header percentage is the run total from getSegmentWeight, so it follows volume
            // mode and overrides the same way the rows do.
            double weight = getSegmentWeight(position);
            holder.title.setText(holding.getSegmentName());
            holder.weightText.setText(String.format("%.2f%%", weight));
            // Without a color the indicator keeps its current background, which on a recycled
            // header is the color set for an earlier segment.
            if (holding.getSegmentColor() != null) {
                holder.indicator.setBackgroundColor(Color.parseColor(holding.getSegmentColor()));
            }
            return convertView;
        }
    }

    public void setListener(OnHoldingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onHoldingRemoved runs after the holding has left the list and the adapter has been notified;
     * onHoldingSelected runs only for taps on rows when readOnly is false.
     */
    public interface OnHoldingChangeListener {
        void onHoldingRemoved(Holding holding);
        void onHoldingSelected(Holding holding);
    }

    /**
     * Row taps read this field when they happen, so shown rows change tap behavior at once but
     * change layout only after rebinding.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isVolumeMode() {
        return showVolume;
    }

    /**
     * Takes effect at the next computation or bind; nothing is redrawn here.
     */
    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }


}
