/*
 * Renders a market-quotes card whose vertical marquee cycles through StockMarketItemRsp entries,
 * each showing a name, a current value, a change and a percentage. bindViewHolder clears the
 * margin container, sets up and starts the marquee only when the module has items, and binds the
 * whole card to the quotes-center link. It then inflates a margin view into the cleared container.
 * A tap on a marquee item and a tap on the card lead to the same quotes-center link.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.model.StockMarketItemRsp;
import com.sollenex.fund.commonlib.ui.widget.VerticalMarqueeLayout;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.List;

public class IndexMarketComponent extends UrlClickDelegate<IndexMarketComponent.MarketViewHolder, IndexMarketComponent.MarketModule> {
    @Override
    public MarketViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.index_market_component, parent, false);
        return new MarketViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(MarketViewHolder holder, MarketModule module) {
        // The container is cleared on every bind because margin_view is inflated into it at the
        // end. Without this, a recycled holder would gain one more margin view per bind.
        holder.marginContainer.removeAllViews();
        // A null or empty list skips the marquee setup entirely, so no data is set and start is
        // not called.
        if (module.marketItems != null && module.marketItems.size() > 0) {
            holder.bannerView.setData(module.marketItems, R.layout.index_market_item).setItemHolder(
                    holder.bannerView.new ItemHolder() {
                        @Override
                        public void bindView(View view, StockMarketItemRsp item) {
                            TextView nameView = view.findViewById(R.id.tv_market_name);
                            TextView navView = view.findViewById(R.id.tv_market_nav);
                            // Views are looked up inside bindView for each marquee item, and the
                            // three numeric views get the medium typeface.
                            navView.setTypeface(FontUtils.getMediumTypeface(holder.itemView.getContext()));
                            TextView perView = view.findViewById(R.id.tv_market_per);
                            perView.setTypeface(FontUtils.getMediumTypeface(holder.itemView.getContext()));

                            TextView growView = view.findViewById(R.id.tv_market_grow);
                            growView.setTypeface(FontUtils.getMediumTypeface(holder.itemView.getContext()));
                            nameView.setText(item.name);
                            navView.setText(String.valueOf(item.current));
                            FundViewUtils.setSignedText(holder.itemView.getContext(), growView, Double.valueOf(item.chg));
                            FundViewUtils.setSignedPercentText(holder.itemView.getContext(), perView, Double.valueOf(item.percentage));

                            // The color of the current value follows the sign of chg: above zero
                            // gets the up color, zero the balance color, below zero the down
                            // color. chg and percentage are both converted with Double.valueOf
                            // before use.
                            if (Double.valueOf(item.chg) > 0) {
                                navView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                            } else if (Double.valueOf(item.chg) == 0) {
                                navView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                            } else {
                                navView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                            }
                        }
                    }).build();
            holder.bannerView.setOnItemClickListener(new VerticalMarqueeLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Every item position posts the same link, and pos is not used. The
                    // component's inherited url field is passed along with it.
                    UrlClickDelegate.postUrlEvent("https://fundapp.example/quotes-center", IndexMarketComponent.this.url);
                }
            });
            holder.bannerView.start();
        }
        // This is bound even when there are no market items, so the card stays clickable.
        bindUrl(holder.itemView, "https://fundapp.example/quotes-center");
        ViewInflater.inflate(R.layout.margin_view, holder.marginContainer);
    }

    protected IndexMarketComponent() {
        super(null);
    }

    public static class MarketViewHolder extends RecyclerView.ViewHolder {
        VerticalMarqueeLayout<StockMarketItemRsp> bannerView;
        LinearLayout marginContainer;

        public MarketViewHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.market_banner);
            marginContainer = itemView.findViewById(R.id.margin_view_container);
        }
    }

    /**
     * marketItems feeds the marquee, and module_id MODULE_MARKET tags the type.
     */
    public static class MarketModule extends IndexModuleBaseRsp {
        public List<StockMarketItemRsp> marketItems;

        public MarketModule() {
            this.module_id = "MODULE_MARKET";
        }

    }
}
