/*
 * One view holder shows two short-selling sections, deal ratio and position ratio. Each section
 * has a drag-to-load chart container, a table of up to five recent rows, and a title with a tip
 * dialog and a link. bindShortSelling takes a list of lists: index 0 feeds the deal section, and
 * index 1, when present, feeds the position section. A null or empty list collapses the header
 * instead. The titles read update dates from the ShortSellingLoader's dealBean and positionBean,
 * so those beans need to be set before binding for the subtitles to show.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.callback.ActionCallback;
import com.sollenex.android.stockmodule.common.widget.TabTitleViewWithTips;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.android.stockmodule.stockdetail.fund.view.FundShortSellingContainerView;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZuoKongHKHolder extends BaseViewHolder {

    private View header;
    private FundShortSellingContainerView rationContainer;
    private FundShortSellingContainerView emptyContainer;
    TabTitleViewWithTips rationTitle;
    TabTitleViewWithTips emptyTitle;
    private CommonInfoListView emptyRatioList;
    private CommonInfoListView emptyHoldList;

    StockQuote quote;
    Context context;
    /**
     * Supplies both the drag-to-load callbacks and the dealBean and positionBean read for
     * subtitles.
     */
    ShortSellingLoader loader;


    public ZuoKongHKHolder(final Context context, View itemView, StockQuote quote, ShortSellingLoader loader) {
        super(itemView);
        this.quote = quote;
        this.context = context;
        this.loader = loader;

        header = itemView.findViewById(R.id.fund_short_selling_hk_header);
        rationContainer = itemView.findViewById(R.id.hk_ration_short_selling_container_view);
        emptyContainer = itemView.findViewById(R.id.hk_empty_short_selling_container_view);
        rationTitle = itemView.findViewById(R.id.hk_ration_title);
        emptyTitle = itemView.findViewById(R.id.hk_empty_title);
        emptyRatioList = itemView.findViewById(R.id.hk_empty_ratio_list_view);
        emptyHoldList = itemView.findViewById(R.id.hk_empty_hold_list_view);

        // Title and content text size 13 for both tables is set once here rather than on each
        // bind.
        emptyRatioList.setTitleTextSize(13);
        emptyRatioList.setContentTextSize(13);
        emptyHoldList.setTitleTextSize(13);
        emptyHoldList.setContentTextSize(13);
    }

    /**
     * Builds one five-cell row per record, in the order date, volume ratio, short volume, short
     * amount and total volume, with "--" for each null field. Only the first five records are
     * used, through a subList view, so the caller's list is not modified. For example, 8 records
     * give 5 rows and 0 records give an empty array.
     */
    private CharSequence[][] buildRatioRows(List<ShortSellingBean.ShortSelling> shortSellings) {
        if (shortSellings.size() > 5) {
            shortSellings = shortSellings.subList(0, 5);
        }
        CharSequence[][] rows = new CharSequence[shortSellings.size()][];

        for (int i = 0; i < shortSellings.size(); i++) {
            ShortSellingBean.ShortSelling shareHolding = shortSellings.get(i);
            CharSequence[] row = new CharSequence[5];

            for (int j = 0; j < 5; j++) {
                if (j == 0) {
                    // The timestamp is read as epoch milliseconds and formatted as yyyy-MM-dd.
                    row[j] = shareHolding.getTimestamp() == null
                            ? "--" : DateUtil.format(new Date(shareHolding.getTimestamp()), "yyyy-MM-dd");

                } else if (j == 1) {
                    row[j] = (shareHolding.getSsalesVolRatio() == null)
                            ? "--" : TextFormatter.formatRatio(shareHolding.getSsalesVolRatio(), 2);

                }
                else if (j == 2) {
                    // The value is cast to double before being passed to formatVolume.
                    row[j] = (shareHolding.getSsalesVol() == null)
                            ? "--" : TextFormatter.formatVolume((double) shareHolding.getSsalesVol(), false);

                } else if (j == 3) {
                    row[j] = shareHolding.getSsalesAmt() == null
                            ? "--" : TextFormatter.formatNumber(shareHolding.getSsalesAmt());

                } else if (j == 4) {
                    row[j] = shareHolding.getVolume() == null
                            ? "--" : TextFormatter.formatVolume((double) shareHolding.getVolume(), false);
                }
            }

            rows[i] = row;
        }

        return rows;
    }

    /**
     * Uses the same five-record cap as buildRatioRows but fills four cells: date, position ratio,
     * average price, and position volume and amount joined by a slash.
     */
    private CharSequence[][] buildHoldRows(List<ShortSellingBean.ShortSelling> shortSellings) {
        if (shortSellings.size() > 5) {
            shortSellings = shortSellings.subList(0, 5);
        }
        CharSequence[][] rows = new CharSequence[shortSellings.size()][];

        for (int i = 0; i < shortSellings.size(); i++) {
            ShortSellingBean.ShortSelling shareHolding = shortSellings.get(i);
            CharSequence[] row = new CharSequence[4];

            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    row[j] = shareHolding.getTimestamp() == null
                            ? "--" : DateUtil.format(new Date(shareHolding.getTimestamp()), "yyyy-MM-dd");

                } else if (j == 1) {
                    row[j]= shareHolding.getShortPositionRatio() == null
                            ? "--" : TextFormatter.formatRatio(shareHolding.getShortPositionRatio(), 2);

                } else if (j == 2) {
                    // The average price is formatted with the quote's tickSize; when there is no
                    // quote, a tickSize of 2 is passed to StockUtils.formatPrice.
                    double tickSize = quote ==  null ? 2 :quote.tickSize;
                    row[j] = shareHolding.getShortPositionAvg() == null
                            ? "--" : StockUtils.formatPrice(tickSize, shareHolding.getShortPositionAvg());

                } else if (j == 3) {
                    CharSequence chargeNum = shareHolding.getShortPositionVol() == null
                            ? "--" : TextFormatter.formatVolume((double) shareHolding.getShortPositionVol(), false);
                    CharSequence chargeSum = shareHolding.getShortPositionAmt() == null
                            ? "--" : TextFormatter.formatNumber(shareHolding.getShortPositionAmt());
                    // Each half falls back to "--" on its own, so a record with a volume but no
                    // amount shows the formatted volume followed by "/--".
                    row[j] = chargeNum + "/" + chargeSum;
                }
            }

            rows[i] = row;
        }
        return rows;
    }

    /**
     * Null and empty input are handled alike. Otherwise data.get(0) is the deal series and must
     * exist, while the position series at index 1 is optional.
     */
    public void bindShortSelling(ArrayList<ArrayList<ShortSellingBean.ShortSelling>> data) {
        boolean isEmpty = data == null;
        isEmpty |= (data != null && data.size() == 0);
        if (isEmpty) {
            // Collapse the header when there is nothing to show
            header.setVisibility(View.GONE);
            // The header's height is forced to 5 while it is hidden. The else branch restores
            // WRAP_CONTENT and visibility, so a recycled holder that was collapsed expands again
            // once data arrives.
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            layoutParams.height = 5;
            header.setLayoutParams(layoutParams);
            return;
        } else {
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(layoutParams);
            header.setVisibility(View.VISIBLE);
        }

        // The container receives the whole first series, while the table below shows at most its
        // first five records.
        rationContainer.setData(data != null && data.size() > 0 ? data.get(0) : null, quote);
        List<ShortSellingBean.ShortSelling> rollList = data.get(0);
        emptyRatioList.setData(buildRatioRows(rollList));
        // A new listener is set on each bind; each drag-end asks the loader for more deal records.
        rationContainer.setOnDragEndListener(new ActionCallback() {
            @Override
            public void run() {
                loader.loadMoreDeal();
            }
        });

        // With only one series, this bind leaves the position table, its container and the
        // container's listener untouched.
        if (data.size() > 1) {
            emptyHoldList.setData(buildHoldRows(data.get(1)));
            emptyContainer.setData(data.get(1), quote);
            emptyContainer.setOnDragEndListener(new ActionCallback() {
                @Override
                public void run() {
                    loader.loadMorePosition();
                }
            });
        }
        bindTitles(data);
    }

    /**
     * Sets the tip dialog, subtitle and link click for both titles. Each subtitle stays empty when
     * its bean or that bean's update date is null.
     */
    private void bindTitles(ArrayList<ArrayList<ShortSellingBean.ShortSelling>> data) {
        String subtitle = "";
        if (loader.dealBean != null && loader.dealBean.getUpdateDate() != null) {
            Long date = loader.dealBean.getUpdateDate();
            subtitle = String.format(ResourceUtil.getFormattedString(R.string.short_selling_subtitle, DateUtil.formatTimestamp(date)));
        }
        // The tip message carries <br> tags as line breaks inside its text.
        rationTitle.setOnTipsClickListener(new TabTitleViewWithTips.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                AlertDialogBuilder.DialogBuilder.with(context).setTitle("做空成交比例").setMessage((CharSequence) "做空成交比例 = 当日做空股数 / 当日成交股数<br><br>做空成交比例升高，反映投资者看跌后市股价，另外由于后续平仓需要买入股票，也会刺激后市股价提升。").showWithButton("我知道了");

            }
        });

        if (loader.dealBean != null && loader.dealBean.getUpdateDate() != null) {
            Long date = loader.dealBean.getUpdateDate();
            subtitle = String.format(ResourceUtil.getFormattedString(R.string.short_selling_subtitle, DateUtil.formatTimestamp(date)));
        }
        // The link opens the /short_selling_data route with the quote's symbol and extra_type 0.
        // It does nothing when there is no context, no quote, or an empty symbol.
        rationTitle.setContent("做空成交比例", subtitle, true, true, new TabTitleViewWithTips.OnTipsViewClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null && quote != null && !TextUtils.isEmpty(quote.symbol)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_symbol", quote.symbol);
                    bundle.putInt("extra_type", 0);
                    DefaultUrlOpener.INSTANCE.open(context, "/short_selling_data", bundle);
                }
            }
        });

        // When positionBean has no update date, the position title's subtitle stays empty.
        subtitle = "";
        if (loader.positionBean != null && loader.positionBean.getUpdateDate() != null) {
            Long date = loader.positionBean.getUpdateDate();
            subtitle = String.format(ResourceUtil.getFormattedString(R.string.short_selling_subtitle, DateUtil.formatTimestamp(date)));
        }
        emptyTitle.setOnTipsClickListener(new TabTitleViewWithTips.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                AlertDialogBuilder.DialogBuilder.with(context).setTitle("做空持仓比例").setMessage((CharSequence) "做空持仓比例 = 未平仓股数 / 总股本数<br><br>做空成交比例升高，反映投资者看跌后市股价，另外由于后续平仓需要买入股票，也会刺激后市股价提升。").showWithButton("我知道了");
            }
        });
        // Uses the same route and guard as the deal title; only extra_type differs, set to 1 here.
        emptyTitle.setContent("做空持仓比例", subtitle, true, true, new TabTitleViewWithTips.OnTipsViewClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null && quote != null && !TextUtils.isEmpty(quote.symbol)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_symbol", quote.symbol);
                    bundle.putInt("extra_type", 1);
                    DefaultUrlOpener.INSTANCE.open(context, "/short_selling_data", bundle);
                }
            }
        });
    }

    /**
     * Returns without action if either container lookup gave null; otherwise calls resetShareView
     * on both.
     */
    public void clearContainers() {
        if(rationContainer == null || emptyContainer == null){
            return;
        }
        rationContainer.resetShareView();
        emptyContainer.resetShareView();
    }
}
