/*
 * Shows a list of JSON rows as ranking rows. setItems copies the rows in. Each bind turns one row
 * into an IndexWarbandItemBean and fills the logo, titles and yield, then makes the whole row open
 * the row's link with the component id added. The holder type and its views come from
 * PopularityComponent.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.IndexWarbandItemBean;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a home page ranking module (logo, titles, yield), each opening its link with the
 * module's component id, posted for the page named by {@code pageId}.
 */
class RankItemAdapter extends RecyclerView.Adapter<PopularityComponent.PopularityItemHolder> {
    /**
     * This is the adapter's own copy, so changes to a caller's list show only after another
     * setItems.
     */
    private final List<JsonObject> items = new ArrayList<>();
    private final String pageId;
    private final String componentId;

    RankItemAdapter(String pageId, String componentId) {
        this.pageId = pageId;
        this.componentId = componentId;
    }

    /** Replaces the rows; null leaves none. */
    public void setItems(List<JsonObject> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public PopularityComponent.PopularityItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_rank_item, parent, false);
        return new PopularityComponent.PopularityItemHolder(view);
    }

    @Override
    public void onBindViewHolder(PopularityComponent.PopularityItemHolder holder, int position) {
        // A new Gson converts the row on every bind; a field that is absent from the row comes out
        // null.
        IndexWarbandItemBean item = new Gson().fromJson(items.get(position), IndexWarbandItemBean.class);
        if (item.logo_url != null) {
            holder.logo.setImageURI(Uri.parse(item.logo_url));
        } else {
            // Clears the image so a recycled holder doesn't keep the previous row's logo; the cast
            // picks the Uri overload.
            holder.logo.setImageURI((Uri) null);
        }
        holder.title.setText(item.title);
        holder.subtitle.setText(item.sub_title);
        holder.yieldName.setText(item.yield_name);
        try {
            // A null yield throws NullPointerException and a non-numeric one throws
            // NumberFormatException; either case shows "--".
            FundViewUtils.setPercentTextSized(holder.yieldValue, Double.valueOf(item.yield), 1, 0.6f);
        } catch (Exception e) {
            holder.yieldValue.setText("--");
        }
        // Adds key_component_id to the row's link, e.g. "7" for the StarItemAdapter rows.
        String link = NumberFormatUtils.appendQueryParam(item.link_url, "key_component_id", componentId);
        UrlClickDelegate.bindUrlWithPageId(holder.itemView, link, pageId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
