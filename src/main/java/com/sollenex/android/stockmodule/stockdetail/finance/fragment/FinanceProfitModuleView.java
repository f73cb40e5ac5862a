/*
 * Supplies the income-statement version of the finance module view. It overrides the web link,
 * indicator list, data path template and title hooks of FinanceBaseView, using the inherited
 * quote, marketType and pageTitle.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.model.finance.FinanceIndicatorBean;
import com.sollenex.android.stockmodule.stockdetail.finance.FinanceDataManager;

import java.util.List;

public class FinanceProfitModuleView extends FinanceBaseView {
    public FinanceProfitModuleView(@NonNull Context context) {
        super(context);
    }

    public FinanceProfitModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceProfitModuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getWebUrl() {
        // Same link shape as the cash-flow view but with section key "income". For name N and
        // symbol S the label before encoding is "N(S)".
        return String.format(URL_FORMAT, "income", quote.symbol, Uri.encode(quote.name + "(" + quote.symbol + ")"), quote.type);
    }

    @Override
    public List<FinanceIndicatorBean> getIndicators() {
        // Unlike the cash-flow list, the income indicators are also chosen by the inherited
        // pageTitle, so the list can differ per page as well as per market.
        return FinanceDataManager.getInstance().getIncomeList(marketType, pageTitle);
    }

    @Override
    public String getDataUrl() {
        // The template has one %s slot, and only the final segment "income" differs from the
        // sibling views' paths.
        return "/v5/stock/finance/%s/income";
    }

    @Override
    public String getTitle() {
        return "利润表";
    }
}
