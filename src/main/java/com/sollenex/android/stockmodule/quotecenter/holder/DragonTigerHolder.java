/*
 * Binds one recycled list row showing a day's ranking record for a stock. The row has a header
 * with date, reason, traded amount, signed change percent, net buy and total in/out, and a
 * collapsible section with up to five branch rows in a buy table and five in a sell table. The
 * constructor looks up every view once and tints the two tables. setData takes up to two beans and
 * routes each by rank type to bindBuyRanking (type 1) or bindSellRanking (type 2); each fills the
 * shared header plus its own rows and totals. Expansion state lives in a caller-owned list of
 * position strings that setData reads and toggleExpand edits, so it survives holder recycling.
 * Tapping a branch name with a non-empty id opens SalesDepartmentDetailActivity.
 */
package com.sollenex.android.stockmodule.quotecenter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundDragonTigerBean;
import com.sollenex.android.stockmodule.quotecenter.activity.SalesDepartmentDetailActivity;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps direct references to every row view so binding never repeats findViewById. Row fields come
 * in parallel buy and sell groups (name, buy amount, sell amount, percent and tag label), one
 * group for each rank from one to five, plus a totals line per table.
 */
public class DragonTigerHolder extends BaseViewHolder {
    /**
     * Shared config used for all text colours (equal, greater, less and resolveCode), and for
     * isVersionChanged, which decides which background each table gets.
     */
    PrivilegeConfig themeColors = PrivilegeConfig.getInstance();
    TextView dateTextView;
    LinearLayout dateSwitchLayout;
    ImageView dateSwitchImage;
    TextView reasonTextView;
    TextView amountTextView;
    TextView percentTextView;
    TextView netBuyTextView;
    TextView totalBuyTextView;
    TextView totalSellTextView;
    /**
     * The whole collapsible part under the header. Only the expansion state sets its visibility;
     * the totals never touch it.
     */
    LinearLayout fiveBuyAndSellLayout;
    LinearLayout fiveBuyLayoutAll;
    LinearLayout fiveSellLayoutAll;

    /**
     * Inner buy and sell tables whose default background is set once in the constructor. The
     * fiveBuyLayoutAll and fiveSellLayoutAll views above are the ones updateSectionVisibility
     * shows or hides.
     */
    XmlCustomLinearLayout fiveBuyLayout;
    XmlCustomLinearLayout fiveSellLayout;

    TextView buyOneName;
    TextView buyOneBuyAmount;
    TextView buyOneSellAmount;
    TextView buyOnePercent;

    TextView buyTwoName;
    TextView buyTwoBuyAmount;
    TextView buyTwoSellAmount;
    TextView buyTwoPercent;

    TextView buyThreeName;
    TextView buyThreeBuyAmount;
    TextView buyThreeSellAmount;
    TextView buyThreePercent;

    TextView buyFourName;
    TextView buyFourBuyAmount;
    TextView buyFourSellAmount;
    TextView buyFourPercent;

    TextView buyFiveName;
    TextView buyFiveBuyAmount;
    TextView buyFiveSellAmount;
    TextView buyFivePercent;

    TextView buyTotalBuyAmount;
    TextView buyTotalSellAmount;
    TextView buyTotalPercent;

    TextView sellOneName;
    TextView sellOneBuyAmount;
    TextView sellOneSellAmount;
    TextView sellOnePercent;

    TextView sellTwoName;
    TextView sellTwoBuyAmount;
    TextView sellTwoSellAmount;
    TextView sellTwoPercent;

    TextView sellThreeName;
    TextView sellThreeBuyAmount;
    TextView sellThreeSellAmount;
    TextView sellThreePercent;

    TextView sellFourName;
    TextView sellFourBuyAmount;
    TextView sellFourSellAmount;
    TextView sellFourPercent;

    TextView sellFiveName;
    TextView sellFiveBuyAmount;
    TextView sellFiveSellAmount;
    TextView sellFivePercent;

