/*
 * Renders the sticky sort row of the mine list as a UrlClickDelegate for StickyItem, and exposes
 * the last holder it created through the public holder field. bindItem sets the title, binds the
 * arrow to the url with a flag made from the row's top at bind time, and resets the arrow rotation
 * when the stored preference says arrow down. A title click binds the clicked view with the row's
 * top at that moment and turns the arrow to 180 degrees.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.prefs.AppPreferences;

public class MineStickyAdapter extends UrlClickDelegate {
    /**
     * Overwritten on each createHolder call, so with several rows it refers only to the newest
     * holder.
     */
    public StickyViewHolder holder;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((StickyViewHolder) holder, (StickyItem) item);
    }


    public MineStickyAdapter(String url) {
        super(StickyItem.class);
        this.url = url;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public StickyViewHolder createHolder(ViewGroup parent) {
        holder = new StickyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.page_mine_sticky, parent, false));
        return holder;
    }

    public static class StickyItem {
        public String title;

        public StickyItem() {
        }
    }

    public void bindItem(final StickyViewHolder holder, StickyItem item) {
        holder.title.setText(item.title);
        // The title's flag is built inside the click, so it uses the row's top at click time,
        // while the arrow's flag below uses the top at bind time.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindUrlWithPageId(v, "show_soft_dialog:" + holder.itemView.getTop(), url);
                holder.arrow.setRotation(180.f);
            }
        });

        bindUrlWithPageId(holder.arrow, "show_soft_dialog:"
                + holder.itemView.getTop(), url);

        // The arrow is set to 0 degrees only when the preference says arrow down; otherwise it
        // keeps its current rotation, including 180 from an earlier title click.
        if (AppPreferences.getInstance().isSortHoldingArrowDown()) {
            holder.arrow.setRotation(0.f);
        }

        // consumes clicks on the row itself
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public static class StickyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        View arrow;

        public StickyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.right_tv_0);
            arrow = itemView.findViewById(R.id.icon_arrow);
        }
    }
}
