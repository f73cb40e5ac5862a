/*
 * Binds a list of fund sale records to RecyclerView rows, each with the fund name, code, an
 * optional coupon icon and a horizontal strip of twelve figure cells. setSales copies the list,
 * stores a shared horizontal offset, optionally sorts by one column and refreshes.
 * onBindViewHolder then rebuilds each row's cells and applies that offset so all rows line up.
 * Sort keys 1 to 12 follow the left-to-right order of the cells, from net value through navGrbase.
 * Tapping a row logs an event and routes to the fund with the page's source.
 */
package com.sollenex.fund.quoation.rank.weeklysale;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.base.EventTracker;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.android.stockmodule.model.SaleData;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.quoation.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeeklySaleAdapter extends RecyclerView.Adapter<WeeklySaleAdapter.WeeklySaleViewHolder> {


    WindowController windowController;
    String source;
    /**
     * The adapter's own copy of the rows: setSales clears it and copies the caller's elements in,
     * so later changes to the caller's list don't show until setSales runs again.
     */
    List<SaleData> items = new ArrayList<>();
    int sortType = 0;
    Paint textPaint = new Paint();
    /**
     * Width available to the name text. It is computed on the first bind from the screen width and
     * reused for every row after that; -1 means not yet computed.
     */
    float nameWidth = -1;

    public WeeklySaleAdapter(WindowController windowController, String source) {
        super();
        this.windowController = windowController;
        this.source = source;
    }

    /**
     * Replaces the rows, then sorts and refreshes only when the new list holds at least one
     * record. The scrollX given here is applied to every row on bind, so passing the strip's
     * current offset keeps the columns aligned.
     */
    public void setSales(List<SaleData> sales, int sortType, int direction, int scrollX) {
        items.clear();
        if (sales != null && sales.size() != 0) {
            items.addAll(sales);
            this.scrollX = scrollX;
            sortItems(sortType, direction);
            this.sortType = sortType;
            notifyDataSetChanged();
        }
    }

    @Override
    public WeeklySaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(
                R.layout.weekly_item_layout, parent, false);
        WeeklySaleViewHolder holder = new WeeklySaleViewHolder(itemView);
        return holder;
    }

    /**
     * Horizontal offset shared by every row's figure strip.
     */
    int scrollX;

    @Override
    public void onBindViewHolder(WeeklySaleViewHolder holder, int position) {
        final SaleData sale = items.get(position);
        if (nameWidth == -1) {
            nameWidth = FundViewUtils.getScreenWidth(holder.itemView.getContext()) - ResourceUtil.getDimension(R.dimen.common_190dp);
        }
        holder.name.setText(sale.fdName);
        // Passes the name, the common_fontsize_16 dimension as base size, the shared paint and the
        // cached width to fitTextSize, and applies the returned size in pixels.
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, FundViewUtils.fitTextSize(holder.itemView.getContext(), sale.fdName, (int) ResourceUtil.getDimension(R.dimen.common_fontsize_16), textPaint, nameWidth));
        holder.code.setText(sale.fdCode);
        if (ProductTypeManager.hasCoupon(sale.fdCode)) {
            holder.coupon.setVisibility(View.VISIBLE);
        } else {
            holder.coupon.setVisibility(View.GONE);
        }

        // A recycled holder still carries the previous record's cells, so they are removed before
        // the twelve new ones are added.
        holder.yieldContainer.removeAllViews();
        holder.yieldContainer.addView(createNavView(toDouble(sale.unitNav), holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrtd, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrl1w, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrl1m, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrl3m, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrl6m, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrlty, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrl1y, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(toDouble(sale.navGrl2y), holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrl3y, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrl5y, holder.yieldContainer));
        holder.yieldContainer.addView(createYieldView(sale.navGrbase, holder.yieldContainer));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(new DJEvent(10150, 813));
                FundRouter.routeWithSource(windowController, sale.fdType, sale.fdCode, source);
            }
        });
        // Called after the cells exist so this recycled row shows the same horizontal offset as
        // every other row.
        holder.yieldContainer.scrollTo(scrollX, 0);
    }

    /**
     * Formats a net value to four decimals, so 1.23456 becomes 1.2346, and NaN shows --. The
     * colour is always the level-one text colour, not a signed one.
     */
    View createNavView(double nav, ViewGroup parent) {
        View navView = ViewInflater.inflate(R.layout.weekly_sale_item_yeild_item, parent, false);
        if (Double.isNaN(nav)) {
            ((TextView) navView.findViewById(R.id.title)).setText("--");
        } else {
            ((TextView) navView.findViewById(R.id.title)).setText(String.format("%.4f", nav));
        }
        ((TextView) navView.findViewById(R.id.title)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        return navView;
    }

    /**
     * Formats growth as a percentage with two decimals: 2.5 gives +2.50%, -1.234 gives -1.23%, and
     * 0 gives 0.00% with no sign, since only values above zero get the plus. The colour is set
     * before the NaN check, so NaN cells get it too.
     */
    View createYieldView(double yield, ViewGroup parent) {
        View yieldView = ViewInflater.inflate(R.layout.weekly_sale_item_yeild_item, parent, false);
        ((TextView) yieldView.findViewById(R.id.title)).setTextColor(RateFormatUtils.getChangeColor(yield));
        if (Double.isNaN(yield)) {
            ((TextView) yieldView.findViewById(R.id.title)).setText("--");
        } else {
            if (yield > 0) {
                ((TextView) yieldView.findViewById(R.id.title)).setText("+" + String.format("%.2f", yield) + "%");
            } else {
                ((TextView) yieldView.findViewById(R.id.title)).setText(String.format("%.2f", yield) + "%");
            }
        }
        return yieldView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Sorts items in place by the column sortType picks. Direction 0 keeps the incoming order; any
     * other direction except 1 sorts smaller values first.
     */
    void sortItems(final int sortType, final int direction) {
        if (direction == 0) {
            return;
        }
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSales((SaleData) o1, (SaleData) o2);
            }

            public int compareSales(SaleData first, SaleData second) {
                double f = 0, s = 0;
                // A sortType outside 1..12 leaves both values at 0, so every pair compares equal
                // and the stable Collections.sort keeps the current order.
                switch (sortType) {
                    case 1:
                        f = toDouble(first.unitNav);
                        s = toDouble(second.unitNav);
                        break;
                    case 2:
                        f = first.navGrtd;
                        s = second.navGrtd;
                        break;
                    case 3:
                        f = first.navGrl1w;
                        s = second.navGrl1w;
                        break;
                    case 4:
                        f = first.navGrl1m;
                        s = second.navGrl1m;
                        break;
                    case 5:
                        f = first.navGrl3m;
                        s = second.navGrl3m;
                        break;
                    case 6:
                        f = first.navGrl6m;
                        s = second.navGrl6m;
                        break;
                    case 7:
                        f = first.navGrlty;
                        s = second.navGrlty;
                        break;
                    case 8:
                        f = first.navGrl1y;
                        s = second.navGrl1y;
                        break;
                    case 9:
                        f = toDouble(first.navGrl2y);
                        s = toDouble(second.navGrl2y);
                        break;
                    case 10:
                        f = first.navGrl3y;
                        s = second.navGrl3y;
                        break;
                    case 11:
                        f = first.navGrl5y;
                        s = second.navGrl5y;
                        break;
                    case 12:
                        f = first.navGrbase;
                        s = second.navGrbase;
                        break;
                }
                // Missing figures sort as zero; otherwise Double.compare would rank NaN above
                // every number. Descending, 3.5, NaN and -1.2 stay in that order, because NaN
                // counts as 0.
                if (Double.isNaN(f)) {
                    f = 0;
                }
                if (Double.isNaN(s)) {
                    s = 0;
                }
                // direction 1 puts larger values first
                if (direction == 1) {
                    return Double.compare(s, f);
                }
                return Double.compare(f, s);
            }
        });
    }

    /**
     * Holds one row's four views, looked up once when the holder is created, so binding does no
     * view lookups.
     */
    public class WeeklySaleViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;
        protected ImageView coupon;
        protected TextView code;
        protected LinearLayout yieldContainer;

        public WeeklySaleViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View v) {
            name = (TextView) v.findViewById(R.id.name);
            coupon = (ImageView) v.findViewById(R.id.coupon);
            code = (TextView) v.findViewById(R.id.code);
            yieldContainer = (LinearLayout) v.findViewById(R.id.yeild_container);
        }
    }


    // SaleData keeps the net value and the two-year growth as the server's text
    private static double toDouble(String value) {
        // parseDouble throws NullPointerException for null and NumberFormatException for bad text.
        // Both are RuntimeExceptions, so either case yields NaN.
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
