/*
 * Supplies the cash-flow version of the finance module view by overriding four hooks of
 * FinanceBaseView. These hooks provide a web link built from the inherited quote, the cash-flow
 * indicator list for the inherited marketType, a data path template and a fixed title.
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

public class FinanceMoneyModuleView extends FinanceBaseView {

    public FinanceMoneyModuleView(@NonNull Context context) {
        super(context);
    }

    public FinanceMoneyModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceMoneyModuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getWebUrl() {
        // Fills URL_FORMAT with the section key "cash", the symbol, the encoded label
        // "name(symbol)" and the quote type. For name N and symbol S the label before encoding is
        // "N(S)". Reading quote fields here means quote must be set first.
        return String.format(URL_FORMAT, "cash", quote.symbol, Uri.encode(quote.name + "(" + quote.symbol + ")"), quote.type);
    }

    @Override
    public List<FinanceIndicatorBean> getIndicators() {
        return FinanceDataManager.getInstance().getCashFlowList(marketType);
    }

    @Override
    public String getDataUrl() {
        // The template keeps one %s placeholder, so it must be formatted before it works as an
        // endpoint path.
        return "/v5/stock/finance/%s/cash_flow";
    }

    @Override
    public String getTitle() {
        return "现金流量表";
    }
}
