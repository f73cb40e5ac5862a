/*
 * Shows a fund's net-value history as rows of date, value, an optional extra value and a rate. All
 * rows come from one list that mixes NavHistoryItem and PeNavHistoryItem entries. Pages are
 * appended through addNavItems or addPeItems, and nothing ever removes entries. bindItem chooses
 * how to fill a row from each entry's runtime class. For NavHistoryItem it also uses the fund type
 * passed to the constructor and the app's new-style flag.
 */
package com.sollenex.fund.quoation.detail.plan.adapter;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.pe.PeNavHistoryItem;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class NavHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Holds entries of both model types in arrival order, so the row at a position can be of
     * either class.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Set once by the constructor and read on every bind. It decides extra-column visibility and
     * the rate source for NavHistoryItem rows.
     */
    String fundType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NavHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * A null or empty page returns without notifying. Any other page is appended after the
     * existing rows, and the whole list is refreshed.
     */
    public void addPeItems(List<PeNavHistoryItem> optionalPage) {
        if (optionalPage == null || optionalPage.size() <= 0) {
            return;
        }
        items.addAll(optionalPage);
        notifyDataSetChanged();
    }

    public NavHistoryAdapter(String fundType) {
        this.fundType = fundType;
    }

    /**
     * Every row uses the same layout whatever viewType is given, and onBindViewHolder casts every
     * holder to NavHistoryViewHolder.
     */
    public NavHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new NavHistoryViewHolder(ViewInflater.inflate(R.layout.item_value_history, parent, false));
    }

    public void bindItem(NavHistoryViewHolder holder, int position) {
        Object o = items.get(position);
        // A null entry returns before any view is touched, so the recycled row keeps whatever text
        // it showed last.
        if (o == null) {
            return;
        }

        Context context = holder.itemView.getContext();
        // All three main text views get the medium typeface on every bind, before the branch that
        // fills them.
        holder.dateView.setTypeface(FontUtils.getMediumTypeface(context));
        holder.navView.setTypeface(FontUtils.getMediumTypeface(context));
        holder.rateView.setTypeface(FontUtils.getMediumTypeface(context));

        if (o instanceof NavHistoryItem) {
            holder.dateView.setText(((NavHistoryItem) o).date.orNull());
            holder.navView.setText(((NavHistoryItem) o).nav.orNull());
            // The extra column is visible only for PF fund types. A NavHistoryItem row never sets
            // text in it, so that column keeps its previous content.
            if (ProductTypeManager.isPfType(fundType)) {
                holder.extraView.setVisibility(View.VISIBLE);
            } else {
                holder.extraView.setVisibility(View.GONE);
            }
            // MF and fiscal types read the value field as the rate. All other types read the
            // percentage field.
            if (ProductTypeManager.isMfType(fundType) || ProductTypeManager.isFiscalType(fundType)) {
                holder.rateView.setText(FundStringUtil.buildPercentSpan(((NavHistoryItem) o).value.orNull()));
            } else {
                // In the new style, the row is 56 fund-dimension units high and the date and value
                // use level-one text colour. The rate is plain percentage text, coloured by the
                // sign code of its parsed value.
                if (AppConfig.getInstance().isNewStyle()) {
                    // This cast requires item_root_view to have FrameLayout layout params, which
                    // means it must be placed inside a FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootView.getLayoutParams();
                    layoutParams.height = (int) FundViewUtils.getFundDimension(56);
                    holder.rootView.setLayoutParams(layoutParams);
                    holder.dateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    holder.navView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    holder.rateView.setText(FundStringUtil.buildPercentText(((NavHistoryItem) o).percentage.orNull()));
                    holder.rateView.setTextColor(PrivilegeConfig.getInstance().resolveCode(FundStringUtil.parseDoubleOrNull(((NavHistoryItem) o).percentage.orNull())));
                    // The return skips the span-based rate below, so the new style never uses
                    // buildPercentSpan.
                    return;
                }
                holder.rateView.setText(FundStringUtil.buildPercentSpan(((NavHistoryItem) o).percentage.orNull()));
            }
        } else if (o instanceof PeNavHistoryItem) {
            holder.dateView.setText(((PeNavHistoryItem) o).endDate);
            // The value is shown with four decimals, for example 1.23456 becomes "1.2346", and
            // null is shown as "--". The accumulated value on the next lines follows the same
            // rule.
            holder.navView.setText(((PeNavHistoryItem) o).netValue == null ? "--" : String.format("%.4f", ((PeNavHistoryItem) o).netValue));
            holder.extraView.setVisibility(View.VISIBLE);
            holder.extraView.setText(((PeNavHistoryItem) o).acNetValue == null ? "--" : String.format("%.4f", ((PeNavHistoryItem) o).acNetValue));
            // The rate is stored as a fraction and scaled to percent before formatting. For
            // example, 0.01234 becomes 1.234 and then "1.23" before it reaches buildPercentSpan. A
            // null rate passes "--" instead.
            holder.rateView.setText(FundStringUtil.buildPercentSpan(((PeNavHistoryItem) o).rate == null ? "--" : String.format("%.2f", ((PeNavHistoryItem) o).rate * 100)));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Handles a NavHistoryItem page the same way as addPeItems handles a PE page: a null or empty
     * page is ignored, and anything else is appended and refreshes the whole list.
     */
    public void addNavItems(List<NavHistoryItem> optionalPage) {
        if (optionalPage == null || optionalPage.size() <= 0) {
            return;
        }
        items.addAll(optionalPage);
        notifyDataSetChanged();
    }

    /**
     * Fields are looked up once per inflated view and reused whenever the holder is rebound.
     */
    static class NavHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView navView;
        public TextView extraView;
        public TextView rateView;
        public LinearLayout rootView;

        public NavHistoryViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_left);
            navView = itemView.findViewById(R.id.tv_mid);
            extraView = itemView.findViewById(R.id.tv_mid_2);
            rateView = itemView.findViewById(R.id.tv_right);
            rootView = itemView.findViewById(R.id.item_root_view);
        }
    }
}
