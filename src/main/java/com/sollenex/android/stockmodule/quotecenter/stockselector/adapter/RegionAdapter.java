/*
 * Lists RegionCityBean cities as tappable rows with a tick image and supplies sticky section
 * headers keyed on each city's first-char string. The adapter keeps the caller's list. A tap flips
 * the city's check flag in place and re-binds that row, so the owner of the list reads the ticks
 * from the beans themselves. Header ids and header titles both come from getSectionChar, so cities
 * with the same letter share one id and one title.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.stockselector.RegionCityBean;
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderAdapter;

import java.util.List;

/**
 * The screener's cities, grouped under the first letter of their pinyin; a tap ticks or unticks
 * one (RegionSelectListActivity hands the ticked ones back).
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ItemHolder>
        implements StickyHeaderAdapter<RegionAdapter.HeaderHolder> {

    /**
     * Stored by reference, not copied. Positions follow its size and order, so it must not change
     * without a notify call.
     */
    private final List<RegionCityBean> regions;

    public RegionAdapter(List<RegionCityBean> regions) {
        this.regions = regions;
    }

    /** the upper-case first letter of the city's pinyin, '#' when it has none */
    public char getSectionChar(int position) {
        String pinyin = regions.get(position).getFirstChar();
        // Only the first character of getFirstChar's string is used, upper-cased. A null or empty
        // string falls back to '#', so "shanghai" and "Suzhou" both give 'S'.
        return pinyin == null || pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_selector_check, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        RegionCityBean region = regions.get(position);
        holder.name.setText(region.getCity());
        // INVISIBLE keeps the tick's space in the layout, unlike GONE.
        holder.check.setVisibility(region.isCheck() ? View.VISIBLE : View.INVISIBLE);
        // The listener is replaced on every bind, so a recycled holder toggles the city it
        // currently shows. The redraw uses the holder's current adapter position.
        holder.itemView.setOnClickListener(v -> {
            region.setCheck(!region.isCheck());
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    @Override
    public long getHeaderId(int position) {
        // The char widens to its numeric code, e.g. 'S' gives 83, so all cities under one letter
        // get the same header id.
        return getSectionChar(position);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_selector_section, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        holder.title.setText(String.valueOf(getSectionChar(position)));
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView check;

        ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_select_name);
            check = itemView.findViewById(R.id.iv_select_check);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_section_title);
        }
    }
}
