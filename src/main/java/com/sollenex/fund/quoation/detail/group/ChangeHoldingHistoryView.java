/*
 * Shows the latest investment or rebalancing record of a plan. setData copies the plan mode and
 * code, then loadHistory requests page 1 of the trade history with 20 records per page and passes
 * only the first record to setItems. setPage must be called before setData, because loadHistory
 * registers its subscriber with the page. setItems has two modes chosen by isAip: the investment
 * mode splits trading elements into buy and sale lists with computed amounts, and the other mode
 * shows all elements in one configuration list. Any exception thrown while filling the view is
 * absorbed in the response handler.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeHoldingHistoryView extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    TextView remarkText;
    TextView amountText;
    private TextView amountTitle;
    TextView updateTimeText;
    private TextView updateTimeTitle;
    TextView changeDateText;
    TextView checkHistoryText;
    View divider;
    View groupRecordLayout;
    View configRecordLayout;
    /**
     * Selects between the two display modes in setItems and picks the event id sent on title taps;
     * set by setData.
     */
    boolean isAip;
    PlanInfo planInfo;
    /**
     * Provides navigation and request subscription; loadHistory dereferences it, so it must be set
     * before setData.
     */
    private PlanDetailContract.PlanPageActions page;
    private LinearLayout changeHoldingTitle;
    /**
     * The plan code, sent as the event property and passed to the adapters.
     */
    private String symbol;

    public ChangeHoldingHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChangeHoldingHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Both constructors end here. The layout is inflated into this view, the amount and time
     * values get a medium font, and their titles get a bold font.
     */
    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.change_holding_history_view, this);
        this.remarkText = findViewById(R.id.tv_remark);
        this.amountText = findViewById(R.id.tv_amount);
        this.amountTitle = findViewById(R.id.tv_amount_title);
        this.updateTimeText = findViewById(R.id.tv_update_time);
        this.updateTimeTitle = findViewById(R.id.tv_update_time_title);
        this.divider = findViewById(R.id.v_divider);
        this.changeDateText = findViewById(R.id.tv_change_date);
        this.checkHistoryText = findViewById(R.id.tv_check_history);
        this.groupRecordLayout = findViewById(R.id.ll_group_record);
        this.configRecordLayout = findViewById(R.id.ll_config_record);
        this.changeHoldingTitle = findViewById(R.id.ll_change_holding_title);
        FontUtils.applyMediumFont(getContext(), amountText);
        FontUtils.applyMediumFont(getContext(), updateTimeText);
        FontUtils.applyBoldFont(getContext(), amountTitle);
        FontUtils.applyBoldFont(getContext(), updateTimeTitle);
    }

    /**
     * Fills the view from one history item. The remark block, the amount row and the list blocks
     * are each shown or hidden according to the item's content and the current mode.
     */
    private void setItems(final TradeHistoryBean.Item item) {
        if (item != null && !FundStringUtil.isEmpty(item.getRemark())) {
            remarkText.setVisibility(View.VISIBLE);
            // Both prefixes are 7 characters long, and the spans below rely on that. With the
            // remark "abc" the text has 10 characters: 0–7 is the colored bold prefix and 7–10 is
            // the plain remark.
            String remark = (isAip ? "本期投资说明：" : "本期调仓说明：") + item.getRemark();
            SpannableString spannableString = new SpannableString(remark);
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan(remark, Typeface.DEFAULT), 7, remark.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan(remark, Typeface.DEFAULT_BOLD), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            remarkText.setText(spannableString);
        } else {
            // The divider is only ever hidden here; the branch that shows the remark leaves the
            // divider's visibility unchanged.
            divider.setVisibility(GONE);
            remarkText.setVisibility(View.GONE);
        }
        // The title tap records an event whose id depends on the mode, then navigates with the
        // item's plan code under key_code and the mode flag under key_data.
        changeHoldingTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAip) {
                    EventUtils.trackEventWithProperties(10740, 15, new Pair<String, String>("symbol", symbol));
                } else {
                    EventUtils.trackEventWithProperties(10750, 15, new Pair<String, String>("symbol", symbol));
                }
                Bundle data = new Bundle();
                data.putString("key_code", item.getPlanCode());
                data.putBoolean("key_data", isAip);
                page.navigateToWithArgs(137, data);
            }
        });
        if (isAip) {
            // The amount row appears only when a buy amount exists and is non-zero; an amount of
            // 0.0 hides it.
            if (item.getBuyAmount() != null && 0.0 != item.getBuyAmount().doubleValue()) {
                amountTitle.setVisibility(View.VISIBLE);
                amountText.setVisibility(View.VISIBLE);
                amountText.setText(String.format(ResourceUtil.getString(R.string.host_buy_amount),
                        FundStringUtil.formatTwoDecimals(item.getBuyAmount().doubleValue())));
            } else {
                amountText.setVisibility(View.GONE);
                amountTitle.setVisibility(View.GONE);
            }
            changeDateText.setText("最新方案");
            updateTimeText.setText(DateUtils.formatMillisAsDate(item.getTradeDate().longValue()));
            ImageView explainIcon = findViewById(R.id.iv_explain);
            WrapContentListView buyListView = findViewById(R.id.lv_buy);
            WrapContentListView saleListView = findViewById(R.id.lv_sale);
            LinearLayout llBuyTitle = findViewById(R.id.ll_head_buy);
            LinearLayout llSaleTitle = findViewById(R.id.ll_head_sale);
            View buyHeader = findViewById(R.id.v_buy_header_line);
            View saleHeader = findViewById(R.id.v_sale_header_line);
            View buyBottomLine = findViewById(R.id.v_buy_bottom_line);
            View salePercentExplainIcon = findViewById(R.id.iv_sale_percent_explain);
            TextView buyExplain = findViewById(R.id.tv_explain);
            TextView salePercentExplain = findViewById(R.id.tv_sale_percent_explain);

            // Only one of the two record layouts is visible at a time; this mode uses the buy/sale
            // group layout.
            groupRecordLayout.setVisibility(View.VISIBLE);
            configRecordLayout.setVisibility(View.GONE);
            List<TradeHistoryBean.Item.TradingElement> BuyElements = new ArrayList<>();
            List<TradeHistoryBean.Item.TradingElement> SaleElements = new ArrayList<>();
            // Each element's amount is the total buy amount times its portion, formatted to two
            // decimals, so 1000 × 0.25 gives 250. An element with action "022" goes to the buy
            // list and any other non-empty action goes to the sale list. An element with an empty
            // action goes into neither list.
            if (item.getTradingElements() != null && item.getTradingElements().size() > 0) {
                for (TradeHistoryBean.Item.TradingElement element : item.getTradingElements()) {
                    element.setAmount(FundStringUtil.formatTwoDecimals(item.getBuyAmount().doubleValue()
                            * element.getPortion().doubleValue()));
                    if (!FundStringUtil.isEmpty(element.getAction())) {
                        if (element.getAction().equals("022")) {
                            BuyElements.add(element);
                        } else {
                            SaleElements.add(element);
                        }
                    }
                }
            }

            // The text and the icon open the same explanation dialog. The buy header line is
            // hidden whether or not there are buys.
            if (BuyElements.size() > 0) {
                llBuyTitle.setVisibility(View.VISIBLE);
                explainIcon.setVisibility(View.VISIBLE);
                buyHeader.setVisibility(View.GONE);
                OnClickListener buyExplainListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplainDialog("配比", "本期单只购买金额/本期总购买金额", "好的,知道了");
                    }
                };
                buyExplain.setOnClickListener(buyExplainListener);
                explainIcon.setOnClickListener(buyExplainListener);
                InvestPlanBuyAdapter investPlanBuyAdapter = new InvestPlanBuyAdapter(symbol);
                investPlanBuyAdapter.setPageType(136);
                investPlanBuyAdapter.addElements(BuyElements);
                buyListView.setAdapter(investPlanBuyAdapter);
            } else {
                llBuyTitle.setVisibility(View.GONE);
                buyHeader.setVisibility(View.GONE);
            }

            // The sale block mirrors the buy block, with its own adapter and its own explanation
            // dialog.
            if (SaleElements.size() > 0) {
                llSaleTitle.setVisibility(View.VISIBLE);
                salePercentExplainIcon.setVisibility(View.VISIBLE);
                saleHeader.setVisibility(View.GONE);
                InvestPlanSaleAdapter investPlanSaleAdapter = new InvestPlanSaleAdapter();
                investPlanSaleAdapter.addItems(SaleElements);
                saleListView.setAdapter(investPlanSaleAdapter);
                OnClickListener saleExplain = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplainDialog("单只赎回比例", "单只赎回份额/单只持仓份额", "我知道了");
                    }
                };
                salePercentExplain.setOnClickListener(saleExplain);
                salePercentExplainIcon.setOnClickListener(saleExplain);
            } else {
                // With no sales, the line under the buy list is hidden as well.
                llSaleTitle.setVisibility(View.GONE);
                saleHeader.setVisibility(View.GONE);
                buyBottomLine.setVisibility(View.GONE);
            }

        } else {
            // Rebalancing mode hides the amount row and passes all trading elements, unfiltered,
            // into a single configuration list.
            changeDateText.setText("最新调仓");
            this.amountTitle.setVisibility(View.GONE);
            updateTimeText.setText(DateUtils.formatMillisAsDate(item.getTradeDate().longValue()));
            amountText.setVisibility(View.GONE);
            configRecordLayout.setVisibility(View.VISIBLE);
            this.groupRecordLayout.setVisibility(View.GONE);
            WrapContentListView configListView = findViewById(R.id.lv_config);
            InvestPlanConfigAdapter investPlanConfigAdapter = new InvestPlanConfigAdapter(symbol);
            investPlanConfigAdapter.setPageType(136);
            investPlanConfigAdapter.addElements(item.getTradingElements());
            configListView.setAdapter(investPlanConfigAdapter);
        }
    }

    /**
     * Shows a dialog whose single button only dismisses it.
     */
    private void showExplainDialog(String title, String message, String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Copies the mode and plan code before loading, because setItems and the adapters read these
     * fields; loading always starts from page 1.
     */
    @Override
    public void setData(PlanInfo info) {
        isAip = info.isAip();
        planInfo = info;
        symbol = info.planCode;
        loadHistory(1);
    }

    /**
     * The int parameter shadows the page field, so the page actions are reached below through
     * this.page.
     */
    public void loadHistory(int page) {

        HttpSubscriber<TradeHistoryBean> subscriber = new HttpSubscriber<TradeHistoryBean>() {
            @Override
            public void onNext(TradeHistoryBean response) {
                handleHistory(response);
            }

            public void handleHistory(TradeHistoryBean response) {
                // A null response, or a missing or empty item list, only logs; the view keeps
                // whatever it showed before.
                if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                    try {
                        // Only the first record of the returned page is displayed.
                        setItems(response.getItems().get(0));
                    } catch (Exception e) {
                        // incomplete items leave the view partly filled
                    }
                } else {
                    Logger.log("null response!");
                }
            }
        };
        this.page.subscribeTo(subscriber);
        // Requests up to 20 records of the plan's history for the given page; the response is
        // delivered through onNext above.
        FundHttpManager.getInstance().getRankApi().getTradeHistory(planInfo.planCode, page, 20, subscriber);
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }
}
