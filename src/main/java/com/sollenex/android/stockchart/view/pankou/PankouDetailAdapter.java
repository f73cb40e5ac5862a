/*
 * Backs a list of trade ticks, appending new ticks at the end and optionally flashing the last row
 * in a colour taken from the tick's side. addItem raises a one-shot flag, and the next getView of
 * the last position consumes it to start the shared BackgroundFlashAnimator. Any other row whose
 * recycled view is still the animator's target cancels the flash and goes transparent.
 * fillPlaceholders shows 50 blank ticks until setItems, prependItems or addItem replaces them.
 * Each bound row gets an 18 dp height, or 13 dp in compact mode.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.temp.stock.TradeTick;

import java.util.ArrayList;
import java.util.List;

public class PankouDetailAdapter extends BaseAdapter {

    private static class DetailViewHolder {
        private FrameLayout container;
        private PankouDetailTextView detailView;

        public DetailViewHolder(View root) {
            container = (FrameLayout) root.findViewById(R.id.fl_parent);
            detailView = (PankouDetailTextView) root.findViewById(R.id.pankou_detail);
        }
    }

    private Context context;
    private ChartColorUtil colorUtil;
    private ChartStock chartStock;

    /**
     * Oldest tick first and newest at the end, which is the position getView may flash.
     */
    private List<TradeTick> items = new ArrayList<TradeTick>();
    /**
     * Set by every addItem and cleared when the flash starts, so one added tick flashes at most
     * once even if the list rebinds again.
     */
    private boolean hasNewItem = false;
    private boolean highlightLatest;

    /**
     * True while items holds only the blank ticks from fillPlaceholders.
     */
    private boolean showPlaceholders = false;

    private BackgroundFlashAnimator flashAnimator;

    private int itemHeight;

    public PankouDetailAdapter(Context context, ChartColorUtil colorUtil) {
        this.context = context;
        this.colorUtil = colorUtil;
        flashAnimator = new BackgroundFlashAnimator();

        itemHeight = (int) ChartUtils.dipToPx(context, 18);
    }

    public void setCompact(boolean compact) {
        if (compact) {
            itemHeight = (int) ChartUtils.dipToPx(context, 13);
        } else {
            itemHeight = (int) ChartUtils.dipToPx(context, 18);
        }

        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored and leaves the current rows, placeholders included, in place.
     */
    public void setItems(List<TradeTick> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.clear();
        showPlaceholders = false;
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void prependItems(List<TradeTick> items) {
        if (this.items == null) {
            this.items = new ArrayList<TradeTick>();
        }
        showPlaceholders = false;
        // Builds a new list with the given ticks ahead of the existing ones, e.g. [c, d] prepended
        // to [e, f] gives [c, d, e, f].
        List<TradeTick> newItems = new ArrayList<TradeTick>();
        newItems.addAll(items);
        newItems.addAll(this.items);
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void addItem(TradeTick trade, boolean hasNewItem) {
        this.hasNewItem = true;
        // The argument only decides whether this addition may flash; the new-item flag is raised
        // regardless.
        this.highlightLatest = hasNewItem;

        // Blank placeholder ticks are dropped before the first real tick is appended, so they
        // never mix with real rows.
        if (showPlaceholders) {
            items.clear();
            showPlaceholders = false;
        }

        items.add(trade);

        notifyDataSetChanged();
    }

    public void fillPlaceholders() {
        showPlaceholders = true;
        items.clear();
        for (int i = 0; i < 50; i++) {
            items.add(new TradeTick());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pankou_detail, parent, false);
            holder = new DetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        // Applies the current mode's height to both fresh and recycled rows, touching layout
        // params only when the measured height differs.
        if (holder.container.getHeight() != itemHeight) {
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.height = itemHeight;
            holder.container.setLayoutParams(params);
        }

        TradeTick trade = items.get(position);

        holder.detailView.setColorUtil(colorUtil);
        holder.detailView.setData(chartStock,trade);

        // Only the last position flashes, and only when highlighting is on and an addItem has not
        // yet been consumed.
        if (hasNewItem && highlightLatest && position == getCount() - 1) {
            hasNewItem = false;
            int color = colorUtil.colorForValue(trade.getSide());
            flashAnimator.startFlash(convertView, color);
        } else {
            // A recycled view still flashing for an earlier tick must stop, or the colour would
            // appear on the row now bound to it.
            if (flashAnimator.isTarget(convertView)) {
                flashAnimator.cancel();
            }

            convertView.setBackgroundResource(R.color.transparent);
        }

        return convertView;
    }

    public void cancelFlash() {
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
    }

    public void setHighlightLatest(boolean highlightLatest) {
        this.highlightLatest = highlightLatest;
    }

    public void setStock(ChartStock stock) {
        this.chartStock = stock;
    }

    /**
     * Timestamp of the first tick, or -1 when the list is empty.
     */
    public long getTopItemId() {
        if (items != null && items.size() > 0) {
            return items.get(0).getTimestamp();
        }
        
        return -1;
    }

}
