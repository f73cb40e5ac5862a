/*
 * Shows a list of RankItem with an optional date row in front. Whether that row exists (hasHeader)
 * decides the row count, the view type at position 0 and the one-place shift from adapter position
 * to list index. Each fund row rebuilds its cells from sortTypes on every bind and then scrolls
 * them to the shared scrollOffset, which setItems and appendItems set together with the data.
 */
package com.sollenex.fund.quoation.rank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.model.RankItem;
import com.sollenex.fund.quoation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of FundRankView: a fund's name and code, then one cell per sort type of the tab (its growth
 * over that period), in a strip that FundRankView scrolls sideways together with its period
 * header. Unless hidden (the "aip" ranking), a header row first tells the date of the values.
 */
public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types only tell the header apart at bind time; both inflate the same layout.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    public interface OnItemClickListener {
        void onItemClick(String assetCode);
    }

    private final List<RankItem> items = new ArrayList<>();
    /**
     * This is empty until setSortTypes, so rows show no cells; setSortTypes does not notify, so
     * new types show on the next bind.
     */
    private FundRankPage.FundTypeMap.OrderTypeMap[] sortTypes = new FundRankPage.FundTypeMap.OrderTypeMap[0];
    private OnItemClickListener onItemClickListener;
    private boolean headerVisible = true;
    // shared by all rows, applied on every bind so recycled rows line up with the header
    private int scrollOffset;

    /**
     * Only the "aip" type starts without the date row; setHeaderVisible can change it later.
     */
    public RankAdapter(String type) {
        this.headerVisible = !"aip".equals(type);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setHeaderVisible(boolean visible) {
        this.headerVisible = visible;
        notifyDataSetChanged();
    }

    public void setSortTypes(FundRankPage.FundTypeMap.OrderTypeMap[] sortTypes) {
        this.sortTypes = sortTypes;
    }

    /**
     * Stores the offset for rows bound afterwards; rows already shown are not redrawn here.
     */
    public void setScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    public void setItems(List<RankItem> list, int scrollX) {
        items.clear();
        items.addAll(list);
        scrollOffset = scrollX;
        notifyDataSetChanged();
    }

    public void appendItems(List<RankItem> list, int scrollX) {
        items.addAll(list);
        scrollOffset = scrollX;
        notifyDataSetChanged();
    }

    /**
     * An empty list has no date row, so an empty ranking shows no rows at all rather than a lone
     * date.
     */
    private boolean hasHeader() {
        return headerVisible && !items.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // With 20 items and the header there are 21 rows: the date row plus each fund.
        return items.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // the header is a row of the same kind, so FundRankView can scroll every row alike
        return new RankViewHolder(ViewInflater.inflate(R.layout.weekly_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankViewHolder rankHolder = (RankViewHolder) holder;
        if (getItemViewType(position) == TYPE_HEADER) {
            // The date comes from the first item; a null date leaves the row blank.
            String date = items.get(0).getEnd_date();
            rankHolder.name.setText(date == null ? "" : ResourceUtil.getFormattedString(R.string.rank_values_date, date));
            rankHolder.code.setText("");
            rankHolder.coupon.setVisibility(View.GONE);
            ((LinearLayout) rankHolder.contentView).removeAllViews();
            // The holder may have shown a fund row before, so its cells are removed above and its
            // click listener here.
            rankHolder.itemView.setOnClickListener(null);
            return;
        }
        // Position 1 maps to item 0 when the header shows; without it, positions and indexes
        // match.
        final RankItem item = items.get(position - (hasHeader() ? 1 : 0));
        rankHolder.name.setText(item.fdName.or(""));
        rankHolder.code.setText(item.fdCode.or(""));
        rankHolder.coupon.setVisibility(View.GONE);
        LinearLayout cells = (LinearLayout) rankHolder.contentView;
        cells.removeAllViews();
        // There is one cell per sort type, in the order of sortTypes, and each is a freshly
        // inflated view.
        for (FundRankPage.FundTypeMap.OrderTypeMap sortType : sortTypes) {
            cells.addView(createCell(sortType.key, item, cells));
        }
        rankHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Passes the item's url, or null when it has none.
                    onItemClickListener.onItemClick(item.url.orNull());
                }
            }
        });
        cells.scrollTo(scrollOffset, 0);
    }

    // the net value shows with four decimals, a growth as a signed percentage ("+3.46%")
    private View createCell(String key, RankItem item, ViewGroup parent) {
        View cell = ViewInflater.inflate(R.layout.weekly_sale_item_yeild_item, parent, false);
        TextView title = cell.findViewById(R.id.title);
        // The "mNav" key shows the unit net value, always in the level-one text color; a value
        // that does not parse shows "--".
        if ("mNav".equals(key)) {
            double nav = parse(item.unitNav.orNull());
            title.setText(Double.isNaN(nav) ? "--" : String.format("%.4f", nav));
            title.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            return cell;
        }
        double growth = parse(growthOf(key, item));
        // A missing growth is colored as no change.
        title.setTextColor(RateFormatUtils.getChangeColor(Double.isNaN(growth) ? 0 : growth));
        if (Double.isNaN(growth)) {
            title.setText("--");
        } else {
            // Only a positive value gets "+": 1.5 shows "+1.50%", -0.8 shows "-0.80%" from the
            // format itself, and 0 shows "0.00%".
            title.setText((growth > 0 ? "+" : "") + String.format("%.2f", growth) + "%");
        }
        return cell;
    }

    /**
     * Any key not listed returns null, which parse turns into NaN, so that cell shows "--".
     */
    private static String growthOf(String key, RankItem item) {
        switch (key) {
            case "td":
                return item.getNav_grtd();
            case "1w":
                return item.getNav_grl1w();
            case "1m":
                return item.getNav_grl1m();
            case "3m":
                return item.getNav_grl3m();
            case "6m":
                return item.getNav_grl6m();
            case "ty":
                return item.getNav_grlty();
            case "1y":
                return item.getNav_grl1y();
            case "2y":
                return item.getNav_grl2y();
            case "3y":
                return item.getNav_grl3y();
            case "5y":
                return item.getNav_grl5y();
            case "base":
                return item.getNav_grbase();
            default:
                return null;
        }
    }

    /**
     * Null text (NullPointerException) and non-numeric text (NumberFormatException) both become
     * NaN.
     */
    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final View coupon;
        /**
         * The strip of cells; onBindViewHolder casts it to LinearLayout.
         */
        public final View contentView;

        RankViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            code = v.findViewById(R.id.code);
            coupon = v.findViewById(R.id.coupon);
            contentView = v.findViewById(R.id.yeild_container);
        }
    }
}
