/*
 * Shows the specification of a futures contract: name, code, settlement date, exchange, type,
 * size, currency, tick size, trading hours, time zone and a link to the official rules. loadData
 * binds every view, and both initView and onFirstVisible call refreshFutureInfo, which requests
 * the data for the quote's symbol. An error or a null result switches to the empty view. Otherwise
 * setEmptyState(false) is followed by bindFutureInfo, which fills each row and wires the help and
 * link clicks. Missing text fields show the emptyText placeholder instead of blank rows.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.model.FutureInfo;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.android.stockmodule.view.FuturesTimeExplainDialog;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.stock.StockQuote;
import com.rensara.framework.router.DefaultUrlOpener;

public class FuturesInfoPage extends StockDetailBasePage {

    private NestedScrollView scrollView;

    // 根布局
    private View detailContainer, emptyView;
    // 引言
    private TextView introText;
    // 合约名称
    private TextView nameText;
    // 合约代码
    private TextView codeText;
    // 结算日期
    private TextView deadlineText;
    // 交易所
    private TextView dealPlaceText;
    // 合约类别
    private TextView typeText;
    // 合约规模
    private TextView scaleText;
    // 计价货币
    private TextView moneyText;
    // 最小交易单位
    private TextView unitText;
    // 交易时间
    private TextView dealTimeText;
    // 交易时间问号
    private LinearLayout dealTimeAskView;
    // 时区
    private TextView timeZoneText;
    // 合约规则
    private TextView ruleText;

    /**
     * Placeholder written into any row whose value is null or empty.
     */
    private final String emptyText = "- -";

    public static FuturesInfoPage newInstance(StockQuote quote, TabTitle title) {
        FuturesInfoPage fragment = new FuturesInfoPage();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putString("title", title.value);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void initView() {
        // initView and onFirstVisible issue the same request, and each response rebinds all rows.
        refreshFutureInfo();
    }

    @Override
    public void onFirstVisible() {
        refreshFutureInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_futures_info_view;
    }

    @Override
    public void loadData() {
        // These lookups must happen before any response arrives, since setEmptyState and
        // bindFutureInfo use the fields without null checks.
        scrollView = (NestedScrollView) findView(R.id.nested_scroll_view);

        // detailContainer holds the detail rows. It is toggled against emptyView in setEmptyState.
        detailContainer = rootView.findViewById(R.id.stock_future_root_view);
        emptyView = rootView.findViewById(R.id.stock_future_info_empty_view);

        introText = rootView.findViewById(R.id.stock_future_introduce);

        nameText = rootView.findViewById(R.id.futures_name);
        codeText = rootView.findViewById(R.id.futures_code);
        deadlineText = rootView.findViewById(R.id.futures_deadline);
        dealPlaceText = rootView.findViewById(R.id.futures_deal_place);
        typeText = rootView.findViewById(R.id.futures_type);
        scaleText = rootView.findViewById(R.id.futures_scale);
        moneyText = rootView.findViewById(R.id.futures_money);
        unitText = rootView.findViewById(R.id.futures_unit);
        dealTimeText = rootView.findViewById(R.id.futures_deal_time);
        dealTimeAskView = rootView.findViewById(R.id.futures_deal_time_ask);
        timeZoneText = rootView.findViewById(R.id.futures_time_zone);
        ruleText = rootView.findViewById(R.id.futures_rule);
    }

    public void refreshFutureInfo() {
        requestFutureInfo();
    }

    private void requestFutureInfo() {
        // The symbol comes from the base page's stockQuote, which must already be set when the
        // request is built.
        StockModuleManager.getInstance().getBasicApi().getFuturesIntro(stockQuote.symbol, new HostBoundListener<FutureInfo>(this) {
            @Override
            public void onResponse(FutureInfo result) {
                applyFutureInfo(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A failed request hides the detail rows and shows the empty view.
                setEmptyState(true);
            }

            private void applyFutureInfo(FutureInfo result) {
                // A successful call with no body is handled the same way as an error.
                if (result == null) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                    bindFutureInfo(result);
                }
            }
        });
    }

    private void bindFutureInfo(final FutureInfo info) {
        // The intro line only appears for a main continuous contract, where it names the quote's
        // own symbol above the details of the contract it maps to.
        if (info.isMain()) {
            introText.setVisibility(View.VISIBLE);
            introText.setText("以下为主连合约(" + stockQuote.getSymbol() + ")对应的合约资料");
        } else {
            introText.setVisibility(View.GONE);
        }

        nameText.setText(TextUtils.isEmpty(info.getName()) ? emptyText : info.getName());
        codeText.setText(TextUtils.isEmpty(info.getSymbol()) ? emptyText : info.getSymbol());
        // The expiration date is only checked for null and then formatted by DateUtil; the text
        // fields use TextUtils.isEmpty, so empty strings also get the placeholder.
        deadlineText.setText(info.getExpiration_date() == null ? emptyText : DateUtil.formatDate(info.getExpiration_date()));
        dealPlaceText.setText(TextUtils.isEmpty(info.getExchangeName()) ? emptyText : info.getExchangeName());
        typeText.setText(TextUtils.isEmpty(info.getTypeName()) ? emptyText : info.getTypeName());
        scaleText.setText(TextUtils.isEmpty(info.getContractScal()) ? emptyText : info.getContractScal());
        moneyText.setText(TextUtils.isEmpty(info.getCurrency()) ? emptyText : info.getCurrency());
        unitText.setText(TextUtils.isEmpty(info.getVariableTickSize()) ? emptyText : info.getVariableTickSize());

        String dealTime = info.getTradeTime();
        // Turn escaped line breaks into real ones
        if (dealTime != null && dealTime.contains("\\\\n")) {
            dealTime = dealTime.replace("\\\\n", "\n");
        }
        dealTimeText.setText(TextUtils.isEmpty(dealTime) ? emptyText : dealTime);
        timeZoneText.setText(TextUtils.isEmpty(info.getTimeZoneDesc()) ? emptyText : info.getTimeZoneDesc());
        // The listener is set on every bind, replacing the earlier one; it opens the trading-time
        // explanation dialog and reports a tracking event.
        dealTimeAskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FuturesTimeExplainDialog dialog = new FuturesTimeExplainDialog(getContext());
                dialog.show();

                EventFacade.report(new TrackEvent(1600, 160));
            }
        });

        // With no website URL the rule row shows the placeholder and gets no click listener in
        // this call; otherwise it shows a link label and opens the URL on tap.
        if (TextUtils.isEmpty(info.getOfficialWebsiteUrl())) {
            ruleText.setText(emptyText);
        } else {
            ruleText.setText("规格链接");
            ruleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the captured info at click time, so each listener opens
                    // the link of the data it was bound with.
                    DefaultUrlOpener.INSTANCE.open(getContext(), info.getOfficialWebsiteUrl());
                    EventFacade.report(new TrackEvent(1600, 161));
                }
            });
        }
    }

    private void setEmptyState(boolean isEmpty) {
        // After each call exactly one of detailContainer and emptyView is visible.
        detailContainer.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadContent() {
        // Scrolls back to the top whenever content is loaded.
        scrollView.scrollTo(0,0);
    }
}