    TextView sellTotalBuyAmount;
    TextView sellTotalSellAmount;
    TextView sellTotalPercent;

    /**
     * Shown only when the first bean's code tag is 1; see setData.
     */
    TextView dateStatusText;

    /**
     * Per-row tag labels that setTagText fills and clearRow hides.
     */
    TextView buyOneStatus;
    TextView buyTwoStatus;
    TextView buyThreeStatus;
    TextView buyFourStatus;
    TextView buyFiveStatus;
    TextView sellOneStatus;
    TextView sellTwoStatus;
    TextView sellThreeStatus;
    TextView sellFourStatus;
    TextView sellFiveStatus;

    /**
     * Used for resources, theme lookup and starting the detail activity. stockQuote may be null:
     * both tracking paths check it before reading its fields, but the branch tap passes it on to
     * the activity unchecked.
     */
    Context context;
    StockQuote stockQuote;

    /**
     * Every lookup here assumes the item layout holds all these ids. The tag labels use the
     * tv_symbol_status ids rather than the fund_dragon_tiger prefix, so a layout change must keep
     * both naming sets in sync.
     */
    public DragonTigerHolder(Context context, View itemView, StockQuote stockQuote) {
        super(itemView);
        this.context = context;
        this.stockQuote = stockQuote;

        dateTextView = itemView.findViewById(R.id.fund_dragon_tiger_date_text_view);
        dateSwitchLayout = itemView.findViewById(R.id.fund_dragon_tiger_date_switch_image_layout);
        dateSwitchImage = itemView.findViewById(R.id.fund_dragon_tiger_date_switch_image);
        reasonTextView = itemView.findViewById(R.id.fund_dragon_tiger_reason_text_view);
        amountTextView = itemView.findViewById(R.id.fund_dragon_tiger_amount_text_view);
        percentTextView = itemView.findViewById(R.id.fund_dragon_tiger_percent_text_view);
        netBuyTextView = itemView.findViewById(R.id.fund_dragon_tiger_net_buy_text_view);

        totalBuyTextView = itemView.findViewById(R.id.fund_dragon_tiger_total_buy_text_view);
        totalSellTextView = itemView.findViewById(R.id.fund_dragon_tiger_total_sell_text_view);
        fiveBuyAndSellLayout = itemView.findViewById(R.id.fund_dragon_tiger_five_buy_and_sell_layout);
        fiveBuyLayoutAll = itemView.findViewById(R.id.fund_dragon_tiger_five_buy_layout_all);
        fiveSellLayoutAll = itemView.findViewById(R.id.fund_dragon_tiger_five_sell_layout_all);

        fiveBuyLayout = itemView.findViewById(R.id.fund_dragon_tiger_five_buy_layout);
        fiveSellLayout = itemView.findViewById(R.id.fund_dragon_tiger_five_sell_layout);

        // When isVersionChanged is true the buy table gets fund_up_bg and the sell table gets
        // fund_down_bg. When it is false the two colours swap, so the tables always carry opposite
        // colours. The background is applied only here, so a holder keeps it until it is
        // recreated.
        fiveBuyLayout.setDefaultBackgroundColor(context.getResources().getColor(themeColors.isVersionChanged() ? R.color.fund_up_bg : R.color.fund_down_bg));
        fiveSellLayout.setDefaultBackgroundColor(context.getResources().getColor(themeColors.isVersionChanged() ? R.color.fund_down_bg : R.color.fund_up_bg));

        buyOneName = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_name);
        buyOneBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_buy_amount);
        buyOneSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_sell_amount);
        buyOnePercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_buy_percent);

        buyTwoName = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_name);
        buyTwoBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_buy_amount);
        buyTwoSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_sell_amount);
        buyTwoPercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_buy_percent);

        buyThreeName = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_name);
        buyThreeBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_buy_amount);
        buyThreeSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_sell_amount);
        buyThreePercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_buy_percent);

        buyFourName = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_name);
        buyFourBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_buy_amount);
        buyFourSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_sell_amount);
        buyFourPercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_buy_percent);

        buyFiveName = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_name);
        buyFiveBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_buy_amount);
        buyFiveSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_sell_amount);
        buyFivePercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_buy_percent);

        buyTotalBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_total_buy_amount);
        buyTotalSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_total_sell_amount);
        buyTotalPercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_total_buy_percent);

        sellOneName = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_name);
        sellOneBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_buy_amount);
        sellOneSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_sell_amount);
        sellOnePercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_buy_percent);

        sellTwoName = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_name);
        sellTwoBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_buy_amount);
        sellTwoSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_sell_amount);
        sellTwoPercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_buy_percent);

        sellThreeName = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_name);
        sellThreeBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_buy_amount);
        sellThreeSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_sell_amount);
        sellThreePercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_buy_percent);

        sellFourName = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_name);
        sellFourBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_buy_amount);
        sellFourSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_sell_amount);
        sellFourPercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_buy_percent);

        sellFiveName = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_name);
        sellFiveBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_buy_amount);
        sellFiveSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_sell_amount);
        sellFivePercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_buy_percent);

        sellTotalBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_total_buy_amount);
        sellTotalSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_total_sell_amount);
        sellTotalPercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_total_buy_percent);

        dateStatusText = itemView.findViewById(R.id.fund_dragon_tiger_date_text_view_status);

        buyOneStatus = itemView.findViewById(R.id.tv_symbol_status_one);
        buyTwoStatus = itemView.findViewById(R.id.tv_symbol_status_two);
        buyThreeStatus = itemView.findViewById(R.id.tv_symbol_status_third);
        buyFourStatus = itemView.findViewById(R.id.tv_symbol_status_four);
        buyFiveStatus = itemView.findViewById(R.id.tv_symbol_status_five);

        sellOneStatus = itemView.findViewById(R.id.tv_symbol_status_sell_one);
        sellTwoStatus = itemView.findViewById(R.id.tv_symbol_status_sell_two);
        sellThreeStatus = itemView.findViewById(R.id.tv_symbol_status_sell_third);
        sellFourStatus = itemView.findViewById(R.id.tv_symbol_status_sell_four);
        sellFiveStatus = itemView.findViewById(R.id.tv_symbol_status_sell_five);
    }

    /**
     * Binds one item. data holds the records for this position, position is the adapter index used
     * as the expansion key, and expandPosition is the caller's list of expanded keys, which the
     * click handler edits later. A null data list returns before any view is changed.
     */
    public void setData(ArrayList<FundDragonTigerBean> data, int position, List<String> expandPosition) {
        if (data == null) {
            return;
        }

        // The first record is read unconditionally, so callers must pass a non-empty list.
        FundDragonTigerBean buyBean = data.get(0);

        // With a single record, sellBean stays a freshly constructed bean and reaches a bind
        // method only if its rank type reads 1 or 2. Entries past index 1 are never read.
        FundDragonTigerBean sellBean = new FundDragonTigerBean();
        if (data.size() > 1) {
            sellBean = data.get(1);
        }
        // Only the first record's code tag drives the date status label. A tag of 1 shows it; any
        // other value removes it from the layout with GONE.
        dateStatusText.setVisibility(buyBean.getCode_tag() == 1 ? View.VISIBLE : View.GONE);

        // Rank type, not list order, decides which table a record fills: 1 fills the buy rows, 2
        // fills the sell rows, and any other value binds nothing. Both bind methods also write the
        // shared header and both section visibilities, so the record bound second decides those.
        // Example: with [type 2, type 1], the sell rows are filled first, then the buy rows, and
        // the header ends up showing the type 1 record's date and amounts.
        if (buyBean.getRank_type() == 1) {
            bindBuyRanking(buyBean);
        } else if (buyBean.getRank_type() == 2) {
            bindSellRanking(buyBean);
        }

        // The null test matters when the list's second entry is itself null. In that case
        // data.get(1) yields null and that record is skipped.
        if (sellBean != null && sellBean.getRank_type() == 1) {
            bindBuyRanking(sellBean);
        } else if (sellBean != null && sellBean.getRank_type() == 2) {
            bindSellRanking(sellBean);
        }

        // The arrow and section state are reapplied on every bind because a recycled holder may
        // still show another position's state. A position whose string form is in expandPosition
        // gets the up arrow and a visible section; any other position gets the down arrow and
        // GONE.
        dateSwitchImage.setImageDrawable(ResourceUtil.getThemeDrawable(!expandPosition.contains(String.valueOf(position)) ? R.attr.attr_icon_bigarrow_down : R.attr.attr_icon_bigarrow_up, context.getTheme()));
        fiveBuyAndSellLayout.setVisibility(!expandPosition.contains(String.valueOf(position)) ? View.GONE : View.VISIBLE);
        // The listener captures this bind's position and list. Each bind replaces it, so a
        // recycled holder never toggles the position it showed before.
        dateSwitchLayout.setOnClickListener(view -> {
            toggleExpand(expandPosition, position, view);
        });
    }

    // Flips the expanded state of this position and reports the click
    private void toggleExpand(List expandPosition, int position, View view) {
        // Keys are compared as strings, so position 3 matches the entry "3". Because the argument
        // is a String, remove resolves to List.remove(Object), not to removal by int index.
        if (expandPosition.contains(String.valueOf(position))) {
            expandPosition.remove(String.valueOf(position));
        } else {
            expandPosition.add(String.valueOf(position));
        }
        // Applies the same arrow and visibility rule as setData right after the list changes, so
        // the row updates without waiting for a rebind.
        dateSwitchImage.setImageDrawable(ResourceUtil.getThemeDrawable(!expandPosition.contains(String.valueOf(position)) ? R.attr.attr_icon_bigarrow_down : R.attr.attr_icon_bigarrow_up, context.getTheme()));
        fiveBuyAndSellLayout.setVisibility(!expandPosition.contains(String.valueOf(position)) ? View.GONE : View.VISIBLE);
        // The event is sent only when the quote is non-null and has a non-empty symbol. It carries
        // the symbol and the quote's type as a string, and it fires on both expand and collapse.
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
            TrackEvent t = new TrackEvent(1600, 98);
            t.addProperty("symbol", stockQuote.symbol);
            t.addProperty("type", String.valueOf(stockQuote.type));
            EventFacade.report(t);
        }

    }

    /**
     * Fills the shared header from a type 2 record, then the five sell rows and the sell totals.
     * Its header, colour and visibility logic matches bindBuyRanking line for line; only the row
     * and total views differ, so a change to one should be made in the other.
     */
    private void bindSellRanking(FundDragonTigerBean data) {
        dateTextView.setText(DateUtil.formatDate(data.getTd_date()));
        reasonTextView.setText(data.getInfo_type_name());
        amountTextView.setText(TextFormatter.formatAmount(data.getTrans_amt()));
        percentTextView.setText(TextFormatter.formatSignedPercentNullable(data.getChg(), 2));
        // A null change takes the equal colour; otherwise resolveCode picks the colour from the
        // value itself. Net buy below follows the same rule.
        percentTextView.setTextColor(data.getChg() == null ? themeColors.getEqualCode() : themeColors.resolveCode(data.getChg()));
        netBuyTextView.setText(TextFormatter.formatAmount(data.getNet_buy()));
        netBuyTextView.setTextColor(data.getNet_buy() == null ? themeColors.getEqualCode() : themeColors.resolveCode(data.getNet_buy()));

        totalBuyTextView.setText(TextFormatter.formatAmount(data.getTotal_in()));
        // Total in is coloured equal when it is null or exactly zero, and greater otherwise; total
        // out uses less when non-zero. Example: total_in 1.5e7 with total_out 0 gives a
        // greater-coloured buy figure and an equal-coloured sell figure.
        if (data.getTotal_in() == null || data.getTotal_in().doubleValue() == 0.0) {
            totalBuyTextView.setTextColor(themeColors.getEqualCode());
        } else {
            totalBuyTextView.setTextColor(themeColors.getGreaterCode());
        }
        totalSellTextView.setText(TextFormatter.formatAmount(data.getTotal_out()));
        if (data.getTotal_out() == null || data.getTotal_out().doubleValue() == 0.0) {
            totalSellTextView.setTextColor(themeColors.getEqualCode());
        } else {
            totalSellTextView.setTextColor(themeColors.getLessCode());
        }
        // Uses the same null-or-zero test as the colours above, so a zero total both greys its
        // figure and hides its section.
        updateSectionVisibility(data);

        // Row i is filled only when the branch list has more than i entries and entry i is
        // non-null; otherwise clearRow blanks it. Example: three branches fill rows one to three
        // and clear rows four and five. Entries past the fifth are never shown.
        if (data.getBranches() != null && data.getBranches().size() > 0 && data.getBranches().get(0) != null) {
            sellOneName.setText(data.getBranches().get(0).getBranch_name());
            sellOneBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(0).getBuy_amt()));
            sellOneSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(0).getSell_amt()));
            // Buy amounts always take the greater colour and sell amounts the less colour,
            // whatever their value; only clearRow sets them back to equal.
            sellOneBuyAmount.setTextColor(themeColors.getGreaterCode());
            sellOneSellAmount.setTextColor(themeColors.getLessCode());
            // The branch ratio uses formatPercentNullable with two decimals, not the signed
            // variant used for the header change.
            sellOnePercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(0).getRatio(), 2));
            setTagText(sellOneStatus, data.getBranches().get(0).getBranch_tag());
            // The listener captures this row's id and name. A tap on a row whose id is empty does
            // nothing; see onBranchClick.
            setBranchClickListener(sellOneName, data.getBranches().get(0).getBranch_id(), data.getBranches().get(0).getBranch_name());
        } else {
            clearRow(sellOneName, sellOneStatus, sellOneBuyAmount, sellOneSellAmount, sellOnePercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 1 && data.getBranches().get(1) != null) {
            sellTwoName.setText(data.getBranches().get(1).getBranch_name());
            sellTwoBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(1).getBuy_amt()));
            sellTwoSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(1).getSell_amt()));
            sellTwoBuyAmount.setTextColor(themeColors.getGreaterCode());
            sellTwoSellAmount.setTextColor(themeColors.getLessCode());
            sellTwoPercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(1).getRatio(), 2));
            setTagText(sellTwoStatus, data.getBranches().get(1).getBranch_tag());
            setBranchClickListener(sellTwoName, data.getBranches().get(1).getBranch_id(), data.getBranches().get(1).getBranch_name());
        } else {
            clearRow(sellTwoName, sellTwoStatus, sellTwoBuyAmount, sellTwoSellAmount, sellTwoPercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 2 && data.getBranches().get(2) != null) {
            sellThreeName.setText(data.getBranches().get(2).getBranch_name());
            sellThreeBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(2).getBuy_amt()));
            sellThreeSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(2).getSell_amt()));
            sellThreeBuyAmount.setTextColor(themeColors.getGreaterCode());
            sellThreeSellAmount.setTextColor(themeColors.getLessCode());
            sellThreePercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(2).getRatio(), 2));
            setTagText(sellThreeStatus, data.getBranches().get(2).getBranch_tag());
            setBranchClickListener(sellThreeName, data.getBranches().get(2).getBranch_id(), data.getBranches().get(2).getBranch_name());
        } else {
            clearRow(sellThreeName, sellThreeStatus, sellThreeBuyAmount, sellThreeSellAmount, sellThreePercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 3 && data.getBranches().get(3) != null) {
            sellFourName.setText(data.getBranches().get(3).getBranch_name());
            sellFourBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(3).getBuy_amt()));
            sellFourSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(3).getSell_amt()));
            sellFourBuyAmount.setTextColor(themeColors.getGreaterCode());
            sellFourSellAmount.setTextColor(themeColors.getLessCode());
            sellFourPercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(3).getRatio(), 2));
            setTagText(sellFourStatus, data.getBranches().get(3).getBranch_tag());
            setBranchClickListener(sellFourName, data.getBranches().get(3).getBranch_id(), data.getBranches().get(3).getBranch_name());
        } else {
            clearRow(sellFourName, sellFourStatus, sellFourBuyAmount, sellFourSellAmount, sellFourPercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 4 && data.getBranches().get(4) != null) {
            sellFiveName.setText(data.getBranches().get(4).getBranch_name());
            sellFiveBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(4).getBuy_amt()));
            sellFiveSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(4).getSell_amt()));
            sellFiveBuyAmount.setTextColor(themeColors.getGreaterCode());
            sellFiveSellAmount.setTextColor(themeColors.getLessCode());
            sellFivePercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(4).getRatio(), 2));
            setTagText(sellFiveStatus, data.getBranches().get(4).getBranch_tag());
            setBranchClickListener(sellFiveName, data.getBranches().get(4).getBranch_id(), data.getBranches().get(4).getBranch_name());
        } else {
            clearRow(sellFiveName, sellFiveStatus, sellFiveBuyAmount, sellFiveSellAmount, sellFivePercent);
        }

        // Table totals come straight from buy_total, sell_total and ratio_total, not from summing
        // the rows shown above, so they can cover branches beyond the fifth.
        sellTotalBuyAmount.setText(TextFormatter.formatAmount(data.getBuy_total()));
        sellTotalSellAmount.setText(TextFormatter.formatAmount(data.getSell_total()));
        sellTotalBuyAmount.setTextColor(themeColors.getGreaterCode());
        sellTotalSellAmount.setTextColor(themeColors.getLessCode());
        sellTotalPercent.setText(TextFormatter.formatPercentNullable(data.getRatio_total(), 2));
    }

    /**
     * Replaces any listener the view had, so a reused name view only opens the branch it was bound
     * to last.
     */
    private void setBranchClickListener(TextView branchName, String branchId, String branchShortName) {
        branchName.setOnClickListener(view -> {
            onBranchClick(branchId, branchShortName, view);
        });
    }

    /**
     * Opens the detail screen only for a non-empty id; TextUtils.isEmpty treats null and "" alike.
     * The quote is passed as it is, even when null.
     */
    private void onBranchClick(String branchId, String branchNameShort, View view) {
        if (!TextUtils.isEmpty(branchId)) {
            SalesDepartmentDetailActivity.start(context, stockQuote, branchId, branchNameShort);

            // The tracking event is skipped when there is no quote, but by then the navigation has
            // already been started.
            if (stockQuote != null) {
                TrackEvent t = new TrackEvent(2805, 69);
                t.addProperty("symbol", stockQuote.symbol);
                EventFacade.report(t);
            }
        }
    }

    /**
     * Counterpart of bindSellRanking for type 1 records. It applies the same header, colour and
     * visibility rules but fills the buy rows and buy totals.
     */
    private void bindBuyRanking(FundDragonTigerBean data) {
        dateTextView.setText(DateUtil.formatDate(data.getTd_date()));
        reasonTextView.setText(data.getInfo_type_name());
        amountTextView.setText(TextFormatter.formatAmount(data.getTrans_amt()));
        percentTextView.setText(TextFormatter.formatSignedPercentNullable(data.getChg(), 2));
        percentTextView.setTextColor(data.getChg() == null ? themeColors.getEqualCode() : themeColors.resolveCode(data.getChg()));
        netBuyTextView.setText(TextFormatter.formatAmount(data.getNet_buy()));
        netBuyTextView.setTextColor(data.getNet_buy() == null ? themeColors.getEqualCode() : themeColors.resolveCode(data.getNet_buy()));

        totalBuyTextView.setText(TextFormatter.formatAmount(data.getTotal_in()));
        if (data.getTotal_in() == null || data.getTotal_in().doubleValue() == 0.0) {
            totalBuyTextView.setTextColor(themeColors.getEqualCode());
        } else {
            totalBuyTextView.setTextColor(themeColors.getGreaterCode());
        }
        totalSellTextView.setText(TextFormatter.formatAmount(data.getTotal_out()));
        if (data.getTotal_out() == null || data.getTotal_out().doubleValue() == 0.0) {
            totalSellTextView.setTextColor(themeColors.getEqualCode());
        } else {
            totalSellTextView.setTextColor(themeColors.getLessCode());
        }
        updateSectionVisibility(data);

        // Same per-row rule as the sell table. Here the click listener is set before the tag; the
        // two touch different views, so the order does not change the result.
        if (data.getBranches() != null && data.getBranches().size() > 0 && data.getBranches().get(0) != null) {
            buyOneName.setText(data.getBranches().get(0).getBranch_name());
            buyOneBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(0).getBuy_amt()));
            buyOneSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(0).getSell_amt()));
            buyOneBuyAmount.setTextColor(themeColors.getGreaterCode());
            buyOneSellAmount.setTextColor(themeColors.getLessCode());
            buyOnePercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(0).getRatio(), 2));
            setBranchClickListener(buyOneName, data.getBranches().get(0).getBranch_id(), data.getBranches().get(0).getBranch_name());
            setTagText(buyOneStatus, data.getBranches().get(0).getBranch_tag());
        } else {
            clearRow(buyOneName, buyOneStatus, buyOneBuyAmount, buyOneSellAmount, buyOnePercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 1 && data.getBranches().get(1) != null) {
            buyTwoName.setText(data.getBranches().get(1).getBranch_name());
            buyTwoBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(1).getBuy_amt()));
            buyTwoSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(1).getSell_amt()));
            buyTwoBuyAmount.setTextColor(themeColors.getGreaterCode());
            buyTwoSellAmount.setTextColor(themeColors.getLessCode());
            buyTwoPercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(1).getRatio(), 2));
            setBranchClickListener(buyTwoName, data.getBranches().get(1).getBranch_id(), data.getBranches().get(1).getBranch_name());
            setTagText(buyTwoStatus, data.getBranches().get(1).getBranch_tag());
        } else {
            clearRow(buyTwoName, buyTwoStatus, buyTwoBuyAmount, buyTwoSellAmount, buyTwoPercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 2 && data.getBranches().get(2) != null) {
            buyThreeName.setText(data.getBranches().get(2).getBranch_name());
            buyThreeBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(2).getBuy_amt()));
            buyThreeSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(2).getSell_amt()));
            buyThreeBuyAmount.setTextColor(themeColors.getGreaterCode());
            buyThreeSellAmount.setTextColor(themeColors.getLessCode());
            buyThreePercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(2).getRatio(), 2));
            setBranchClickListener(buyThreeName, data.getBranches().get(2).getBranch_id(), data.getBranches().get(2).getBranch_name());
            setTagText(buyThreeStatus, data.getBranches().get(2).getBranch_tag());
        } else {
            clearRow(buyThreeName, buyThreeStatus, buyThreeBuyAmount, buyThreeSellAmount, buyThreePercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 3 && data.getBranches().get(3) != null) {
            buyFourName.setText(data.getBranches().get(3).getBranch_name());
            buyFourBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(3).getBuy_amt()));
            buyFourSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(3).getSell_amt()));
            buyFourBuyAmount.setTextColor(themeColors.getGreaterCode());
            buyFourSellAmount.setTextColor(themeColors.getLessCode());
            buyFourPercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(3).getRatio(), 2));
            setBranchClickListener(buyFourName, data.getBranches().get(3).getBranch_id(), data.getBranches().get(3).getBranch_name());
            setTagText(buyFourStatus, data.getBranches().get(3).getBranch_tag());
        } else {
            clearRow(buyFourName, buyFourStatus, buyFourBuyAmount, buyFourSellAmount, buyFourPercent);
        }

        if (data.getBranches() != null && data.getBranches().size() > 4 && data.getBranches().get(4) != null) {
            buyFiveName.setText(data.getBranches().get(4).getBranch_name());
            buyFiveBuyAmount.setText(TextFormatter.formatAmount(data.getBranches().get(4).getBuy_amt()));
            buyFiveSellAmount.setText(TextFormatter.formatAmount(data.getBranches().get(4).getSell_amt()));
            buyFiveBuyAmount.setTextColor(themeColors.getGreaterCode());
            buyFiveSellAmount.setTextColor(themeColors.getLessCode());
            buyFivePercent.setText(TextFormatter.formatPercentNullable(data.getBranches().get(4).getRatio(), 2));
            setBranchClickListener(buyFiveName, data.getBranches().get(4).getBranch_id(), data.getBranches().get(4).getBranch_name());
            setTagText(buyFiveStatus, data.getBranches().get(4).getBranch_tag());
        } else {
            clearRow(buyFiveName, buyFiveStatus, buyFiveBuyAmount, buyFiveSellAmount, buyFivePercent);
        }

        buyTotalBuyAmount.setText(TextFormatter.formatAmount(data.getBuy_total()));
        buyTotalSellAmount.setText(TextFormatter.formatAmount(data.getSell_total()));
        buyTotalBuyAmount.setTextColor(themeColors.getGreaterCode());
        buyTotalSellAmount.setTextColor(themeColors.getLessCode());
        buyTotalPercent.setText(TextFormatter.formatPercentNullable(data.getRatio_total(), 2));
    }

    /**
     * Shows each section only when its total is non-null and non-zero, and uses GONE otherwise so
     * the hidden section takes no space. The sell section follows total_out and the buy section
     * follows total_in. A negative total counts as non-zero and shows its section.
     */
    private void updateSectionVisibility(FundDragonTigerBean data) {
        if (data.getTotal_out() != null && data.getTotal_out().doubleValue() != 0.0) {
            fiveSellLayoutAll.setVisibility(View.VISIBLE);
        } else {
            fiveSellLayoutAll.setVisibility(View.GONE);
        }

        if (data.getTotal_in() != null && data.getTotal_in().doubleValue() != 0.0) {
            fiveBuyLayoutAll.setVisibility(View.VISIBLE);
        } else {
            fiveBuyLayoutAll.setVisibility(View.GONE);
        }
    }

    /**
     * This resets every field a filled row sets, so a recycled row shows no stale name, amount or
     * colour. It also removes the name's click listener.
     */
    private void clearRow(TextView name, TextView status, TextView buyAmount, TextView sellAmount, TextView percent) {
        // "--" is the placeholder for every text in an empty row.
        name.setText("--");
        name.setOnClickListener(null);
        buyAmount.setText("--");
        sellAmount.setText("--");
        percent.setText("--");
        // INVISIBLE rather than GONE keeps the empty tag's space in the row.
        status.setVisibility(View.INVISIBLE);

        // The name gets the equal colour here although filled rows never set a name colour, so a
        // row filled after being cleared keeps the equal colour on its name.
        name.setTextColor(themeColors.getEqualCode());
        buyAmount.setTextColor(themeColors.getEqualCode());
        sellAmount.setTextColor(themeColors.getEqualCode());
        percent.setTextColor(themeColors.getEqualCode());
    }

    // Tag 2 marks an institution, tag 3 hot money; other tags show no label
    private void setTagText(TextView statusText, int branchTag) {
        // Any tag other than 2 or 3, including 0, hides the label with INVISIBLE, which keeps its
        // space in the layout.
        if (branchTag == 2) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("机构");
        } else if (branchTag == 3) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("游资");
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }
}
